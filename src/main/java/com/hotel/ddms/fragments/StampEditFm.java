/*
 * Edits a photo story as an ordered list of StampGroupModel blocks that StampAdapter renders. The
 * numeric block types are 0 cover, 1 text, 2 picture, 3 card, 4 category, 5 shape and product
 * info, 6 public flag and 7 coupon. setData(Object...) receives either a template with picked
 * image paths or an existing story as JSON, and setData() then builds the blocks. Each edit calls
 * saveStamp(1), which copies the adapter's blocks into stampModel and writes them to
 * StampCacheUtil. Preview and send run preStamp's checks, then upload local images and call the
 * send API (observer opens the preview), or hand the JSON to StampService. The field dataList is
 * repeatedly reassigned from adapter.getStampGroupData().
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.adapters.StampAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.models.CouponInfoModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampCoverModel;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.StampPicModel;
import com.hotel.ddms.models.StampTextModel;
import com.hotel.ddms.models.TemplateModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.services.StampService;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.ConstantsUtils;
import com.hotel.ddms.utils.FrescoUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.map.model.ImageInfoModel;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.LonLatUtil;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.DateUtils;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.NetWorkUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import jp.wasabeef.richeditor.activitys.RichEditorActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.RectLightShape;

/**
 * 功能描述:编辑图集
 */

public class StampEditFm extends BaseFragment implements View.OnClickListener, UploadTask.OnUploadSuccessListener {
    /**
     * Bundle key for mTmpFile, so the camera output file can be found again if the fragment is
     * recreated while the camera app is in front.
     */
    private static final String KEY_TEMP_FILE = "key_temp_file";
    /**
     * Template id given to a new cover when no TemplateModel was passed in. preStamp treats this
     * value, like an empty id, as "no template chosen" and refuses to continue.
     */
    private static final String NULL_TEMPLATE_ID = "-1";
    /**
     * Output file for a camera shot. goCamera creates it, and the STAMP_EDIT_CAMERA_RC branch of
     * onActivityResult reads its absolute path into path. onSaveInstanceState and
     * onViewStateRestored carry it across recreation.
     */
    private File mTmpFile;
    private TextView previewTv, makeStampTv, saveDraftTv;
    private View bottomLine1;
    /**
     * Local image paths waiting to become picture blocks. In create mode they come from setData
     * params[2], and later they are replaced by picker or camera results. addTemplate uses the
     * first entry as the cover image and setSelectImage turns each entry into a type 2 block.
     */
    private List<String> path;
    private TemplateModel templateModel;
    private StampAdapter adapter;
    /**
     * True means blocks are built from scratch from a template and picked paths. False means
     * blocks are copied from a StampModel parsed from JSON. Both setData() and onSaveInstanceState
     * branch on it.
     */
    private boolean editOrCreate;//是否是新增标识
    /**
     * Model that saveStamp persists. In create mode it stays null until the first saveStamp builds
     * it with a local id. A PhotoGalleryStatus of "1" sends saveStamp, the back handling and
     * sendStamp down their draft paths.
     */
    private StampModel stampModel;

    /**
     * The adapter is built over this list, and saveStamp, preStamp, gotoAlbum and
     * gotoSelectFavoriteImage reassign it from adapter.getStampGroupData(). Code that reads it
     * straight after those calls therefore sees the adapter's current blocks. Index 0 is expected
     * to hold the cover.
     */
    private LinkedList<StampGroupModel> dataList = new LinkedList<>();//总数据集合
    /**
     * Adapter position where the next batch of picked, favourite or camera images is inserted.
     * gotoAlbum(int), gotoSelectFavoriteImage and goCamera set it. setSelectImage and
     * setSelectFavoriteImageList pass it to adapter.setListData and then reset it to -1.
     */
    private int insertStartPosition = -1;//上次插入的点

    /**
     * onClick sets this just before calling preStamp. preStamp reads it only after every check has
     * passed, to choose between the preview upload path and the StampService send.
     */
    private String type = "1";//上次操作，0：预览，1：发送故事
    private SuperRecyclerView superRv;
    /**
     * In edit mode this is a second, separate Gson parse of the same JSON, so later changes to
     * stampModel do not reach it. The exit dialog removes the edit cache by its PhotoGalleryId.
     * The non-draft branch of saveStamp points it at the same object as stampModel.
     */
    private StampModel stampDarftModel;//草稿对象

    /**
     * Filled in initView from a preference whose key is the stored access_token string with a
     * fixed suffix appended, so the value is per token. It is public so that other classes can
     * read it.
     */
    public String isBd;
    private String activityId;
    public boolean isShowed = false;

    /**
     * Binds the bottom buttons and the list. The list uses a one-column GridLayoutManager, so it
     * lays out like a vertical list. The adapter is given this fragment together with the shared
     * dataList. The exit confirmation dialog is built once here and reused each time back is
     * pressed on a draft.
     */
    @Override
    protected void initView(View contentView) {
        setTitleText((TextView) contentView.findViewById(R.id.title_tv), getString(R.string.edit_send_stamp));
        previewTv = (TextView) contentView.findViewById(R.id.preview_tv);
        makeStampTv = (TextView) contentView.findViewById(R.id.make_stamp_tv);
        saveDraftTv = (TextView) contentView.findViewById(R.id.save_draft_tv);
        bottomLine1 = contentView.findViewById(R.id.bottom_line_1);

        // The inner call reads access_token, and the result becomes the prefix of the outer key.
        // With no token stored, the key is just the suffix appended to whatever the inner
        // getString returns.
        isBd = PreferencesUtils.getString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_bd");

        superRv = (SuperRecyclerView) contentView.findViewById(R.id.super_srv);
        superRv.setLayoutManager(new GridLayoutManager(mainGroup, 1));
        adapter = new StampAdapter(mainGroup, this, dataList);
        superRv.setAdapter(adapter);
        initDialog();
    }

    @Override
    protected void initEvent(View contentView) {
        contentView.findViewById(R.id.common_back).setOnClickListener(this);
        saveDraftTv.setOnClickListener(this);
        previewTv.setOnClickListener(this);
        makeStampTv.setOnClickListener(this);

        //滚动的时候隐藏键盘
        superRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only positive dy, scrolling toward later blocks, hides the keyboard. Scrolling
                // back up leaves it open.
                if (dy > 0) {
                    KeyboardUtils.setHideInputMethod(mainGroup);
                }
            }
        });
    }

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_edit;
    }

    /**
     * Builds the initial block list. In create mode the add* calls run in a fixed order.
     * getStampCategorys and getActivityIds look for the category block only at index 1, so the
     * cover must come first and the category right after it. loadTemplateData is asynchronous, and
     * its result is applied to the cover that addTemplate has already added.
     */
    @Override
    protected void setData() {
        mainGroup.currFragmentTag = "StampEditFm";

        // Drafts (status "1") hide the save draft button and its divider. Their edits go to the
        // separate edit cache in saveStamp instead.
        if (stampModel != null && "1".equals(stampModel.getPhotoGalleryStatus())) {
            saveDraftTv.setVisibility(View.GONE);
            bottomLine1.setVisibility(View.GONE);
        }

        if (editOrCreate) {
            loadTemplateData();
            addTemplate();//新增模板
            addCategory();//添加分类
            setSelectImage();//选择图片
            addCard();
            addIsPublic();
            addCouponInfo();
            addShapeInfo();
        } else {
            // Edit mode copies the stored blocks. Types 5 and 7 are dropped unless the per-token
            // access_is_master flag is true. The flags track whether a card, public flag and
            // category block were seen, so that only the missing ones are added afterwards. The
            // collected list is handed to the adapter at the end.
            boolean isHaveCard = false, isHaveIsPublic = false, isHaveCategory = false;

            if (stampModel != null && stampModel.getStampGroupModelList() != null) {
                for (StampGroupModel stampGroupModel : stampModel.getStampGroupModelList()) {
                    // Reads as (type 5 and not master) or (type 7 and not master). For a
                    // non-master account, a shape info block or a coupon block is skipped and all
                    // other types are kept. For a master account nothing is skipped.
                    if (stampGroupModel.getType() == 5 && !PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false) || stampGroupModel.getType() == 7 && !PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
                        continue;
                    }
                    dataList.add(stampGroupModel);
                    if (stampGroupModel.getType() == 3) {//名片
                        isHaveCard = true;
                    } else if (stampGroupModel.getType() == 4) {//分类
                        isHaveCategory = true;
                    } else if (stampGroupModel.getType() == 6) {//是否公开
                        isHaveIsPublic = true;
                    }
                }
                // Added blocks make sure every edited story has a card, a public flag and a
                // category block, even if it was saved without them.
                if (isHaveCard == false) {
                    addCard();//没有的话则增加
                }
                if (isHaveIsPublic == false) {
                    addIsPublic();//没有的话则增加
                }
                if (isHaveCategory == false) {
                    addCategory();//没有的话则增加
                }
                adapter.setListData(dataList);
            }
        }
    }

    /**
     * Cancels any earlier request on the shared subscription before starting a new one. The first
     * template page is fetched on the io scheduler and delivered on the main thread. A code of 200
     * caches the whole response JSON under "cache_template" and applies list element 0 to the
     * cover, so the list must not be empty because get(0) on an empty list throws. Any other code
     * shows the server message.
     */
    private void loadTemplateData() {
        unsubscribe();
        subscription = Network.getStampApi().getTemplates(RequestUtil.getRequestParamsPage(mainGroup, "1")).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    PreferencesUtils.putString(mainGroup, "cache_template", new Gson().toJson(baseModel));

                    ArrayList<TemplateModel> templateModels = baseModel.getList();
                    setTemplate(templateModels.get(0));
                } else {
                    ToastUtils.showToast(mainGroup, baseModel.getMessage());
                }
            }
        });
    }

    /**
     * Expected params in create mode are [true, TemplateModel or null, List<String> of paths,
     * optional activity id as the fourth item]. In edit mode they are [false, StampModel JSON,
     * activity id]. The edit JSON is parsed twice so that stampModel and stampDarftModel are
     * distinct objects.
     */
    @Override
    public void setData(Object... params) {
        super.setData(params);
        editOrCreate = (boolean) params[0];
        if (editOrCreate) {
            if (params[1] != null) {
                templateModel = (TemplateModel) params[1];
            }
            path = (List<String>) params[2];
            // The fourth element is optional. With only three params, activityId keeps its
            // previous value, which is null on a fresh instance.
            if (params.length == 4 && params[3] != null) {
                activityId = params[3].toString();
            }
        } else {
            String content = params[1].toString();
            activityId = params[2].toString();//故事版所属活动id
            stampModel = new Gson().fromJson(content, new TypeToken<StampModel>() {
            }.getType());
            stampDarftModel = new Gson().fromJson(content, new TypeToken<StampModel>() {
            }.getType());
        }
    }

    /**
     * The temp file, the mode and the block list (as JSON) go into the bundle. stampModel is
     * written to StampCacheUtil instead, in both modes. Create mode also stores the template as a
     * Parcelable and the path list as JSON, while edit mode stores stampDarftModel.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_TEMP_FILE, mTmpFile);
        outState.putBoolean("EditOrCreate", editOrCreate);
        if (editOrCreate) {
            outState.putParcelable("TemplateModel", templateModel);
            //当前的图集的对象
            StampCacheUtil.saveStampReEditData(mainGroup, new Gson().toJson(stampModel));
            String data = new Gson().toJson(path);
            outState.putString("Path", data);
        } else {
            //当前的图集的对象
            StampCacheUtil.saveStampReEditData(mainGroup, new Gson().toJson(stampModel));
            outState.putParcelable("StampDarftModel", stampDarftModel);
        }

        // The local variable shadows the field. The field's current blocks are serialized so that
        // onViewStateRestored can rebuild the list.
        String dataList = new Gson().toJson(this.dataList);
        outState.putString("DataList", dataList);
    }

    /**
     * Mirrors onSaveInstanceState. stampModel comes back from StampCacheUtil.getStampReEditData()
     * rather than from the bundle, and the other values come from the bundle keys written there.
     * With a null bundle nothing is restored.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mTmpFile = (File) savedInstanceState.getSerializable(KEY_TEMP_FILE);
            editOrCreate = savedInstanceState.getBoolean("EditOrCreate");
            if (editOrCreate) {
                templateModel = (TemplateModel) savedInstanceState.getParcelable("TemplateModel");

                String data = savedInstanceState.getString("Path");
                if (!StringUtils.isEmpty(data)) {
                    path = new Gson().fromJson(data, new TypeToken<List<String>>() {
                    }.getType());
                }

                //当前的图集的对象
                stampModel = StampCacheUtil.getStampReEditData();
            } else {
                //当前的图集的对象
                stampModel = StampCacheUtil.getStampReEditData();

                stampDarftModel = savedInstanceState.getParcelable("StampDarftModel");
            }

            String dataList = savedInstanceState.getString("DataList");
            if (!StringUtils.isEmpty(dataList)) {
                // Replaces the field with a new LinkedList parsed from JSON rather than refilling
                // the existing list object.
                this.dataList = new Gson().fromJson(dataList, new TypeToken<LinkedList<StampGroupModel>>() {
                }.getType());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                preBackKeyUp();
                break;

            // Preview and send both start only while the preference
            // "com.hotel.stamp.services.stampId" is empty. When it holds any value, only the
            // stamp_sending toast is shown. The type set here picks preStamp's final branch.
            case R.id.preview_tv:
                //点击进行数据集的重新组合
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "com.hotel.stamp.services.stampId", ""))) {
                    type = "0";
                    preStamp();
                } else {
                    ToastUtils.showToast(mainGroup, getString(R.string.stamp_sending));
                }
                break;

            case R.id.make_stamp_tv:
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "com.hotel.stamp.services.stampId", ""))) {
                    type = "1";
                    preStamp();
                } else {
                    ToastUtils.showToast(mainGroup, getString(R.string.stamp_sending));
                }
                break;

            // The button stays unclickable until saveStamp turns it back on. Only saveStamp's
            // non-draft branch does that. Passing 0 makes saveStamp show the save_done toast.
            case R.id.save_draft_tv:
                saveDraftTv.setClickable(false);
                saveStamp(0);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        preBackKeyUp();
    }

    /**
     * A draft (status "1") asks for confirmation first, and the dialog's positive button clears
     * the edit cache before calling backKeyUp. Everything else, including a null stampModel, goes
     * straight to backKeyUp.
     */
    private void preBackKeyUp() {
        if (stampModel != null) {
            //是草稿则弹出确定对话框
            if ("1".equals(stampModel.getPhotoGalleryStatus())) {
                dialog.show();
                return;
            }
            backKeyUp();
        } else {
            backKeyUp();
        }
    }

    /**
     * A draft closes without saving. Otherwise the auto-save toast is shown, but only while the
     * fragment is still attached because getString needs an attached fragment, and closeFm saves
     * before finishing.
     */
    private void backKeyUp() {
        if (stampModel != null && "1".equals(stampModel.getPhotoGalleryStatus())) {//是草稿
            closeNotSaveFm();
        } else {
            if (getActivity() != null && isAdded()) {
                ToastUtils.showToast(mainGroup, getString(R.string.save_auto_stamp));
            }
            closeFm();
        }
    }

    /**
     * saveStamp(1) must run before the activity and fragment are removed, because it reads the
     * adapter's blocks and writes them to the cache.
     */
    private void closeFm() {
        saveStamp(1);
        AppManager.getAppManager().finishActivity(StampEditActivity.class);
        AppFragmentManager.getAppManager().removeFragment(StampEditFm.class);
    }

    private void closeNotSaveFm() {
        AppManager.getAppManager().finishActivity(StampEditActivity.class);
        AppFragmentManager.getAppManager().removeFragment(StampEditFm.class);
    }

    /**
     * Builder kept as a field. show() builds and shows a new dialog from the same settings on each
     * call.
     */
    private MaterialDialog.Builder dialog;//确定对话框

    private void initDialog() {
        dialog = new MaterialDialog.Builder(mainGroup).title(R.string.title_tip).content(R.string.is_exit_curr_edit).negativeText(R.string.cancel).positiveText(R.string.submit).positiveColorRes(R.color.dark_gray).negativeColorRes(R.color.dark_gray).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The edit cache is keyed by the draft's PhotoGalleryId. It is cleared only when
                // the user confirms leaving, so cancelling keeps the edited copy.
                StampCacheUtil.removeEditStampCache(stampDarftModel.getPhotoGalleryId());//在退出的时候进行清理

                dialog.dismiss();
                backKeyUp();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
    }

    //添加模板
    private void addTemplate() {
        // Cover block for create mode. It takes the template id, or NULL_TEMPLATE_ID when no
        // template was passed, and the first picked path as its local image. Like every add*
        // method, it ends with saveStamp(1) so the new block is persisted at once.
        StampCoverModel stampCoverModel = new StampCoverModel();
        stampCoverModel.setTemplateId(templateModel == null ? NULL_TEMPLATE_ID : templateModel.getTemplateId());
        if (path != null && path.size() > 0) {
            stampCoverModel.setSdCardPath(path.get(0));//默认选择第一张
        }
        adapter.addCover(stampCoverModel);
        saveStamp(1);
    }

    //添加标签
    private void addCategory() {
        // Starts with empty category and activity lists. preStamp later rejects sending while the
        // category list is still empty.
        List<StampCategoryModel> stampCategoryModelList = new ArrayList<>();
        List<ActivityModel> activityModelList = new ArrayList<>();
        adapter.addCategory(stampCategoryModelList, activityModelList);
        saveStamp(1);
    }

    //添加名片
    private void addCard() {
        CardModel cardModel = new CardModel();
        // The cached card JSON holds both a user card and a company card. Each is copied only when
        // its select flag preference is non-empty. getStampCards writes those flags on each send
        // or preview, so the last choice carries over. With no cache, an empty CardModel is added.
        String str = PreferencesUtils.getString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
        if (!StringUtils.isEmpty(str)) {
            Gson gson = new Gson();
            CardModel cardModel1 = gson.fromJson(str, CardModel.class);//获取有卡片

            //判断b端是否被选中
            if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "card_personal_is_select", ""))) {
                cardModel.setUserNameCardDto(cardModel1.getUserNameCardDto());
            }

            //判断c端是否被选中
            if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "card_conpany_is_select", ""))) {
                cardModel.setCompanyNameCardDto(cardModel1.getCompanyNameCardDto());
            }
        }
        adapter.addCard(cardModel);
        saveStamp(1);
    }

    /**
     * Runs only for master accounts. The shape list is filled only when access_is_hotel is also
     * true, and otherwise it stays null. The inner master check repeats the outer one, so the
     * product list is always non-null here. Each list is read back from the preference that
     * getStampShapeInfo or getStampProductInfo wrote, and an empty preference gives an empty list.
     */
    private void addShapeInfo() {//添加入园信息
        if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            List<ShapeInfoModel> shapeInfoModelList = null;
            List<ProductInfoModel> productInfoModelList = null;
            if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_hotel", false)) {
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, ConstantsUtils.getStampShapeInfoKey(), ""))) {
                    shapeInfoModelList = new ArrayList<>();
                } else {
                    shapeInfoModelList = new Gson().fromJson(PreferencesUtils.getString(mainGroup, ConstantsUtils.getStampShapeInfoKey(), ""), new TypeToken<ArrayList<ShapeInfoModel>>() {
                    }.getType());
                }
            }
            if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, ConstantsUtils.getStampProductInfoKey(), ""))) {
                    productInfoModelList = new ArrayList<>();
                } else {
                    productInfoModelList = new Gson().fromJson(PreferencesUtils.getString(mainGroup, ConstantsUtils.getStampProductInfoKey(), ""), new TypeToken<ArrayList<ProductInfoModel>>() {
                    }.getType());
                }
            }
            adapter.addShapeInfo(shapeInfoModelList, productInfoModelList);
            saveStamp(1);
        }
    }

    /**
     * Master accounts only. The coupon is restored from its cache key, and with no cached value
     * the block is added with a null CouponInfoModel.
     */
    private void addCouponInfo() {//添加返券
        if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            String couponInfo = PreferencesUtils.getString(mainGroup, ConstantsUtils.getStampCouponInfoKey(), "");
            CouponInfoModel couponInfoModel = null;
            if (!StringUtils.isEmpty(couponInfo)) {
                couponInfoModel = new Gson().fromJson(couponInfo, CouponInfoModel.class);
            }
            adapter.addCouponInfo(couponInfoModel);
            saveStamp(1);
        }
    }

    //添加是否公开
    private void addIsPublic() {
        // Reads the value that getStampIsPublic last stored and defaults to "1". Integer.parseInt
        // throws if the stored text is not a whole number.
        adapter.addIsPublic(Integer.parseInt(PreferencesUtils.getString(mainGroup, "stamp_is_public", "1")));
        saveStamp(1);
    }

    //添加模板数据
    public void setTemplate(TemplateModel templateModel) {
        // Called once the template request succeeds. The adapter applies the template to the
        // existing cover, and the result is persisted.
        adapter.setCoverTemplate(templateModel);
        saveStamp(1);
    }

    /**
     * Opens the template picker with the current id and scrolls to the cover at position 0.
     */
    public void updateTemplate(String templateId) {
        mainGroup.addFragment(new StampSelectTemplateFm(), false, templateId);
        scrollToposition(0);
    }

    //选择本地照片后设置相关信息
    private void setSelectImage() {
        // Builds one type 2 block per path. picX holds latitude and picY holds longitude, each
        // negated for "S" or "W". Values that are not above zero, including a missing reading,
        // leave the coordinate unset. Width is the screen width, and FrescoUtil derives the height
        // from that width and the file. The batch goes in at insertStartPosition, which is then
        // reset.
        if (path != null && path.size() > 0) {
            int length = path.size();
            LinkedList<StampGroupModel> dataModelList = new LinkedList<>();
            for (int position = 0; position < length; position++) {
                StampPicModel stampPicModel = new StampPicModel();
                ImageInfoModel imageInfoModel = LonLatUtil.getImageInfo(path.get(position));

                stampPicModel.setSdCardPath(path.get(position));//设置真实路径

                // Only a non-empty date string from the image info is formatted into the take
                // time. Otherwise the take time stays unset.
                if (!StringUtils.isEmpty(imageInfoModel.getData())) {
                    stampPicModel.setTakeTime(DateUtils.formatDateImage(imageInfoModel.getData()));//设置日期
                }
                // Example: a latitude of 31.2 tagged "S" is stored as "-31.2", while the same
                // value tagged "N" is stored as "31.2". Longitude follows the same rule with "W".
                if (LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLat()) > 0) {
                    if ("S".equals(imageInfoModel.getLatitude())) {
                        stampPicModel.setPicX((0.0 - LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLat())) + "");
                    } else {
                        stampPicModel.setPicX(LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLat()) + "");
                    }
                }
                if (LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLon()) > 0) {
                    if ("W".equals(imageInfoModel.getLongitude())) {
                        stampPicModel.setPicY((0.0 - LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLon())) + "");
                    } else {
                        stampPicModel.setPicY(LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLon()) + "");
                    }
                }

                // With a 1080 px wide screen every picture is sized 1080 wide, and its height is
                // scaled from the file's proportions.
                int screenWidth = ScreenUtils.getScreenWidth(mainGroup);
                stampPicModel.setWhith(screenWidth);//设置宽度
                stampPicModel.setHeight(FrescoUtil.getImageHeightByImageWidth(screenWidth, path.get(position)));//设置高度

                StampGroupModel stampGroupModel = new StampGroupModel();
                stampGroupModel.setStampPicModel(stampPicModel);
                stampGroupModel.setType(2);

                dataModelList.add(stampGroupModel);
            }

            // The whole batch is handed over in one call, then persisted once, instead of once per
            // image.
            adapter.setListData(dataModelList, insertStartPosition);
            insertStartPosition = -1;
            saveStamp(1);
        }
    }

    /**
     * 添加文本块
     *
     * @param htmlContent
     * @param blockText
     */
    public void addTextItem(String htmlContent, String blockText, int addPosition) {
        StampTextModel stampTextModel = new StampTextModel();
        stampTextModel.setHtmlContent(htmlContent);
        stampTextModel.setBlockText(blockText);
        adapter.addTextItem(stampTextModel, addPosition);
        saveStamp(1);
    }

    /**
     * 替换文本块
     *
     * @param htmlContent
     * @param blockText
     */
    public void updateTextItem(String htmlContent, String blockText, int updatePosition) {
        StampTextModel stampTextModel = new StampTextModel();
        stampTextModel.setHtmlContent(htmlContent);
        stampTextModel.setBlockText(blockText);
        adapter.updateTextItem(stampTextModel, updatePosition);
        saveStamp(1);
    }

    //选择名片
    public void setStampCard(CardModel cardModel) {
        // Opens the card picker. A chosen card is written back through updateStampCard.
        mainGroup.addFragment(new CardFm(), cardModel);
    }

    //更新名片
    public void updateStampCard(CardModel cardModel) {
        adapter.setCard(cardModel);
        saveStamp(1);
    }

    //更新入园
    public void updateStampShapeInfo(List<ShapeInfoModel> shapeInfoModelList, List<ProductInfoModel> productInfoModelList) {
        adapter.setShapeInfo(shapeInfoModelList, productInfoModelList);
        saveStamp(1);
    }

    //更新返券
    public void updateStampCouponInfo(CouponInfoModel couponInfoModel) {
        adapter.setCouponInfo(couponInfoModel);
        saveStamp(1);
    }

    /**
     * Used after a login result. For master accounts it adds a shape block with empty shape and
     * product lists. It does nothing if the adapter has not been created yet.
     */
    public void updateShapeInfo() {
        if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            if (adapter != null) {
                adapter.addShapeInfo(new ArrayList<ShapeInfoModel>(), new ArrayList<ProductInfoModel>());
                saveStamp(1);
            }
        }
    }

    /**
     * Login follow-up like updateShapeInfo, but it adds an empty CouponInfoModel rather than a
     * null one.
     */
    public void updateCouponInfo() {
        if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            if (adapter != null) {
                adapter.addCouponInfo(new CouponInfoModel());
                saveStamp(1);
            }
        }
    }

    //选择标签
    public void setStampCategory(List<StampCategoryModel> stampCategoryModelList, List<ActivityModel> activityModelList) {
        // Hides the keyboard before covering this screen with the category picker. activityId is
        // passed through, so the picker knows which activity this story belongs to.
        KeyboardUtils.setHideInputMethod(mainGroup);
        mainGroup.addFragment(new StampCategoryFm(), stampCategoryModelList, activityModelList, activityId);
    }

    public void updateStampCategory(List<StampCategoryModel> stampCategoryModelList, List<ActivityModel> activityModelList) {
        adapter.setCategory(stampCategoryModelList, activityModelList);
        saveStamp(1);
    }

    /**
     * The adapter has already removed the block, so only persisting remains.
     */
    public void updateDeleteImageOrtText() {
        saveStamp(1);
    }

    //从收藏中获取图片
    public void gotoSelectFavoriteImage(int addPosition) {
        // The picture quota is 100 blocks of type 2. Example: with 37 pictures already present,
        // the favourites screen is allowed to return at most 63. The add position is stored for
        // setSelectFavoriteImageList.
        dataList = adapter.getStampGroupData();//获取最新的数据集合

        int currentImageCount = 0;
        if (dataList != null && dataList.size() > 0) {
            for (StampGroupModel stampGroupModel : dataList) {
                if (stampGroupModel.getType() == 2) {
                    currentImageCount++;
                }
            }
        }

        insertStartPosition = addPosition;
        mainGroup.addFragment(new FavoriteImageTypeFm(), 100 - currentImageCount, "2");
    }

    public void setSelectFavoriteImageList(List<StampBlockModel> stampBlockModelList) {
        // Favourites are images already on the server, so their blocks get the real paths and no
        // local sdCardPath. preStamp's upload step only picks blocks with an sdCardPath and an
        // empty real path, so these are sent without uploading.
        if (stampBlockModelList != null && stampBlockModelList.size() > 0) {
            int length = stampBlockModelList.size();
            LinkedList<StampGroupModel> dataModelList = new LinkedList<>();
            for (int position = 0; position < length; position++) {
                StampBlockModel stampBlockModel = stampBlockModelList.get(position);

                StampPicModel stampPicModel = new StampPicModel();
                stampPicModel.setRealFullPath(stampBlockModel.getBlockImagePathFull());
                stampPicModel.setRealPath(stampBlockModel.getBlockImagePath());
                stampPicModel.setTakeTime(stampBlockModel.getBlockImageTime());
                stampPicModel.setPicX(stampBlockModel.getBlockImageLat());
                stampPicModel.setPicY(stampBlockModel.getBlockImageLng());
                stampPicModel.setAddress(stampBlockModel.getBlockImageAddress());
                // Width and height arrive as strings. Integer.parseInt throws
                // NumberFormatException on empty or non-numeric text.
                stampPicModel.setWhith(Integer.parseInt(stampBlockModel.getBlockImageWidth()));//设置宽度
                stampPicModel.setHeight(Integer.parseInt(stampBlockModel.getBlockImageHeight()));//设置高度

                StampGroupModel stampGroupModel = new StampGroupModel();
                stampGroupModel.setStampPicModel(stampPicModel);
                stampGroupModel.setType(2);

                dataModelList.add(stampGroupModel);
            }

            adapter.setListData(dataModelList, insertStartPosition);
            insertStartPosition = -1;
            saveStamp(1);
        }
    }

    /**
     * Same 100-picture quota as the favourites path. The multi selector can also take a photo, and
     * its result returns under STAMP_EDIT_RC, where setSelectImage inserts it at the stored
     * position.
     */
    public void gotoAlbum(int addPosition) {
        dataList = adapter.getStampGroupData();//获取最新的数据集合

        int currentImageCount = 0;
        if (dataList != null && dataList.size() > 0) {
            for (StampGroupModel stampGroupModel : dataList) {
                if (stampGroupModel.getType() == 2) {
                    currentImageCount++;
                }
            }
        }

        insertStartPosition = addPosition;
        mainGroup.currFragmentTag = "StampEditFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 100 - currentImageCount);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, RequestCodeUtil.STAMP_EDIT_RC);
    }

    /**
     * Single-image pick for replacing the cover. The result comes back under request code 1001 and
     * goes to adapter.setCoverImage.
     */
    public void gotoAlbum() {
        mainGroup.currFragmentTag = "StampEditFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, 1001);
    }

    /**
     * The current html and plain text are stored in StampCacheUtil and also passed as extras. The
     * editor's result returns under STAMP_UPDATE_OR_ADD_TEXT_RC, where an addOrUpdate of 1 adds a
     * text block and any other value updates or deletes one.
     */
    public void gotoAddText(String htmlContent, String blockText, int position, int addOrUpdateTextModel) {
        mainGroup.currFragmentTag = "StampEditFm";

        StampCacheUtil.saveStampHtmlTextData(mainGroup, htmlContent);
        StampCacheUtil.saveStampBlockTextData(mainGroup, blockText);

        Intent intent = new Intent(mainGroup, RichEditorActivity.class);
        intent.putExtra("htmlContent", htmlContent);
        intent.putExtra("blockText", blockText);
        intent.putExtra("position", position);
        intent.putExtra("addOrUpdate", addOrUpdateTextModel);
        startActivityForResult(intent, RequestCodeUtil.STAMP_UPDATE_OR_ADD_TEXT_RC);
    }

    /**
     * Dispatches results from the pickers, camera, text editor, map and login screens by request
     * code. Most branches finish by changing the adapter and calling saveStamp(1).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodeUtil.STAMP_EDIT_RC) {
            if (resultCode == Activity.RESULT_OK) {
                // The old list is emptied before path is replaced by the picker's "select_result"
                // list.
                if (path != null && path.size() > 0) {
                    path.clear();
                }
                path = data.getStringArrayListExtra("select_result");

                if (path != null && path.size() > 0) {
                    for (int position = 0; position < path.size(); position++) {
                        // WebP files are rewritten as JPEG in the cache directory, named by the
                        // time and their index, e.g. "<cache>/1700000000000_2.jpg", so a later
                        // pick leaves earlier copies alone. The path list then points to the copy.
                        if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(path.get(position)))) {
                            //webp 图片转存为 jpg
                            String jpgPath = CommonUtils.getCacheJpgPath(position);
                            ImageUtils.saveImageFile(jpgPath, ImageUtils.getImageFromLocal(path.get(position)));
                            path.set(position, jpgPath);
                        }
                    }
                    // Runs only after every WebP entry has been replaced by its JPEG copy, so the
                    // blocks point at readable files.
                    setSelectImage();
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_EDIT_CAMERA_RC) {
            if (resultCode == Activity.RESULT_OK) {
                // Requires the mTmpFile that goCamera created, which may have been restored from
                // the bundle. path becomes a one-item list of that file. The scan broadcast lets
                // the media store pick up the new photo.
                if (mTmpFile != null) {
                    if (path != null && path.size() > 0) {
                        path.clear();
                    }
                    if (path == null) {
                        path = new ArrayList<>();
                    }
                    // notify system the image has change
                    mainGroup.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTmpFile)));
                    path.add(mTmpFile.getAbsolutePath());
                    setSelectImage();
                }
            }
        } else if (requestCode == 1001) {
            // Cover replacement from gotoAlbum(). Only the first result is used. A WebP image is
            // copied to the cache JPEG for index 0 before it is set as the cover.
            if (resultCode == Activity.RESULT_OK) {
                List<String> list = data.getStringArrayListExtra("select_result");
                if (list != null && list.size() > 0) {
                    if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(list.get(0)))) {
                        //webp 图片转存为 jpg
                        String jpgPath = CommonUtils.getCacheJpgPath(0);
                        ImageUtils.saveImageFile(jpgPath, ImageUtils.getImageFromLocal(list.get(0)));
                        list.set(0, jpgPath);
                    }
                    adapter.setCoverImage(list.get(0));
                    saveStamp(1);
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_UPDATE_OR_ADD_TEXT_RC) {
            // Adding requires the html, the text and the position all to be non-empty. When
            // updating, a non-empty position with empty html or text deletes that block instead.
            // The position comes back as a String and is parsed with Integer.parseInt.
            if (data != null) {
                String htmlContent = data.getStringExtra("htmlContent");
                String blockText = data.getStringExtra("blockText");
                String position = data.getStringExtra("position");
                int addOrUpdate = data.getIntExtra("addOrUpdate", 0);

                // Adding through addTextItem already saves, so this branch persists twice.
                if (addOrUpdate == 1) {//增加
                    if (!StringUtils.isEmpty(htmlContent) && !StringUtils.isEmpty(blockText) && !StringUtils.isEmpty(position)) {
                        addTextItem(htmlContent, blockText, Integer.parseInt(position));
                        saveStamp(1);
                    }
                } else {
                    if (!StringUtils.isEmpty(position)) {//修改
                        if (!StringUtils.isEmpty(htmlContent) && !StringUtils.isEmpty(blockText)) {
                            updateTextItem(htmlContent, blockText, Integer.parseInt(position));
                        } else {
                            adapter.deleteTextItem(Integer.parseInt(position));
                        }
                        saveStamp(1);
                    }
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_MAP_ADDRESS_SELECT_ADDRESS_RC) {
            // A missing "position" extra reads as -1, and the address is then ignored. Otherwise
            // the block at that index takes the new address.
            if (data != null) {
                MapAddressModel mapAddressModel = (MapAddressModel) data.getParcelableExtra("mapAddressModel");
                int index = data.getIntExtra("position", -1);//确定更换第几个
                if (mapAddressModel != null && index != -1) {
                    switchAddress(index, mapAddressModel);
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_ADAPTER_SHAPE_INFO_CARD_RC) {
            // The three adapter request codes and the preview one below are handled the same way.
            // Only resultCode 1011 with isLoginSuccess true counts. The mine data is then
            // refreshed, and coupon and shape blocks are added, which those methods do only for
            // master accounts.
            if (resultCode == 1011) {
                if (data != null) {
                    if (data.getBooleanExtra("isLoginSuccess", false)) {
                        RefreshTask.refreshMine();

                        updateCouponInfo();
                        updateShapeInfo();
                    }
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_ADAPTER_SELECT_CARD_RC) {
            if (resultCode == 1011) {
                if (data != null) {
                    if (data.getBooleanExtra("isLoginSuccess", false)) {
                        RefreshTask.refreshMine();

                        updateCouponInfo();
                        updateShapeInfo();
                    }
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_ADAPTER_COUPON_CARD_RC) {
            if (resultCode == 1011) {
                if (data != null) {
                    if (data.getBooleanExtra("isLoginSuccess", false)) {
                        RefreshTask.refreshMine();

                        updateCouponInfo();
                        updateShapeInfo();
                    }
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_EDIT_PUBLICC_OR_PREVIEW_RC) {
            // Login started from preStamp when no access_token was stored. After a successful
            // login the user has to press preview or send again, because nothing here restarts
            // preStamp.
            if (resultCode == 1011) {
                if (data != null) {
                    if (data.getBooleanExtra("isLoginSuccess", false)) {
                        RefreshTask.refreshMine();
                        updateCouponInfo();
                        updateShapeInfo();
                    }
                }
            }
        }
    }

    /**
     * Started through mainGroup rather than the fragment. The caller's request code selects which
     * onActivityResult branch handles the login result. FROM_PAGE names this screen for the login
     * activity.
     */
    public void login(int requestCode) {
        mainGroup.currFragmentTag = "StampEditFm";
        Intent intent = new Intent(mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE", "StampEditFm");
        mainGroup.startActivityForResult(intent, requestCode);
    }

    /**
     * RxPermissions emits one combined Boolean, true only when both camera and storage are
     * granted. Denial shows a dialog that can open this app's system settings page. autoDismiss is
     * off, so each button closes the dialog itself. Errors are only printed.
     */
    public void preGotoAlbum(final int addPosition) {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    goCamera(addPosition);
                } else { // Oups permission denied
                    new MaterialDialog.Builder(mainGroup).title(R.string.set_permissions).content(R.string.set_permissions_content_camera).positiveText(R.string.go_setting).negativeText(android.R.string.cancel).positiveColor(Color.parseColor("#333333")).negativeColor(Color.parseColor("#333333")).autoDismiss(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                            dialog.dismiss();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Records the insert position before the camera app opens. The capture starts only if some app
     * handles ACTION_IMAGE_CAPTURE and the temp file was created. If either check fails, a toast
     * is shown instead.
     */
    public void goCamera(int addPosition) {
        insertStartPosition = addPosition;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // A failed create leaves mTmpFile without a new file. The existence check below
                // then decides whether to continue.
                mTmpFile = me.nereo.multi_image_selector.utils.FileUtils.createTmpFile(getActivity());
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (mTmpFile != null && mTmpFile.exists()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                    startActivityForResult(takePictureIntent, RequestCodeUtil.STAMP_EDIT_CAMERA_RC);
                } else {
                    ContentValues contentValues = new ContentValues(1);
                    contentValues.put(MediaStore.Images.Media.DATA, mTmpFile.getAbsolutePath());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues));
                    startActivityForResult(takePictureIntent, RequestCodeUtil.STAMP_EDIT_CAMERA_RC);
                }
            } else {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.error_image));
            }
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.msg_no_camera));
        }
    }

    public void scrollToposition(int position) {
        superRv.getRecyclerView().scrollToPosition(position);
    }

    public void switchAddress(int position, MapAddressModel mapAddressModel) {
        adapter.switchAddress(position, mapAddressModel);
        saveStamp(1);
    }

    /**
     * Checks run in a fixed order and stop at the first failure: login, network, title present and
     * at most 84 characters, a template chosen, a cover image present, the local cover file
     * existing, a category chosen, and at least one picture. Only then are blocks refreshed, saved
     * and cleaned. Most exits call preStampSuccess to close any progress dialog.
     */
    public void preStamp() {
        // With no token the login screen opens. The preview or send is not retried after login.
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {//如果没登陆
            login(RequestCodeUtil.STAMP_EDIT_PUBLICC_OR_PREVIEW_RC);
            preStampSuccess();
            return;
        } else {
            if (!NetWorkUtils.isNetWorkConnected(mainGroup)) {
                mainGroup.addFragment(new NetWorkErrorFm(), getString(R.string.no_http), 1);
                preStampSuccess();
                return;
            } else {
                // The cover title is checked first. An empty title scrolls to the top and animates
                // the title field.
                StampCoverModel coverData = adapter.getCoverData();
                if (StringUtils.isEmpty(coverData.getTitle())) {
                    preStampSuccess();
                    scrollToposition(0);
                    adapter.startTitleAnimator();
                    return;
                } else {
                    // Example: an 84-character title passes, while 85 characters show
                    // title_too_long and animate the title.
                    if (coverData.getTitle().length() > 84) {
                        ToastUtils.showToast(mainGroup, getString(R.string.title_too_long));
                        preStampSuccess();
                        scrollToposition(0);
                        adapter.startTitleAnimator();
                        return;
                    }
                }

                // Both an empty id and NULL_TEMPLATE_ID count as no template.
                if (StringUtils.isEmpty(coverData.getTemplateId()) || coverData.getTemplateId().equals(NULL_TEMPLATE_ID)) {
                    ToastUtils.showToast(mainGroup, getString(R.string.select_model));
                    preStampSuccess();
                    scrollToposition(0);
                    return;
                } else {//当前选择了模板
                    // The cover needs at least one source: a local path, a server image url or a
                    // full url.
                    if (StringUtils.isEmpty(coverData.getSdCardPath()) && StringUtils.isEmpty(coverData.getRealImageUrl()) && StringUtils.isEmpty(coverData.getRealFullImageUrl())) {
                        ToastUtils.showToast(mainGroup, getString(R.string.cover_null));
                        scrollToposition(0);
                        return;
                    } else {
                        // Only a cover with both a local path and a full url is checked on disk.
                        // If the file is gone, all three sources on the block at index 0 are
                        // cleared and the user is asked to choose the cover again.
                        if (!StringUtils.isEmpty(coverData.getSdCardPath()) && !StringUtils.isEmpty(coverData.getRealFullImageUrl())) {
                            File file = new File(coverData.getSdCardPath());
                            if (!file.exists()) {
                                dataList.get(0).getStampCoverModel().setRealImageUrl("");
                                dataList.get(0).getStampCoverModel().setSdCardPath("");
                                dataList.get(0).getStampCoverModel().setRealFullImageUrl("");
                                adapter.refreshData(dataList);
                                ToastUtils.showToast(mainGroup, getString(R.string.cover_null_need_change));
                                scrollToposition(0);
                                return;
                            }
                        }
                    }
                }

                // The category list is read from the adapter rather than from dataList. An empty
                // list scrolls up and animates the category row.
                List<StampCategoryModel> stampCategoryModelList = adapter.getStampCategoryModelList();
                if (stampCategoryModelList != null && stampCategoryModelList.size() != 0) {
                    if (!isHasPic(dataList)) {
                        ToastUtils.showToast(mainGroup, getString(R.string.least_have_one_pic));
                        return;
                    }

                    // Refreshed only after the picture check, so the saving and cleaning below
                    // work on the adapter's current blocks.
                    dataList = adapter.getStampGroupData();//获取到最新的数据集合

                    //保存本地数据
                    saveStamp(1);

                    if (dataList != null && dataList.size() > 0) {
                        // The copy is a new list holding the same block objects. deleteInvalidFile
                        // can remove pictures from the copy without touching dataList, but cover
                        // fields it clears are shared. So a removed picture shows up as unequal
                        // lists, while a cleared cover shows up only through isHasChange.
                        LinkedList<StampGroupModel> localDataList = new LinkedList<>();
                        localDataList.addAll(dataList);
                        localDataList = deleteInvalidFile(localDataList);
                        // Any change replaces the blocks, refreshes the view, tells the user what
                        // was dropped, saves and stops. The user has to press preview or send
                        // again.
                        if (!localDataList.equals(dataList) || dataList.get(0).getStampCoverModel().isHasChange()) {//更换数据
                            dataList = localDataList;

                            adapter.refreshData(dataList);//刷新数据效果
                            ToastUtils.showToast(mainGroup, getString(dataList.get(0).getStampCoverModel().isHasChange() ? R.string.delete_cover_file : R.string.delete_invalid_file));//提示当前无效数据被删除
                            saveStamp(1);//进行重新保存
                            return;
                        } else {
                            // Preview path. The OnSubscribe runs on the io scheduler and never
                            // emits anything itself. The request result arrives through
                            // sendStamp's own subscription or through successList after uploading.
                            if (type.equals("0")) {//预览
                                showProgressDialog(getString(R.string.requesting), false);

                                Observable.create(new Observable.OnSubscribe<String>() {
                                    @Override
                                    public void call(Subscriber<? super String> subscriber) {
                                        List<UploadModel> uploads = new ArrayList<>();
                                        for (StampGroupModel stampGroupModel : dataList) {
                                            UploadModel uploadModel = new UploadModel();
                                            // Only blocks with a local file and no server path are
                                            // uploaded. These are a cover without a realImageUrl
                                            // and pictures without a realPath, so images uploaded
                                            // earlier are not sent again.
                                            if (stampGroupModel.getType() == 0) {
                                                if (stampGroupModel.getStampCoverModel() != null && !StringUtils.isEmpty(stampGroupModel.getStampCoverModel().getSdCardPath()) && StringUtils.isEmpty(stampGroupModel.getStampCoverModel().getRealImageUrl())) {
                                                    uploadModel.setPath(stampGroupModel.getStampCoverModel().getSdCardPath());
                                                    uploads.add(uploadModel);
                                                }
                                            } else if (stampGroupModel.getType() == 2) {
                                                if (stampGroupModel.getStampPicModel() != null && !StringUtils.isEmpty(stampGroupModel.getStampPicModel().getSdCardPath()) && StringUtils.isEmpty(stampGroupModel.getStampPicModel().getRealPath())) {
                                                    uploadModel.setPath(stampGroupModel.getStampPicModel().getSdCardPath());
                                                    uploads.add(uploadModel);
                                                }
                                            }
                                        }

                                        // If anything needs uploading, the tokens are requested
                                        // and successList then calls sendStamp. If nothing does,
                                        // the story is sent right away.
                                        if (uploads.size() > 0) {
                                            uploadImage(6, uploads);
                                        } else {
                                            sendStamp();
                                        }
                                    }
                                }).subscribeOn(Schedulers.io()).cast(BaseModel.class).subscribe(observer);
                            } else {
                                //同步名片、入园、产品、是否公开的本地选择记录
                                getStampCards();
                                getStampShapeInfo();
                                getStampProductInfo();
                                getStampIsPublic();

                                // The four getters above are called for their side effect: they
                                // write the card, shape, product and public choices to
                                // preferences, which the add* methods read next time. The service
                                // receives the blocks as JSON with the gallery and local ids, and
                                // every activity except MainGroupActivity is finished.
                                StampService.sendStamp(mainGroup, new Gson().toJson(dataList), stampModel.getPhotoGalleryId(), stampModel.getLocalStampId());
                                AppManager.getAppManager().finishAllActivityExceptSomebody(MainGroupActivity.class);//还原页面
                            }
                        }
                    } else {
                        ToastUtils.showToast(mainGroup, getString(R.string.data_lose));
                        AppManager.getAppManager().finishAllActivityExceptSomebody(MainGroupActivity.class);
                    }
                } else {
                    ToastUtils.showToast(mainGroup, getString(R.string.select_stamp_category));
                    scrollToposition(0);
                    preStampSuccess();
                    adapter.startCategoryRlAnimator();
                    return;
                }
            }
        }
    }

    /**
     * First fetches upload tokens for the listed files, then runs an UploadTask with this fragment
     * as its listener, so the results arrive in successList. A token failure closes the progress
     * dialog and shows upload_error.
     */
    private void uploadImage(int tokenType, List<UploadModel> uploads) {
        final UploadTokenTask uploadTokenTask = new UploadTokenTask();
        uploadTokenTask.getUploadTokens(mainGroup, tokenType, uploads, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel uploadModel, List<UploadModel> lists, List<UploadModel> unDindList) {
                UploadTask uploadTask = new UploadTask(mainGroup, lists, unDindList);
                uploadTask.setOnUploadSuccessListener(StampEditFm.this);
                uploadTask.uploadImage();
            }

            @Override
            public void onError() {
                cancelProgressDialog();
                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
            }
        });
    }

    /**
     * A type of 0 (the save draft button) adds the save_done toast, and 1 saves silently. The
     * parameter shadows the type field. Drafts are written to the separate edit cache only when
     * blocks exist. Other stories get a local id once, share their object with stampDarftModel,
     * and go to the main cache.
     */
    private void saveStamp(int type) {
        // The draft branch does not re-enable the save button or refresh the draft list. It only
        // updates the edit cache.
        if (stampModel != null && "1".equals(stampModel.getPhotoGalleryStatus())) {//草稿的情况特殊处理
            LinkedList<StampGroupModel> stampGroupData = adapter.getStampGroupData();

            //保存图集
            if (stampGroupData != null && stampGroupData.size() > 0) {
                stampModel.setStampGroupModelList(stampGroupData);
                StampCacheUtil.addEditStampCache(stampModel);//添加到临时草稿编辑箱中
            }
        } else {
            // The local id is the current time in milliseconds as a decimal string. It is set only
            // when missing, so a story keeps the same local id across saves.
            if (stampModel == null) {
                stampModel = new StampModel();
                stampModel.setLocalStampId(Calendar.getInstance().getTimeInMillis() + "");//本地主键
            } else if (StringUtils.isEmpty(stampModel.getLocalStampId())) {
                stampModel.setLocalStampId(Calendar.getInstance().getTimeInMillis() + "");//本地主键
            }

            stampDarftModel = stampModel;//设置草稿对象

            // This is the point where dataList picks up the adapter's current blocks for the
            // methods called afterwards.
            dataList = adapter.getStampGroupData();
            //保存图集
            if (dataList != null && dataList.size() > 0) {
                stampModel.setStampGroupModelList(dataList);
                StampCacheUtil.addStampCache(stampModel);

                if (type == 0) {
                    ToastUtils.showToast(mainGroup, getString(R.string.save_done));
                }
            } else {
                // An empty block list is treated as lost data: the story is not cached, and the
                // fragment back stack is popped at once.
                ToastUtils.showToast(mainGroup, getString(R.string.data_lose));
                getFragmentManager().popBackStackImmediate();
            }

            // Pairs with the setClickable(false) in onClick. The draft list is refreshed after
            // each non-draft save.
            saveDraftTv.setClickable(true);//恢复保存按钮可点击
            RefreshTask.refreshDraftFmMyStamp();
        }
    }

    /**
     * Returns true at the first type 2 block. An empty list or a list without pictures gives
     * false.
     */
    private boolean isHasPic(LinkedList<StampGroupModel> dataList) {
        boolean isHasPic = false;

        int dataLength = dataList.size();
        StampGroupModel stampGroupModel;
        for (int posotion = 0; posotion < dataLength; posotion++) {
            stampGroupModel = dataList.get(posotion);
            if (stampGroupModel != null && stampGroupModel.getType() == 2) {
                isHasPic = true;
                break;
            }
        }

        return isHasPic;
    }

    /**
     * Works on the given list in place and returns it. Covers are cleared and flagged hasChange
     * when they have no server url or have a local path, and that local path is empty or its file
     * is missing. Pictures without a realPath are removed when their local path is empty or
     * missing, and pictures with a null model are removed too. Other block types are kept
     * unchanged.
     */
    private LinkedList<StampGroupModel> deleteInvalidFile(LinkedList<StampGroupModel> dataList) {
        int dataLength = dataList.size();
        StampGroupModel stampGroupModel;
        for (int posotion = 0; posotion < dataLength; posotion++) {
            stampGroupModel = dataList.get(posotion);
            if (stampGroupModel != null && stampGroupModel.getType() == 0) {
                StampCoverModel stampCoverModel = stampGroupModel.getStampCoverModel();
                // Example: a cover with a server url and no local path is skipped. A cover with no
                // server url and an empty local path is cleared, which makes preStamp show
                // delete_cover_file.
                if (stampCoverModel != null && (StringUtils.isEmpty(stampCoverModel.getRealImageUrl()) || !StringUtils.isEmpty(stampCoverModel.getSdCardPath()))) {
                    String path = stampCoverModel.getSdCardPath();
                    if (StringUtils.isEmpty(path)) {
                        stampCoverModel.setSdCardPath("");
                        stampCoverModel.setRealFullImageUrl("");
                        stampCoverModel.setRealImageUrl("");
                        stampCoverModel.setHasChange(true);
                        stampGroupModel.setStampCoverModel(stampCoverModel);
                        dataList.set(posotion, stampGroupModel);
                    } else {
                        File file = new File(path);
                        if (!file.exists()) {
                            stampCoverModel.setSdCardPath("");
                            stampCoverModel.setRealFullImageUrl("");
                            stampCoverModel.setRealImageUrl("");
                            stampCoverModel.setHasChange(true);
                            stampGroupModel.setStampCoverModel(stampCoverModel);
                            dataList.set(posotion, stampGroupModel);
                        }
                    }
                }
            } else if (stampGroupModel != null && stampGroupModel.getType() == 2) {
                // A picture that already has a server realPath is kept even if its local file is
                // gone.
                StampPicModel stampPicModel = stampGroupModel.getStampPicModel();
                if (stampPicModel != null) {
                    if (StringUtils.isEmpty(stampPicModel.getRealPath())) {
                        String path = stampPicModel.getSdCardPath();

                        if (StringUtils.isEmpty(path)) {
                            // After a removal the next block shifts into this index. Shrinking the
                            // length and stepping the position back rechecks that index. Example:
                            // [cover, missing A, B] removes A at 1, the position returns to 0, and
                            // the loop moves on to B at 1.
                            dataList.remove(posotion);
                            dataLength--;
                            posotion--;
                        } else {
                            File file = new File(path);
                            if (!file.exists()) {
                                dataList.remove(posotion);
                                dataLength--;
                                posotion--;
                            }
                        }
                    }
                } else {
                    dataList.remove(posotion);
                    dataLength--;
                    posotion--;
                }
            }
        }

        return dataList;
    }

    /**
     * Only closes the progress dialog. It is used on the exit paths of preStamp and by observer.
     */
    private void preStampSuccess() {
        cancelProgressDialog();
    }

    /**
     * Sends the cover from index 0, the content JSON and every selection string in a single
     * request. A draft sends an empty id rather than its own PhotoGalleryId. The getters called
     * here also rewrite their preferences. The response goes to observer on the main thread.
     */
    private void sendStamp() {
        String realStampId = stampModel.getPhotoGalleryId();
        if ("1".equals(stampModel.getPhotoGalleryStatus())) {
            realStampId = "";
        }//是草稿情况
        unsubscribe();
        subscription = Network.getStampApi().sendStamp(RequestUtil.getSendStamp(mainGroup, "0", dataList.get(0).getStampCoverModel(), getStampContent(), realStampId, getStampCards(), getStampCategorys(), getStampIsPublic(), getStampCouponInfo(), getStampShapeInfo(), getActivityIds(), getStampProductInfo())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Reads only the block at index 1, and only if it is type 4, so a category block placed
     * anywhere else is ignored. Example: category ids 3 and 8 give "3,8", and the trailing comma
     * is cut off by substring. With one block or fewer the result is "".
     */
    private String getStampCategorys() {
        String categoryIds = "";
        if (dataList != null && dataList.size() > 1 && dataList.get(1).getType() == 4) {
            List<StampCategoryModel> stampCategoryModelList = dataList.get(1).getStampCategoryModelList();
            if (stampCategoryModelList != null && stampCategoryModelList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (StampCategoryModel stampCategoryModel : stampCategoryModelList) {
                    sb.append(stampCategoryModel.getCategoryId()).append(",");
                }
                if (sb.length() > 0) {
                    categoryIds = sb.substring(0, sb.length() - 1);
                }
            }
        }
        return categoryIds;
    }

    /**
     * Same index 1 rule as getStampCategorys, applied to the activity list. Example: activities 5
     * and 12 give "5,12".
     */
    private String getActivityIds() {
        String activityIds = "";
        if (dataList != null && dataList.size() > 1 && dataList.get(1).getType() == 4) {
            List<ActivityModel> activityModelList = dataList.get(1).getStampActivityModelList();
            if (activityModelList != null && activityModelList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (ActivityModel activityModel : activityModelList) {
                    sb.append(activityModel.getActivityId()).append(",");
                }
                if (sb.length() > 0) {
                    activityIds = sb.substring(0, sb.length() - 1);
                }
            }
        }
        return activityIds;
    }

    /**
     * Scans from the end and uses the first type 3 block, then stops even if its CardModel is
     * null. The result is "1,2" when both cards are set, "2" for the user card only, "1" for the
     * company card only and "" for neither. The two select flags that addCard reads are rewritten
     * to match.
     */
    private String getStampCards() {
        String numbers = "";
        if (dataList != null && dataList.size() > 1) {
            for (int position = dataList.size() - 1; position >= 0; position--) {
                if (dataList.get(position).getType() == 3) {
                    CardModel cardModel = dataList.get(position).getCardModel();
                    if (cardModel != null) {
                        if (cardModel.getCompanyNameCardDto() == null && cardModel.getUserNameCardDto() == null) {//都没有
                            PreferencesUtils.putString(mainGroup, "card_conpany_is_select", "");
                            PreferencesUtils.putString(mainGroup, "card_personal_is_select", "");
                        } else if (cardModel.getCompanyNameCardDto() != null && cardModel.getUserNameCardDto() != null) {//都有
                            numbers = "1,2";

                            PreferencesUtils.putString(mainGroup, "card_conpany_is_select", "1");
                            PreferencesUtils.putString(mainGroup, "card_personal_is_select", "1");
                        } else if (cardModel.getCompanyNameCardDto() == null && cardModel.getUserNameCardDto() != null) {//只有b端
                            numbers = "2";

                            PreferencesUtils.putString(mainGroup, "card_conpany_is_select", "");
                            PreferencesUtils.putString(mainGroup, "card_personal_is_select", "1");
                        } else if (cardModel.getCompanyNameCardDto() != null && cardModel.getUserNameCardDto() == null) {//只有c端
                            numbers = "1";

                            PreferencesUtils.putString(mainGroup, "card_conpany_is_select", "1");
                            PreferencesUtils.putString(mainGroup, "card_personal_is_select", "");
                        }
                    }
                    break;
                }
            }
        }
        return numbers;
    }

    /**
     * Uses the first type 5 block found from the end. Its shape list is saved under
     * ConstantsUtils.getStampShapeInfoKey(), which addShapeInfo reads back, and the shape ids are
     * returned comma-joined, for example "4,9".
     */
    private String getStampShapeInfo() {
        String shapeInfoIds = "";
        if (dataList != null && dataList.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (int position = dataList.size() - 1; position >= 0; position--) {
                if (dataList.get(position).getType() == 5) {
                    List<ShapeInfoModel> shapeInfoModelList = dataList.get(position).getShapeInfoModelList();
                    // A null list is written as the JSON text null, which addShapeInfo's fromJson
                    // reads back as null.
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getStampShapeInfoKey(), new Gson().toJson(shapeInfoModelList));
                    if (shapeInfoModelList != null && shapeInfoModelList.size() > 0) {
                        for (ShapeInfoModel shapeInfoModel : shapeInfoModelList) {
                            sb.append(shapeInfoModel.getShapeId()).append(",");
                        }
                    }
                    break;
                }
            }
            if (sb.length() > 0) {
                shapeInfoIds = sb.substring(0, sb.length() - 1);
            }
        }
        return shapeInfoIds;
    }

    /**
     * Reads the product list from the same type 5 block that getStampShapeInfo uses. The list is
     * saved under ConstantsUtils.getStampProductInfoKey(), and the product ids are returned
     * comma-joined.
     */
    private String getStampProductInfo() {
        String shapeInfoIds = "";
        if (dataList != null && dataList.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (int position = dataList.size() - 1; position >= 0; position--) {
                if (dataList.get(position).getType() == 5) {
                    List<ProductInfoModel> shapeInfoModelList = dataList.get(position).getPhotoGalleryProductInfos();
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getStampProductInfoKey(), new Gson().toJson(shapeInfoModelList));
                    if (shapeInfoModelList != null && shapeInfoModelList.size() > 0) {
                        for (ProductInfoModel shapeInfoModel : shapeInfoModelList) {
                            sb.append(shapeInfoModel.getProductId()).append(",");
                        }
                    }
                    break;
                }
            }
            if (sb.length() > 0) {
                shapeInfoIds = sb.substring(0, sb.length() - 1);
            }
        }
        return shapeInfoIds;
    }

    /**
     * Opens the shape and product picker. updateStampShapeInfo is the method that writes a chosen
     * result back into the adapter.
     */
    public void setStampShapeInfo(List<ShapeInfoModel> shapeInfoModelList, List<ProductInfoModel> productInfoModelList) {
        mainGroup.addFragment(new ShapeInfoListFm(), shapeInfoModelList, productInfoModelList);
    }

    /**
     * Opens the coupon editor with the current coupon, which may be null.
     */
    public void setStampCouponInfo(CouponInfoModel couponInfoModel) {
        mainGroup.addFragment(new CouponAddFm(), couponInfoModel);
    }

    /**
     * Defaults to "1". Otherwise it takes the isPublic value of the last type 6 block as text. The
     * preference is written whether or not a block was found, and addIsPublic reads it back.
     */
    private String getStampIsPublic() {
        String isPublic = "1";
        if (dataList != null && dataList.size() > 1) {
            if (dataList != null && dataList.size() > 1) {
                for (int position = dataList.size() - 1; position >= 0; position--) {
                    if (dataList.get(position).getType() == 6) {
                        isPublic = dataList.get(position).getIsPublic() + "";//直接获取
                        PreferencesUtils.putString(mainGroup, "stamp_is_public", isPublic);
                        break;
                    }
                }
            }
        }
        PreferencesUtils.putString(mainGroup, "stamp_is_public", isPublic);
        return isPublic;
    }

    /**
     * Skips index 0, the cover. Text blocks become blockType "0" and pictures become blockType
     * "1". All other types are left out. Example: [cover, text, picture, card] gives a two-element
     * JSON array, and with no such blocks the result is "[]".
     */
    private String getStampContent() {
        List<StampBlockModel> stampBlockModels = new ArrayList<>();
        if (dataList != null && dataList.size() > 1) {
            int dataLength = dataList.size();
            StampGroupModel stampGroupModel;
            for (int posotion = 1; posotion < dataLength; posotion++) {
                stampGroupModel = dataList.get(posotion);
                StampBlockModel stampBlockModel = null;
                if (stampGroupModel.getType() == 1) {//文本类型
                    StampTextModel stampTextModel = stampGroupModel.getStampTextModel();
                    stampBlockModel = new StampBlockModel();
                    stampBlockModel.setBlockType("0");//文本内容
                    stampBlockModel.setBlockText(stampTextModel.getBlockText());
                    stampBlockModel.setHtmlContent(stampTextModel.getHtmlContent());
                } else if (stampGroupModel.getType() == 2) {//图片类型
                    StampPicModel stampPicModel = stampGroupModel.getStampPicModel();
                    stampBlockModel = new StampBlockModel();
                    stampBlockModel.setBlockType("1");//图片类型
                    stampBlockModel.setBlockImageAddress(stampPicModel.getAddress());
                    stampBlockModel.setBlockImageWidth(stampPicModel.getWhith() + "");
                    stampBlockModel.setBlockImageHeight(stampPicModel.getHeight() + "");
                    stampBlockModel.setBlockImageLat(stampPicModel.getPicX());
                    stampBlockModel.setBlockImageLng(stampPicModel.getPicY());
                    stampBlockModel.setBlockImageTime(stampPicModel.getTakeTime());
                    // The server realPath is sent, not the local file. So successList must fill
                    // realPath before sendStamp builds the content.
                    stampBlockModel.setBlockImagePath(stampPicModel.getRealPath());
                }
                if (stampBlockModel != null) {
                    stampBlockModels.add(stampBlockModel);
                }
            }
        }
        return new Gson().toJson(stampBlockModels);
    }

    /**
     * Starts from an empty CouponInfoModel and takes the model of the last type 7 block. If that
     * model is null, the JSON is the text null.
     */
    private String getStampCouponInfo() {
        CouponInfoModel couponInfoModel = new CouponInfoModel();
        if (dataList != null && dataList.size() > 1) {
            if (dataList != null && dataList.size() > 1) {
                for (int position = dataList.size() - 1; position >= 0; position--) {
                    if (dataList.get(position).getType() == 7) {
                        couponInfoModel = dataList.get(position).getCouponInfoModel();
                        break;
                    }
                }
            }
        }
        return new Gson().toJson(couponInfoModel);
    }

    /**
     * Receives results from the preview chain and from sendStamp. On code 200 the returned
     * StampModel keeps the local id and local block list and stops sharing itself automatically. A
     * non-draft takes the server's gallery id. The cache entry is updated by local id, and the
     * preview opens with extras rebuilt from dataList.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            preStampSuccess();
        }

        @Override
        public void onError(Throwable e) {
            preStampSuccess();
        }

        @Override
        public void onNext(BaseModel baseModel) {
            if (baseModel.getCode() == 200) {
                preStampSuccess();
                // The response data is cast straight to StampModel. If that model or the local
                // stampModel is null, nothing further happens beyond closing the dialog.
                StampModel stampModel2 = (StampModel) baseModel.getData();
                if (stampModel2 != null && stampModel != null) {
                    stampModel2.setLocalStampId(stampModel.getLocalStampId());//设置新的主键，其他不变
                    stampModel2.setStampGroupModelList(stampModel.getStampGroupModelList());//使用本地数据的类型进行处理

                    // A draft keeps its own PhotoGalleryId. So the stampId extra below stays the
                    // draft's id while the cache gets the returned one.
                    if (!"1".equals(stampModel.getPhotoGalleryStatus())) {//不是草稿
                        stampModel.setPhotoGalleryId(stampModel2.getPhotoGalleryId());//使用接口返回的图集id
                    }

                    stampModel2.setAutoShowShare(false);//不自动显示分享

                    // Points the cached story with this local id at the server's gallery id, so
                    // later sends update that gallery.
                    StampCacheUtil.updateStampIdCacheByLocalId(stampModel2.getLocalStampId(), stampModel2.getPhotoGalleryId());//更新缓存里面的图集id

                    Intent intent = new Intent(mainGroup, StampPreviewActivity.class);

                    StampCacheUtil.saveStampPreviewData(mainGroup, new Gson().toJson(stampModel2));

                    // The cover and each getter reflect dataList as it is now. The getters also
                    // rewrite their preferences as they did during sendStamp.
                    intent.putExtra("stampCover", new Gson().toJson(dataList.get(0).getStampCoverModel()));
                    intent.putExtra("stampContent", getStampContent());
                    intent.putExtra("stampId", stampModel.getPhotoGalleryId());

                    intent.putExtra("stampCards", getStampCards());//名片
                    intent.putExtra("stampCategorys", getStampCategorys());//标签
                    intent.putExtra("stampIsPublic", getStampIsPublic());//是否公开
                    intent.putExtra("stampShapeInfo", getStampShapeInfo());//入园
                    intent.putExtra("stampCouponInfo", getStampCouponInfo());//返券
                    intent.putExtra("stampActivityId", getActivityIds());
                    intent.putExtra("stampProductInfo", getStampProductInfo());//产品

                    mainGroup.openActivity(intent);
                }
            } else {
                ToastUtils.showToast(mainGroup, baseModel.getMessage());
            }

        }
    };


    /**
     * Called once the upload batch finishes. Failures are only counted in a toast. The successful
     * uploads are first written to the cache by local id, so their server keys survive even if the
     * send fails. Then each block is matched by local path and the key is written to realImageUrl
     * for the cover or realPath for a picture, and the story is sent.
     */
    @Override
    public void successList(List<UploadModel> successlist, List<UploadModel> errorList) {
        if (errorList != null && errorList.size() > 0) {
            ToastUtils.showToast(mainGroup, String.format(getResources().getString(R.string.num_image_upload_error), errorList.size()));
        }

        if (successlist != null && successlist.size() > 0) {
            if (dataList != null && dataList.size() > 0) {
                int dataLength = dataList.size();

                //保存上传成功的数据进行数据库更新用，确保数据被保存
                StampCacheUtil.updateStampListPathCacheByLocalId(stampModel.getLocalStampId(), successlist);

                // For each block the first successful upload with an equal local path wins.
                // Example: a picture at "/a.jpg" and an upload of "/a.jpg" with key "k1" get
                // realPath "k1".
                for (int currentPosotion = 0; currentPosotion < dataLength; currentPosotion++) {
                    for (UploadModel uploadModel : successlist) {
                        if (!uploadModel.isUploadSuccess()) {//表示当前失败
                            continue;
                        }

                        if (dataList.get(currentPosotion).getType() == 0 && !StringUtils.isEmpty(dataList.get(currentPosotion).getStampCoverModel().getSdCardPath()) && dataList.get(currentPosotion).getStampCoverModel().getSdCardPath().equals(uploadModel.getPath())) {
                            dataList.get(currentPosotion).getStampCoverModel().setRealImageUrl(uploadModel.getKey());
                            break;
                        } else if (dataList.get(currentPosotion).getType() == 2 && !StringUtils.isEmpty(dataList.get(currentPosotion).getStampPicModel().getSdCardPath()) && dataList.get(currentPosotion).getStampPicModel().getSdCardPath().equals(uploadModel.getPath())) {
                            dataList.get(currentPosotion).getStampPicModel().setRealPath(uploadModel.getKey());
                            break;
                        }
                    }
                }

                // Sent even when some uploads failed. The blocks of failed uploads keep an empty
                // realPath.
                sendStamp();
            } else {
                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));//当前图片上传错误
                preStampSuccess();

            }
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.upload_error));//当前图片上传错误
            preStampSuccess();
        }
    }

    /**
     * The per-file callback is empty. Results are handled together in successList.
     */
    @Override
    public void onUploadSuccess(String key, String path) {

    }

    /**
     * Shows the upload task's message, or upload_error_f3 when it is empty.
     */
    @Override
    public void onUploadError(String msg) {
        ToastUtils.showToast(mainGroup, StringUtils.isEmpty(msg) ? getString(R.string.upload_error_f3) : msg);
    }

    /**
     * First step of a three-step guide. Its flag is written before anything is shown, so this step
     * appears at most once. Closing it starts showActionTipView, and closing that starts
     * showImgDeleteTipView. The highlight box is 85 by 35 dp, 5 dp in from the right, with its
     * bottom 187 dp below the list top.
     */
    public void showTemplateTipView() {
        // Unlike the other two steps, this flag is set even if the guide is closed before it is
        // drawn.
        if (PreferencesUtils.getBoolean(mainGroup, "stamp_edit_change_mode", false)) {
            return;
        } else {
            PreferencesUtils.putBoolean(mainGroup, "stamp_edit_change_mode", true);
        }

        new HighLight(mainGroup).
                autoRemove(true).
                intercept(true).
                intercept(true)
                .addHighLight(R.id.super_srv, R.layout.help_change_template_layout, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        // Positions the tip layout: 97 dp from the right edge and 217 dp (187 +
                        // 30) from the top.
                        marginInfo.rightMargin = ScreenUtils.dip2px(mainGroup, 97);//距离右边占用
                        marginInfo.topMargin = ScreenUtils.dip2px(mainGroup, 187) + ScreenUtils.dip2px(mainGroup, 30);//距离顶部占用
                    }
                }, new RectLightShape() {
                    @Override
                    protected void resetRectF4Shape(RectF rectF, float paddingExtral, float paddingPos) {
                        // At 2 px per dp and a list top of 0, the top is 374 − 70 = 304 px and the
                        // bottom is 304 + 70 = 374 px. The box then shrinks by the library's
                        // padding values converted to pixels.
                        rectF.top = rectF.top + ScreenUtils.dip2px(mainGroup, 187) - ScreenUtils.dip2px(mainGroup, 35);//距离顶部占用
                        rectF.bottom = rectF.top + ScreenUtils.dip2px(mainGroup, 35);

                        rectF.right = rectF.right - ScreenUtils.dip2px(mainGroup, 5);//距离右边占用
                        rectF.left = rectF.right - ScreenUtils.dip2px(mainGroup, 85);
                        rectF.inset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingExtral, mainGroup.getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingPos, mainGroup.getResources().getDisplayMetrics()));
                    }

                    @Override
                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                        Canvas canvas = new Canvas(bitmap);
                        // Flag 1 is Paint.ANTI_ALIAS_FLAG. The SOLID blur keeps the shape filled
                        // and adds a 15 px glow outside it.
                        Paint paint = new Paint(1);
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        paint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.SOLID));
                        canvas.drawRoundRect(viewPosInfo.rectF, 5.0F, 5.0F, paint);
                    }
                }).setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                showActionTipView();
            }
        }).show();
    }

    /**
     * Second step, skipped once its flag is set. The flag is written only when this tip is closed,
     * right after the third step is started. The highlight spans the full list width, 59 dp tall,
     * starting 236.5 dp (187 + 49.5) below the list top.
     */
    public void showActionTipView() {
        if (PreferencesUtils.getBoolean(mainGroup, "stamp_edit_add_mode", false)) {
            return;
        }
        new HighLight(mainGroup).
                autoRemove(true).
                intercept(true).
                intercept(true)
                .addHighLight(R.id.super_srv, R.layout.help_action_layout, new HighLight.OnPosCallback() {
                    // Centres a 320 dp wide tip: at 2 px per dp with a right edge at 720 px, the
                    // left margin is (720 − 640) / 2 = 40 px. The top margin is 177 dp (187 − 10)
                    // below the list top.
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        //控制提示显示的位置
                        marginInfo.leftMargin = (rectF.right - ScreenUtils.dip2px(mainGroup, 320)) / 2;
                        marginInfo.topMargin = rectF.top + ScreenUtils.dip2px(mainGroup, 187) - ScreenUtils.dip2px(mainGroup, 10);//顶部高度占用
                    }
                }, new RectLightShape() {
                    @Override
                    protected void resetRectF4Shape(RectF rectF, float paddingExtral, float paddingPos) {
                        rectF.top = rectF.top + ScreenUtils.dip2px(mainGroup, 187) + ScreenUtils.dip2px(mainGroup, 49.5f);//顶部高度占用
                        rectF.bottom = rectF.top + ScreenUtils.dip2px(mainGroup, 59);

                        rectF.inset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingExtral, mainGroup.getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingPos, mainGroup.getResources().getDisplayMetrics()));

                    }

                    @Override
                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint(1);
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        paint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.SOLID));
                        canvas.drawRect(viewPosInfo.rectF, paint);
                    }
                }).setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                // The third step is started before this step's flag is saved.
                showImgDeleteTipView();//穿插显示效果

                PreferencesUtils.putBoolean(mainGroup, "stamp_edit_add_mode", true);
            }
        }).show();
    }

    /**
     * Last step, skipped once its flag is set, which happens when it is closed. It highlights an
     * oval 40 dp wide and 38 dp tall, 5 dp in from the right, starting 300 dp (187 + 59 + 49 + 5)
     * below the list top. The tip sits at that same height, 265 dp (210 + 55) left of the right
     * edge.
     */
    public void showImgDeleteTipView() {
        if (PreferencesUtils.getBoolean(mainGroup, "stamp_edit_delete_mode", false)) {
            return;
        }
        new HighLight(mainGroup).
                autoRemove(true).
                intercept(true).
                intercept(true)
                .addHighLight(R.id.super_srv, R.layout.help_delete_layout, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        marginInfo.leftMargin = rectF.right - ScreenUtils.dip2px(mainGroup, 210) - ScreenUtils.dip2px(mainGroup, 55);
                        marginInfo.topMargin = rectF.top + ScreenUtils.dip2px(mainGroup, 187) + ScreenUtils.dip2px(mainGroup, 59) + ScreenUtils.dip2px(mainGroup, 49) + ScreenUtils.dip2px(mainGroup, 5);//顶部高度占用
                    }
                }, new RectLightShape() {
                    @Override
                    protected void resetRectF4Shape(RectF rectF, float paddingExtral, float paddingPos) {
                        //控制高亮区域的位置
                        rectF.top = rectF.top + ScreenUtils.dip2px(mainGroup, 187) + ScreenUtils.dip2px(mainGroup, 59) + ScreenUtils.dip2px(mainGroup, 49) + ScreenUtils.dip2px(mainGroup, 5);//顶部高度占用
                        rectF.bottom = rectF.top + ScreenUtils.dip2px(mainGroup, 38);

                        rectF.right = rectF.right - ScreenUtils.dip2px(mainGroup, 5);//距离右边占用
                        rectF.left = rectF.right - ScreenUtils.dip2px(mainGroup, 40);

                        rectF.inset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingExtral, mainGroup.getResources().getDisplayMetrics()), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingPos, mainGroup.getResources().getDisplayMetrics()));
                    }

                    @Override
                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                        // Same glow paint as the earlier steps, but drawOval gives a round
                        // highlight where the others draw rectangles.
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint(1);
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        paint.setMaskFilter(new BlurMaskFilter(15.0F, BlurMaskFilter.Blur.SOLID));
                        canvas.drawOval(viewPosInfo.rectF, paint);
                    }
                }).setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                PreferencesUtils.putBoolean(mainGroup, "stamp_edit_delete_mode", true);
            }
        }).show();
    }
}
