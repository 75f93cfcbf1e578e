/*
 * Settings screen fragment: it shows the installed version, opens the about and shipping-address
 * screens, runs an update check and logs the user out. The update check disables its row and shows
 * a progress dialog, then VersionTask reports back through version(), which picks an install,
 * update, network-error or toast outcome. Logout asks for confirmation, wipes the stored session
 * and cached lists through PreferencesUtils, tells other fragments to log out, and then opens
 * LoginActivity. Whether the user is signed in is judged throughout by whether the "access_token"
 * preference is empty.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.interfaces.VersionListener;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.tasks.VersionTask;
import com.hotel.ddms.utils.ConstantsUtils;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.List;

public class SettingFm extends BaseFragment implements View.OnClickListener, VersionListener {
	private TextView checkUpdateTv;
	private View checkUpdateRl;
	private View exit;
	@Override
	protected int initLayoutId() {
		return R.layout.setting;
	}

	@Override
	public void initView(View v) {
        TextView tx = (TextView) v.findViewById(R.id.title_tv);
        setTitleText(tx,getString(R.string.setting));

		this.checkUpdateTv = (TextView) v.findViewById(R.id.check_update_tv);
		this.checkUpdateRl = (View) v.findViewById(R.id.check_update_rl);
		this.exit = (View) v.findViewById(R.id.exit);
	}

	@Override
	public void initEvent(View v) {
		v.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
		v.findViewById(R.id.about_app_rl).setOnClickListener(this);
		v.findViewById(R.id.check_update_rl).setOnClickListener(this);
		v.findViewById(R.id.manage_address_ll).setOnClickListener(this);
		this.exit.setOnClickListener(this);
	}

	@Override
	protected void setData() {
		// The label shows the version code in brackets, with 0 as the fallback, e.g. a version
		// code of 12 gives the check-update text followed by "(12)".
		checkUpdateTv.setText(getString(R.string.check_update) + "(" + CommonUtils.getVersionCode(mainGroup, 0) + ")");
		// With no token the exit row is hidden with INVISIBLE rather than GONE, so the layout
		// keeps its space.
		if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))){
			exit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_app_rl:
				mainGroup.addFragment(new AboutAppFm(), new Object[]{"ABOUT_APP"});
				break;
			case R.id.check_update_rl:
				// The row stays unclickable until version() runs, so repeated taps cannot start
				// overlapping checks.
				this.checkUpdateRl.setClickable(false);
				showProgressDialog(getString(R.string.loading));
				VersionTask versionTask = new VersionTask(this.mainGroup, this);
				versionTask.setOnVersionListener(this);
				versionTask.getVersion();
				break;
			case R.id.exit:
				new MaterialDialog.Builder(mainGroup).title(R.string.title_tip).content(R.string.title_exit_confirm)
						.negativeText(R.string.cancel).positiveText(R.string.submit)
						.positiveColorRes(R.color.dark_gray)
						.negativeColorRes(R.color.dark_gray)
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// Stored session data is cleared first. After that, this screen is
								// popped, dependent screens are asked to refresh, and the login
								// screen is opened with SETTING_RC.
								exitApp();
								getFragmentManager().popBackStack();
								RefreshTask.refreshMySendStamp();
								RefreshTask.refreshMineUserInfo();
								login(RequestCodeUtil.SETTING_RC);
							}
						}).show();

				break;
			case R.id.manage_address_ll:
				if(StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))){
					login(RequestCodeUtil.MANAGE_SHIPPING_ADDRESS_RC);
				}else {
					mainGroup.addFragment(new ManageShippingAddressFm(), "ManageShippingAddressFm");
				}
				break;
		}
	}

	@Override
	public void version(boolean hasVersion, boolean isNetWorkError, VersionModel versionModel) {
		// The row is re-enabled and the progress dialog closed on every outcome, before the result
		// is examined.
		checkUpdateRl.setClickable(true);
		cancelProgressDialog();
		if (hasVersion) {
			// If the newer APK is already downloaded, an install prompt is shown. Otherwise a
			// download/update dialog is offered.
			if (VersionTask.isNewVersionDownloaded(versionModel))
				VersionTask.installApkDialogClickShowVersionLog(mainGroup, versionModel);
			else
				VersionTask.addUpdateDialog(mainGroup, versionModel);
		} else {
			if (isNetWorkError) {
				// A network failure opens NetWorkErrorFm with the no-connection text and 0 as its
				// arguments. A successful check that finds no newer version only shows a toast.
				mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{getString(R.string.no_http), 0});
			} else {
				ToastUtils.showToast(mainGroup, getString(R.string.version_not_new));
			}
		}
	}

    /**
     * The argument is passed as the request code of startActivityForResult. The current fragment
     * tag on the host is set to "SettingFm" before launching.
     */
    public void login(int resultCode) {
        mainGroup.currFragmentTag = "SettingFm";
        Intent i = new Intent(mainGroup, LoginActivity.class);
        i.putExtra("FROM_PAGE", "SettingFm");
        mainGroup.startActivityForResult(i, resultCode);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the shipping-address login flow is handled here, and only for result code 1011 with
        // non-null data. A reported successful login refreshes the Mine screen.
        if (requestCode==RequestCodeUtil.MANAGE_SHIPPING_ADDRESS_RC&&resultCode==1011&&data!=null){
            if (data.getBooleanExtra("isLoginSuccess",false)){
                RefreshTask.refreshMine();
            }
        }
    }

    /**
     * Any exception in these steps is caught and printed, and it skips the steps after it. For
     * example, a failure in the FreeFm or DdmsFm logout means cleanAddressOfType is not reached.
     */
    public void exitApp() {
    try {
        // The role flags are keyed by the token, so read it before it is cleared
        String accessToken = PreferencesUtils.getString(mainGroup, "access_token");
        // The card is cached under the token too, so it is cleared while the token is still set
        PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), "");

        PreferencesUtils.putString(mainGroup, "u_id", "");

        // The token is blanked only after it has been read into accessToken and after the card key
        // has been cleared.
        PreferencesUtils.putString(mainGroup, "access_token","");


        PreferencesUtils.putString(mainGroup, "login_word", "");

        PreferencesUtils.putString(mainGroup, "login_pass", "");
        PreferencesUtils.putString(mainGroup, "rongim_token", "");

        PreferencesUtils.putString(mainGroup, "card_is_has", "");

        PreferencesUtils.putString(mainGroup, "ceche_stamp_my_data", "");

        PreferencesUtils.putString(mainGroup, "cache_mine", "");
        // The role flags use the old token as a prefix, e.g. token "abc" gives the keys
        // "abcaccess_is_master" and "abcaccess_is_hotel".
        PreferencesUtils.putBoolean(mainGroup,  accessToken+"access_is_master",false);
        PreferencesUtils.putBoolean(mainGroup,accessToken+"access_is_hotel",false);
        PreferencesUtils.putString(mainGroup, "cache_shape_info","");
        PreferencesUtils.putString(mainGroup, "cache_product_info","");
        PreferencesUtils.putString(mainGroup, "cache_favorite_type_list","");
        PreferencesUtils.putString(mainGroup, "cache_stamp_my_data","");
        PreferencesUtils.putString(mainGroup, "cache_travel_guide_list","");
        PreferencesUtils.putString(mainGroup, "mobile_phone_num", "");
        PreferencesUtils.putString(mainGroup, "is_bind_mobile_phone", "");
        PreferencesUtils.putString(mainGroup, "cache_shipping_address_list", "");
        PreferencesUtils.putString(mainGroup, "product_order_management_list", "");
        PreferencesUtils.putString(mainGroup, "order_management_list", "");
        // Both fragments are fetched from the app-wide fragment stack and cast, so that each can
        // drop its own signed-in state.
        FreeFm freeFm = (FreeFm) AppFragmentManager.getAppManager().getStrackFragment(FreeFm.class);
        freeFm.loginOut();
        DdmsFm ddmsFm = (DdmsFm) AppFragmentManager.getAppManager().getStrackFragment(DdmsFm.class);
        ddmsFm.loginOut();
        cleanAddressOfType();
    } catch (Exception e) {
        e.printStackTrace();
    }
}
	/**
	 * 清除所有类型的地区数据
     */
	private void cleanAddressOfType() {
		// Nothing is cleared when no classification has been cached. Otherwise each cached
		// category's city list is blanked, e.g. category id 3 clears "my_city_list3".
		if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "classification",""))){
			return;
		}
		List<StampCategoryModel> list = StampCacheUtil.getClassification();
		if (list == null || list.size() <= 0) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			PreferencesUtils.putString(mainGroup, "my_city_list"+list.get(i).getCategoryId(), "");
		}
	}
}
