/*
 * Builds the account screen. It fills the screen from the locally saved draft stamps, then from a
 * saved JSON copy of the user profile, then from a fresh profile request, and routes each tapped
 * row to another fragment or activity, sending users without an access token to login first. A
 * second chain links a third-party account: threeLogin collects the platform user, getHradImg
 * downloads its avatar, uploadImage sends it, and threeBindRequest posts the bind with the upload
 * key or an empty string. Network calls share the single subscription field, and each new request
 * first calls unsubscribe(), so starting one cancels the one before. The refresh methods keep the
 * "cache_mine" preference in step with edits made elsewhere, so the next cached render already
 * shows them.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.AppreciationActivity;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.CommentActivity;
import com.hotel.ddms.activitys.MyCouponActivity;
import com.hotel.ddms.activitys.MyDraftStampsActivity;
import com.hotel.ddms.activitys.MySendStampsActivity;
import com.hotel.ddms.activitys.WebRoomOrderActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.StampNumsModel;
import com.hotel.ddms.models.UserModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.FrescoUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.hotel.moudle.user_moudle.models.UserThirdAccounts;
import com.hotel.moudle.user_moudle.platform.login.LoginApi;
import com.hotel.moudle.user_moudle.platform.login.OnLoginListener;
import com.hotel.moudle.user_moudle.platform.login.UserInfo;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.mob.MobSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineFm extends BaseFragment implements View.OnClickListener, UploadTask.OnUploadSuccessListener {
    /**
     * Passed to MobSDK.init in setData, which runs before any ShareSDK platform lookup done by
     * bindWechatOrMobile or threeLogin.
     */
    private static final String SHARE_SDK_APP_KEY = "YOUR_SHARE_SDK_APP_KEY";
    private static final String WEIXIN_TYPE = "2";
    private TextView draftStampNumTv;
    private SimpleDraweeView headSdv;
    /**
     * nickName, sex and userId are written by the third-party login callback in threeLogin and
     * read later by threeBindRequest. They keep the last login's values until another login
     * replaces them.
     */
    private String nickName;
    private TextView nickNameTv;
    private TextView sentStampsNumTv;
    private RelativeLayout settingStampSynchronizeAccountRl;
    private String sex;
    private ImageView sexIv;
    /**
     * Holds the last successful stamp-count response; only its photo gallery number reaches the
     * screen.
     */
    private StampNumsModel stampNumsModel;
    private String userId;
    /**
     * Replaced by StampCacheUtil.getStampCache() in setData and updataDraftStampNum. A null result
     * is shown as a count of "0" rather than dereferenced.
     */
    private List<StampModel> draftDataList = new ArrayList();
    /**
     * Starts false and is set from the user-info response by isBindedWechat. bindWechatOrMobile
     * reads it to skip the third-party login when a bound account already exists.
     */
    private boolean isBindWechat = false;
    /**
     * Observer used by checkBindWeChat. All three callbacks close the progress dialog, so
     * whichever one runs last leaves it closed.
     */
    Observer<BaseModel> getUserInfo = new Observer<BaseModel>() {
        @Override
        public void onError(Throwable e) {
            MineFm.this.cancelProgressDialog();
            ToastUtils.showToast(MineFm.this.mainGroup, MineFm.this.getString(R.string.no_http));
            Log.e("Mine", "ThreeLogin没网");
        }

        @Override
        public void onCompleted() {
            MineFm.this.cancelProgressDialog();
        }

        @Override
        public void onNext(BaseModel baseModel) {
            MineFm.this.cancelProgressDialog();
            // A code of 200 counts as success. With null data the bind flag keeps whatever value
            // it already had.
            if (baseModel.getCode() == 200) {
                if (baseModel.getData() != null) {
                    UserModel userModel = (UserModel) baseModel.getData();
                    MineFm.this.isBindedWechat(userModel.getUserThirdAccounts());
                }
                Log.e("Mine", "ThreeLogin成功");
                return;
            }
            Log.e("Mine", "ThreeLogin没网");
            // A failed response shows the server's message, or the generic server_error text when
            // that message is empty.
            ToastUtils.showToast(MineFm.this.mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? MineFm.this.getString(R.string.server_error) : baseModel.getMessage());
        }
    };
    /**
     * Receives the bindThird result started in threeBindRequest. On success it shows the server
     * message as is; on failure it falls back to server_error when the message is empty.
     */
    Observer<BaseModel> bindObserver = new Observer<BaseModel>() {
        @Override
        public void onError(Throwable e) {
            MineFm.this.cancelProgressDialog();
            ToastUtils.showToast(MineFm.this.mainGroup, MineFm.this.getString(R.string.no_http));
        }

        @Override
        public void onCompleted() {
            MineFm.this.cancelProgressDialog();
        }

        @Override
        public void onNext(BaseModel model) {
            MineFm.this.cancelProgressDialog();
            if (model.getCode() == 200) {
                ToastUtils.showToast(MineFm.this.mainGroup, model.getMessage());
            } else {
                ToastUtils.showToast(MineFm.this.mainGroup, StringUtils.isEmpty(model.getMessage()) ? MineFm.this.getString(R.string.server_error) : model.getMessage());
            }
        }
    };

    /**
     * Left empty: the bind flow here reacts only to the single-image callbacks onUploadSuccess and
     * onUploadError.
     */
    @Override
    public void successList(List<UploadModel> fileKeys, List<UploadModel> imgModels) {
    }

    @Override
    protected int initLayoutId() {
        return R.layout.mine;
    }

    @Override
    protected void initView(View parent) {
        TextView titleTv = (TextView) parent.findViewById(R.id.title_tv);
        setTitleText(titleTv, getString(R.string.mine));
        this.headSdv = (SimpleDraweeView) parent.findViewById(R.id.head_sdv);
        this.nickNameTv = (TextView) parent.findViewById(R.id.nick_name_tv);
        this.sentStampsNumTv = (TextView) parent.findViewById(R.id.sent_stamps_num_tv);
        this.draftStampNumTv = (TextView) parent.findViewById(R.id.drafts_stamps_num_tv);
        this.sexIv = (ImageView) parent.findViewById(R.id.sex_iv);
        // initEvent attaches a listener to this row, so this lookup must already have run. Its
        // visibility is set later by loadDataSuccess and refreshUserInfo.
        this.settingStampSynchronizeAccountRl = (RelativeLayout) parent.findViewById(R.id.setting_stamp_synchronize_account_rl);
    }

    @Override
    protected void initEvent(View parent) {
        // Every row registered here, including the settings row below, shares this fragment as its
        // click listener, and onClick tells them apart by view id.
        parent.findViewById(R.id.common_menu).setOnClickListener(this);
        parent.findViewById(R.id.user_info_ll).setOnClickListener(this);
        parent.findViewById(R.id.stamp_name_card_rl).setOnClickListener(this);
        parent.findViewById(R.id.share_stamp_rl).setOnClickListener(this);
        parent.findViewById(R.id.my_send_stamp_rl).setOnClickListener(this);
        parent.findViewById(R.id.my_stamp_drafts_rl).setOnClickListener(this);
        parent.findViewById(R.id.appreciation_rl).setOnClickListener(this);
        parent.findViewById(R.id.comment_rl).setOnClickListener(this);
        parent.findViewById(R.id.coupon_rl).setOnClickListener(this);
        parent.findViewById(R.id.favorite_image_rl).setOnClickListener(this);
        parent.findViewById(R.id.travel_guide_rl).setOnClickListener(this);
        parent.findViewById(R.id.order_rl).setOnClickListener(this);
        this.settingStampSynchronizeAccountRl.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Runs in order: SDK init, draft count, then loadData. If a login word is stored, it is
        // written last and overrides the nickname that loadData's cached render just set; a later
        // network success sets the nickname again.
        MobSDK.init(this.mainGroup, SHARE_SDK_APP_KEY);
        this.draftDataList = StampCacheUtil.getStampCache();
        // With three cached drafts the label reads "3"; with no cache list it reads "0".
        this.draftStampNumTv.setText(this.draftDataList == null ? "0" : this.draftDataList.size() + "");
        loadData();
        if (!StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "login_word", ""))) {
            this.nickNameTv.setText(PreferencesUtils.getString(this.mainGroup, "login_word"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_menu:
                this.mainGroup.addFragment(new SettingFm(), "SettingFm");
                return;
            case R.id.user_info_ll:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.PERSONAL_INFO_RC);
                    return;
                } else {
                    this.mainGroup.addFragment(new PersonalInfoFm(), "PersonalInfoFm");
                    return;
                }
            case R.id.setting_stamp_synchronize_account_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.WE_CHAT_BIND_RC);
                    return;
                } else {
                    this.mainGroup.addFragment(new WechatBindFm());
                    return;
                }
            case R.id.stamp_name_card_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.CARD_RC);
                    return;
                } else {
                    this.mainGroup.addFragment(new CardFm());
                    return;
                }
            case R.id.share_stamp_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.SHARE_RC);
                    return;
                } else {
                    // Passes ShareFm an argument array made of the literal "8", the access token
                    // (empty when absent), and five channel names.
                    this.mainGroup.addFragment(new ShareFm(), new Object[]{"8", PreferencesUtils.getString(this.mainGroup, "access_token", ""), new String[]{"WECHAT", "WECHATMONENTS", "FACEBOOK", "SINA", "TOURWAY"}});
                    return;
                }
            case R.id.my_send_stamp_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.MY_SEND_STAMPS_ACTIVITY_RC);
                    return;
                } else {
                    this.mainGroup.openActivity(MySendStampsActivity.class);
                    return;
                }
            case R.id.my_stamp_drafts_rl:
                // Drafts are kept locally, so this row opens without a login check.
                this.mainGroup.openActivity(MyDraftStampsActivity.class);
                return;
            case R.id.appreciation_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.APPRECIATION_RC);
                    return;
                } else {
                    this.mainGroup.openActivity(AppreciationActivity.class);
                    return;
                }
            case R.id.comment_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.COMMENT_RC);
                    return;
                } else {
                    this.mainGroup.openActivity(CommentActivity.class);
                    return;
                }
            case R.id.coupon_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.COUPON_RC);
                    return;
                } else {
                    this.mainGroup.openActivity(MyCouponActivity.class);
                    return;
                }
            case R.id.favorite_image_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.FAVORITE_IMAGE_TYPE_RC);
                    return;
                } else {
                    this.mainGroup.addFragment(new FavoriteImageTypeFm(), "FavoriteImageTypeFm");
                    return;
                }
            case R.id.travel_guide_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.TRAVEL_GUIDE_LIST_RC);
                    return;
                } else {
                    this.mainGroup.addFragment(new TravelGuideListFm(), "TravelGuideListFm");
                    return;
                }
            case R.id.order_rl:
                if (StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
                    login(RequestCodeUtil.ROOM_ORDER_RC);
                    return;
                } else {
                    this.mainGroup.openActivity(WebRoomOrderActivity.class);
                    return;
                }
            default:
                return;
        }
    }

    public void login(int requestCode) {
        // Records this fragment's tag on the host before login starts, and also passes it as the
        // FROM_PAGE extra.
        this.mainGroup.currFragmentTag = "MineFm";
        Intent intent = new Intent(this.mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE", "MineFm");
        // Started from the host activity, so the result goes back to the host with this request
        // code.
        this.mainGroup.startActivityForResult(intent, requestCode);
    }

    /**
     * Re-reads the draft cache and applies the same null-means-zero rule as setData. Other screens
     * can call it after drafts change.
     */
    public void updataDraftStampNum() {
        this.draftDataList = StampCacheUtil.getStampCache();
        this.draftStampNumTv.setText(this.draftDataList == null ? "0" : this.draftDataList.size() + "");
    }

    public void loadData() {
        // Nothing is loaded or requested for a logged-out user; refreshUserInfo handles that look.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "access_token"))) {
            if (PreferencesUtils.getString(this.mainGroup, "is_bind_mobile_phone", "").equals("false")) {
                // Phone binding is prompted only when the stored flag is exactly "false" and the
                // personal info screen isn't the current fragment.
                if (!(AppFragmentManager.getAppManager().currentFragment() instanceof PersonalInfoFm)) {
                    this.mainGroup.startActivity(new Intent(this.mainGroup, BindPhoneNumberActivity.class));
                }
            }
            // The saved profile JSON is rendered first so the screen fills before the network
            // answers. A missing or empty cache skips this step.
            String cacheMine = PreferencesUtils.getString(this.mainGroup, "cache_mine");
            if (!StringUtils.isEmpty(cacheMine)) {
                Gson gson = new Gson();
                BaseModel baseModel = (BaseModel) gson.fromJson(cacheMine, new TypeToken<BaseModel<UserModel>>() {
                }.getType());
                if (baseModel.getCode() == 200) {
                    UserModel model = (UserModel) baseModel.getData();
                    loadDataSuccess(model);
                    // Role flags are stored under keys prefixed by the token; a token "abc" gives
                    // "abcaccess_is_master". They are written after loadDataSuccess here, so that
                    // call reads the flags from the previous run.
                    PreferencesUtils.putBoolean(this.mainGroup, PreferencesUtils.getString(this.mainGroup, "access_token") + "access_is_master", model.getUserAuthority().isMaster());
                    PreferencesUtils.putBoolean(this.mainGroup, PreferencesUtils.getString(this.mainGroup, "access_token") + "access_is_hotel", model.getUserAuthority().isHotel());
                    PreferencesUtils.putString(this.mainGroup, PreferencesUtils.getString(this.mainGroup, "access_token") + "access_is_bd", model.getIsBd());
                }
            }
            // Cancels any running request before the profile request takes over the shared
            // subscription.
            unsubscribe();
            this.subscription = Network.getUserApi().getUsrInfo(RequestUtil.getUserInfo(this.mainGroup, PreferencesUtils.getString(this.mainGroup, "access_token"))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
                @Override
                public void onError(Throwable e) {
                    // Network errors are only printed here, so the cached render stays on screen.
                    e.printStackTrace();
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onNext(BaseModel baseModel) {
                    if (baseModel.getCode() == 200) {
                        UserModel model = (UserModel) baseModel.getData();
                        // The flags are stored before loadDataSuccess runs, so on this path it
                        // reads the fresh master flag.
                        PreferencesUtils.putBoolean(MineFm.this.mainGroup, PreferencesUtils.getString(MineFm.this.mainGroup, "access_token") + "access_is_master", model.getUserAuthority().isMaster());
                        PreferencesUtils.putBoolean(MineFm.this.mainGroup, PreferencesUtils.getString(MineFm.this.mainGroup, "access_token") + "access_is_hotel", model.getUserAuthority().isHotel());
                        PreferencesUtils.putString(MineFm.this.mainGroup, PreferencesUtils.getString(MineFm.this.mainGroup, "access_token") + "access_is_bd", model.getIsBd());
                        // The whole response is saved as JSON; the cached branch above and the
                        // refresh methods read it back.
                        PreferencesUtils.putString(MineFm.this.mainGroup, "cache_mine", new Gson().toJson(baseModel));
                        MineFm.this.loadDataSuccess(model);
                        return;
                    }
                    // A non-200 reply closes any open dialog and shows the message, or
                    // server_error when the message is empty.
                    MineFm.this.cancelProgressDialog();
                    ToastUtils.showToast(MineFm.this.mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? MineFm.this.getString(R.string.server_error) : baseModel.getMessage());
                }
            });
        }
    }

    private void loadDataSuccess(UserModel model) {
        // Starts the stamp-count request, which replaces the shared subscription.
        setStampNumsModel();
        // The settings row depends on the stored master flag under the current token key, not on
        // the model passed in, so it is hidden when no flag is stored.
        if (PreferencesUtils.getBoolean(this.mainGroup, PreferencesUtils.getString(this.mainGroup, "access_token") + "access_is_master", false)) {
            this.settingStampSynchronizeAccountRl.setVisibility(View.VISIBLE);
        } else {
            this.settingStampSynchronizeAccountRl.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(model.getUserProfilePhoto())) {
            // The image processing query is appended to the stored photo URL, and the decode is
            // resized to 200 by 200. An empty photo falls back to the bundled default head.
            FrescoUtil.displayImage(this.headSdv, Uri.parse(model.getUserProfilePhoto() + "?imageMogr/thumbnail/129x/size-limit/50k!"), new ResizeOptions(200, 200));
        } else {
            FrescoUtil.displayImage(this.mainGroup, this.headSdv, R.mipmap.head_default_80);
        }
        this.nickNameTv.setText(model.getUserNickname());
        if (!StringUtils.isEmpty(model.getUserGender())) {
            // The gender text is compared with the localized girl and boy strings. Any other value
            // leaves the icon as it was.
            if (model.getUserGender().equals(getString(R.string.girl))) {
                this.sexIv.setBackgroundResource(R.mipmap.girl);
            } else if (model.getUserGender().equals(getString(R.string.boy))) {
                this.sexIv.setBackgroundResource(R.mipmap.boy);
            }
        }
    }

    public void refreshUserInfo() {
        // If a login word is stored, only the nickname changes and the rest of the screen keeps
        // its state.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(this.mainGroup, "login_word", ""))) {
            this.nickNameTv.setText(PreferencesUtils.getString(this.mainGroup, "login_word"));
            return;
        }
        // Otherwise the screen is reset to its logged-out look: placeholder name, empty photo,
        // count and icon, and the settings row hidden.
        this.nickNameTv.setText(this.mainGroup.getString(R.string.un_login));
        this.headSdv.setImageURI(Uri.parse(""));
        this.sentStampsNumTv.setText("");
        this.sexIv.setBackgroundColor(this.mainGroup.getResources().getColor(R.color.white));
        this.settingStampSynchronizeAccountRl.setVisibility(View.GONE);
    }

    public void setStampNumsModel() {
        unsubscribe();
        // The stamp-count request is built from the generic request params and runs on the io
        // scheduler; its result is delivered on the main thread.
        this.subscription = Network.getUserApi().getStampNums(RequestUtil.getRequestParams(this.mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onError(Throwable e) {
                // Errors are only printed, so the sent count keeps its previous text and the
                // dialog isn't closed by this callback.
                e.printStackTrace();
            }

            @Override
            public void onCompleted() {
                MineFm.this.cancelProgressDialog();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    MineFm.this.stampNumsModel = (StampNumsModel) baseModel.getData();
                    // An empty gallery count leaves the label unchanged instead of clearing it.
                    if (!StringUtils.isEmpty(MineFm.this.stampNumsModel.getPhotoGalleryNumber())) {
                        MineFm.this.sentStampsNumTv.setText(MineFm.this.stampNumsModel.getPhotoGalleryNumber());
                        return;
                    }
                    return;
                }
                MineFm.this.cancelProgressDialog();
                ToastUtils.showToast(MineFm.this.mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? MineFm.this.getString(R.string.server_error) : baseModel.getMessage());
            }
        });
    }

    /**
     * The label is updated at once. The saved profile JSON is then patched, but only if its stored
     * code is 200, so the next cached render in loadData shows the new name.
     */
    public void refreshNickName(String nickName) {
        this.nickNameTv.setText(nickName);
        String cacheMine = PreferencesUtils.getString(this.mainGroup, "cache_mine");
        if (!StringUtils.isEmpty(cacheMine)) {
            Gson gson = new Gson();
            BaseModel baseModel = (BaseModel) gson.fromJson(cacheMine, new TypeToken<BaseModel<UserModel>>() {
            }.getType());
            if (baseModel.getCode() == 200) {
                UserModel model = (UserModel) baseModel.getData();
                model.setUserNickname(nickName);
                baseModel.setData(model);
                PreferencesUtils.putString(this.mainGroup, "cache_mine", gson.toJson(baseModel));
            }
        }
    }

    public void refreshHeadPhoto(String photoPath) {
        FrescoUtil.displayImage(this.headSdv, Uri.parse("file://" + photoPath));
        String cacheMine = PreferencesUtils.getString(this.mainGroup, "cache_mine");
        if (!StringUtils.isEmpty(cacheMine)) {
            Gson gson = new Gson();
            BaseModel baseModel = (BaseModel) gson.fromJson(cacheMine, new TypeToken<BaseModel<UserModel>>() {
            }.getType());
            if (baseModel.getCode() == 200) {
                UserModel model = (UserModel) baseModel.getData();
                model.setUserProfilePhoto("file://" + photoPath);
                baseModel.setData(model);
                PreferencesUtils.putString(this.mainGroup, "cache_mine", gson.toJson(baseModel));
            }
        }
    }

    public void refreshSex(String gender) {
        // Only "male" and "female" change the icon. The value is saved to the cache as passed, and
        // loadDataSuccess later compares it with the localized girl and boy strings.
        if (gender.equals("male")) {
            this.sexIv.setBackgroundResource(R.mipmap.boy);
        } else if (gender.equals("female")) {
            this.sexIv.setBackgroundResource(R.mipmap.girl);
        }
        String cacheMine = PreferencesUtils.getString(this.mainGroup, "cache_mine");
        if (!StringUtils.isEmpty(cacheMine)) {
            Gson gson = new Gson();
            BaseModel baseModel = (BaseModel) gson.fromJson(cacheMine, new TypeToken<BaseModel<UserModel>>() {
            }.getType());
            if (baseModel.getCode() == 200) {
                UserModel model = (UserModel) baseModel.getData();
                model.setUserGender(gender);
                baseModel.setData(model);
                PreferencesUtils.putString(this.mainGroup, "cache_mine", gson.toJson(baseModel));
            }
        }
    }

    /**
     * Cancels the current request even when the fragment is detached. A new profile request is
     * sent to getUserInfo only while attached.
     */
    protected void checkBindWeChat() {
        unsubscribe();
        if (getActivity() != null && isAdded()) {
            this.subscription = Network.getUserApi().getUsrInfo(RequestUtil.getUserInfo(this.mainGroup, PreferencesUtils.getString(this.mainGroup, "access_token"))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.getUserInfo);
        }
    }

    /**
     * Returns false on every path. The phone-binding check comes first and ends the method; the
     * third-party login starts only when no bound account is known.
     */
    private boolean bindWechatOrMobile() {
        if (PreferencesUtils.getString(this.mainGroup, "is_bind_mobile_phone", "").equals("false")) {
            // The bind-phone screen opens only when the current fragment is not an instance of
            // this class; either way the method stops here.
            if (!(AppFragmentManager.getAppManager().currentFragment() instanceof MineFm)) {
                this.mainGroup.startActivity(new Intent(this.mainGroup, BindPhoneNumberActivity.class));
            }
            return false;
        }
        if (!this.isBindWechat) {
            // When the com.tencent.mm package isn't installed, a hint is shown and no login is
            // attempted.
            if (!CommonUtils.installed(this.mainGroup, "com.tencent.mm")) {
                ToastUtils.showToast(this.mainGroup, getString(R.string.share_wechat_msg));
            } else {
                threeLogin(ShareSDK.getPlatform(Wechat.NAME));
            }
        }
        return false;
    }

    /**
     * The LoginApi is given the platform name, and its callbacks drive the rest of the bind flow.
     */
    private void threeLogin(Platform platform) {
        LoginApi api = new LoginApi();
        api.setPlatform(platform.getName());
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(String platformName, HashMap<String, Object> hashMap) {
                // Profile fields are read from the platform's local store after login and kept in
                // the fields used by threeBindRequest.
                Platform plat = ShareSDK.getPlatform(platformName);
                if (plat != null) {
                    PlatformDb platDB = plat.getDb();
                    MineFm.this.userId = platDB.getUserId();
                    MineFm.this.nickName = platDB.getUserName();
                    MineFm.this.sex = platDB.getUserGender();
                    String userIcon = platDB.getUserIcon();
                    // Without a user id the flow stops here, and no avatar download or bind
                    // request follows.
                    if (MineFm.this.userId != null) {
                        MineFm.this.getHradImg(userIcon);
                    }
                }
                return true;
            }

            @Override
            public boolean onError() {
                // Error and cancel each close the dialog and show their own message before
                // returning false.
                MineFm.this.cancelProgressDialog();
                ToastUtils.showToast(MineFm.this.mainGroup, MineFm.this.getString(R.string.platform_login_error));
                return false;
            }

            @Override
            public boolean onCancel() {
                MineFm.this.cancelProgressDialog();
                ToastUtils.showToast(MineFm.this.mainGroup, MineFm.this.getString(R.string.platform_login_cancel));
                return false;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                return true;
            }
        });
        api.login(this.mainGroup);
    }

    /**
     * Walks the third-party accounts and sets the flag on the first entry whose source is 2. A
     * null or empty list clears the flag. A non-empty list with no source 2, such as sources [1,
     * 3], returns without touching the flag.
     */
    private void isBindedWechat(ArrayList<UserThirdAccounts> userThirdAccounts) {
        if (userThirdAccounts != null && userThirdAccounts.size() > 0) {
            for (int i = 0; i < userThirdAccounts.size(); i++) {
                if (userThirdAccounts.get(i).getUserSource() == 2) {
                    this.isBindWechat = true;
                    return;
                }
            }
            return;
        }
        this.isBindWechat = false;
    }

    // Downloads the third-party avatar and uploads it before binding; binds without a photo otherwise.
    private void getHradImg(String imgUrlStr) {
        // Opened before any branch; the bind observer, or onFailure below, closes it.
        showProgressDialog("");
        if (StringUtils.isEmpty(imgUrlStr) || (!imgUrlStr.startsWith("http://") && !imgUrlStr.startsWith("https://"))) {
            threeBindRequest("");
            return;
        }
        Request request = new Request.Builder().url(imgUrlStr).build();
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The call runs asynchronously, so both callbacks run on an OkHttp worker thread rather
        // than the main thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed download only closes the dialog; no bind request is sent on this path.
                MineFm.this.cancelProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The file name is the current time in milliseconds plus ".jpg" under the app
                // cache path, giving a new file for each download.
                String path = CommonUtils.getCachePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                InputStream inputStream = response.body().byteStream();
                ImageUtils.saveImage(path, inputStream);
                // The saved file is handed to the upload chain with position 2, which is passed
                // through to UploadTokenTask.
                MineFm.this.uploadImage(2, path);
            }
        });
    }

    private void threeBindRequest(String connectUrl) {
        // Cancels the current request first, even if the fragment has detached and no bind is
        // sent.
        unsubscribe();
        if (getActivity() != null && isAdded()) {
            // The bind request sends the literal "2", the stored user id and nickname, the gender
            // mapped by sex(), and the photo key or an empty string.
            this.subscription = Network.getUserApi().bindThird(RequestUtil.bindThirdLogin(this.mainGroup, "2", this.userId, this.nickName, sex(this.sex), connectUrl)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.bindObserver);
        }
    }

    private void uploadImage(int mPosition, String photoPath) {
        // A token must be fetched before upload. On success an UploadTask reports back to this
        // fragment through onUploadSuccess or onUploadError.
        new UploadTokenTask().getUploadToken(this.mainGroup, mPosition, photoPath, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel uploadFileModel, List<UploadModel> list, List<UploadModel> list1) {
                UploadTask mUploadImageTask = new UploadTask(uploadFileModel);
                mUploadImageTask.setOnUploadSuccessListener(MineFm.this);
                mUploadImageTask.uploadImage();
            }

            @Override
            public void onError() {
                // If the token request fails, the bind still goes ahead without a photo.
                MineFm.this.threeBindRequest("");
            }
        });
    }

    @Override
    public void onUploadSuccess(String picUrl, String picKey) {
        // The upload key, not the URL, is sent as the bind photo value.
        threeBindRequest(picKey);
    }

    @Override
    public void onUploadError(String photoPath) {
        // If the upload fails, the bind is sent with an empty photo.
        threeBindRequest("");
    }

    // Maps the platform's gender value to the app's gender text; unknown values count as girl.
    private String sex(String sex) {
        // An empty value, "m" or "男" gives the boy text. Everything else gives the girl text: "女"
        // explicitly, and "f" through the final fallback.
        if (StringUtils.isEmpty(sex)) {
            return getString(R.string.boy);
        }
        if (sex.equals("m")) {
            return getString(R.string.boy);
        }
        if (sex.equals("男")) {
            return getString(R.string.boy);
        }
        if (sex.equals("女")) {
            return getString(R.string.girl);
        }
        return getString(R.string.girl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload happens only when the result code is 1011 and the intent carries isLoginSuccess
        // set to true. Every other result, or a null intent, leaves the screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeUtil.TRAVEL_GUIDE_LIST_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.FAVORITE_IMAGE_TYPE_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.MY_SEND_STAMPS_ACTIVITY_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                // After a login for sent stamps, the refresh goes through RefreshTask instead of
                // calling loadData directly.
                RefreshTask.refreshMine();
            }
        } else if (requestCode == RequestCodeUtil.ORDER_MANAGEMENT_ACTIVITY_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.WE_CHAT_BIND_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.PERSONAL_INFO_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.SHARE_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.CARD_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.PRODUCT_ORDER_MANAGEMENT_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.APPRECIATION_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.COMMENT_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.COUPON_RC) {
            if (resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
                loadData();
            }
        } else if (requestCode == RequestCodeUtil.ROOM_ORDER_RC && resultCode == 1011 && data != null && data.getBooleanExtra("isLoginSuccess", false)) {
            // The last branch folds the result check into its condition, with the same effect as
            // the branches above.
            loadData();
        }
    }
}
