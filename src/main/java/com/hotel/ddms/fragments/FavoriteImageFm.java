/*
 * Shows the images saved under one favorite category as a paged three-column grid, loaded from the
 * favorite API page by page with pull-to-refresh and load-more. A caller must pass the max count,
 * a mode string and the FavoriteTypeModel through setData(Object...) before the view is built,
 * because initView reads the model and the adapter is given maxNum. The mode string picks which
 * buttons show and what submit() does with the selection: open a travel-guide editor, hand the
 * images to a travel-guide or stamp editor found through AppFragmentManager, or allow deletion.
 * The adapter keeps the selection state, and this fragment reads it when deleting or submitting.
 * Each request first calls unsubscribe() and then stores its new call in the shared subscription
 * field.
 */
package com.hotel.ddms.fragments;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.FavoriteImageAdapter;
import com.hotel.ddms.models.FavoriteTypeModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.LinkedList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//个人收藏中的图片的列表页
public class FavoriteImageFm extends BaseFragment implements View.OnClickListener,
	SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
	private SuperRecyclerView superRv;
	private FavoriteImageAdapter adapter;
	/**
	 * Reassigned to each page's response list and to adapter.getDataList(), so it does not stay
	 * the same instance the adapter was built with.
	 */
	private List<StampBlockModel> dataList = new LinkedList<>();
	/**
	 * pageNum is the next page to request and starts at 1; it only advances when a response
	 * reports more pages. maxNum reaches the adapter only at construction, so it must be set
	 * before initView.
	 */
	private int pageNum = 1, maxNum;
	/**
	 * Cleared when a response has no pagination or reports no more pages; onMoreAsked then stops
	 * loading until onRefresh sets it again.
	 */
	private boolean isHasMore = true;
	private String fromPage = "0";//0,可删除图片并制作游记；1，把选中的图片交给游记编辑页；2，把选中的图片交给戳记编辑页；3，制作游记
	private TextView commonMenuTv;
	/**
	 * A copy of the adapter's selection, taken at the moment of a delete or submit.
	 */
	private LinkedList<StampBlockModel> selectedDataList = new LinkedList<>();
	private RelativeLayout submitRl, commonMenuRl;
	private FavoriteTypeModel favoriteTypeModel;
	/**
	 * Tracks the select-all menu state; each tap on the menu flips it.
	 */
	private boolean selectedAllImage = false;

	@Override
	protected int initLayoutId() {
		return R.layout.favorite_image;
	}

	@Override
	protected void initView(View view) {
		// favoriteTypeModel must already be set here. A blank category name pops this fragment,
		// but the view setup below still runs.
		if (!StringUtils.isEmpty(favoriteTypeModel.getCategoryName())) {
			setTitleText(((TextView) view.findViewById(R.id.title_tv)),
				favoriteTypeModel.getCategoryName());
		} else {
			getFragmentManager().popBackStackImmediate();
		}
		submitRl = (RelativeLayout) view.findViewById(R.id.submit_rl);
		superRv = (SuperRecyclerView) view.findViewById(R.id.super_srv);
		commonMenuTv = (TextView) view.findViewById(R.id.common_menu_tv);
		commonMenuRl = (RelativeLayout) view.findViewById(R.id.common_menu);
		GridLayoutManager layoutManager = new GridLayoutManager(mainGroup, 3);
		superRv.setLayoutManager(layoutManager);
		// The adapter gets this fragment, the shared list and the selection limit maxNum.
		adapter = new FavoriteImageAdapter(mainGroup, this, dataList, maxNum);
		superRv.setAdapter(adapter);
		commonMenuTv.setText(mainGroup.getString(R.string.select_all));
	}

	@Override
	protected void initEvent(View view) {
		view.findViewById(R.id.common_back).setOnClickListener(this);
		view.findViewById(R.id.make_travel_guide_tv).setOnClickListener(this);
		view.findViewById(R.id.delete_favorite_image_tv).setOnClickListener(this);
		view.findViewById(R.id.common_menu).setOnClickListener(this);
		superRv.setOnMoreListener(this);
		superRv.setRefreshListener(this);
		//只有"0"显示删除按钮
		switch (fromPage) {
			case "0":
				view.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.VISIBLE);
				break;
			case "1":
				view.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.make_travel_guide_tv)).setText(mainGroup
					.getString(R.string.submit));
				break;
			case "2":
				view.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.make_travel_guide_tv)).setText(mainGroup
					.getString(R.string.submit));
				break;
			case "3":
				view.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.make_travel_guide_tv)).setText(mainGroup
					.getString(R.string.make_tourism_strategy));
				break;
		}
	}

	@Override
	protected void setData() {
		// Hides the empty view and the menu until the first response decides what to show, then
		// loads the current page.
		if (superRv != null) {
			superRv.getEmptyView().setVisibility(View.GONE);
		}
		commonMenuRl.setVisibility(View.GONE);
		showProgressDialog("");
		loadData();
	}

	@Override
	public void setData(Object... data) {
		super.setData(data);
		// Expected order: [0] an Integer max count, [1] the mode string, [2] the
		// FavoriteTypeModel. Fewer elements or other types throw here.
		maxNum = (int) data[0];
		fromPage = (String) data[1];
		favoriteTypeModel = (FavoriteTypeModel) data[2];
	}

	@Override
	public void onRefresh() {
		// Restarts from page 1 and allows paging again, so a list that had reached its end can
		// grow again.
		pageNum = 1;
		isHasMore = true;
		loadData();
	}

	@Override
	public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
		// Hides the load-more spinner before the check, so it never stays visible after the last
		// page.
		superRv.hideMoreProgress();
		if (isHasMore) {
			loadData();
		}
	}

	//响应事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_back://返回按钮
				onBackPressed();
				break;
			case R.id.delete_favorite_image_tv:
				preDelFavoriteImage();
				break;
			case R.id.make_travel_guide_tv:
				submit();
				break;
			case R.id.common_menu:
				// Selecting all marks only items of type 0; deselecting clears every item. On an
				// empty list the label stays the same but the flag still flips.
				dataList = adapter.getDataList();
				for (int i = 0; i < dataList.size(); i++) {
					if (!selectedAllImage) {
						//只选中类型为0的条目
						if (dataList.get(i).getType() == 0) {
							dataList.get(i).setSelected(true);
						}
						commonMenuTv.setText(mainGroup.getString(R.string.select_all_no));
					} else {
						dataList.get(i).setSelected(false);
						commonMenuTv.setText(mainGroup.getString(R.string.select_all));
					}
				}
				selectedAllImage = !selectedAllImage;
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeCurrFm();
	}

	private void closeCurrFm() {
		// Returns early only when there is no activity and the fragment is not added.
		if (getActivity() == null && !isAdded()) {
			return;
		}
		getFragmentManager().popBackStackImmediate();
		AppFragmentManager.getAppManager().removeFragment(FavoriteImageFm.class);
	}

	public void loadData() {
		// Without a category there is nothing to request, so the call does nothing.
		if (favoriteTypeModel == null) {
			return;
		}
		unsubscribe();
		subscription = Network.getFavoriteApi().getFavoriteImageByFavoriteTypeId(RequestUtil
			.getFavoriteImageByFavoriteTypeId(mainGroup, "" + pageNum, favoriteTypeModel.getCategoryId()))
			.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<BaseModel>() {
				@Override
				public void onCompleted() {
					cancelProgressDialog();
				}

				@Override
				public void onError(Throwable e) {
					cancelProgressDialog();
					superRv.setRefreshing(false);
					// Adds a NetWorkErrorFm only when none is registered or the registered one is
					// hidden, so repeated failures do not stack error pages.
					if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
						|| !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
						mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
					}
				}

				@Override
				public void onNext(BaseModel model) {
					cancelProgressDialog();
					// Handling of a 200 response: a null list shows the empty view on page 1 and
					// returns without changing paging state. A non-empty list shows the menu and
					// submit bar, and an empty first page hides them. The data then goes to
					// adapter.addData with its page number. For example, page 1 with hasMore true
					// sets pageNum to 2, and the next onMoreAsked fetches page 2.
					if (model.getCode() == 200) {
						if (model.getList() == null) {
							if (pageNum == 1) {
								superRv.getEmptyView().setVisibility(View.VISIBLE);
							}
							return;
						}
						dataList = model.getList();
						if (dataList == null && pageNum == 1) {
							superRv.getEmptyView().setVisibility(View.VISIBLE);
						} else {
							if (dataList.size() > 0) {
								commonMenuRl.setVisibility(View.VISIBLE);
								submitRl.setVisibility(View.VISIBLE);
								commonMenuTv.setVisibility(View.VISIBLE);
							} else if (pageNum == 1) {
								submitRl.setVisibility(View.GONE);
								commonMenuTv.setVisibility(View.GONE);
								superRv.getEmptyView().setVisibility(View.VISIBLE);
							}
							adapter.addData(pageNum, dataList);
						}
						if (model.getPagination() != null && model.getPagination().isHasMore()) {
							pageNum++;
						} else {
							isHasMore = false;
						}
					} else {
						// A non-200 response shows the server's message, or a generic server-error
						// text when the message is empty.
						ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ?
							getString(R.string.server_error) : model.getMessage());
					}
				}
			});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes this class from the AppFragmentManager registry whenever the fragment pauses.
		AppFragmentManager.getAppManager().removeFragment(FavoriteImageFm.class);
	}

	private void preDelFavoriteImage() {
		// Deletion runs only from the positive button; cancel just closes the dialog.
		new AlertDialogWrapper.Builder(mainGroup).setTitle(R.string.title_tip)
			.setMessage(R.string.confirm_delete).setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delFavoriteImage();
			}
		}).show();
	}

	public void delFavoriteImage() {
		selectedDataList = adapter.getSelectedDataList();
		if (selectedDataList.size() <= 0) {
			return;
		}
		// Joins the selected block ids with commas and no trailing comma. Ids 5, 8 and 9 give
		// "5,8,9"; a single id 5 gives "5".
		StringBuffer blockIds = new StringBuffer();
		int selectedNum = selectedDataList.size();
		for (int i = 0; i < selectedNum; i++) {
			if (selectedNum == 1) {
				blockIds.append(selectedDataList.get(i).getBlockId());
			} else if (i != (selectedNum - 1)) {
				blockIds.append(selectedDataList.get(i).getBlockId());
				blockIds.append(",");
			} else {
				blockIds.append(selectedDataList.get(i).getBlockId());
			}
		}
		unsubscribe();
		showProgressDialog(getString(R.string.requesting));
		subscription = Network.getFavoriteApi().getDeleteFavoriteImageByIds(RequestUtil
			.getDeleteFavoriteImageByIds(mainGroup, blockIds.toString())).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
				@Override
				public void onCompleted() {
					cancelProgressDialog();
				}

				@Override
				public void onError(Throwable e) {
					cancelProgressDialog();
					if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
						|| !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
						mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
					}
				}

				@Override
				public void onNext(BaseModel model) {
					cancelProgressDialog();
					if (model.getCode() == 200) {
						// On success, each item in the adapter's current selection removes the
						// first list entry with a matching block id, and then one refresh redraws
						// the grid.
						dataList = adapter.getDataList();
						ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.delete_success));
						List<StampBlockModel> selectedDataList = adapter.getSelectedDataList();
						for (int i = 0; i < selectedDataList.size(); i++) {
							for (int j = 0; j < dataList.size(); j++) {
								if (selectedDataList.get(i).getBlockId() == dataList.get(j)
									.getBlockId()) {
									dataList.remove(dataList.get(j));
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ?
							getString(R.string.server_error) : model.getMessage());
					}
				}
			});
	}

	//提交数据
	public void submit() {
		selectedDataList = adapter.getSelectedDataList();
		// Every mode needs at least one selected image; with none, only a toast is shown.
		if (selectedDataList.size() <= 0) {
			ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.least_select_one_pic));
			return;
		}
		switch (fromPage) {
			case "0":
			case "3"://用选中的图片制作游记
				// Modes "0" and "3" refuse the selection when no image in it has a location.
				// Otherwise they open TravelGuideEditFm with "0" and the selected list.
				if (selectedDataList != null && selectedDataList.size() > 0 && cutNoAddressStampBlockModel(selectedDataList)) {
					ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_select_image_have_address));
					return;
				}
				mainGroup.addFragment(new TravelGuideEditFm(), "TravelGuideEditFm", true, "0", selectedDataList);
				break;
			case "1"://把选中的图片交给游记编辑页
				setSelectImage(selectedDataList);
				break;
			case "2"://把选中的图片交给戳记编辑页
				// Mode "2" pops this page and the type and search pages, removes them from the
				// registry, then gives the selection to StampEditFm if one is still registered.
				getFragmentManager().popBackStackImmediate();
				AppFragmentManager.getAppManager().popBackStackFragment(FavoriteImageTypeFm.class);
				AppFragmentManager.getAppManager().popBackStackFragment(FavoriteImageSearchFm.class);
				AppFragmentManager.getAppManager().removeFragment(FavoriteImageFm.class);
				AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
				AppFragmentManager.getAppManager().removeFragment(FavoriteImageSearchFm.class);
				StampEditFm stampEditFm = (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
				if (stampEditFm != null) {
					stampEditFm.setSelectFavoriteImageList(selectedDataList);
				}
				break;
		}
	}

	public void setSelectImage(LinkedList<StampBlockModel> selectedDataList) {
		// Uses the same location rule as submit(). If no TravelGuideEditFm is registered, nothing
		// happens and this page stays open.
		if (selectedDataList != null && selectedDataList.size() > 0 && cutNoAddressStampBlockModel(selectedDataList)) {
			ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_select_image_have_address));
			return;
		}
		if (selectedDataList != null && selectedDataList.size() > 0) {
			TravelGuideEditFm travelGuideEditFm = (TravelGuideEditFm) AppFragmentManager.getAppManager()
				.getStrackFragment(TravelGuideEditFm.class);
			if (travelGuideEditFm != null) {
				// The images are handed over before the intermediate pages are popped and
				// unregistered, so the editor already has them when it shows again.
				travelGuideEditFm.setSelectImage(selectedDataList);
				getFragmentManager().popBackStackImmediate();
				AppFragmentManager.getAppManager().popBackStackLastFragment(FavoriteImageSearchFm.class);
				AppFragmentManager.getAppManager().popBackStackLastFragment(FavoriteImageTypeFm.class);
				AppFragmentManager.getAppManager().popBackStackLastFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
				AppFragmentManager.getAppManager().removeLastFragment(FavoriteImageFm.class);
				AppFragmentManager.getAppManager().removeLastFragment(FavoriteImageTypeFm.class);
				AppFragmentManager.getAppManager().removeLastFragment(FavoriteImageSearchFm.class);
				AppFragmentManager.getAppManager().removeLastFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
				AppFragmentManager.getAppManager().removeLastFragment(FavoriteImageFm.class);
			}
		}
	}

	//所有图片都没有地址信息时返回true
	private boolean cutNoAddressStampBlockModel(List<StampBlockModel> localStampBlockModelList) {
		// An image has a location when longitude or latitude is non-empty and neither equals "0.0"
		// or "0". For example, lng "116.4" with lat "" counts, so the result is false. An empty
		// list returns true.
		boolean noAddressCount = true;
		for (int i = 0; i < localStampBlockModelList.size(); i++) {
			StampBlockModel dataModel = localStampBlockModelList.get(i);
			if ((!StringUtils.isEmpty(dataModel.getBlockImageLng()) || !StringUtils
				.isEmpty(dataModel.getBlockImageLat()))
				&& !"0.0".equals(dataModel.getBlockImageLng()) && !"0.0".equals(dataModel
				.getBlockImageLat())
				&& !"0".equals(dataModel.getBlockImageLng()) && !"0".equals(dataModel
				.getBlockImageLat())) {//有地址信息
				noAddressCount = false;
			}
		}
		return noAddressCount;
	}
}
