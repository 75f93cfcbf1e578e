/*
 * Builds a travel guide from a list of geotagged photo blocks. It shows the blocks in a
 * reorderable list and plots them as numbered markers joined by lines on a map, then saves the
 * guide to the server. Arguments from setData(Object...) must arrive before initView, which reads
 * editOrCreate and travelGuideModel. setData() starts the map, the map calls activate to start one
 * location request, and onLocationChanged stores the user's position, fills the list and draws the
 * map before stopping location. Reordering by drag, by either sort dialog or by adding images
 * rewrites the shared dataList and redraws every marker and line. Saving first uploads any photos
 * that still need it, then posts the guide through the shared observer.
 */
package com.hotel.ddms.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.TravelGuideEditAdapter;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.TravelGuideModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.views.DrivingRouteOverLay;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.huaerlala.cu.utils.DateUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment that acts as its own click handler, map location source, marker and camera listener,
 * route-search listener and upload listener, so every callback below works on the same fields.
 */
public class TravelGuideEditFm extends BaseFragment implements View.OnClickListener, LocationSource, AMapLocationListener,
        AMap.OnMarkerClickListener, AMap.OnCameraChangeListener,
        RouteSearch.OnRouteSearchListener, UploadTask.OnUploadSuccessListener {

    private TextView makeGuideTv;
    private RecyclerView superRv;

    private MapView mapView;
    private AMap aMap;
    private View betterLinesView;
    private View betterTimeView;
    private RelativeLayout betterLinesRl;
    private RelativeLayout betterTimeRl;
    private TextView betterLinesTv;
    private TextView betterTimeTv;

    private TravelGuideEditAdapter adapter;
    public UploadTask task;

    private EditText travelTitleEt;

    private OnLocationChangedListener mListener;
    /**
     * Reference point used as the start of both sort orders, for the first marker and for items
     * with empty coordinates; onLocationChanged overwrites it with the device location or the
     * saved home coordinates.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(39.993167, 116.473274);
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    private RouteSearch mRouteSearch;

    /**
     * Markers added by addMarker, kept in list order; removeMarker drops an entry by the same
     * position it removes from the data list.
     */
    private List<Marker> markerList = new ArrayList<Marker>();

    /**
     * Route type codes for searchRouteResult; only the drive and walk codes are handled there, and
     * the other two start no search.
     */
    private final int ROUTE_TYPE_BUS = 1;
    private final int ROUTE_TYPE_DRIVE = 2;
    private final int ROUTE_TYPE_WALK = 3;
    private final int ROUTE_TYPE_CROSSTOWN = 4;

    private String fromPager;

    /**
     * Current ordered blocks, shared by the list, the map drawing and the upload code; several
     * methods replace it with the adapter's list before using it, so always re-read it after
     * adapter changes.
     */
    private List<StampBlockModel> dataList = new LinkedList<>();
    /**
     * Position at which newly picked images are inserted; -1 means no pick is pending, and it is
     * reset to -1 after each insert.
     */
    private int insertStartPosition = -1;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Start and end adapter positions of the latest drag step, written by onMove.
     */
    private int fromPosition;
    private int toPosition;

    private TravelGuideModel travelGuideModel;

    /**
     * Written on each getMovementFlags call; swiping stays disabled (0) in both layouts, so items
     * can only be dragged.
     */
    private int dragFlags;
    private int swipeFlags;

    /**
     * Cap on the total number of blocks; goSelectImage subtracts the current count to get how many
     * more may be picked.
     */
    private int maxNum = 100;

    /**
     * 请求次数
     */
    private int currentLinesNum = 1;

    /**
     * Cache of drive route results for each leg, keyed by the leg's destination block: by image
     * link id when an existing guide is edited, otherwise by block id. drawLines clears it after
     * each full pass.
     */
    private Map<String, DriveRouteResult> drivePathMap = new HashMap<>();

    /**
     * Set by cutNoAddressStampBlockModel when it drops at least one item, so callers can tell the
     * user images were removed.
     */
    private Boolean isNeedToast = false;

    /**
     * True when creating a new guide (button reads "make", saving calls saveTravelGuide); false
     * when editing the travelGuideModel passed in setData (title pre-filled, saving calls
     * updateTravelGuide).
     */
    private boolean editOrCreate;

    /**
     * Passes the saved state on to the map view, which must receive onCreate before getMap is used
     * in init.
     */
    @Override
    public void setMapView(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        mapView = (MapView) rootView.findViewById(R.id.map);
        setTitleText((TextView) rootView.findViewById(R.id.title_tv), getString(R.string.make_travel_guide));
        travelTitleEt = (EditText) rootView.findViewById(R.id.travel_title_et);
        betterLinesTv = (TextView) rootView.findViewById(R.id.better_lines_tv);
        betterLinesView = rootView.findViewById(R.id.better_lines_view);
        betterLinesRl = (RelativeLayout) rootView.findViewById(R.id.better_lines_rl);
        betterTimeTv = (TextView) rootView.findViewById(R.id.better_time_tv);
        betterTimeView = rootView.findViewById(R.id.better_time_view);
        betterTimeRl = (RelativeLayout) rootView.findViewById(R.id.better_time_rl);
        makeGuideTv = (TextView) rootView.findViewById(R.id.make_guide_tv);

        superRv = (RecyclerView) rootView.findViewById(R.id.super_srv);

        // Vertical linear layout; the drag callback relies on this to allow only up and down
        // moves. The adapter is not attached until the first location result arrives in
        // initImageData.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mainGroup);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        superRv.setLayoutManager(mLayoutManager);
        adapter = new TravelGuideEditAdapter(mainGroup, this, dataList);
        // Caps the title input at 72 and shows the "title too long" message when exceeded.
        AddLengthFilterUtils.lengthFilter(mainGroup, travelTitleEt, 72,
                mainGroup.getString(R.string.title_too_long_36));

        // In edit mode the title is pre-filled from travelGuideModel, so setData must have
        // supplied it at index 3.
        if (!editOrCreate) {
            travelTitleEt.setText(travelGuideModel.getTourismStrategyName());
            makeGuideTv.setText(mainGroup.getString(R.string.save));

            setTitleText((TextView) rootView.findViewById(R.id.title_tv),
                    getString(R.string.make_travel_guide));
        } else {
            makeGuideTv.setText(mainGroup.getString(R.string.make));
            setTitleText((TextView) rootView.findViewById(R.id.title_tv),
                    getString(R.string.make_tourism_strategy));
        }
    }

    @Override
    protected void initEvent(View rootView) {
        rootView.findViewById(R.id.common_back).setOnClickListener(this);
        betterLinesRl.setOnClickListener(this);
        betterTimeRl.setOnClickListener(this);
        makeGuideTv.setOnClickListener(this);

        // Hides the soft keyboard when the list scrolls down by more than 30 pixels in one step,
        // so an open title editor does not cover the list while scrolling.
        superRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 30) {
                    KeyboardUtils.setHideInputMethod(mainGroup);
                }
            }
        });

        // Drag-to-reorder support: a long press starts a drag, each step moves one item in
        // dataList, and dropping redraws the map in the new order.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            /**
             * 是否处理滑动事件 以及拖拽和滑动的方向 如果是列表类型的RecyclerView的只存在UP和DOWN，如果是网格类型则有UP,
             * DOWN, LEFT, RIGHT
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                // A grid layout would allow drags in all four directions; with the linear layout
                // set in initView only up and down are returned.
                if (superRv.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                fromPosition = viewHolder.getAdapterPosition();
                toPosition = target.getAdapterPosition();

                // 更新UI
                if (fromPosition < toPosition) {
                    // Shifts the dragged item one slot at a time so the items in between move by
                    // one. Example: from 1 to 3 swaps (1,2) then (2,3), so the item at 1 ends at 3
                    // and the items at 2 and 3 move up to 1 and 2.
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(dataList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(dataList, i, i - 1);
                    }
                }
                // Always returns true, so the helper treats every move as accepted and keeps
                // dragging.
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public boolean isLongPressDragEnabled() {
                // 是否可拖拽
                return true;
            }

            // Enlarges the picked-up row slightly and makes it partly transparent while it is
            // held; clearView undoes this.
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder != null) {
                    viewHolder.itemView.setScaleX(1.05f);
                    viewHolder.itemView.setScaleY(1.05f);
                    viewHolder.itemView.setAlpha(0.80f);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            // Runs when a drag ends, restoring the row's size and opacity before the list and map
            // are refreshed.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);
                viewHolder.itemView.setAlpha(1.0f);
                adapter.notifyDataSetChanged();

                // Markers and lines are redrawn only once on drop, not on each move step, so their
                // numbering matches the final order.
                refreshMarkerAndLines(dataList);
            }
        });
        itemTouchHelper.attachToRecyclerView(superRv);
    }

    /**
     * Dispatches back, save, and the two reordering options; each reordering option asks for
     * confirmation first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                preBackKeyUp();
                break;
            case R.id.make_guide_tv:
                preTravelGuide();
                break;
            case R.id.better_lines_rl:
                // After confirmation the list is reordered by distance and this option is
                // highlighted. Its listener is removed and the other option's listener restored,
                // so only the inactive option can be tapped.
                new MaterialDialog.Builder(mainGroup)
                        .title(R.string.title_tip)
                        .content(R.string.confirm_give_up_fix_to_perfect_road)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.submit)
                        .positiveColorRes(R.color.dark_gray)
                        .negativeColorRes(R.color.dark_gray)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                betterLinesRl.setOnClickListener(null);
                                betterTimeRl.setOnClickListener(TravelGuideEditFm.this);
                                betterLinesTv.setTextColor(mainGroup.getResources().getColor(R.color.blue_sky));
                                betterLinesView.setVisibility(View.VISIBLE);
                                betterTimeTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
                                betterTimeView.setVisibility(View.GONE);
                                // The sort consumes the list it is given, so the adapter must
                                // receive the returned list, not the old reference.
                                dataList = sortFavoriteImageByDistance(dataList);
                                adapter.setListData(dataList);
                                adapter.notifyDataSetChanged();
                                refreshMarkerAndLines(dataList);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.better_time_rl:
                // Mirror of the distance option: after confirmation it reorders by arrival time,
                // highlights this option and turns its listener off while re-enabling the distance
                // one.
                new MaterialDialog.Builder(mainGroup)
                        .title(R.string.title_tip)
                        .content(R.string.confirm_give_up_fix_to_perfect_travel_time)
                        .negativeText(R.string.cancel)
                        .positiveText(R.string.submit)
                        .positiveColorRes(R.color.dark_gray)
                        .negativeColorRes(R.color.dark_gray)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                betterTimeRl.setOnClickListener(null);
                                betterLinesRl.setOnClickListener(TravelGuideEditFm.this);
                                betterLinesTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
                                betterLinesView.setVisibility(View.GONE);
                                betterTimeTv.setTextColor(mainGroup.getResources().getColor(R.color.blue_sky));
                                betterTimeView.setVisibility(View.VISIBLE);
                                // sortFavoriteImageByArrivedTime returns a new list and empties
                                // the one passed in, so dataList must be reassigned before it
                                // reaches the adapter.
                                dataList = sortFavoriteImageByArrivedTime(dataList);
                                adapter.setListData(dataList);
                                adapter.notifyDataSetChanged();
                                refreshMarkerAndLines(dataList);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * 选择相册或者收藏图片
     */
    public void goSelectImage(int position) {
        // Counts the adapter's current list so the picker gets the remaining room under maxNum.
        // Example: 95 items gives 5; more than 100 would go negative and is clamped to 0.
        dataList = adapter.getStampPicModelData();
        int currentNum;
        if (dataList != null && dataList.size() > 0) {
            currentNum = dataList.size();
        } else {
            currentNum = 0;
        }

        int num = maxNum - currentNum;
        if (num < 0) {
            num = 0;
        }

        // Remembers where to insert before opening the picker, because the picker returns its
        // result later through setSelectImage.
        insertStartPosition = position;
        mainGroup.addFragment(new TravelGuideSelectMobilePhotoOrFavoriteImageFm(),
                "TravelGuideSelectMobilePhotoOrFavoriteImageFm", new Object[]{num, "1"});
    }

    /**
     * Receives the picked images, drops those without usable coordinates, inserts the rest at the
     * remembered position, then redraws the list and the map.
     */
    public void setSelectImage(LinkedList<StampBlockModel> list) {
        isNeedClose = true;
        // The filter resets isNeedToast, so the toast below reflects only this batch.
        adapter.setListData(cutNoAddressStampBlockModel(list), insertStartPosition);
        dataList = adapter.getStampPicModelData();
        if (isNeedToast) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.helped_cut_no_address_iamge));
        }

        setEditSelectImage();
    }

    /**
     * Reloads the adapter's list, clears the whole map and redraws the numbered markers and
     * straight connecting lines; this does not re-add the current-location marker that
     * refreshMarkerAndLines adds.
     */
    private void setEditSelectImage() {
        dataList = adapter.getStampPicModelData();
        adapter.setListData(dataList);
        adapter.notifyDataSetChanged();
        aMap.clear();
        addMarker(dataList);
        drawLine();

        insertStartPosition = -1;
    }

    /**
     * Shows a progress dialog that stays up until the first location result reaches initImageData.
     * Any warning set while the arguments were filtered is shown here.
     */
    @Override
    protected void setData() {
        showProgressDialog("");

        if (isNeedToast) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.helped_cut_no_address_iamge));
        }

        // Sets up the map only on the first call; enabling the location layer there leads to
        // activate and then to onLocationChanged.
        init();
    }

    /**
     * 剪掉经度或者纬度的不能要的图片
     *
     * @param dataList：图文编辑的图片
     * @return 剪掉经度和纬度不合理的图片
     */
    private List<StampBlockModel> cutNoAddressStampBlockModel(List<StampBlockModel> dataList) {
        // Builds a new list and leaves the given one unchanged. Example: three items where one has
        // lat "0" returns two items and sets isNeedToast.
        List<StampBlockModel> newDataList = new ArrayList<>();
        // Cleared first so the flag reports only this call's result.
        isNeedToast = false;
        for (int i = 0; i < dataList.size(); i++) {
            StampBlockModel stampBlockModel = dataList.get(i);
            // An item is dropped when either coordinate is empty, "0.0" or "0".
            if (StringUtils.isEmpty(stampBlockModel.getBlockImageLng())
                    || StringUtils.isEmpty(stampBlockModel.getBlockImageLat())
                    || "0.0".equals(stampBlockModel.getBlockImageLng())
                    || "0.0".equals(stampBlockModel.getBlockImageLat())
                    || "0".equals(stampBlockModel.getBlockImageLng())
                    || "0".equals(stampBlockModel.getBlockImageLat())) {
                isNeedToast = true;
                continue;
            }
            newDataList.add(stampBlockModel);
        }
        return newDataList;
    }

    /**
     * Receives the arguments the caller passes when opening this fragment; it runs before the
     * views are built.
     */
    @Override
    public void setData(Object... o) {
        super.setData(o);

        // Expected argument order: creation flag, caller tag, block list, and in edit mode the
        // existing guide at index 3. The casts throw if the types differ.
        editOrCreate = (boolean) o[0];
        fromPager = (String) o[1];
        // Items without coordinates are dropped up front, so later code can parse every remaining
        // item's lat and lng as numbers.
        dataList = cutNoAddressStampBlockModel((List<StampBlockModel>) o[2]);
        if (!editOrCreate) {
            travelGuideModel = (TravelGuideModel) o[3];
        }
    }

    public Boolean isNeedClose = true;

    @Override
    public void onBackPressed() {
        isNeedClose = true;
        preBackKeyUp();
    }

    /**
     * Asks before leaving when there are items, to avoid discarding the edit; with an empty list
     * it leaves directly.
     */
    private void preBackKeyUp() {
        if (dataList.size() > 0) {
            dialog();
        } else {
            backKeyUp();
        }
    }

    /**
     * Pops only while the fragment is attached to an activity, then also removes it from the app's
     * fragment registry.
     */
    private void backKeyUp() {
        if (getActivity() != null) {
            if (isAdded()) {
                getFragmentManager().popBackStackImmediate();
                AppFragmentManager.getAppManager().removeFragment(TravelGuideEditFm.class);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Stops and releases the location client in case the fragment is destroyed before a location
     * result arrives.
     */
    @Override
    public void onDestroy() {
        deactivate();
        super.onDestroy();
    }

    /**
     * Leave-confirmation dialog: confirming pops the fragment, cancelling only closes the dialog.
     */
    private void dialog() {
        new MaterialDialog.Builder(mainGroup)
                .title(R.string.title_tip)
                .content(R.string.is_exit_curr_edit)
                .negativeText(R.string.cancel)
                .positiveText(R.string.submit)
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.dark_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        backKeyUp();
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

    /**
     * 滚动listview到指定的position
     *
     * @param position
     */
    public void scrollToposition(int position) {
        superRv.scrollToPosition(position);
    }

    /**
     * 初始化地图
     */
    private void init() {
        // Runs once; later calls keep the existing map, route search and listeners.
        if (aMap == null) {
            aMap = mapView.getMap();
            mRouteSearch = new RouteSearch(mainGroup);
            mRouteSearch.setRouteSearchListener(this);
            setUpMap();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Custom icon for the location layer, a translucent fill color for its accuracy circle,
        // and a zero-width border.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.mipmap.my_location));
        myLocationStyle.radiusFillColor(Color.argb(55, 74, 189, 204));
        myLocationStyle.strokeWidth(000.0f);
        aMap.setMyLocationStyle(myLocationStyle);

        // Registering this fragment as location source and enabling the location layer makes the
        // map call activate, which starts the one location request.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setScaleControlsEnabled(true);

        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器
    }

    /**
     * Picks the reference point and then builds the list and map once. A successful result uses
     * the device position; a failed or missing result uses the "home_lat" and "home_lng"
     * preferences, which must hold numeric strings or parseDouble throws.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                Double lat = amapLocation.getLatitude();
                Double lon = amapLocation.getLongitude();

                latLonPoint = new LatLonPoint(lat, lon);

                initImageData();
            } else {
                // Fallback when the location request reports an error code.
                latLonPoint = new LatLonPoint(Double.parseDouble(PreferencesUtils.getString(mainGroup, "home_lat")),
                        Double.parseDouble(PreferencesUtils.getString(mainGroup, "home_lng")));
                initImageData();
            }
        } else {
            latLonPoint = new LatLonPoint(Double.parseDouble(PreferencesUtils.getString(mainGroup, "home_lat")),
                    Double.parseDouble(PreferencesUtils.getString(mainGroup, "home_lng")));
            initImageData();
        }
    }

    /**
     * Final step of loading, reached only from onLocationChanged. It attaches the adapter, closes
     * the loading dialog, orders a new guide by distance from the reference point, and draws the
     * map.
     */
    private void initImageData() {
        superRv.setAdapter(adapter);

        cancelProgressDialog();

        // Only a new guide is auto-sorted; an edited guide keeps its saved order.
        if (editOrCreate) {
            dataList = sortFavoriteImageByDistance(dataList);
            adapter.setListData(dataList);
            adapter.notifyDataSetChanged();
        }

        // The plain location marker is added first, then numbered markers and straight lines for
        // each item.
        addMark(latLonPoint);
        addMarker(dataList);
        drawLine();

        // Stops location after the first result so the list is not rebuilt again.
        deactivate();

    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Keeps the map's listener so onLocationChanged can pass the position on; the client is
        // created only if none exists, so repeated calls start no second request.
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mainGroup);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();// 启动定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener and nulling the client lets activate create a fresh client later
        // and makes a second call here do nothing.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 在地图上添加一些marker
     */
    private void addMark(LatLonPoint latLonPoint) {
        // Marker for the reference point, drawn with the location marker icon and no attached
        // object, so tapping it does not move the camera.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latLonPoint.getLatitude(),
                latLonPoint.getLongitude()));
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.location_marker));
        aMap.addMarker(markerOptions);
    }

    /**
     * 删除marker
     */
    public void removeMarker(List<StampBlockModel> dataList, int position) {
        // Redraws the map from the given list, removes the marker entry at the same position, and
        // refreshes the list rows.
        refreshMarkerAndLines(dataList);
        markerList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces dataList with the given list and rebuilds the map from scratch: clear, location
     * marker, numbered markers, straight lines.
     */
    public void refreshMarkerAndLines(List<StampBlockModel> dataList) {
        this.dataList = dataList;
        aMap.clear();
        addMark(latLonPoint);
        addMarker(this.dataList);
        drawLine();
    }

    /**
     * 添加marker，把图片添加到marker上面，没有经纬度的时候则用当前位置
     */
    public void addMarker(List<StampBlockModel> list) {
        // Skips drawing when the fragment is detached or the list is null or empty.
        if (getActivity() != null && isAdded() && list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                StampBlockModel model = list.get(i);

                MarkerOptions markerOptions = new MarkerOptions();

                if (model != null) {
                    // Items with an empty coordinate are placed on the reference point instead.
                    if (StringUtils.isEmpty(model.getBlockImageLng()) || StringUtils.isEmpty(model.getBlockImageLat())) {
                        markerOptions.position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()));
                    } else {
                        markerOptions.position(new LatLng(Double.parseDouble(model.getBlockImageLat())
                                , Double.parseDouble(model.getBlockImageLng())));
                    }
                }

                View view = LayoutInflater.from(mainGroup).inflate(R.layout.map_marker_icon, null);
                TextView textView = (TextView) view.findViewById(R.id.image_maker_tv);
                // Labels are 1-based list positions, so the first item shows "1".
                textView.setText(i + 1 + "");
                markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                markerOptions.draggable(true);
                Marker marker = aMap.addMarker(markerOptions);
                // The model is stored on the marker so onMarkerClick can center the camera on it;
                // a z-index of 1 keeps these markers above the location marker.
                marker.setObject(model);
                marker.setZIndex(1);
                markerList.add(marker);
            }
        }
    }

    /**
     * Draws one straight connector for each pair of neighbouring items using an empty drive path,
     * then fits the camera to all items with 50 pixels of padding. Example: 4 items give 3
     * connectors, 1 item gives none.
     */
    private void drawLine() {
        for (int i = 1; i < dataList.size(); i++) {
            new DrivingRouteOverLay(
                    mainGroup,
                    aMap,
                    new DrivePath(),
                    new LatLonPoint(Double.parseDouble(dataList.get(i - 1).getBlockImageLat()),
                            Double.parseDouble(dataList.get(i - 1).getBlockImageLng())),
                    new LatLonPoint(Double.parseDouble(dataList.get(i).getBlockImageLat()),
                            Double.parseDouble(dataList.get(i).getBlockImageLng())),
                    null).addNotOneSameProvenceToMap();
        }

        // Bounds come from every item's parsed coordinates, so each item must have numeric lat and
        // lng.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
    }

    /**
     * @param routeType：路径规划类型，2 驾车，3 步行
     * @param poitype：高德地图路径规划参数
     * @param fromPoint：路径规划起点经纬度
     * @param toPoint：路径规划终点经纬度
     */
    public void searchRouteResult(int routeType, int poitype,
                                  LatLonPoint fromPoint, LatLonPoint toPoint, boolean isWaypoint) {
        // Shows an image error toast and searches nothing when either endpoint is missing.
        if (fromPoint == null) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.image_error));
            return;
        }
        if (toPoint == null) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.image_error));
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                fromPoint, toPoint);

        // Drive searches answer in onDriveRouteSearched and walk searches in onWalkRouteSearched;
        // any other type falls through without a search.
        switch (routeType) {
            case ROUTE_TYPE_DRIVE:
                RouteSearch.DriveRouteQuery query = null;
                query = new RouteSearch.DriveRouteQuery(fromAndTo, poitype,
                        null, null, "");
                mRouteSearch.calculateDriveRouteAsyn(query);
                break;
            case ROUTE_TYPE_WALK:
                RouteSearch.WalkRouteQuery query2 = null;
                query2 = new RouteSearch.WalkRouteQuery(fromAndTo, poitype);
                mRouteSearch.calculateWalkRouteAsyn(query2);
                break;
        }

    }

    /**
     * Shows a progress dialog only when there is more than one item; it draws nothing itself.
     */
    private void drawLines(List<StampBlockModel> list) {
        if (dataList.size() == 1) {
            //不用画线
        } else {
            //画线
            showProgressDialog("");
        }
    }

    /**
     * 驾车线路搜索结果回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Counts answered legs. Starting at 1, n items have n-1 legs, so the count reaches
        // dataList.size() when the last leg answers. Example: 4 items, 3 callbacks, count 4. Every
        // branch below checks this so a failed leg still finishes the pass.
        currentLinesNum += 1;

        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    double startLat = result.getStartPos().getLatitude();
                    double startLng = result.getStartPos().getLongitude();
                    double endLat = result.getTargetPos().getLatitude();
                    double endLng = result.getTargetPos().getLongitude();

                    // Finds the leg whose start and end coordinates equal the result's start and
                    // target exactly; results that match no neighbouring pair are not cached.
                    for (int i = 1; i < dataList.size(); i++) {
                        double modelLat1 = Double.parseDouble(dataList.get(i - 1).getBlockImageLat());
                        double modelLng1 = Double.parseDouble(dataList.get(i - 1).getBlockImageLng());
                        double modelLat2 = Double.parseDouble(dataList.get(i).getBlockImageLat());
                        double modelLng2 = Double.parseDouble(dataList.get(i).getBlockImageLng());
                        if (startLat == modelLat1
                                && startLng == modelLng1
                                && endLat == modelLat2
                                && endLng == modelLng2) {


                            // Only the first result for a leg is kept; the key is the leg's
                            // destination item, and drawLines must use the same key.
                            if (drivePathMap.get(dataList.get(i).getTourismStrategyImageLkId()) == null) {
                                if (!StringUtils.isEmpty(getTourismStrategyId())) {
                                    drivePathMap.put(dataList.get(i).getTourismStrategyImageLkId(), result);
                                } else {
                                    drivePathMap.put(dataList.get(i).getBlockId(), result);
                                }
                            }

                            break;
                        }
                    }

                    // After the last leg answers, every leg is drawn, using the cached route where
                    // one exists.
                    if (currentLinesNum == dataList.size()) {
                        drawLines();
                    }
                } else if (result != null && result.getPaths() == null) {
                    if (currentLinesNum == dataList.size()) {
                        drawLines();
                    }
                    ToastUtils.showToast(mainGroup, R.string.no_result);
                }
            } else {
                if (currentLinesNum == dataList.size()) {
                    drawLines();
                }
                ToastUtils.showToast(mainGroup, R.string.no_result);
            }
        } else {
            if (currentLinesNum == dataList.size()) {
                drawLines();
            }
            ToastUtils.showToast(mainGroup, errorCode);
        }
    }

    /**
     * 绘制线路
     */
    private void drawLines() {
        // Draws every leg. A leg with a cached route whose two ends share a non-empty province
        // code is drawn with addToMap. A leg without a route, with a missing code or with
        // different codes is drawn with addNotOneSameProvenceToMap.
        for (int i = 1; i < dataList.size(); i++) {
            DrivePath drivePath;
            DriveRouteResult result = null;
            // Uses the same key choice as onDriveRouteSearched: image link id when editing an
            // existing guide, block id otherwise.
            if (!StringUtils.isEmpty(getTourismStrategyId())) {
                result = drivePathMap.get(dataList.get(i).getTourismStrategyImageLkId());
            } else {
                result = drivePathMap.get(dataList.get(i).getBlockId());
            }
            if (result != null) {
                drivePath = result.getPaths().get(0);
            } else {
                drivePath = null;
            }

            DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
                    mainGroup,
                    aMap,
                    drivePath,
                    new LatLonPoint(Double.parseDouble(dataList.get(i - 1).getBlockImageLat()),
                            Double.parseDouble(dataList.get(i - 1).getBlockImageLng())),
                    new LatLonPoint(Double.parseDouble(dataList.get(i).getBlockImageLat()),
                            Double.parseDouble(dataList.get(i).getBlockImageLng())),
                    null);

            String provenceCodeI = dataList.get(i).getBlockImageProvinceCode();
            String provenceCodeI_1 = dataList.get(i - 1).getBlockImageProvinceCode();

            // Example: codes "A" and "A" with a cached route use addToMap; "A" and "B", or one
            // empty, use the other method.
            if (result != null) {
                if (StringUtils.isEmpty(provenceCodeI) || StringUtils.isEmpty(provenceCodeI_1)) {
                    drivingRouteOverlay.addNotOneSameProvenceToMap();
                } else {
                    if (provenceCodeI.equals(provenceCodeI_1)) {
                        drivingRouteOverlay.addToMap();
                    } else {
                        drivingRouteOverlay.addNotOneSameProvenceToMap();
                    }
                }
            } else {
                drivingRouteOverlay.addNotOneSameProvenceToMap();
            }
        }
        // Resets the counter and cache so the next round of route searches starts counting from 1
        // with no old results.
        cancelProgressDialog();

        currentLinesNum = 1;
        drivePathMap.clear();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(com.amap.api.services.route.RideRouteResult result, int errorCode) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    /**
     * Centers on the tapped item's marker; the location marker has no object and is ignored.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        StampBlockModel model = (StampBlockModel) marker.getObject();
        if (model != null) {
            moveCamera(model);
        }

        // Returning true marks the tap as handled, so the map's own marker click handling does not
        // also run.
        return true;
    }

    /**
     * 移动相机
     */
    public void moveCamera(StampBlockModel stampBlockModel) {
        // Does nothing before init has created the map.
        if (aMap == null) {
            return;
        }

        // Bounds built from one point, so the camera centers on that item with 100 pixels of
        // padding.
        LatLngBounds bounds = getLatLngBounds(stampBlockModel);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * 所有点都添加到地图上,移动地图变化到全屏
     */
    protected LatLngBounds getLatLngBounds() {
        // Covers every item in dataList; used by drawLine to fit the whole route on screen.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < dataList.size(); i++) {
            b.include(new LatLng(Double.parseDouble(dataList.get(i).getBlockImageLat()),
                    Double.parseDouble(dataList.get(i).getBlockImageLng())));
        }
        return b.build();
    }

    /**
     * 所有点都添加到地图上,移动点击marker到全屏
     */
    private LatLngBounds getLatLngBounds(StampBlockModel stampBlockModel) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(Double.parseDouble(stampBlockModel.getBlockImageLat()),
                Double.parseDouble(stampBlockModel.getBlockImageLng())));
        return b.build();
    }

    /**
     * sort images by distance
     */
    private List<StampBlockModel> sortFavoriteImageByDistance(List<StampBlockModel> list) {
        // Greedy nearest-next ordering: start from the reference point, pick the closest remaining
        // item, then pick the closest to that item, and so on. Items are removed from the given
        // list as they are taken, so the caller's list ends empty. An empty list returns an empty
        // list.
        List<StampBlockModel> newImages = new LinkedList<>();
        LatLng startLatLng;
        int size = list.size();

        // Example: the reference point is at 0 km, A at 1 km, B at 3 km, and C is 0.5 km from A
        // but 2 km from the start. The order is A (closest to the start), then C (closest to A),
        // then B.
        for (int i = 0; i < size; i++) {
            if (size == 1) {
                newImages.add(list.get(i));
            } else {
                // The first step measures from the reference point; later steps measure from the
                // last chosen item.
                if (i == 0) {
                    //get current location
                    startLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());

                    sortImageByDistance(list, startLatLng);

                    //start
                    newImages.add(list.get(0));

                    //remove current
                    list.remove(list.get(0));

                } else {
                    //get last location  Longitude
                    double lastLng = Double.parseDouble(newImages.get(newImages.size() - 1).getBlockImageLng());
                    double lastLat = Double.parseDouble(newImages.get(newImages.size() - 1).getBlockImageLat());
                    startLatLng = new LatLng(lastLat, lastLng);

                    // The remaining items are fully re-sorted at every step, so with n items the
                    // list is sorted n-1 times.
                    sortImageByDistance(list, startLatLng);

                    newImages.add(list.get(0));

                    //remove current
                    list.remove(list.get(0));
                }
            }
        }

        // A one-item list is copied unchanged without parsing its coordinates.
        return newImages;
    }

    /**
     * sort image list by difference
     *
     * @param images 收藏图片列表
     */
    private void sortImageByDistance(List<? extends StampBlockModel> images, final LatLng startLatLng) {
        // Orders by straight-line distance from startLatLng, nearest first; equal distances are
        // ordered by image time, earliest first.
        Collections.sort(images, new Comparator<StampBlockModel>() {
            @Override
            public int compare(StampBlockModel lhs, StampBlockModel rhs) {
                double thisLng = Double.parseDouble(lhs.getBlockImageLng());
                double thisLat = Double.parseDouble(lhs.getBlockImageLat());
                double otherLng = Double.parseDouble(rhs.getBlockImageLng());
                double otherLat = Double.parseDouble(rhs.getBlockImageLat());

                // 比较额外的条件设置
                LatLng latLng1 = new LatLng(thisLat, thisLng);
                LatLng latLng2 = new LatLng(otherLat, otherLng);
                double distance1 = AMapUtils.calculateLineDistance(latLng1, startLatLng);
                double distance2 = AMapUtils.calculateLineDistance(latLng2, startLatLng);

                int flag = 0;
                if (distance1 > distance2) {
                    flag = 1;
                } else if (distance1 < distance2) {
                    flag = -1;
                } else {
                    flag = 0;
                }

                // Exact equality of two double distances normally happens only when items share a
                // position.
                if (flag == 0) {
                    /**
                     *  缩小时间排序的范围仅比较经纬度相等的点
                     */
                    long time1;
                    long time2;

                    // When either image time is empty both count as 0, leaving the pair tied in
                    // their current order.
                    if (!StringUtils.isEmpty(lhs.getBlockImageTime())
                            && !StringUtils.isEmpty(rhs.getBlockImageTime())) {
                        time1 = DateUtils.getStringDateToYYMMDDLong(lhs.getBlockImageTime(), "yyyy-MM-dd HH:mm:ss");
                        time2 = DateUtils.getStringDateToYYMMDDLong(rhs.getBlockImageTime(), "yyyy-MM-dd HH:mm:ss");
                    } else {
                        time2 = time1 = 0;
                    }

                    if (time1 > time2) {
                        flag = 1;
                    } else if (time1 < time2) {
                        flag = -1;
                    } else {
                        flag = 0;
                    }

                }

                return flag;
            }
        });

    }

    /**
     * sort images by arrived time
     */
    private LinkedList<StampBlockModel> sortFavoriteImageByArrivedTime(List<StampBlockModel> list) {
        // Same step-by-step scheme as the distance order, but each step picks the remaining item
        // with the earliest arrival time. Distance from the last chosen item only decides between
        // equal times, so items without an arrival time (counted as 0) come first.
        LinkedList<StampBlockModel> newImages = new LinkedList<>();
        LatLng startLatLng;
        int size = list.size();

        // Example: arrival times 9:00, 9:00 and 8:00. The 8:00 item comes first; the two 9:00
        // items follow, nearest to the 8:00 item first.
        for (int i = 0; i < size; i++) {
            if (size == 1) {
                newImages.add(list.get(i));
            } else {
                if (i == 0) {
                    //get current location
                    startLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());

                    // The first step measures ties from the reference point; later steps measure
                    // from the last chosen item.
                    sortImageByArrivedTime(list, startLatLng);

                    //start
                    newImages.add(list.get(0));

                    //remove current
                    list.remove(list.get(0));
                } else {
                    //get last location  Longitude
                    double lastLng = Double.parseDouble(newImages.get(newImages.size() - 1).getBlockImageLng());
                    double lastLat = Double.parseDouble(newImages.get(newImages.size() - 1).getBlockImageLat());
                    startLatLng = new LatLng(lastLat, lastLng);

                    sortImageByArrivedTime(list, startLatLng);

                    newImages.add(list.get(0));

                    //remove current
                    list.remove(list.get(0));
                }


            }
        }

        // The given list is emptied as items are taken; a one-item list is copied as is.
        return newImages;
    }

    /**
     * sort image list by arrived time
     *
     * @param images 收藏图片列表
     */
    private void sortImageByArrivedTime(List<? extends StampBlockModel> images, final LatLng startLatLng) {
        // Compares arrival times first and distance from startLatLng only on a tie, the reverse of
        // sortImageByDistance.
        Collections.sort(images, new Comparator<StampBlockModel>() {
            @Override
            public int compare(StampBlockModel lhs, StampBlockModel rhs) {
                long arrivedTime1;
                long arrivedTime2;
                // Arrival times are parsed as "yyyy-MM-dd HH:mm". An item without one counts as
                // 0, and equal times fall to distance.
                arrivedTime1 = StringUtils.isEmpty(lhs.getArrivalTime()) ? 0
                        : DateUtils.getStringDateToYYMMDDLong(lhs.getArrivalTime(), "yyyy-MM-dd HH:mm");
                arrivedTime2 = StringUtils.isEmpty(rhs.getArrivalTime()) ? 0
                        : DateUtils.getStringDateToYYMMDDLong(rhs.getArrivalTime(), "yyyy-MM-dd HH:mm");

                int flag = 0;
                if (arrivedTime1 > arrivedTime2) {
                    flag = 1;
                } else if (arrivedTime1 < arrivedTime2) {
                    flag = -1;
                } else {
                    flag = 0;
                }

                if (flag == 0) {
                    double thisLng = Double.parseDouble(lhs.getBlockImageLng());
                    double thisLat = Double.parseDouble(lhs.getBlockImageLat());
                    double otherLng = Double.parseDouble(rhs.getBlockImageLng());
                    double otherLat = Double.parseDouble(rhs.getBlockImageLat());

                    // 比较额外的条件设置
                    LatLng latLng1 = new LatLng(thisLat, thisLng);
                    LatLng latLng2 = new LatLng(otherLat, otherLng);
                    double distance1 = AMapUtils.calculateLineDistance(latLng1, startLatLng);
                    double distance2 = AMapUtils.calculateLineDistance(latLng2, startLatLng);


                    if (distance1 > distance2) {
                        flag = 1;
                    } else if (distance1 < distance2) {
                        flag = -1;
                    } else {
                        flag = 0;
                    }
                }

                return flag;
            }
        });

    }

    /**
     * Save entry point. It requires a non-empty title, re-reads the list from the adapter, then on
     * a background thread either uploads local photos first or sends the guide directly.
     */
    public void preTravelGuide() {
        tourismStrategyName = travelTitleEt.getText().toString().trim();
        // The title is trimmed before the check, so a title of only spaces counts as empty.
        if (StringUtils.isEmpty(tourismStrategyName)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.none_travel_title));
            return;
        }

        dataList = adapter.getStampPicModelData();
        if (dataList != null && dataList.size() > 0) {
            showProgressDialog(getString(R.string.requesting),false);
        } else {
            // With no items no request is made; the call only closes the progress dialog.
            preTravelGuideSuccess();
            return;
        }
        // The upload check and request run on an IO thread; results come back through successList
        // or onUploadError, or through the shared observer after sendTravelGuide.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                List<UploadModel> uploadList = new ArrayList<>();
                for (StampBlockModel model : dataList) {
                    UploadModel uploadModel = new UploadModel();
                    // An item needs uploading when its type is 2, it has a full local path, and it
                    // has no server image path yet.
                    if (model.getType() == 2
                            && !StringUtils.isEmpty(model.getBlockImagePathFull())
                            && StringUtils.isEmpty(model.getBlockImagePath())) {
                        uploadModel.setPath(model.getBlockImagePathFull());
                        uploadList.add(uploadModel);
                    }
                }
                // Upload type 8 is passed unchanged to the upload token task; the guide is sent
                // only after the upload callbacks report back.
                if (uploadList.size() > 0) {
                    uploadImage(8, uploadList);
                } else {

                    sendTravelGuide();

                }
            }
        }).subscribeOn(Schedulers.io()).subscribe((Observer) observer);

    }

    /**
     * @param uploadType：上传类型
     * @param uploadList：上传图片列表
     */
    private void uploadImage(int uploadType, final List<UploadModel> uploadList) {
        // Fetches upload tokens first, then starts an UploadTask whose results return to
        // successList; a token error goes to onUploadError with no message.
        new UploadTokenTask().getUploadTokens(mainGroup,
                uploadType, uploadList, new OnUploadTokenListener() {
                    @Override
                    public void onTokenSuccess(UploadModel model,
                                               List<UploadModel> uploadModels, List<UploadModel> uploadTokenList) {
                        // Kept in a public field so the running task stays reachable after this
                        // callback returns.
                        task = new UploadTask(mainGroup, uploadModels, uploadTokenList);
                        task.setOnUploadSuccessListener(TravelGuideEditFm.this);
                        task.uploadImage();
                    }

                    @Override
                    public void onError() {
                        onUploadError(null);
                    }
                });
    }

    /**
     * 上传图片成功后给模型图片的key赋值
     */
    @Override
    public void successList(List<UploadModel> uploadSuccessList, List<UploadModel> uploadFailList) {
        // Copies each uploaded file's key into the matching item, then sends the guide. It sends
        // even if some uploads failed, as long as at least one succeeded.
        if (uploadSuccessList != null && uploadSuccessList.size() > 0) {
            if (dataList != null && dataList.size() > 0) {
                int stampSize = dataList.size();
                for (int i = 0; i < stampSize; i++) {
                    for (UploadModel uploadModel : uploadSuccessList) {
                        if (uploadModel.isUploadSuccess()) {
                            // An item matches when it still needs uploading and its full path
                            // equals the uploaded file's path; the inner loop stops at the first
                            // match for each item.
                            if (dataList.get(i).getType() == 2
                                    && StringUtils.isEmpty(dataList.get(i).getBlockImagePath())
                                    && !StringUtils.isEmpty(dataList.get(i).getBlockImagePathFull())
                                    && dataList.get(i).getBlockImagePathFull().equals(uploadModel.getPath())) {
                                // The upload key becomes the item's image path, so the item no
                                // longer qualifies for upload on a later save.
                                dataList.get(i).setBlockImagePath(uploadModel.getKey());
                                break;
                            }
                        }
                    }
                }
                sendTravelGuide();
                return;
            }
        }
        // Reached when nothing uploaded or the list is empty; shows the error and closes the
        // progress dialog without sending.
        ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
        preTravelGuideSuccess();

    }

    /**
     * 上传图片错误
     *
     * @param message：上传异常描述
     */
    @Override
    public void onUploadError(String message) {
        // Uses the given message if present, otherwise the generic upload error text.
        preTravelGuideSuccess();
        ToastUtils.showToast(mainGroup,
                StringUtils.isEmpty(message) ? getString(R.string.upload_error) : message);
    }

    @Override
    public void onUploadSuccess(String value, String extra) {
    }

    /**
     * Only closes the progress dialog; used on every path that stops a save.
     */
    private void preTravelGuideSuccess() {
        cancelProgressDialog();
    }

    /**
     * Shared handler for the save and update requests, delivered on the main thread by
     * sendTravelGuide.
     */
    Observer<BaseModel<TravelGuideModel>> observer = new Observer<BaseModel<TravelGuideModel>>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();

            // Opens the network error screen unless one is already visible, so repeated failures
            // do not stack error screens.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null
                    && AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {

            } else {
                mainGroup.addFragment(new NetWorkErrorFm(),
                        new Object[]{e.getMessage(), 1});
            }
        }

        @Override
        public void onNext(BaseModel<TravelGuideModel> model) {
            cancelProgressDialog();
            // Only code 200 counts as success; any other code shows the server's message and stays
            // on this screen.
            if (model.getCode() == 200) {
                TravelGuideModel mTravelGuideModel = model.getData();
                ToastUtils.showToast(mainGroup, model.getMessage());

                // Editing an existing guide refreshes the guide and guide list screens, then
                // closes this editor and the image-picking screens.
                if (!StringUtils.isEmpty(getTourismStrategyId())) {
                    RefreshTask.refreshTravelGuideFm();
                    RefreshTask.refreshTravelGuideListFm();
                    getFragmentManager().popBackStackImmediate();
                    AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
                    AppFragmentManager.getAppManager().removeFragment(FavoriteImageFm.class);
                    AppFragmentManager.getAppManager().removeFragment(TravelGuideEditFm.class);
                    AppFragmentManager.getAppManager().removeFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
                    AppFragmentManager.getAppManager().removeFragment(FavoriteImageSearchFm.class);
                } else {
                    // A new guide closes the editor and picker screens and opens the guide screen
                    // with the saved model and true.
                    AppFragmentManager.getAppManager().removeFragment(TravelGuideEditFm.class);
                    AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
                    AppFragmentManager.getAppManager().removeFragment(FavoriteImageFm.class);
                    AppFragmentManager.getAppManager().removeFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
                    AppFragmentManager.getAppManager().removeFragment(FavoriteImageSearchFm.class);
                    getFragmentManager().popBackStackImmediate();
                    mainGroup.addFragment(new TravelGuideFm(), "TravelGuideFm",
                            new Object[]{mTravelGuideModel, true});
                }
            } else {
                ToastUtils.showToast(mainGroup, model.getMessage());
            }
        }
    };

    private String tourismStrategyName;

    /**
     * Sends the guide. Creation uses saveTravelGuide and editing uses updateTravelGuide, with the
     * same payload: guide id, title and the two JSON lists built below.
     */
    private void sendTravelGuide() {
        // Cancels any earlier request before storing the new subscription, so only the latest save
        // reaches the observer.
        unsubscribe();
        if (!editOrCreate) {
            subscription = Network.getTravelGuideApi()
                    .updateTravelGuide(RequestUtil.saveOrFixTravelGuide(mainGroup,
                            getTourismStrategyId(),
                            tourismStrategyName,
                            getPhotoGalleryBlockList(),
                            getTourismStrategyImageList()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            subscription = Network.getTravelGuideApi()
                    .saveTravelGuide(RequestUtil.saveOrFixTravelGuide(mainGroup,
                            getTourismStrategyId(),
                            tourismStrategyName,
                            getPhotoGalleryBlockList(),
                            getTourismStrategyImageList()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }

    }

    /**
     * Returns an empty string when no existing guide was passed, which is how several methods tell
     * create from edit.
     */
    private String getTourismStrategyId() {

        String tourismStrategyId = "";
        if (travelGuideModel != null) {
            tourismStrategyId = travelGuideModel.getTourismStrategyId();
        }
        return tourismStrategyId;
    }

    /**
     * Serializes every item whose type is not 2 into a JSON array of maps holding an id, arrival
     * time and sort order.
     */
    private String getPhotoGalleryBlockList() {
        dataList = adapter.getStampPicModelData();
        List<Map<String, String>> dataList1 = new LinkedList<>();
        for (int i = 0; i < dataList.size(); i++) {
            // Type 2 items are left out here and sent whole by getTourismStrategyImageList.
            if (dataList.get(i).getType() != 2) {
                Map<String, String> map = new HashMap<>();

                // When editing, an item already linked to the guide is sent by its link id; new
                // items and every item of a new guide use the block id.
                if (!StringUtils.isEmpty(getTourismStrategyId())) {
                    if (!StringUtils.isEmpty(dataList.get(i).getTourismStrategyImageLkId())) {
                        map.put("tourismStrategyImageLkId", dataList.get(i).getTourismStrategyImageLkId());
                    } else {
                        map.put("photoGalleryBlockId", dataList.get(i).getBlockId());
                    }
                } else {
                    map.put("photoGalleryBlockId", dataList.get(i).getBlockId());
                }

                if (!StringUtils.isEmpty(dataList.get(i).getArrivalTime())) {
                    // Arrival times are converted from "yyyy-MM-dd HH:mm" to "yyyy-MM-dd
                    // HH:mm:ss"; a missing time is sent as an empty string.
                    map.put("arrivalTime", DateUtils.getStringDateToAnyString(dataList.get(i).getArrivalTime(),
                            "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss"));
                } else {
                    map.put("arrivalTime", "");
                }
                // Sort is the 1-based position in the whole list, shared with type 2 items.
                // Example: [A type 1, B type 2, C type 1] gives A sort 1 and C sort 3 here, and B
                // sort 2 in the image list.
                map.put("sort", (i + 1) + "");

                dataList1.add(map);
            }
        }
        return new Gson().toJson(dataList1);
    }

    /**
     * Serializes the type 2 items whole into a JSON array, after stamping each with its 1-based
     * position in the full list.
     */
    private String getTourismStrategyImageList() {
        dataList = adapter.getStampPicModelData();
        List<StampBlockModel> dataList1 = new ArrayList<>();
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getType() == 2) {
                    // Writes the sort value onto the model itself, so the adapter's items keep it
                    // after saving.
                    dataList.get(i).setSort((i + 1) + "");
                    dataList1.add(dataList.get(i));
                }
            }
        }
        return new Gson().toJson(dataList1);
    }

    /**
     * Layout inflated by the base fragment for this screen.
     */
    @Override
    protected int initLayoutId() {
        return R.layout.travel_guide_edit;
    }

}
