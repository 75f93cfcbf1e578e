/*
 * Shows a grid of share platforms and shares one server-provided record through a chosen one.
 * setData(Object...) must run before the view is built: it supplies the share type, data id and
 * platform-name array that initView() uses for the grid's column count. setData() then starts
 * getShareData(), whose observer stores the server's ShareModel in shareModel, and turns each
 * platform name into a ShareModel row. share() copies the given model's name and resource id onto
 * that stored model and passes it to ShareApi.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.ShareAdapter;
import com.hotel.ddms.models.ShareModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.platform.share.OnShareListener;
import com.hotel.ddms.platform.share.ShareApi;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mob.MobSDK;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareFm extends BaseFragment implements View.OnClickListener {
	
	private static final String TAG = "SHAREFM";
	private LinearLayout shareRl;
	/**
	 * 分享数据ID
	 */
	private String shareDataId;
	/**
	 * 分享类型
	 */
	private String shareType;
	/**
	 * superRecyclerView
	 */
	private SuperRecyclerView superRv;
	/**
	 * 分享第三方平台名称
	 */
	private String[] sharePlatform;
	/**
	 * shareAdapter
	 */
	private ShareAdapter adapter;
	/**
	 * dataList
	 */
	private List<ShareModel> dataList = new ArrayList<ShareModel>();
	
	private RelativeLayout shareDialogRl;

	private EditText shareEt;

	private SimpleDraweeView shareSdv;

	private Button shareComfirm;
	
	/**
	 * Share content returned by the server; null until a response with code 200 and data arrives,
	 * and share() refetches while it is still null.
	 */
	private ShareModel shareModel;
	
	@Override
	public void initView(View view) {
		shareRl = (LinearLayout) view.findViewById(R.id.share_rl);
		view.findViewById(R.id.share_cancel_rl).setVisibility(View.GONE);
		shareDialogRl = (RelativeLayout) view.findViewById(R.id.share_dialog_rl);
		shareSdv = (SimpleDraweeView) view.findViewById(R.id.share_sdv);
		shareEt = (EditText) view.findViewById(R.id.share_et);
		shareDialogRl.setVisibility(View.GONE);
		
		superRv = (SuperRecyclerView) view.findViewById(R.id.share_srv);
		// One grid column per platform name, so every platform sits on one row; sharePlatform must
		// already be set by setData(Object...) or this line fails.
		superRv.setLayoutManager(new GridLayoutManager(mainGroup, sharePlatform.length));
		adapter = new ShareAdapter(mainGroup, this, dataList);
		superRv.setAdapter(adapter);
		
	}

	@Override
	public void initEvent(View view) {
		view.findViewById(R.id.share_ok).setOnClickListener(this);
		view.findViewById(R.id.share_cancel).setOnClickListener(this);
        view.findViewById(R.id.share_cancel_rl).setOnClickListener(this);
        view.findViewById(R.id.root_container).setOnClickListener(onClickListenerBack);
	}

	@Override
	public void setData() {
		// The share SDK is set up with the host activity before share() can build any ShareApi.
		MobSDK.init(mainGroup);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The request runs while the platform rows are built below, so shareModel can still be
		// null when the grid first appears.
		getShareData();
		
		if(sharePlatform != null){
			for (int i = 0; i < sharePlatform.length; i++) {
				ShareModel sm = new ShareModel();
				sm.setName(sharePlatform[i]);
				dataList.add(sm);
			}
		}
		
		// dataList holds one row per platform, so with 4 names in 4 columns this is 50dp times
		// (4/4 + 4%4) = 50dp, and 20dp more is added below.
		int height = ScreenUtils.dip2px(mainGroup, 50) *
				(dataList.size()/sharePlatform.length + dataList.size() % sharePlatform.length);
		/* 设置dailog布局高度 */
		superRv.getLayoutParams().height = height + ScreenUtils.dip2px(mainGroup, 20);
		adapter.setData(dataList);

	}

	@Override
	public void setData(Object... params) {
		super.setData(params);
		// Parameters are positional: [0] share type, [1] data id, [2] a String[] of platform
		// names; toString() throws if either of the first two is null.
		shareType = params[0].toString();
		shareDataId = params[1].toString();
		sharePlatform = (String[]) params[2];
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both cancel targets pop the fragment back stack, closing the panel.
		case R.id.share_cancel:
			mainGroup.getSupportFragmentManager().popBackStack();
			break;
		case R.id.share_cancel_rl:
			mainGroup.getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	// 获取分享
	public void getShareData() {
		// The dialog is closed by the observer's onCompleted() or onError(), or by onPause().
		showProgressDialog(getString(R.string.loading));
		// unsubscribe() runs before the field is reassigned, so only the newest share-data request
		// is tracked.
		unsubscribe();
		subscription = Network
				.getBaseApi()
				.getShareData(
						RequestUtil.getShareData(mainGroup, shareDataId,
								shareType)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}

	public void share(ShareModel model){
		// Without share data a tap only starts a new fetch and returns; the chosen platform is not
		// kept, so the user must tap again once data has arrived.
		if(shareModel == null){
			getShareData();
			return;
		}
		if(model == null){
			return;
		}
		if(shareModel != null){
			// The stored server model is changed in place, so it keeps the name and resource id of
			// the last platform chosen.
			shareModel.setName(model.getName());
			shareModel.setResourceId(model.getResourceId());
			ShareApi shareApi = new ShareApi(mainGroup, this, shareModel);
			shareApi.setOnShareListener(new OnShareListener(){
				@Override
				public void onSharing() {
					// Once sharing starts the panel takes itself off the back stack; the later
					// callbacks only show toasts through mainGroup.
					AppFragmentManager.getAppManager().popBackStackFragment(ShareFm.class);
				}
				@Override
				public void onComplete() {
					ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_success));
				}
				@Override
				public void onError() {
					ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_error));
				}
				@Override
				public void onCancel() {
					ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_cancel));
				}
			});
			shareApi.share();
		}
	}
	
	// 获取分享数据的回调
	Observer<BaseModel> observer = new Observer<BaseModel>() {

		@Override
		public void onCompleted() {
			cancelProgressDialog();
		}

		@Override
		public void onError(Throwable e) {
			cancelProgressDialog();
			// The network error page is added only when none is on the stack or the one there is
			// not visible, so repeated failures do not stack copies.
			if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
					|| !AppFragmentManager.getAppManager()
							.getStrackFragment(NetWorkErrorFm.class)
							.isVisible())
				mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);

		}

		@Override
		public void onNext(BaseModel model) {
			// Code 200 with null data leaves shareModel as it was; any other code shows the
			// server's message, or the generic server-error text when that is empty.
			if (model.getCode() == 200) {
				if(model.getData() != null){
					shareModel = (ShareModel) model.getData();
				}
			} else {
				ToastUtils
						.showToast(
								mainGroup,
								StringUtils.isEmpty(model.getMessage())
										? getString(R.string.server_error)
										: model.getMessage());
			}
		}
	};

    @Override
    public void onPause() {
        // Closes the loading dialog when the fragment leaves the foreground, so it is not left
        // showing while a request is still running.
        cancelProgressDialog();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected int initLayoutId() {
		return R.layout.share;
	}

}
