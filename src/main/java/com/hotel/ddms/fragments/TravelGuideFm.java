/*
 * Shows one travel guide as a map and a card pager. setData(Object...) must run before setData(),
 * because loadData reads the guide id from travelGuideModel, and init must create the map before
 * the response arrives. Each successful response replaces dataList. The pager, the numbered
 * markers, the overlays joining consecutive blocks and the camera bounds are all built from that
 * list. The map and pager follow each other: when a swipe settles, the camera and markers are
 * redrawn around that block, and tapping a marker selects the matching card. Cards with
 * coordinates but no address look the address up and rebuild the pager when the result returns.
 */
package com.hotel.ddms.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hotel.ddms.R;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.TravelGuideModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.views.DrivingRouteOverLay;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.hotel.moudle.map.interfaces.OnGetAddressListener;
import com.hotel.moudle.map.utils.GetAddressUtil;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Acts as its own click, marker-click, camera-change and route-search listener; the camera, bus,
 * walk and ride callbacks are empty.
 */
public class TravelGuideFm extends BaseFragment implements
        View.OnClickListener, AMap.OnMarkerClickListener,
        AMap.OnCameraChangeListener, RouteSearch.OnRouteSearchListener {
    private TextView titleTv;
    private TextView commonMenuTv;
    private MapView mapView;
    private AMap aMap;
    private ViewPager viewPager;
    private TravelGuidePagerAdapter adapter;
    /**
     * Page last reported by onPageSelected, read when a swipe settles to find the block in
     * dataList.
     */
    private int viewPagerCurrentIndex;
    private boolean isAMapDataAvailable;
    /**
     * Filled from the second argument of setData; when true, closing this screen also opens
     * TravelGuideListFm.
     */
    public boolean isNeedDealOnBackPressed;

    /**
     * The MapView receives the saved state here because its onCreate must run before getMap is
     * used in init.
     */
    @Override
    public void setMapView(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    /**
     * The negative page margin makes neighbouring cards overlap by 22dp. The offscreen limit keeps
     * three pages on each side built, so their address lookups start before they are shown.
     */
    @Override
    protected void initView(View convertView) {
        titleTv = (TextView) convertView.findViewById(R.id.title_tv);
        commonMenuTv = (TextView) convertView.findViewById(R.id.common_menu_tv);
        mapView = (MapView) convertView.findViewById(R.id.map);
        viewPager = (ViewPager) convertView.findViewById(R.id.view_pager);
        adapter = new TravelGuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(ScreenUtils.dip2px(mainGroup, -22.0F));
        titleTv.setMaxEms(12);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        commonMenuTv.setText(mainGroup.getString(R.string.edit));
    }

    @Override
    protected void initEvent(View convertView) {
        convertView.findViewById(R.id.common_back).setOnClickListener(this);
        convertView.findViewById(R.id.scan_all_pic_rl).setOnClickListener(this);
        commonMenuTv.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPagerCurrentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Acts only once scrolling stops, not on every frame. The loop calls the refresh
                // once for each marker whose block has the same sort as the selected card. A block
                // skipped by addMarker for missing coordinates has no marker, so settling on it
                // leaves the map unchanged.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    StampBlockModel model = dataList.get(viewPagerCurrentIndex);
                    for (int i = 0; i < markerList.size(); i++) {
                        if (model.getSort().equals(((StampBlockModel) markerList.get(i).getObject()).getSort())) {
                            moveCameraAndRefreshMarker(model);
                        }
                    }
                }
            }
        });
    }

    /**
     * init must come first because the response handler draws on aMap.
     */
    @Override
    protected void setData() {
        init();
        loadData();
    }

    /**
     * Expects a TravelGuideModel first, whose id loadData sends, and a boolean second. Other types
     * make the casts throw, and fewer than two arguments throws an index error.
     */
    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        travelGuideModel = (TravelGuideModel) objects[0];
        isNeedDealOnBackPressed = (boolean) objects[1];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
            case R.id.scan_all_pic_rl:
                // With no blocks loaded, the tap retries the load instead of opening the gallery;
                // the edit button below works the same way.
                if (dataList != null && dataList.size() > 0) {
                    mainGroup.addFragment(new TravelGuideScanAllFm(), travelGuideModel, dataList);
                } else {
                    loadData();
                }
                break;
            case R.id.common_menu_tv:
                if (dataList != null && dataList.size() > 0) {
                    mainGroup.addFragment(new TravelGuideEditFm(), "TravelGuideEditFm", false, "2", dataList, travelGuideModel);
                } else {
                    loadData();
                }
                break;
            case R.id.click_one_key_gps_tv:
                // The tag is the card position stored in instantiateItem, so it indexes dataList
                // directly.
                int position = (int) v.getTag();
                StampBlockModel model = dataList.get(position);
                // Missing coordinates, or either one equal to "0", fall back to opening an
                // external map app by address text alone. Otherwise latitude is sent as positionX
                // and longitude as positionY.
                if (StringUtils.isEmpty(model.getBlockImageLat()) || StringUtils.isEmpty(model.getBlockImageLng()) || "0".equals(model.getBlockImageLat()) || "0".equals(model.getBlockImageLng())) {
                    mainGroup.openMapApp("", "", model.getBlockImageAddress());
                } else {
                    Bundle data = new Bundle();
                    data.putDouble("positionX", Double.parseDouble(model.getBlockImageLat()));
                    data.putDouble("positionY", Double.parseDouble(model.getBlockImageLng()));
                    data.putString("address", model.getBlockImageAddress());
                    mainGroup.openActivity(MapLocationActivity.class, data);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeCurrFm();
    }

    /**
     * Does nothing once the fragment is detached. With the flag set, it pops this screen, drops
     * its registry entry and pushes the guide list. Without it, the registry entry is removed
     * before the pop.
     */
    private void closeCurrFm() {
        if (getActivity() != null && isAdded()) {
            if (isNeedDealOnBackPressed) {
                getFragmentManager().popBackStackImmediate();
                AppFragmentManager.getAppManager().removeFragment(TravelGuideFm.class);
                mainGroup.addFragment(new TravelGuideListFm());
            } else {
                AppFragmentManager.getAppManager().removeFragment(TravelGuideFm.class);
                getFragmentManager().popBackStackImmediate();
            }
        }
    }

    /**
     * At first the model passed to setData, used only for its id, then replaced by the full model
     * from each successful response.
     */
    private TravelGuideModel travelGuideModel;

    /**
     * The previous subscription is cancelled first, so a late reply to an older request cannot
     * overwrite newer data. The request runs on the IO thread and is delivered on the main thread
     * because the observer updates views. The progress dialog is closed in onCompleted or onError.
     */
    public void loadData() {
        unsubscribe();
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getTravelGuideApi()
                .getTravelGuideById(RequestUtil.getTravelGuideById(mainGroup, travelGuideModel.getTourismStrategyId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * One shared observer serves every load.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();

            // Opens the error screen only if no NetWorkErrorFm is already visible, so repeated
            // failures do not stack error screens.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
            }
        }

        @Override
        public void onNext(BaseModel savedItem) {
            // Only code 200 counts as success; any other code shows the server message, or a
            // generic error when that is empty.
            if (savedItem.getCode() == 200) {
                travelGuideModel = (TravelGuideModel) savedItem.getData();
                titleTv.setText(travelGuideModel.getTourismStrategyName());
                dataList = travelGuideModel.getPhotoGalleryBlockStrategyDtoList();
                // The title is always updated, but the map and pager are rebuilt only when the new
                // list has entries.
                if (dataList != null && dataList.size() > 0) {
                    // markerList is cleared along with the map because addMarker appends to it.
                    // Passing null highlights block 0, which matches setCurrentItem(0) below. The
                    // camera fits every block with 50 pixels of padding.
                    aMap.clear();
                    markerList.clear();
                    addMarker(dataList, null);
                    drawLine();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(), 50));
                    adapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(0);
                }
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(savedItem.getMessage()) ? getString(R.string.server_error) : savedItem.getMessage());
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The null check makes this run once. The RouteSearch is created alongside the map and sends
     * its results back to this fragment.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            mRouteSearch = new RouteSearch(mainGroup);
            mRouteSearch.setRouteSearchListener(this);
            setUpMap();
        }
    }

    /**
     * Shows the user's position with a custom icon, a translucent circle (alpha 55) and no
     * outline. It hides the built-in locate button, shows the scale bar and routes marker taps and
     * camera moves to this fragment.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.my_location));
        myLocationStyle.radiusFillColor(Color.argb(55, 74, 189, 204));
        myLocationStyle.strokeWidth(0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    /**
     * Adds one numbered marker per block, and each marker carries its StampBlockModel so
     * onMarkerClick can find the card. The highlighted block is the one whose sort equals
     * clickedModel's, or index 0 when clickedModel is null. The call returns early when detached,
     * because inflating marker views needs a live context.
     */
    public void addMarker(List<StampBlockModel> list, StampBlockModel clickedModel) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        int clickedIndex = -1;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                StampBlockModel model = list.get(i);
                // Example: if clickedModel shares a sort with list item 2, items 0, 1, 3 and so on
                // get plain markers and item 2 is kept for the highlight branch with label "3". If
                // several items share that sort, only the last one is highlighted and the others
                // get no marker.
                if (clickedModel != null ? !model.getSort().equals(clickedModel.getSort()) : i != 0) {
                    MarkerOptions markerOption = new MarkerOptions();
                    if (model != null) {
                        // Blocks lacking either coordinate get no marker, but labels still come
                        // from the list index. With block 2 skipped, the map shows 1, 3, 4 and so
                        // on.
                        if (StringUtils.isEmpty(model.getBlockImageLng()) || StringUtils.isEmpty(model.getBlockImageLat())) {
                            continue;
                        }
                        markerOption.position(new LatLng(Double.parseDouble(model.getBlockImageLat()), Double.parseDouble(model.getBlockImageLng())));
                    }
                    // Plain markers use the map_marker_icons layout, the highlighted one
                    // map_marker_icon, each rendered to a bitmap with the 1-based number.
                    View infoMarker = LayoutInflater.from(mainGroup).inflate(R.layout.map_marker_icons, null);
                    TextView frameLayout = (TextView) infoMarker.findViewById(R.id.image_maker_tv);
                    frameLayout.setText("" + (i + 1));
                    markerOption.icon(BitmapDescriptorFactory.fromView(infoMarker));
                    Marker m = aMap.addMarker(markerOption);
                    m.setObject(model);
                    m.setZIndex(1);
                    markerList.add(m);
                } else {
                    clickedIndex = i;
                }
            }

            // The selected marker is added last so it is drawn with its own icon
            if (clickedIndex != -1) {
                StampBlockModel model = list.get(clickedIndex);
                if (model != null) {
                    MarkerOptions markerOption = new MarkerOptions();
                    if (!StringUtils.isEmpty(model.getBlockImageLng()) && !StringUtils.isEmpty(model.getBlockImageLat())) {
                        markerOption.position(new LatLng(Double.parseDouble(model.getBlockImageLat()), Double.parseDouble(model.getBlockImageLng())));
                    }
                    View infoMarker = LayoutInflater.from(mainGroup).inflate(R.layout.map_marker_icon, null);
                    TextView frameLayout = (TextView) infoMarker.findViewById(R.id.image_maker_tv);
                    // The label uses the same 1-based index as the card's number and pager
                    // counter.
                    frameLayout.setText("" + (clickedIndex + 1));
                    markerOption.icon(BitmapDescriptorFactory.fromView(infoMarker));
                    Marker m = aMap.addMarker(markerOption);
                    m.setVisible(true);
                    m.setObject(model);
                    m.setZIndex(1);
                    markerList.add(m);
                }
            }
        }
    }

    /**
     * Markers currently on the map. It is cleared together with aMap.clear() before every rebuild
     * and is read by the swipe handler to check that a block has a marker.
     */
    private List<Marker> markerList = new ArrayList<>();

    /**
     * For each consecutive pair of blocks it builds an overlay from an empty DrivePath and the two
     * blocks' coordinates, without a route search. n blocks give n-1 overlays. Every block needs
     * coordinates that parse, or parseDouble throws.
     */
    private void drawLine() {
        for (int i = 1; i < dataList.size(); i++) {
            DrivingRouteOverLay overlay = new DrivingRouteOverLay(mainGroup, aMap, new DrivePath(), new LatLonPoint(Double.parseDouble(dataList.get(i - 1).getBlockImageLat()), Double.parseDouble(dataList.get(i - 1).getBlockImageLng())), new LatLonPoint(Double.parseDouble(dataList.get(i).getBlockImageLat()), Double.parseDouble(dataList.get(i).getBlockImageLng())), null);
            overlay.addNotOneSameProvenceToMap();
        }
    }

    private void drawLines(List<StampBlockModel> list) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            double lag_long = Double.parseDouble(list.get(i).getBlockImageLng());
            double lat = Double.parseDouble(list.get(i).getBlockImageLat());
            if (i != 0) {
                double lag_long_2 = Double.parseDouble(list.get(i - 1).getBlockImageLng());
                double lat_2 = Double.parseDouble(list.get(i - 1).getBlockImageLat());
                searchRouteResult(ROUTE_TYPE_DRIVE, 2, new LatLonPoint(lat_2, lag_long_2), new LatLonPoint(lat, lag_long));
            }
        }
    }

    /**
     * Starts an asynchronous route search whose result arrives in onDriveRouteSearched or
     * onWalkRouteSearched. A null start or end point shows the image_error toast instead. Route
     * types other than drive and walk start nothing.
     */
    public void searchRouteResult(int routeType, int mode, LatLonPoint startPoint,
                                  LatLonPoint endPoint) {
        if (startPoint == null) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.image_error));
            return;
        }
        if (endPoint == null) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.image_error));
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划

            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode,
                    null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (routeType == ROUTE_TYPE_WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
            mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    /**
     * Created once in init with this fragment as its listener.
     */
    private RouteSearch mRouteSearch;
    /**
     * Last drive result that had at least one path.
     */
    private DriveRouteResult mDriveRouteResult;
    /**
     * Route type codes compared in searchRouteResult; only DRIVE and WALK start a query there.
     */
    private final int ROUTE_TYPE_BUS = 1;
    private final int ROUTE_TYPE_DRIVE = 2;
    private final int ROUTE_TYPE_WALK = 3;
    private final int ROUTE_TYPE_CROSSTOWN = 4;
    /**
     * Blocks of the loaded guide in display order, shared by the adapter, the markers, the
     * overlays and the camera code. It can become null when the response has no list, which the
     * adapter and click handlers check.
     */
    private List<StampBlockModel> dataList = new ArrayList<StampBlockModel>();

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    /**
     * On success with at least one path it draws the first path between the result's start and
     * target, clearing that overlay's earlier drawing first, and zooms to fit. A failed search
     * shows a toast with the error code, and an empty path list shows nothing.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    DrivingRouteOverLay drivingRouteOverlay = new DrivingRouteOverLay(
                            mainGroup, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.showToast(mainGroup, R.string.no_result);
                }

            } else {
                ToastUtils.showToast(mainGroup, R.string.no_result);
            }
        } else {
            ToastUtils.showToast(mainGroup, errorCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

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
     * Selects the card whose block has the tapped marker's sort, then redraws the camera and
     * markers directly. Returning true consumes the tap, so the map skips its default marker
     * handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        StampBlockModel clickedModel = (StampBlockModel) marker.getObject();

        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getSort().equals(clickedModel.getSort())) {
                viewPager.setCurrentItem(i);
            }
        }
        moveCameraAndRefreshMarker(clickedModel);
        return true;
    }

    /**
     * The order matters. aMap.clear() removes markers and overlays alike, so the lines are redrawn
     * before the markers are re-added on top. markerList must be emptied before addMarker appends
     * the new set.
     */
    public void moveCameraAndRefreshMarker(StampBlockModel clickedModel) {
        moveCamera(clickedModel);
        aMap.clear();
        drawLine();
        markerList.clear();
        addMarker(dataList, clickedModel);
    }

    /**
     * Bounds covering every block, used with 50 pixels of padding after a load. Any block without
     * parseable coordinates makes it throw.
     */
    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < dataList.size(); i++) {
            b.include(new LatLng(Double.parseDouble(dataList.get(i).getBlockImageLat()), Double.parseDouble(dataList.get(i).getBlockImageLng())));
        }
        return b.build();
    }

    /**
     * Does nothing before init has created the map. The bounds hold only this block, so the camera
     * is framed on that single point and the 1000 pixel padding is passed to newLatLngBounds.
     */
    public void moveCamera(StampBlockModel model) {
        if (aMap == null) return;
        LatLngBounds latLngBounds = getLatLngBounds(model);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 1000));
    }

    private LatLngBounds getLatLngBounds(StampBlockModel model) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(Double.parseDouble(model.getBlockImageLat()), Double.parseDouble(model.getBlockImageLng())));
        return b.build();
    }

    /**
     * One card per block in dataList: photo, address, number, capture time, a counter and a button
     * that opens the location.
     */
    class TravelGuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and added to the container at the end, and
            // that view is the key returned for this page.
            View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.travel_guide_item, container, false);
            SimpleDraweeView sdv = (SimpleDraweeView) convertView.findViewById(R.id.picture_sdv);
            TextView address = (TextView) convertView.findViewById(R.id.picture_address_tv);
            TextView number = (TextView) convertView.findViewById(R.id.picture_address_position_tv);
            TextView time = (TextView) convertView.findViewById(R.id.picture_time_tv);
            TextView pagerNumber = (TextView) convertView.findViewById(R.id.pager_num_tv);
            TextView gps = (TextView) convertView.findViewById(R.id.click_one_key_gps_tv);
            StampBlockModel model = dataList.get(position);

            // An empty image path gives an empty Uri, so nothing loads. Otherwise a fixed
            // processing query is appended to the full image URL, and EXIF rotation is applied.
            // The old controller is passed in so the view reuses it.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(StringUtils.isEmpty(model.getBlockImagePath()) ? Uri.parse("") : Uri.parse(model.getBlockImagePathFull() + "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim")).setAutoRotateEnabled(true).build();
            AbstractDraweeController controller = Fresco
                    .newDraweeControllerBuilder().setOldController(sdv.getController()).setImageRequest(imageRequest).build();
            Timber.e("" + dataList.size());
            // Example: the third of ten blocks shows "3/10".
            pagerNumber.setText((position + 1) + "/" + dataList.size());
            sdv.setController(controller);
            // The address line shows the stored address. Without one, it shows "not known" when
            // both coordinates are empty or either is "0"/"0.0", and a loading text otherwise.
            // Each text is prefixed with the indentation string, and its first two characters are
            // painted transparent so the text looks indented.
            if (StringUtils.isEmpty(model.getBlockImageAddress())) {
                if ((StringUtils.isEmpty(model.getBlockImageLat()) && StringUtils.isEmpty(model.getBlockImageLng())) || "0.0".equals(model.getBlockImageLat()) || "0.0".equals(model.getBlockImageLng()) || "0".equals(model.getBlockImageLat()) || "0".equals(model.getBlockImageLng())) {
                    SpannableStringBuilder spanString = new SpannableStringBuilder(mainGroup.getString(R.string.Indentation_2_character) + mainGroup.getString(R.string.not_know));
                    spanString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    address.setText(spanString);
                } else {
                    SpannableStringBuilder spanString = new SpannableStringBuilder(mainGroup.getString(R.string.Indentation_2_character) + mainGroup.getString(R.string.address_loading));
                    spanString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    address.setText(spanString);
                }
            } else {
                SpannableStringBuilder spanString = new SpannableStringBuilder(mainGroup.getString(R.string.Indentation_2_character) + model.getBlockImageAddress());
                spanString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                address.setText(spanString);
            }

            // A lookup starts only when both coordinates are present and non-zero and no address
            // is stored, the same case that shows the loading text.
            if (!(StringUtils.isEmpty(model.getBlockImageLat()) || StringUtils.isEmpty(model.getBlockImageLng()))) {
                if (StringUtils.isEmpty(model.getBlockImageAddress()) && !("0.0".equals(model.getBlockImageLat()) || "0.0".equals(model.getBlockImageLng()) || "0".equals(model.getBlockImageLat()) || "0".equals(model.getBlockImageLng()))) {
                    // The callback reads this tag to find which block the result belongs to.
                    address.setTag(position);
                    // One converter is created lazily and reused for every card of this adapter.
                    if (converter == null) {
                        converter = new CoordinateConverter(mainGroup);
                    }

                    // Outside AMap coverage the address is resolved through Google
                    if (!converter.isAMapDataAvailable(Double.parseDouble(model.getBlockImageLat()), Double.parseDouble(model.getBlockImageLng()))) {
                        new GetAddressUtil().getAddressForGoogle(mainGroup, address, model.getBlockImageLat(), model.getBlockImageLng(), new OnGetAddressListener() {
                            @Override
                            public void onSuccess(View address, String allAddress, String changeLatitudes, String changeLongitudes) {
                                // The result is stored only if the returned coordinates still
                                // equal the block's own and the address is non-empty. The stored
                                // text gets the "near" suffix. Rebuilding all pages then shows it,
                                // and because the block now has an address, no second lookup
                                // starts.
                                StampBlockModel model = dataList.get((int) address.getTag());
                                if (model != null && model.getBlockImageLat() != null) {
                                    if (model.getBlockImageLat().equals(changeLatitudes) && model.getBlockImageLng().equals(changeLongitudes) && !StringUtils.isEmpty(allAddress)) {
                                        model.setBlockImageAddress(allAddress + mainGroup.getString(R.string.near));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        new GetAddressUtil().getAddress(mainGroup, address, model.getBlockImageLat(), model.getBlockImageLng(), new OnGetAddressListener() {
                            @Override
                            public void onSuccess(View address, String allAddress, String changeLatitudes, String changeLongitudes) {
                                // Same handling as the Google branch, for points inside AMap
                                // coverage.
                                StampBlockModel model = dataList.get((int) address.getTag());
                                if (model != null && model.getBlockImageLat() != null) {
                                    if (model.getBlockImageLat().equals(changeLatitudes) && model.getBlockImageLng().equals(changeLongitudes) && !StringUtils.isEmpty(allAddress)) {
                                        model.setBlockImageAddress(allAddress + mainGroup.getString(R.string.near));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            }
            // Same 1-based number as the block's map marker.
            number.setText("" + (position + 1));
            // A missing capture time shows the "not known" text after the label.
            if (!StringUtils.isEmpty(model.getBlockImageTime())) {
                time.setText(mainGroup.getString(R.string.take_pic_time) + model.getBlockImageTime());
            } else {
                time.setText(mainGroup.getString(R.string.take_pic_time) + mainGroup.getString(R.string.not_know));
            }
            // The gps button carries its card position, which onClick uses to index dataList.
            gps.setTag(position);
            gps.setOnClickListener(TravelGuideFm.this);
            container.addView(convertView);
            return convertView;
        }

        private CoordinateConverter converter;

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is how
         * new data and looked-up addresses reach cards already shown.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.travel_guide;
    }
}
