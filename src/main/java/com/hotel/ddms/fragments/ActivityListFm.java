/*
 * Loads every activity from the network into a recycler list and, when asked for one activity's
 * state, fetches that state and opens a web detail screen with it. setData() shows a progress
 * dialog and calls loadData(), whose observer appends the result to the adapter. The list request
 * and the state request share the single subscription field and each unsubscribes first, so
 * starting one cancels the other if it is still pending. typeObj reaches the adapter only if
 * setData(Object...) runs before initView.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.ActivityListAdapter;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.AllActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 展示活动列表
 */
public class ActivityListFm extends BaseFragment {
	private ActivityListAdapter adapter;
	/**
	 * Still null when initView builds the adapter; rows arrive later through addData in the list
	 * observer.
	 */
	private AllActivityModel dataList;
	private StampCategoryModel typeObj;
	private SuperRecyclerView superRv;
	/**
	 * Remembers the activity whose state request is in flight, so its id and title can be copied
	 * onto the response.
	 */
	private ActivityModel activityTemporaryModel;
	Observer<BaseModel> observer = new Observer<BaseModel>() {
		@Override
		public void onCompleted() {
			cancelProgressDialog();
		}

		@Override
		public void onError(Throwable e) {
			if (superRv!=null){
				superRv.cancelLongPress();
			}
			cancelProgressDialog();
			// Adds the error screen only when none is on the stack or the one there is hidden, so
			// repeated failures do not pile up copies.
			if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
				mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
			}
		}

		@Override
		public void onNext(BaseModel baseModel) {
			cancelProgressDialog();
			if (baseModel.getCode() == 200) {
				dataList = (AllActivityModel) baseModel.getData();
				// A 200 reply with no data shows the empty view; non-null data is appended
				// instead.
				if (dataList == null) {
					superRv.getEmptyView().setVisibility(View.VISIBLE);
				}

				if (dataList != null) {// 是否获得到数据了
					adapter.addData(dataList);

				}
			} else {
				// Falls back to the server_error string when the reply carries no message.
				ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
			}
		}
	};

	Observer<BaseModel> getActivityStateObserver = new Observer<BaseModel>() {
		@Override
		public void onCompleted() {
			cancelProgressDialog();
		}

		@Override
		public void onError(Throwable e) {
			if (superRv!=null){
				superRv.cancelLongPress();
			}
			cancelProgressDialog();
			if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
				mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
			}
		}

		@Override
		public void onNext(BaseModel baseModel) {
			cancelProgressDialog();
			if (baseModel.getCode() == 200) {
				// A 200 reply with no data does nothing: no screen opens and no toast shows.
				if (baseModel.getData() != null){
					ActivityModel activityModel = (ActivityModel) baseModel.getData();
					// Overwrites the id and title on the returned model with those of the
					// requested activity before passing it to the detail screen.
					activityModel.setActivityId(activityTemporaryModel.getActivityId());
					activityModel.setTitle(activityTemporaryModel.getTitle());
					mainGroup.addFragment(new ActivityInfoShowWebFm(),activityModel);
				}
			} else {
				ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
			}
		}
	};

	@Override
	protected int initLayoutId() {
		return R.layout.show_stamp_type_address;
	}

	@Override
	protected void initView(View contentView) {
		setTitle(contentView.findViewById(R.id.title_tv), getString(R.string.activity));
		contentView.findViewById(R.id.join_activity_tv).setVisibility(View.GONE);
		superRv = (SuperRecyclerView) contentView.findViewById(R.id.show_stamps_srv);
		superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
		adapter = new ActivityListAdapter(mainGroup, this,dataList, typeObj);
		superRv.setAdapter(adapter);
	}


	@Override
	protected void initEvent(View contentView) {
		contentView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
	}

	@Override
	protected void setData() {
		// Hides the empty view from an earlier empty result while the new load runs.
		if (superRv != null)
			superRv.getEmptyView().setVisibility(View.GONE);
		showProgressDialog("");
		loadData();
	}

	@Override
	public void setData(Object... params) {
		super.setData(params);
		// params[0] must be a StampCategoryModel; an empty array or another type throws here.
		typeObj = (StampCategoryModel) params[0];
	}

	private void loadData() {
		// Drops any earlier subscription, including a pending state request, before starting the
		// list load.
		unsubscribe();
		subscription = Network.getActivityApi().getAllActivity(RequestUtil.getRequestParams(mainGroup)).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
	}
	public void getActivityState(ActivityModel activityModel){
		activityTemporaryModel = activityModel;
		// Cancels a list load that is still in flight, so its rows will not be added.
		unsubscribe();
		subscription = Network.getActivityApi().getActivityState(RequestUtil.getActivityState(mainGroup,activityModel.getActivityId())).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(getActivityStateObserver);
	}
}
