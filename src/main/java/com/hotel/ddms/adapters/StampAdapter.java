/*
 * Drives the stamp editing screen as a RecyclerView adapter over a LinkedList of StampGroupModel
 * rows, picking a layout from each row's type code: cover, text block, picture, category, card,
 * shape info, coupon info or public switch. Binding fills each row from its model and tags
 * clickable views with the row position. The single onClick handler reads those tags back and
 * either edits dataList directly or hands the work to the owning StampEditFm. The helpers rely on
 * a fixed list shape: cover at index 0, category at index 1, card and public rows appended last,
 * and shape and coupon rows inserted above the public row. Storage and location permissions guard
 * the album and map screens, and picture rows reverse-geocode their coordinates once and store the
 * address in the model.
 */
package com.hotel.ddms.adapters;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.CoordinateConverter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.StampEditFm;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.models.CouponInfoModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampCoverModel;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampPicModel;
import com.hotel.ddms.models.StampTextModel;
import com.hotel.ddms.models.TemplateModel;
import com.hotel.ddms.utils.BaiduTongJiUtil;
import com.hotel.ddms.utils.FrescoUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.map.activitys.StampMapAddressSelectActivity;
import com.hotel.moudle.map.interfaces.OnGetAddressListener;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.GetAddressUtil;
import com.huaerlala.cu.utils.BigDecimalUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import jp.wasabeef.richeditor.views.RichEditor;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The adapter is itself the click listener for every bound row view, so onClick tells rows apart
 * by view id and by the position tag written during binding.
 */
public class StampAdapter extends RecyclerView.Adapter<StampAdapter.StampBaseViewHolder> implements View.OnClickListener {

    /**
     * Type codes shared with StampGroupModel.getType(). getItemViewType returns that value
     * unchanged, so these numbers must match the ones the models are built with, and any other
     * value makes onCreateViewHolder throw.
     */
    private static final int STAMP_COVER = 0;
    private static final int STAMP_TEXT = 1;
    private static final int STAMP_IMAGE = 2;
    private static final int STAMP_CARD = 3;
    private static final int STAMP_CATEGORY = 4;
    private static final int STAMP_SHAPE_INFO = 5;
    private static final int STAMP_IS_PUBLIC = 6;
    private static final int STAMP_COUPON_INFO = 7;
    /**
     * Rows in display order. The constructor keeps the list it is given, so the caller and the
     * adapter work on the same object until setListData or refreshData swaps it.
     */
    private LinkedList<StampGroupModel> dataList;

    private Fragment fragment;
    /**
     * Title box of the most recently bound cover row. startTitleAnimator focuses it and opens the
     * keyboard on it.
     */
    private EditText titleEt;

    /**
     * Background animations taken from the cover title box and the category container when their
     * holders are created. A later holder of the same kind replaces the earlier reference.
     */
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawableCategoryRl;
    /**
     * Picture count left behind by the last isOnlyPicData call; nothing else in the class reads
     * it.
     */
    private int lastPicCount;

    /**
     * AMap converter used only to ask whether a coordinate has AMap data, which decides the
     * reverse-geocoding path for picture rows. It is created here and rebuilt on demand wherever
     * it is found null.
     */
    private CoordinateConverter converter;
    /**
     * Screen width in pixels. Picture rows are laid out at this width, with height scaled to the
     * picture's aspect ratio.
     */
    private double screenWidth;

    /**
     * Hosting activity: supplies strings and the context for dialogs, toasts and permission
     * requests, and starts the map address screen for a result.
     */
    private BaseFragmentActivity mainGroup;

    /**
     * Takes the list by reference, so rows the fragment adds to that same list appear once a
     * notify call follows.
     */
    public StampAdapter(BaseFragmentActivity activity, Fragment fragment, LinkedList<StampGroupModel> datas) {
        this.mainGroup = activity;
        this.dataList = datas;
        this.fragment = fragment;
        this.converter = new CoordinateConverter(activity);
        this.screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    /**
     * Each branch inflates the layout for one type without attaching it, leaving placement to the
     * RecyclerView. If the inflated view already carries a holder in its tag, that holder is
     * reused; otherwise a new one is built and stored there.
     */
    @Override
    public StampBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /**
         * create viewholder
         */
        if (viewType == STAMP_COVER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_cover_item, parent, false);
            StampCoverViewHolder holder = (StampCoverViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampCoverViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_IMAGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_img_item, parent, false);
            StampImageViewHolder holder = (StampImageViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampImageViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_TEXT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_text_item, parent, false);
            StampTextViewHolder holder = (StampTextViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampTextViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_CARD) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_card_item, parent, false);
            StampCardViewHolder holder = (StampCardViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampCardViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_CATEGORY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_category_item, parent, false);
            StampCategoryViewHolder holder = (StampCategoryViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampCategoryViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_SHAPE_INFO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_shape_info_item, parent, false);
            StampShapeInfoViewHolder holder = (StampShapeInfoViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampShapeInfoViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_COUPON_INFO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_coupon_info_item, parent, false);
            StampCouponInfoViewHolder holder = (StampCouponInfoViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampCouponInfoViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else if (viewType == STAMP_IS_PUBLIC) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_ispublic_item, parent, false);
            StampIsPublicViewHolder holder = (StampIsPublicViewHolder) v.getTag();
            if (holder == null) {
                holder = new StampIsPublicViewHolder(v);
                v.setTag(holder);
            }
            return holder;
        } else {
            // Reached only for a type code outside the eight constants above.
            throw new RuntimeException("There is no type that matches the type " + viewType
                    + " + make sure your using types correctly");
        }
    }

    /**
     * Binding branches on the row's type code, and each branch reads only its own model field from
     * the StampGroupModel. Every clickable view gets this position as its tag so onClick can find
     * the row again.
     */
    @Override
    public void onBindViewHolder(final StampBaseViewHolder holder, final int position) {
        /**
         * convert data
         */
        StampGroupModel groupModel = this.dataList.get(position);
        // Cover row: shows the title or a hint, keeps the title synced into row 0 while the user
        // types, wires the template, image and mask taps, and loads the cover picture.
        if (groupModel.getType() == STAMP_COVER) {
            StampCoverModel coverModel = groupModel.getStampCoverModel();
            // Kept so startTitleAnimator can later focus this title box.
            titleEt = ((StampCoverViewHolder) holder).titleEt;
            if (StringUtils.isEmpty(coverModel.getTitle())) {
                ((StampCoverViewHolder) holder).titleEt.setHint(mainGroup.getString(R.string.click_to_add_stamp_cover));
            } else {
                ((StampCoverViewHolder) holder).titleEt.setText(coverModel.getTitle());
            }

            // Hands the title box to AddLengthFilterUtils with a limit of 84 and the too-long
            // string as its message.
            AddLengthFilterUtils.lengthFilter(mainGroup, ((StampCoverViewHolder) holder).titleEt, 84, mainGroup.getString(R.string.title_too_long));

            ((StampCoverViewHolder) holder).titleEt.addTextChangedListener(new TextWatcher() {
                //给输入框添加监听方法
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit is written straight into the cover model at index 0, with an
                    // empty string stored instead of null. This relies on the cover always sitting
                    // at index 0.
                    if (s != null && !StringUtils.isEmpty(s.toString())) {
                        dataList.get(0).getStampCoverModel().setTitle(s.toString());
                    } else {
                        dataList.get(0).getStampCoverModel().setTitle("");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            ((StampCoverViewHolder) holder).changeModelLl.setTag(coverModel.getTemplateId());
            ((StampCoverViewHolder) holder).changeModelLl.setOnClickListener(this);
            ((StampCoverViewHolder) holder).showCoverSdv.setOnClickListener(this);
            ((StampCoverViewHolder) holder).mask.setOnClickListener(this);

            Uri uri;
            // Source order for the cover picture is the local file path, then the full network
            // URL. With neither, the mask is hidden, FrescoUtil gets the view without a URI, and
            // binding ends there.
            if (!StringUtils.isEmpty(coverModel.getSdCardPath())) {
                /**
                 * 加载本地文件
                 */
                uri = Uri.fromFile(new File(coverModel.getSdCardPath()));
            } else {
                if (!StringUtils.isEmpty(coverModel.getRealFullImageUrl())) {
                    /**
                     * 加载网络图片
                     */
                    uri = Uri.parse(coverModel.getRealFullImageUrl());
                } else {
                    ((StampCoverViewHolder) holder).mask.setVisibility(View.GONE);
                    FrescoUtil.displayImage(mainGroup, ((StampCoverViewHolder) holder).showCoverSdv);
                    // Returning here skips the fixed-size load below. The cover is excluded from
                    // the add-button bindings at the end anyway, so no other binding is lost.
                    return;
                }
            }
            /**
             * 封面固定宽高
             */
            FrescoUtil.displayImage(((StampCoverViewHolder) holder).showCoverSdv, uri, new ResizeOptions(1182, 561));
            ((StampCoverViewHolder) holder).mask.setVisibility(View.VISIBLE);
        } else if (groupModel.getType() == STAMP_TEXT) {
            StampTextModel textModel = groupModel.getStampTextModel();
            // The stored HTML is preferred, and the plain block text is used when the HTML is
            // empty. The editor below is made display-only, with touch and input disabled, so
            // editing happens only through the container tap, which onClick turns into a call to
            // the text editor in mode 2.
            if (StringUtils.isEmpty(textModel.getHtmlContent())) {
                ((StampTextViewHolder) holder).contextRe.setHtml(textModel.getBlockText());
            } else {
                ((StampTextViewHolder) holder).contextRe.setHtml(textModel.getHtmlContent());
            }
            ((StampTextViewHolder) holder).contextRe.setEditorFontSize(14);
            ((StampTextViewHolder) holder).contextRe.setTouchEnable(false);
            ((StampTextViewHolder) holder).contextRe.setPadding(10, 10, 10, 10);
            ((StampTextViewHolder) holder).contextRe.setInputEnabled(false);
            ((StampTextViewHolder) holder).contextRl.setOnClickListener(this);
            ((StampTextViewHolder) holder).contextRl.setTag(position);
            ((StampTextViewHolder) holder).deleteThisIv.setTag(position);
            ((StampTextViewHolder) holder).deleteThisIv.setOnClickListener(this);
        } else if (groupModel.getType() == STAMP_CARD) {
            // Card row: the container tag holds the position for onClick. The preview lists the
            // kinds of card the model carries, joined with the ideographic comma, and stays
            // untouched when the row has no card model.
            CardModel cardModel = groupModel.getCardModel();
            ((StampCardViewHolder) holder).stampCardRl.setTag(position);
            ((StampCardViewHolder) holder).stampCardRl.setOnClickListener(this);
            if (cardModel != null) {
                /**
                 * 可能会有多张名片
                 */
                StringBuffer stringBuffer = new StringBuffer();
                // The company card label is added only when two conditions hold: the boolean
                // preference named by the current access token followed by access_is_master is
                // true, and the model has a company card. With that flag and both cards present,
                // the preview shows the company label, the separator, then the personal label.
                if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
                    if (cardModel.getCompanyNameCardDto() != null) {
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append("、");
                        }
                        stringBuffer.append(mainGroup.getString(R.string.company_card));
                    }
                }
                if (cardModel.getUserNameCardDto() != null) {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append("、");
                    }
                    stringBuffer.append(mainGroup.getString(R.string.personal_card));
                }
                ((StampCardViewHolder) holder).stampCardPreviewTv.setText(stringBuffer.toString());
            }
        } else if (groupModel.getType() == STAMP_SHAPE_INFO) {
            // Shape-info row: the preview joins the names of the selected shapes, then the names
            // of the selected gallery products, with the ideographic comma. Selected shapes A and
            // B plus product C give A、B、C; unselected entries are skipped, and null or empty lists
            // add nothing.
            List<ShapeInfoModel> shapeInfoModelList = groupModel.getShapeInfoModelList();
            List<ProductInfoModel> photoGalleryProductInfos = groupModel.getPhotoGalleryProductInfos();
            ((StampShapeInfoViewHolder) holder).stampShapeInfoRl.setTag(position);
            ((StampShapeInfoViewHolder) holder).stampShapeInfoRl.setOnClickListener(this);
            StringBuffer stringBuffer = new StringBuffer();
            if (shapeInfoModelList != null && shapeInfoModelList.size() > 0) {
                for (ShapeInfoModel shapeInfoModel : shapeInfoModelList) {
                    if (shapeInfoModel.isSelected()) {
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append("、");
                        }
                        stringBuffer.append(shapeInfoModel.getShapeName());
                    }
                }
            }

            if (photoGalleryProductInfos != null && photoGalleryProductInfos.size() > 0) {
                for (ProductInfoModel productInfoModel : photoGalleryProductInfos) {
                    if (productInfoModel.isSelected()) {
                        if (stringBuffer.length() > 0) {
                            stringBuffer.append("、");
                        }
                        stringBuffer.append(productInfoModel.getProductName());
                    }
                }
            }

            // An empty result clears the preview, so a recycled view does not keep text from the
            // row it showed before.
            if (!StringUtils.isEmpty(stringBuffer.toString())) {
                ((StampShapeInfoViewHolder) holder).stampShapePreviewTv.setText(stringBuffer.toString());
            } else {
                ((StampShapeInfoViewHolder) holder).stampShapePreviewTv.setText("");
            }
        } else if (groupModel.getType() == STAMP_COUPON_INFO) {
            // Coupon row: shows the coupon title, or clears the text when the row has no coupon
            // model.
            CouponInfoModel couponInfoModel = groupModel.getCouponInfoModel();
            ((StampCouponInfoViewHolder) holder).stampCouponInfoRl.setTag(position);
            ((StampCouponInfoViewHolder) holder).stampCouponInfoRl.setOnClickListener(this);
            if (couponInfoModel != null) {
                ((StampCouponInfoViewHolder) holder).stampCouponPreviewTv.setText(couponInfoModel.getCouponTitle());
            } else {
                ((StampCouponInfoViewHolder) holder).stampCouponPreviewTv.setText("");
            }
        } else if (groupModel.getType() == STAMP_IS_PUBLIC) {
            ((StampIsPublicViewHolder) holder).stampIsPublicRl.setTag(position);
            ((StampIsPublicViewHolder) holder).stampIsPublicRl.setOnClickListener(this);
            ((StampIsPublicViewHolder) holder).stampIsPublicS.setChecked(groupModel.getIsPublic() == 1 ? true : false);
        } else if (groupModel.getType() == STAMP_CATEGORY) {
            // Category row: category names, then activity titles, each followed by four spaces, so
            // categories X and Y give X, four spaces, Y, four spaces. The text view is written
            // only when something was appended.
            List<StampCategoryModel> stampCategoryModelList = groupModel.getStampCategoryModelList();
            StringBuilder stringBuilder = new StringBuilder();
            if (stampCategoryModelList != null && stampCategoryModelList.size() > 0) {
                for (StampCategoryModel model : stampCategoryModelList) {
                    stringBuilder.append(model.getCategoryName()).append("    ");
                }
            }
            List<ActivityModel> stampActivityModelList = groupModel.getStampActivityModelList();
            if (stampActivityModelList != null && stampActivityModelList.size() > 0) {
                for (ActivityModel model : stampActivityModelList) {
                    stringBuilder.append(model.getTitle()).append("    ");
                }
            }

            if (stringBuilder.length() > 0) {
                ((StampCategoryViewHolder) holder).stampCategoryNamesTv.setText(stringBuilder.toString());
            }
            ((StampCategoryViewHolder) holder).stampCategoryRl.setTag(position);
            ((StampCategoryViewHolder) holder).stampCategoryRl.setOnClickListener(this);
        } else {
            // Every remaining type is treated as a picture row. Missing or non-positive dimensions
            // are replaced in the model itself by height 1024 and width 720, so later binds and
            // the resize below use them too.
            StampPicModel picModel = groupModel.getStampPicModel();
            if (picModel.getHeight() <= 0 || picModel.getWhith() <= 0) {
                picModel.setHeight(1024);
                picModel.setWhith(720);
            }

            // Recomputes the width when the constructor's reading was not positive.
            if (screenWidth <= 0) {
                screenWidth = ScreenUtils.getScreenWidth(mainGroup);
            }

            // Height is the screen width times the picture height divided by the picture width,
            // done through BigDecimalUtils and truncated to int. With the 720 by 1024 defaults on
            // a 1080-pixel screen that is 1080 × 1024 / 720 = 1536.
            RelativeLayout.LayoutParams pcLp = new RelativeLayout.LayoutParams((int) screenWidth, (int) BigDecimalUtils.div(BigDecimalUtils.mul(screenWidth, picModel.getHeight()), picModel.getWhith()));

            ((StampImageViewHolder) holder).pictureSdv.setLayoutParams(pcLp);

            Uri uri;

            // With neither a local path nor a remote path, the method returns before any of the
            // delete, time, address and add-button bindings below.
            if (!StringUtils.isEmpty(picModel.getSdCardPath())) {
                /**
                 * 加载本地文件
                 */
                uri = Uri.fromFile(new File(picModel.getSdCardPath()));
            } else {
                if (!StringUtils.isEmpty(picModel.getRealFullPath())) {
                    /**
                     * 加载网络图片
                     */
                    uri = Uri.parse(picModel.getRealFullPath());
                } else {
                    return;
                }
            }
            /**
             * 动态宽高
             */
            FrescoUtil.displayImage(((StampImageViewHolder) holder).pictureSdv, uri, new ResizeOptions(picModel.getWhith(), picModel.getHeight()));
            ((StampImageViewHolder) holder).deleteThisIv.setTag(position);
            ((StampImageViewHolder) holder).deleteThisIv.setOnClickListener(this);

            if (!StringUtils.isEmpty(picModel.getTakeTime())) {
                ((StampImageViewHolder) holder).showTakeTimeTv.setText(picModel.getTakeTime());
            } else {
                ((StampImageViewHolder) holder).showTakeTimeTv.setText(mainGroup.getString(R.string.not_know));
            }

            // Address text: a stored address is shown as it is. Without one, the unknown string is
            // shown when both coordinates are empty or when either is written as 0.0 or 0;
            // otherwise the loading string is shown. When the lookup below runs and stores an
            // address, the re-bind replaces that loading text.
            if (StringUtils.isEmpty(picModel.getAddress())) {
                /**
                 * 没有地址
                 */
                if (!StringUtils.isEmpty(picModel.getPicX()) || !StringUtils.isEmpty(picModel.getPicY())) {
                    if ("0.0".equals(picModel.getPicX()) || "0.0".equals(picModel.getPicY())) {
                        /**
                         * 没地址
                         */
                        ((StampImageViewHolder) holder).showTakeAddressTv.setText(mainGroup.getString(R.string.not_know));
                    } else if ("0".equals(picModel.getPicX()) || "0".equals(picModel.getPicY())) {
                        /**
                         * 没地址
                         */
                        ((StampImageViewHolder) holder).showTakeAddressTv.setText(mainGroup.getString(R.string.not_know));
                    } else {
                        ((StampImageViewHolder) holder).showTakeAddressTv.setText(mainGroup.getString(R.string.address_loading));
                    }
                } else {
                    ((StampImageViewHolder) holder).showTakeAddressTv.setText(mainGroup.getString(R.string.not_know));
                }

            } else {
                /**
                 * 有地址
                 */
                ((StampImageViewHolder) holder).showTakeAddressTv.setText(picModel.getAddress());
            }

            // When the fragment's isBd field equals the string 1, tapping the address does nothing
            // and the arrow is hidden. Otherwise the tap reaches onClick, which checks the
            // location permission and opens the map picker.
            if ("1".equals(((StampEditFm) fragment).isBd)) {
                ((StampImageViewHolder) holder).changeAddressLl.setOnClickListener(null);
                ((StampImageViewHolder) holder).nextStepIv.setVisibility(View.GONE);
            } else {
                /**
                 * 定位不准回来
                 */

                ((StampImageViewHolder) holder).changeAddressLl.setOnClickListener(this);
                ((StampImageViewHolder) holder).nextStepIv.setVisibility(View.VISIBLE);
            }

            ((StampImageViewHolder) holder).changeAddressLl.setTag(position);

            /**
             * 只翻译一次 有经纬度没地址
             */
            if (!StringUtils.isEmpty(picModel.getPicX()) && !StringUtils.isEmpty(picModel.getPicY())
                    && StringUtils.isEmpty(picModel.getAddress())
                    && !"0.0".equals(picModel.getPicX())
                    && !"0.0".equals(picModel.getPicY())
                    && !"0".equals(picModel.getPicX())
                    && !"0".equals(picModel.getPicY())) {
                ((StampImageViewHolder) holder).showTakeAddressTv.setTag(position);
                // Reaching here means both coordinates are set, neither is written as 0.0 or 0,
                // and no address is stored yet. Once a lookup stores an address, later binds of
                // this row skip the whole block.
                if (converter == null) {
                    converter = new CoordinateConverter(mainGroup);
                }
                // picX is passed as latitude and picY as longitude, the same way switchAddress
                // stores them. When AMap reports no data for the point, the Google-named lookup is
                // used; otherwise getAddress is used, and its result has the near string appended
                // before it is stored.
                if (!converter.isAMapDataAvailable(Double.parseDouble(picModel.getPicX()), Double.parseDouble(picModel.getPicY()))) {
                    /**
                     * 外国地址
                     */
                    new GetAddressUtil().getAddressForGoogle(mainGroup, ((StampImageViewHolder) holder).showTakeAddressTv, picModel.getPicX(), picModel.getPicY(), new OnGetAddressListener() {
                        @Override
                        public void onSuccess(View view, String formatAddress, String x, String y) {
                            // The address text view was tagged with the row position before the
                            // request, and the callback finds the row through that tag. The result
                            // is kept only if the row still has the same coordinates as the
                            // request, so an answer arriving after the user picked another
                            // location is dropped, and an empty address is ignored.
                            StampGroupModel stampModel = dataList.get((int) view.getTag());
                            if (stampModel != null && stampModel.getStampPicModel() != null && stampModel.getStampPicModel().getPicX() != null) {
                                if (stampModel.getStampPicModel().getPicX().equals(x) && stampModel.getStampPicModel().getPicY().equals(y)) {
                                    if (!StringUtils.isEmpty(formatAddress)) {
                                        stampModel.getStampPicModel().setAddress(formatAddress);
                                        // Re-binds the position captured when the lookup started;
                                        // that bind now takes the stored-address path.
                                        notifyItemChanged(position);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    /**
                     * 中国地址
                     */
                    new GetAddressUtil().getAddress(mainGroup, ((StampImageViewHolder) holder).showTakeAddressTv, picModel.getPicX(), picModel.getPicY(), new OnGetAddressListener() {

                        @Override
                        public void onSuccess(View view, String formatAddress, String x, String y) {
                            // Same matching as the other path; the only difference is the near
                            // suffix added to the stored address.
                            StampGroupModel stampModel = dataList.get((int) view.getTag());
                            if (stampModel != null && stampModel.getStampPicModel() != null && stampModel.getStampPicModel().getPicX() != null) {
                                if (stampModel.getStampPicModel().getPicX().equals(x) && stampModel.getStampPicModel().getPicY().equals(y)) {
                                    if (!StringUtils.isEmpty(formatAddress)) {
                                        stampModel.getStampPicModel().setAddress(formatAddress + mainGroup.getString(R.string.near));
                                        notifyItemChanged(position);
                                    }
                                }
                            }
                        }
                    });
                }
            }

            // The template tip appears once per fragment: the first picture row bound triggers it,
            // and the fragment's isShowed flag stops any repeat.
            if (!((StampEditFm) fragment).isShowed) {
                ((StampEditFm) fragment).showTemplateTipView();
                ((StampEditFm) fragment).isShowed = true;
            }
        }

        // Text, picture and category rows carry the four add buttons. Each button gets the row
        // position as its tag, so onClick can insert new content directly below this row.
        if (groupModel.getType() != STAMP_COVER
                && groupModel.getType() != STAMP_CARD
                && groupModel.getType() != STAMP_SHAPE_INFO
                && groupModel.getType() != STAMP_COUPON_INFO
                && groupModel.getType() != STAMP_IS_PUBLIC) {
            /**
             * bind events data
             */
            holder.addFromAlbumLl.setTag(position);
            holder.addFromAlbumLl.setOnClickListener(this);

            holder.addFromCameraLl.setTag(position);
            holder.addFromCameraLl.setOnClickListener(this);

            holder.addTextLl.setTag(position);
            holder.addTextLl.setOnClickListener(this);

            holder.addFavoritesImageLl.setTag(position);
            holder.addFavoritesImageLl.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Returns the model's own type code, so the view types are exactly the STAMP_ constants.
     */
    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getType();
    }

    /**
     * Each case reads the row position from the tag set during binding. That is why insertions and
     * deletions re-bind the rows after the change: otherwise their tags would point at the wrong
     * rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tag here is the cover's template id, set during the cover bind, not a position.
            case R.id.change_model_ll:
                ((StampEditFm) fragment).updateTemplate(v.getTag().toString());
                break;
            // Mode 1 asks the fragment for a new text block at position + 1, right below the
            // tapped row; the context_rl case uses mode 2 for an existing block.
            case R.id.add_text_ll:
                /**
                 * 输入排序 直接顺序加1 就可以 因为添加封面了 先add cover
                 */
                int insetPosition = (int) v.getTag();
                ((StampEditFm) fragment).gotoAddText("", "", insetPosition + 1, 1);
                break;
            // The camera, favorites and album buttons all check the picture cap first and pass
            // position + 1, so new pictures land below the tapped row. Tapping row 3 asks for
            // inserts at 4.
            case R.id.add_from_camera_ll:
                int position = (int) v.getTag();
                if (isMax()) {
                    ((StampEditFm) fragment).preGotoAlbum(position + 1);
                }
                break;

            case R.id.add_favorites_image_ll:
                int favoritesPosition = (int) v.getTag();
                if (isMax()) {
                    ((StampEditFm) fragment).gotoSelectFavoriteImage(favoritesPosition + 1);
                }
                break;

            // Album access first requests storage permission; the insert position travels through
            // to the fragment's gotoAlbum.
            case R.id.add_from_album_ll:
                int albumPosition = (int) v.getTag();
                if (isMax()) {
                    getReadExternalStorage(albumPosition + 1);
                }
                break;

            // Deleting the only picture row is refused with a toast. Text rows, which share this
            // delete id, are removed without that check.
            case R.id.delete_this_iv:
                int deletePosition = (int) v.getTag();
                if (dataList.size() > deletePosition && dataList.get(deletePosition).getType() == STAMP_IMAGE) {
                    if (isOnlyPicData()) {
                        /**
                         * 最后一张图不能删除
                         */
                        ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.least_one_pic));
                        return;
                    }
                }
                dataList.remove(deletePosition);

                // After removal the following rows are re-bound so their position tags shift down.
                // With 6 rows and a delete at 2, 5 rows remain, surPl = 5 - 2 = 3, and rows 2
                // to 4 are re-bound.
                if ((dataList.size() - deletePosition) > 0) {
                    notifyItemRemoved(deletePosition);
                    int surPl = dataList.size() - deletePosition;
                    if (surPl > 0) {
                        notifyItemRangeChanged(deletePosition, surPl);
                    }
                } else {
                    // The removed row was the last one, so no following rows need their tags
                    // re-bound.
                    notifyItemRemoved(deletePosition);
                }

                ((StampEditFm) fragment).updateDeleteImageOrtText();
                break;
            // Tapping the cover image or its mask requests storage permission and then opens the
            // album through the no-argument gotoAlbum, which serves the cover.
            case R.id.mask:
            case R.id.show_cover_sdv:
                getReadExternalStorage();
                break;

            case R.id.change_address_ll:
                int addressPosition = (int) v.getTag();

                // Only an in-range picture row with a model opens the map picker. The converter is
                // rebuilt first when it is null and the row has any coordinate.
                if (addressPosition < dataList.size() && addressPosition >= 0) {
                    if (dataList.get(addressPosition) != null && dataList.get(addressPosition).getType() == STAMP_IMAGE) {
                        if (dataList.get(addressPosition).getStampPicModel() != null) {
                            if (!StringUtils.isEmpty(dataList.get(addressPosition).getStampPicModel().getPicX()) || !StringUtils.isEmpty(dataList.get(addressPosition).getStampPicModel().getPicY())) {
                                if (converter == null) {
                                    converter = new CoordinateConverter(mainGroup);
                                }
                            }
                            preLocationPermission(addressPosition);
                        }
                    }
                }
                break;
            case R.id.context_rl:
                int textPosition = (int) v.getTag();

                // An existing block is sent with its HTML and plain text in mode 2, under the
                // index textPosition + 1; updateTextItem and deleteTextItem subtract 1 again to
                // reach the row. A block with neither kind of text is sent with empty strings.
                if (dataList.get(textPosition).getStampTextModel() != null && (!StringUtils.isEmpty(dataList.get(textPosition).getStampTextModel().getHtmlContent())
                        || !StringUtils.isEmpty(dataList.get(textPosition).getStampTextModel().getBlockText()))) {
                    ((StampEditFm) fragment).gotoAddText(dataList.get(textPosition).getStampTextModel().getHtmlContent(),
                            dataList.get(textPosition).getStampTextModel().getBlockText(), textPosition + 1, 2);
                } else {
                    ((StampEditFm) fragment).gotoAddText("", "", textPosition + 1, 2);
                }

                break;
            case R.id.stamp_category_rl:
                // Hands the row's current category and activity lists to the fragment, which
                // chooses new ones.
                int stampCategoryPosition = (int) v.getTag();
                ((StampEditFm) fragment).setStampCategory(dataList.get(stampCategoryPosition).getStampCategoryModelList(), dataList.get(stampCategoryPosition).getStampActivityModelList());
                break;
            case R.id.stamp_card_rl:
                int cardPosition = (int) v.getTag();
                // Card, shape and coupon rows need a stored access token. Without one, the
                // fragment starts login with the request code for that row kind and nothing else
                // happens.
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    /**
                     * 未登录去登陆
                     */
                    ((StampEditFm) fragment).login(RequestCodeUtil.STAMP_ADAPTER_SELECT_CARD_RC);
                    return;
                }
                /**
                 * tongji
                 */
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.SELECT_STAMP_CARD, mainGroup.getString(R.string.baidu_event_tj_select_stamp_card));

                // The card model, which may be null, reaches the fragment only if the tag still
                // points at a card row.
                if (dataList.size() > cardPosition && dataList.size() > 0 && dataList.get(cardPosition).getType() == STAMP_CARD) {
                    CardModel cardModel = dataList.get(cardPosition).getCardModel();
                    ((StampEditFm) fragment).setStampCard(cardModel);
                }
                break;
            case R.id.stamp_shape_info_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    /**
                     * 未登录去登陆
                     */
                    ((StampEditFm) fragment).login(RequestCodeUtil.STAMP_ADAPTER_SHAPE_INFO_CARD_RC);
                    return;
                }
                /**
                 * tongji
                 */
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.SELECT_SHAPE_INFO, mainGroup.getString(R.string.baidu_event_tj_select_shape_info));
                int shapeInfoPosition = (int) v.getTag();
                // Hands both current lists to the fragment when the tagged row is a shape row.
                if (dataList.size() > 0 && dataList.get(shapeInfoPosition).getType() == STAMP_SHAPE_INFO) {
                    List<ShapeInfoModel> shapeInfoModelList = dataList.get(shapeInfoPosition).getShapeInfoModelList();
                    List<ProductInfoModel> productInfoModelList = dataList.get(shapeInfoPosition).getPhotoGalleryProductInfos();
                    ((StampEditFm) fragment).setStampShapeInfo(shapeInfoModelList, productInfoModelList);
                }
                break;

            case R.id.stamp_coupon_info_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    /**
                     * 未登录去登陆
                     */
                    ((StampEditFm) fragment).login(RequestCodeUtil.STAMP_ADAPTER_COUPON_CARD_RC);
                    return;
                }
                /**
                 * tongji
                 */
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.SELECT_COUPON_INFO, mainGroup.getString(R.string.baidu_event_tj_select_coupon_info));
                int couponInfoPosition = (int) v.getTag();
                // Hands the current coupon model, possibly null, to the fragment when the tagged
                // row is a coupon row.
                if (dataList.size() > 0 && dataList.get(couponInfoPosition).getType() == STAMP_COUPON_INFO) {
                    CouponInfoModel model = dataList.get(couponInfoPosition).getCouponInfoModel();
                    ((StampEditFm) fragment).setStampCouponInfo(model);
                }
                break;
            case R.id.stamp_ispublic_rl:
                /**
                 * tongji
                 */
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.SELECT_IS_PUBLIC, mainGroup.getString(R.string.baidu_event_tj_select_is_public));
                int publicPosition = (int) v.getTag();
                StampGroupModel stampGroupModel = dataList.get(publicPosition);
                if (stampGroupModel != null && stampGroupModel.getType() == STAMP_IS_PUBLIC) {
                    // Flips the flag, turning any non-zero value into 0 and 0 into 1, then
                    // re-binds so the switch follows. The switch shows checked only for the value
                    // 1.
                    dataList.get(publicPosition).setIsPublic(stampGroupModel.getIsPublic() != 0 ? 0 : 1);
                    notifyItemChanged(publicPosition);
                }
                break;
        }
    }

    /**
     * 进入选择地址页面
     *
     * @param addressPosition
     */
    public void getStampMapAddressSelectMapAddress(final int addressPosition) {
        // Records StampEditFm as the activity's current fragment tag before leaving, then passes
        // the row's coordinates and row index to the map screen. switchAddress accepts such an
        // index together with a chosen MapAddressModel.
        mainGroup.currFragmentTag = "StampEditFm";
        Intent intent = new Intent(mainGroup, StampMapAddressSelectActivity.class);
        intent.putExtra("POSITION_X", dataList.get(addressPosition).getStampPicModel().getPicX());
        intent.putExtra("POSITION_Y", dataList.get(addressPosition).getStampPicModel().getPicY());
        intent.putExtra("POSITION", addressPosition);
        mainGroup.startActivityForResult(intent, RequestCodeUtil.STAMP_MAP_ADDRESS_SELECT_ADDRESS_RC);
    }

    /**
     * Requests fine location, and RxPermissions emits true only when it is granted. A refusal
     * shows a dialog whose buttons dismiss it themselves because autoDismiss is off; the positive
     * button opens this app's page in the system settings.
     */
    public void preLocationPermission(final int addressPosition) {
        new RxPermissions(mainGroup)
                .request(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            getStampMapAddressSelectMapAddress(addressPosition);
                        } else {
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_permissions_content_location)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    /**
     * Requests read and write storage together, and the single result is true only if both are
     * granted; the fragment's gotoAlbum then receives the insert position. Errors are printed, and
     * the completion action does nothing.
     */
    public void getReadExternalStorage(final int position) {
        new RxPermissions(mainGroup)
                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            ((StampEditFm) fragment).gotoAlbum(position);
                        } else {
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_permissions_content_storage)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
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
     * Cover variant of the same permission flow; on success it calls gotoAlbum with no position.
     */
    public void getReadExternalStorage() {
        new RxPermissions(mainGroup)
                .request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            ((StampEditFm) fragment).gotoAlbum();
                        } else {
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_permissions_content_storage)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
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
     * Swaps the list reference without notifying, so the caller must refresh the view afterwards,
     * for example through a notify call.
     */
    public void setListData(LinkedList<StampGroupModel> datas) {
        dataList = datas;
    }

    public void setListData(LinkedList<StampGroupModel> datas, int position) {
        // With a position inside the list that is not -1, the new rows are inserted one by one
        // from that index, so they keep their order and the old row at that index ends up after
        // them. Any other position appends them all. With 5 rows, position 3 and two new rows, the
        // new ones take indices 3 and 4, and the old rows 3 and 4 move to 5 and 6.
        if (dataList.size() > position && position != -1) {
            /**
             * 修改指定位置 添加
             */
            if (datas != null && datas.size() > 0) {
                int insertPosition = position;
                int datasSize = datas.size();
                for (int i = 0; i < datasSize; i++) {
                    dataList.add(insertPosition, datas.get(i));
                    notifyItemInserted(insertPosition);
                    insertPosition++;
                }
                // Re-binds from the insert position onward so moved rows refresh their position
                // tags.
                notifyItemRangeChanged(position, dataList.size());
            }
            // Scrolls the fragment's list to the first inserted row.
            if (position > -1) {
                ((StampEditFm) fragment).scrollToposition(position);
            }
        } else {
            /**
             * 数据填充
             */
            dataList.addAll(datas);
            // The append path re-binds datas.size() rows starting from index 2, whatever index the
            // first appended row received.
            notifyItemRangeChanged(2, datas.size());
        }
    }

    /**
     * 添加原文
     *
     * @param stampTextModel
     * @param position
     */
    public void addTextItem(StampTextModel stampTextModel, int position) {
        // Wraps the text in a new text row and inserts it at the given index, then re-binds from
        // there so later rows get fresh tags. Callers pass the index just below the tapped row.
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setStampTextModel(stampTextModel);
        groupModel.setType(STAMP_TEXT);

        dataList.add(position, groupModel);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, dataList.size());
    }

    public void updateTextItem(StampTextModel stampTextModel, int position) {
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setStampTextModel(stampTextModel);
        groupModel.setType(STAMP_TEXT);

        // The position given is one past the row to replace, the same +1 index that onClick hands
        // to gotoAddText. Index 4 replaces the text row at 3, and a full refresh follows.
        dataList.set(position - 1, groupModel);
        notifyDataSetChanged();
    }

    /**
     * 删除原文
     *
     * @param position
     */
    public void deleteTextItem(int position) {
        // Uses the same one-past index as updateTextItem, so position 4 removes row 3. Then the
        // dataList.size() - position + 1 rows after the removed one are re-bound: 6 rows before
        // removal leave 5, surPl is 5 - 4 + 1 = 2, covering rows 3 and 4.
        dataList.remove(position - 1);
        if ((dataList.size() - position + 1) > 0) {
            notifyItemRemoved(position - 1);
            int surPl = dataList.size() - position + 1;
            if (surPl > 0) {
                notifyItemRangeChanged(position - 1, surPl);
            }
        } else {
            notifyItemRemoved(position - 1);
        }
    }

    /**
     * 设置新封面
     *
     * @param stampCoverModel
     */
    public void setCover(StampCoverModel stampCoverModel) {
        /**
         * 设置封面
         */
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setStampCoverModel(stampCoverModel);
        groupModel.setType(STAMP_COVER);
        // Overwrites whatever sits at index 0, so a cover row must already be there; addCover is
        // the method that inserts one.
        dataList.set(0, groupModel);
        notifyItemChanged(0);
    }

    public void setCoverTemplate(TemplateModel templateModel) {
        // Changes only the template id on the cover model already at index 0.
        dataList.get(0).getStampCoverModel().setTemplateId(templateModel.getTemplateId());
        notifyItemChanged(0);
    }

    /**
     * 添加封面
     *
     * @param stampCoverModel
     */
    public void addCover(StampCoverModel stampCoverModel) {
        /**
         * 设置封面
         */
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setStampCoverModel(stampCoverModel);
        groupModel.setType(STAMP_COVER);
        // Inserts at 0 and shifts every row down by one. setCategory and getStampCategoryModelList
        // read index 1, which holds the category only once the cover is at 0.
        dataList.add(0, groupModel);
        notifyItemInserted(0);
    }

    public void addPicItem(StampPicModel stampPicModel) {

    }

    public void addCard(CardModel cardModel) {
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setCardModel(cardModel);
        groupModel.setType(STAMP_CARD);
        // Appends the card row at the very end and notifies the last index.
        dataList.addLast(groupModel);
        notifyItemChanged(dataList.size() - 1);
    }

    public void addShapeInfo(List<ShapeInfoModel> shapeInfoModelList, List<ProductInfoModel> productInfoModelList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Looks for the public row to insert above; the scan stops at the first shape or public
        // row it meets. Meeting a shape row first, or finding no public row, leaves -1, and the
        // new row is appended. With cover, category, picture, card and public at 0 to 4, the shape
        // row goes in at 4, public moves to 5, and 6 - 4 = 2 rows are re-bound.
        int shapePosition = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).getType() == STAMP_SHAPE_INFO) {
                shapePosition = -1;
                break;
            } else {
                if (dataList.get(i).getType() == STAMP_IS_PUBLIC) {
                    shapePosition = i;
                    break;
                }
            }
        }
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setShapeInfoModelList(shapeInfoModelList);
        groupModel.setPhotoGalleryProductInfos(productInfoModelList);
        groupModel.setType(STAMP_SHAPE_INFO);
        if (shapePosition == -1) {
            dataList.addLast(groupModel);
            notifyItemChanged(dataList.size() - 1);
        } else {
            dataList.add(shapePosition, groupModel);
            notifyItemInserted(shapePosition);
            notifyItemRangeChanged(shapePosition, dataList.size() - shapePosition);
        }
    }

    public void addCouponInfo(CouponInfoModel couponInfoModel) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Same placement rule as addShapeInfo, with coupon rows in place of shape rows. When both
        // are added after the public row, whichever comes later sits directly above public.
        int shapePosition = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).getType() == STAMP_COUPON_INFO) {
                shapePosition = -1;
                break;
            } else {
                if (dataList.get(i).getType() == STAMP_IS_PUBLIC) {
                    shapePosition = i;
                    break;
                }
            }
        }
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setCouponInfoModel(couponInfoModel);
        groupModel.setType(STAMP_COUPON_INFO);
        if (shapePosition == -1) {
            dataList.addLast(groupModel);
            notifyItemChanged(dataList.size() - 1);
        } else {
            dataList.add(shapePosition, groupModel);
            notifyItemInserted(shapePosition);
            notifyItemRangeChanged(shapePosition, dataList.size() - shapePosition);
        }
    }

    /**
     * Appends the public row last. addShapeInfo and addCouponInfo can insert above it only after
     * this has run.
     */
    public void addIsPublic(int isPublic) {
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setIsPublic(isPublic);
        groupModel.setType(STAMP_IS_PUBLIC);
        dataList.addLast(groupModel);
        notifyItemChanged(dataList.size() - 1);
    }

    public void setCard(CardModel cardModel) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Replaces the first card row with a fresh one holding cardModel; an empty list or no card
        // row leaves everything unchanged.
        int cardPosition = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).getType() == STAMP_CARD) {
                cardPosition = i;
                break;
            }
        }
        if (cardPosition == -1) {
            return;
        }
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setCardModel(cardModel);
        groupModel.setType(STAMP_CARD);
        dataList.set(cardPosition, groupModel);
        notifyItemChanged(cardPosition);
    }

    public void setShapeInfo(List<ShapeInfoModel> shapeInfoModelList, List<ProductInfoModel> productInfoModelList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Same replace-first-match rule, applied to the shape row and both of its lists.
        int shapePosition = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).getType() == STAMP_SHAPE_INFO) {
                shapePosition = i;
                break;
            }
        }
        if (shapePosition == -1) {
            return;
        }
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setShapeInfoModelList(shapeInfoModelList);
        groupModel.setPhotoGalleryProductInfos(productInfoModelList);
        groupModel.setType(STAMP_SHAPE_INFO);
        dataList.set(shapePosition, groupModel);
        notifyItemChanged(shapePosition);
    }

    public void setCouponInfo(CouponInfoModel couponInfoModel) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Same replace-first-match rule, applied to the coupon row.
        int couponPosition = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).getType() == STAMP_COUPON_INFO) {
                couponPosition = i;
                break;
            }
        }
        if (couponPosition == -1) {
            return;
        }
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setCouponInfoModel(couponInfoModel);
        groupModel.setType(STAMP_COUPON_INFO);
        dataList.set(couponPosition, groupModel);
        notifyItemChanged(couponPosition);
    }

    public void setCategory(List<StampCategoryModel> stampCategoryModelList, List<ActivityModel> stampActivityModelList) {
        /**
         * 设置草稿分类  modify 永远在position 1
         */
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setStampCategoryModelList(stampCategoryModelList);
        groupModel.setStampActivityModelList(stampActivityModelList);
        groupModel.setType(STAMP_CATEGORY);
        // Overwrites index 1 whatever it holds, so the list needs at least two rows and the
        // category must already be there.
        dataList.set(1, groupModel);
        notifyItemChanged(1);
    }

    public void addCategory(List<StampCategoryModel> stampCategoryModelList, List<ActivityModel> stampActivityModelList) {
        /**
         * 设置分类
         */
        StampGroupModel groupModel = new StampGroupModel();
        groupModel.setStampCategoryModelList(stampCategoryModelList);
        groupModel.setStampActivityModelList(stampActivityModelList);
        groupModel.setType(STAMP_CATEGORY);
        // Inserts directly under the cover and re-binds every row from 1 on, so their position
        // tags shift by one.
        dataList.add(1, groupModel);
        notifyItemInserted(1);
        notifyItemRangeChanged(1, dataList.size() - 1);
    }

    /**
     * 设置本地封面图片
     *
     * @param path
     */
    public void setCoverImage(String path) {
        // Points the cover at a local file and clears the real image URL; the bind's local-first
        // rule then shows the file. The change flag is set to false.
        dataList.get(0).getStampCoverModel().setSdCardPath(path);
        dataList.get(0).getStampCoverModel().setRealImageUrl("");
        dataList.get(0).getStampCoverModel().setHasChange(false);
        notifyItemChanged(0);
    }

    /**
     * 切换地址
     *
     * @param selectPosition
     * @param mapAddressModel
     */
    public void switchAddress(int selectPosition, MapAddressModel mapAddressModel) {
        // Ignores indices outside the list and rows that are not pictures with a model. The
        // address is stored first, so the re-bind shows it without a new lookup.
        if (selectPosition > -1
                && selectPosition < dataList.size()
                && dataList.get(selectPosition).getType() == STAMP_IMAGE
                && dataList.get(selectPosition).getStampPicModel() != null) {
            dataList.get(selectPosition).getStampPicModel().setAddress(mapAddressModel.getAddress());
            if (mapAddressModel.getLatLonPoint() != null) {
                // Latitude goes into picX and longitude into picY as text built by string
                // concatenation, matching the order the lookups in onBindViewHolder read.
                dataList.get(selectPosition).getStampPicModel().setPicX("" + mapAddressModel.getLatLonPoint().getLatitude());
                dataList.get(selectPosition).getStampPicModel().setPicY("" + mapAddressModel.getLatLonPoint().getLongitude());
            }
            notifyItemChanged(selectPosition);
        }
    }

    public StampCoverModel getCoverData() {
        // Reads the cover at index 0, returning null when the list is null or empty.
        if (dataList != null && dataList.size() > 0) {
            return dataList.get(0).getStampCoverModel();
        } else {
            return null;
        }
    }

    public void setTemp(TemplateModel templateModel) {

    }

    public List<StampCategoryModel> getStampCategoryModelList() {
        // Reads index 1, the category position, returning null with fewer than two rows.
        if (dataList != null && dataList.size() > 1) {
            return dataList.get(1).getStampCategoryModelList();
        } else {
            return null;
        }
    }

    public LinkedList<StampGroupModel> getStampGroupData() {
        // Returns the adapter's own list, not a copy, so changes made through it alter the
        // adapter's data without any notify.
        return dataList;
    }

    /**
     * Counts rows that carry a picture model and returns false as soon as there are two, so true
     * means zero or one picture row. Cover, one picture and one text row give true, so onClick
     * refuses to delete that picture.
     */
    public boolean isOnlyPicData() {
        lastPicCount = 0;
        if (dataList != null && dataList.size() > 0) {
            int dataSize = dataList.size();
            for (int i = 0; i < dataSize; i++) {
                if (dataList.get(i).getStampPicModel() != null) {
                    lastPicCount++;
                }
                if (lastPicCount > 1) {
                    return false;
                }
            }

            if (lastPicCount > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts rows of picture type. Above 100 it shows a toast and returns false, which stops the
     * camera, favorites and album actions in onClick.
     */
    private boolean isMax() {
        if (dataList != null) {
            int picCount = 0;
            for (StampGroupModel model : dataList) {
                if (model.getType() == STAMP_IMAGE) {
                    picCount += 1;
                }
            }
            if (picCount > 100) {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.max_30));
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the list and redraws every row; a null list is ignored.
     */
    public void refreshData(LinkedList<StampGroupModel> stampList) {
        if (stampList != null) {
            dataList = stampList;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the four add buttons that text, picture and category rows bind. The holders are inner
     * classes so the cover and category holders can store their background animations on the
     * adapter.
     */
    public class StampBaseViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout addFromAlbumLl;
        private LinearLayout addFromCameraLl;
        private LinearLayout addTextLl;
        private LinearLayout addFavoritesImageLl;

        public StampBaseViewHolder(View itemView) {
            super(itemView);
            addFromAlbumLl = (LinearLayout) itemView.findViewById(R.id.add_from_album_ll);
            addFromCameraLl = (LinearLayout) itemView.findViewById(R.id.add_from_camera_ll);
            addTextLl = (LinearLayout) itemView.findViewById(R.id.add_text_ll);
            addFavoritesImageLl = (LinearLayout) itemView.findViewById(R.id.add_favorites_image_ll);
        }
    }

    public class StampCoverViewHolder extends StampBaseViewHolder {
        private View mask;
        private SimpleDraweeView showCoverSdv;
        private TextView templateNameTv;
        private EditText titleEt;
        private TextView changeModelTv;
        private LinearLayout changeModelLl;

        public StampCoverViewHolder(View itemView) {
            super(itemView);
            mask = itemView.findViewById(R.id.mask);
            showCoverSdv = (SimpleDraweeView) itemView.findViewById(R.id.show_cover_sdv);
            templateNameTv = (TextView) itemView.findViewById(R.id.template_name_tv);
            changeModelTv = (TextView) itemView.findViewById(R.id.change_model_tv);
            titleEt = (EditText) itemView.findViewById(R.id.title_et);
            changeModelLl = (LinearLayout) itemView.findViewById(R.id.change_model_ll);
            // The cast needs the title box background in the cover layout to be an
            // AnimationDrawable; any other drawable throws here.
            animationDrawable = (AnimationDrawable) titleEt.getBackground();
        }
    }

    /**
     * Holds the display-only rich text view, the container that opens the editor, and the delete
     * icon.
     */
    public class StampTextViewHolder extends StampBaseViewHolder {
        private RichEditor contextRe;
        private ImageView deleteThisIv;
        private RelativeLayout contextRl;

        public StampTextViewHolder(View itemView) {
            super(itemView);
            contextRe = (RichEditor) itemView.findViewById(R.id.context_re);
            deleteThisIv = (ImageView) itemView.findViewById(R.id.delete_this_iv);
            contextRl = (RelativeLayout) itemView.findViewById(R.id.context_rl);
        }
    }

    /**
     * Picture row views. The delete icon shares its id with the text row's, so both reach the same
     * delete case in onClick.
     */
    public class StampImageViewHolder extends StampBaseViewHolder {

        private SimpleDraweeView pictureSdv;
        private TextView showTakeTimeTv;
        private TextView showTakeAddressTv;
        private ImageView deleteThisIv;
        private LinearLayout changeAddressLl;
        private ImageView nextStepIv;

        public StampImageViewHolder(View itemView) {
            super(itemView);
            pictureSdv = (SimpleDraweeView) itemView.findViewById(R.id.picture_sdv);
            showTakeTimeTv = (TextView) itemView.findViewById(R.id.show_take_time_tv);
            showTakeAddressTv = (TextView) itemView.findViewById(R.id.show_take_address_tv);
            deleteThisIv = (ImageView) itemView.findViewById(R.id.delete_this_iv);
            changeAddressLl = (LinearLayout) itemView.findViewById(R.id.change_address_ll);
            nextStepIv = (ImageView) itemView.findViewById(R.id.next_step_iv);
        }
    }

    /**
     * Card row views; only the container and the preview text are bound.
     */
    public class StampCardViewHolder extends StampBaseViewHolder {
        private RelativeLayout stampCardRl;
        private TextView stampCardNamesTv;
        private TextView stampCardPreviewTv;

        public StampCardViewHolder(View itemView) {
            super(itemView);
            stampCardRl = (RelativeLayout) itemView.findViewById(R.id.stamp_card_rl);
            stampCardNamesTv = (TextView) itemView.findViewById(R.id.stamp_card_names_tv);
            stampCardPreviewTv = (TextView) itemView.findViewById(R.id.stamp_card_preview_tv);
        }
    }

    /**
     * Shape-info row views; only the container and the preview text are bound.
     */
    public class StampShapeInfoViewHolder extends StampBaseViewHolder {
        private RelativeLayout stampShapeInfoRl;
        private TextView stampShapeInfoTv;
        private TextView stampShapePreviewTv;

        public StampShapeInfoViewHolder(View itemView) {
            super(itemView);
            stampShapeInfoRl = (RelativeLayout) itemView.findViewById(R.id.stamp_shape_info_rl);
            stampShapeInfoTv = (TextView) itemView.findViewById(R.id.stamp_shape_info_tv);
            stampShapePreviewTv = (TextView) itemView.findViewById(R.id.stamp_shape_preview_tv);
        }
    }

    /**
     * Coupon row views; only the container and the preview text are bound.
     */
    public class StampCouponInfoViewHolder extends StampBaseViewHolder {
        private RelativeLayout stampCouponInfoRl;
        private TextView stampCouponInfoTv;
        private TextView stampCouponPreviewTv;

        public StampCouponInfoViewHolder(View itemView) {
            super(itemView);
            stampCouponInfoRl = (RelativeLayout) itemView.findViewById(R.id.stamp_coupon_info_rl);
            stampCouponInfoTv = (TextView) itemView.findViewById(R.id.stamp_coupon_info_tv);
            stampCouponPreviewTv = (TextView) itemView.findViewById(R.id.stamp_coupon_preview_tv);
        }
    }

    /**
     * Public row views: tapping the container flips the flag, and the switch only reflects it.
     */
    public class StampIsPublicViewHolder extends StampBaseViewHolder {
        private RelativeLayout stampIsPublicRl;
        private Switch stampIsPublicS;

        public StampIsPublicViewHolder(View itemView) {
            super(itemView);
            stampIsPublicRl = (RelativeLayout) itemView.findViewById(R.id.stamp_ispublic_rl);
            stampIsPublicS = (Switch) itemView.findViewById(R.id.stamp_ispublic_s);
        }
    }

    public class StampCategoryViewHolder extends StampBaseViewHolder {
        private RelativeLayout stampCategoryRl;
        private TextView stampCategoryNamesTv;
        private RelativeLayout addModeRl;

        public StampCategoryViewHolder(View itemView) {
            super(itemView);
            stampCategoryRl = (RelativeLayout) itemView.findViewById(R.id.stamp_category_rl);
            stampCategoryNamesTv = (TextView) itemView.findViewById(R.id.stamp_category_names_tv);
            addModeRl = (RelativeLayout) itemView.findViewById(R.id.add_mode_rl);
            // Same precondition as the cover holder: the category container's background must be
            // an AnimationDrawable.
            animationDrawableCategoryRl = (AnimationDrawable) stampCategoryRl.getBackground();
        }
    }

    /**
     * Starts the title animation, then focuses the title and opens the keyboard on it. If the
     * animation is already running, it is stopped and the method calls itself once; isRunning is
     * then false, so the animation restarts from the beginning.
     */
    public void startTitleAnimator() {
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();

            titleEt.requestFocus();
            KeyboardUtils.setInputMethod(mainGroup, titleEt, true);
        } else if (animationDrawable != null) {
            stopTitleAnimator();
            startTitleAnimator();
        }
    }

    /**
     * Does nothing until a cover holder has supplied the animation.
     */
    public void stopTitleAnimator() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Same restart rule as startTitleAnimator for the category background, without focusing
     * anything.
     */
    public void startCategoryRlAnimator() {
        if (animationDrawableCategoryRl != null && !animationDrawableCategoryRl.isRunning()) {
            animationDrawableCategoryRl.start();
        } else if (animationDrawableCategoryRl != null) {
            stopCategoryRlAnimator();
            startCategoryRlAnimator();
        }
    }

    public void stopCategoryRlAnimator() {
        if (animationDrawableCategoryRl != null) {
            animationDrawableCategoryRl.stop();
        }
    }

    public void refreshItem(List<StampGroupModel> type, int insetPosition) {

    }
}
