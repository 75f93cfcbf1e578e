/*
 * Lets the user pick a location on a map and hands it back to the caller as a MapAddressModel. The
 * starting point comes from coordinates in the intent, a long press on the map, or the device's
 * first location fix. CoordinateConverter decides where each point is resolved. Where AMap has
 * data, the point is reverse-geocoded and a POI search runs within 1000 m of it. Elsewhere, a
 * background thread queries Mapbox and posts its results to the UI-thread handler. Typing in the
 * search box requests AMap input tips and falls back to cached or fresh Mapbox forward geocoding
 * when none arrive. latLonPoint, cityCode, the two model lists behind the adapters and the mapView
 * tag are shared between these paths.
 */
package com.hotel.moudle.map.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.hotel.moudle.map.R;
import com.hotel.moudle.map.adapter.HistoryAddressAdapter;
import com.hotel.moudle.map.adapter.MapPoiAdapter;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.AMapUtil;
import com.hotel.moudle.map.utils.GPSUtils;
import com.hotel.moudle.map.utils.MapModuleCacheUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.mapbox.services.commons.ServicesException;
import com.mapbox.services.commons.models.Position;
import com.mapbox.services.geocoding.v5.MapboxGeocoding;
import com.mapbox.services.geocoding.v5.models.CarmenFeature;
import com.mapbox.services.geocoding.v5.models.GeocodingResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Activity that shows a map with built-in geocoding for displaying the name of
 * a selected location based on the selected coordinates.
 */
public class StampMapAddressSelectActivity extends BaseFragmentActivity implements LocationSource,
        AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, PoiSearch.OnPoiSearchListener, Inputtips.InputtipsListener, AMap.OnMapLongClickListener {

    private PoiResult poiResult; // poi返回的结果
    private View currLocationRl;
    private SuperRecyclerView poiSrv;
    private SuperRecyclerView poiTipSrv;
    private SuperRecyclerView historySarchSrv;
    /**
     * Replaced by the page of results from each accepted POI search; only read inside
     * onPoiSearched.
     */
    private List<PoiItem> poiItems = new ArrayList<>();// poi数据
    /**
     * Backs adapter and poiSrv. Both onPoiSearched and the queryPoi background thread clear and
     * refill this same list object before the adapter is given it again.
     */
    private List<MapAddressModel> locationModelList = new ArrayList<>();
    /**
     * Backs adapterTip and poiTipSrv. It is filled from AMap tips, from the Mapbox tip cache, or
     * from a fresh Mapbox result delivered through handler message 2.
     */
    private List<MapAddressModel> locationModeTiplList = new ArrayList<>();
    private MapPoiAdapter adapter;
    private MapPoiAdapter adapterTip;
    private HistoryAddressAdapter historyAddressAdapter;
    /**
     * Replaced in initView by the cached history list, which then also sets the history list's
     * height.
     */
    private ArrayList<MapAddressModel> historySarchDataList = new ArrayList<>();
    private PoiSearch poiSearch;
    private AMap aMap;
    private MapView mapView;
    private GeocodeSearch geocoderSearch;
    /**
     * City limit for doSearchQuery and getLatlon. It is taken from the location fix, refreshed
     * from a non-empty reverse-geocode city code, and overwritten by the first POI of a result. It
     * stays null until one of these arrives.
     */
    private String cityCode;
    /**
     * Kept so onPoiSearched can compare each result's query with the latest one and ignore results
     * of searches that were replaced.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private EditText searchEt;
    private ProgressBar progressBar;
    /**
     * Non-null only between activate and deactivate. onLocationChanged ignores every fix while it
     * is null, which is how deactivate makes later fixes have no effect.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private Inputtips inputtips;// 提示信息 输入提示
    /**
     * Holds the latitude as text, because setData and onLocationChanged pass it as the lat
     * argument of addMarkersToMap. positionY holds the longitude.
     */
    private String positionX;
    private String positionY;
    /**
     * Echoed back to the caller unchanged in poiItemClick; it is -1 when the intent has no
     * "POSITION" extra.
     */
    private int position;
    /**
     * Currently selected point in AMap coordinates. queryPoi converts it to WGS84 before sending
     * it to Mapbox.
     */
    private LatLonPoint latLonPoint;
    private LatLonPoint latLonWGS84Point;
    /**
     * Last Mapbox feature list. It is written from background threads and only read by the thread
     * that wrote it.
     */
    private List<CarmenFeature> features;
    /**
     * Last Mapbox builder. queryTip calls cancelCall on a client built from it before starting a
     * new request.
     */
    private MapboxGeocoding.Builder builder;
    /**
     * Mapbox tip results keyed by the trimmed search text. queryTip only adds entries, so
     * repeating a query is answered without a network call.
     */
    private Map<String, List<MapAddressModel>> mapBoxLocationModeTipListMap = new HashMap<>();

    @Override
    protected int initLayoutId() {
        return R.layout.map_address_select;
    }

    @Override
    protected void initView() {
        mapView = (MapView) findViewById(R.id.map);
        searchEt = (EditText) findViewById(R.id.search_et);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.address_information));
        poiSrv = (SuperRecyclerView) findViewById(R.id.poi_srv);
        poiSrv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over locationModelList itself; later code changes that list and
        // then calls addData with it.
        adapter = new MapPoiAdapter(this, locationModelList);
        poiSrv.setAdapter(adapter);
        poiTipSrv = (SuperRecyclerView) findViewById(R.id.poi_tip_srv);
        poiTipSrv.setLayoutManager(new LinearLayoutManager(this));
        adapterTip = new MapPoiAdapter(this, locationModeTiplList);
        poiTipSrv.setAdapter(adapterTip);
        // Results of requestInputtipsAsyn come back to onGetInputtips on this activity.
        inputtips = new Inputtips(this, this);
        currLocationRl = findViewById(R.id.curr_location_rl);

        historySarchDataList = MapModuleCacheUtil.getHistoryAddressList(this);
        historySarchSrv = (SuperRecyclerView) findViewById(R.id.history_search_srv);
        historySarchSrv.setLayoutManager(new LinearLayoutManager(this));

        // 历史记录列表高度按条目数计算
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) historySarchSrv.getLayoutParams();
        // The height is 32 dp per history entry. If dip2px returns 64 px for 32 dp, three entries
        // give 192 px; an empty history gives height 0.
        params.height = ScreenUtils.dip2px(this, 32) * historySarchDataList.size();
        historySarchSrv.setLayoutParams(params);

        historyAddressAdapter = new HistoryAddressAdapter(this, historySarchDataList);
        historySarchSrv.setAdapter(historyAddressAdapter);
    }

    @Override
    protected void initEvent() {
        currLocationRl.setOnClickListener(this);
        findViewById(R.id.common_back).setOnClickListener(this);
        // Any focus change, whether gaining or losing focus, makes a hidden history list visible
        // again.
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (historySarchSrv.getVisibility() == View.GONE) {
                    historySarchSrv.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text only decides the branch. The untrimmed Editable text is what
                // goes to tipsSearch.
                String newText = searchEt.getText().toString().trim();
                if (newText != null && newText.length() > 0) {
                    showDialog();
                    tipsSearch(s.toString());
                    historySarchSrv.setVisibility(View.GONE);
                } else {
                    poiTipSrv.setVisibility(View.GONE);
                    if (locationModeTiplList != null && locationModeTiplList.size() > 0) {
                        locationModeTiplList.clear();
                    }
                    adapterTip.notifyDataSetChanged();
                    adapter.addData(locationModelList);
                }
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key acts. The listener still returns true for every action, so
                // no other editor action reaches default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String newText = searchEt.getText().toString().trim();
                    if (newText != null && newText.length() > 0) {
                        showDialog();
                        tipsSearch(newText.toString());
                        historySarchSrv.setVisibility(View.GONE);
                        searchEt.setTag(true);
                    } else {
                        poiTipSrv.setVisibility(View.GONE);
                        if (locationModeTiplList != null && locationModeTiplList.size() > 0) {
                            locationModeTiplList.clear();
                        }
                        adapterTip.notifyDataSetChanged();
                        adapter.addData(locationModelList);
                    }
                }
                return true;
            }
        });

    }


    // 设置属性
    @Override
    public void setMapView(Bundle savedInstanceState) {
        // Forwards the saved state to the MapView as its lifecycle requires; setData later calls
        // init, which reads mapView.getMap().
        super.setMapView(savedInstanceState);
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void setData() {
        Intent intent = getIntent();
        positionX = intent.getStringExtra("POSITION_X");
        positionY = intent.getStringExtra("POSITION_Y");
        position = intent.getIntExtra("POSITION", -1);
        // init enables the location layer, which starts a fix through activate. When the intent
        // carries coordinates, deactivate then stops that fix so the caller's point is not
        // replaced. Double.parseDouble throws on text that is not numeric.
        init();
        if (!StringUtils.isEmpty(positionX) && !StringUtils.isEmpty(positionY)) {
            deactivate();
            addMarkersToMap(Double.parseDouble(positionX), Double.parseDouble(positionY));
            latLonPoint = new LatLonPoint(Double.parseDouble(positionX), Double.parseDouble(positionY));
            // Zoom 18 matches the zoom set in init and in onLocationChanged.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 18.0f));
            CoordinateConverter converter = new CoordinateConverter(this);
            boolean isAMapDataAvailable = converter.isAMapDataAvailable(latLonPoint.getLatitude(), latLonPoint.getLongitude());
            // 高德无数据的区域改用Mapbox查询
            if (!isAMapDataAvailable) {
                queryPoi(latLonPoint);
            } else {
                getAddress(latLonPoint);
            }
        }
    }

    /**
     * poi点击事件
     */
    public void poiItemClick(MapAddressModel mapAddressModel) {
        // The chosen model and the echoed position return with result code 1009 before the
        // activity closes.
        Intent intent = new Intent();
        intent.putExtra("mapAddressModel", mapAddressModel);
        intent.putExtra("position", position);
        setResult(1009, intent);
        finish();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Only the first call sets up the map and geocoder, so a second call does not reset
        // listeners or zoom.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Enabling the location layer makes AMap call activate on this LocationSource.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMapLongClickListener(this);

    }

    private void addMarkersToMap(double lat, double lng) {
        // Clearing the map first keeps only one marker on it, but it also removes any other
        // overlay.
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(lat, lng);
        markerOptions.position(latLng);
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        aMap.addMarker(markerOptions);
    }


    public void tipsSearch(String newText) {
        // The city argument is empty while setCityLimit is true, so tips are not tied to cityCode.
        InputtipsQuery inputquery = new InputtipsQuery(newText, "");
        inputquery.setCityLimit(true);
        inputtips.setQuery(inputquery);
        inputtips.requestInputtipsAsyn();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back) {
            finish();
        } else if (id == R.id.curr_location_rl) {
            // The returned model carries only the point, which is still null if no fix, intent
            // coordinates or long press set it.
            MapAddressModel mapAddressModel = new MapAddressModel();
            mapAddressModel.setLatLonPoint(latLonPoint);
            poiItemClick(mapAddressModel);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press moves the marker and reuses the existing latLonPoint object, updating it in
        // place rather than replacing it.
        currLocationRl.setVisibility(View.GONE);
        addMarkersToMap(latLng.latitude, latLng.longitude);
        if (latLonPoint != null) {
            latLonPoint.setLatitude(latLng.latitude);
            latLonPoint.setLongitude(latLng.longitude);
        } else {
            latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        }
        CoordinateConverter converter = new CoordinateConverter(this);
        boolean isAMapDataAvailable = converter.isAMapDataAvailable(latLonPoint.getLatitude(), latLonPoint.getLongitude());
        // The tag must be set before showLongClickDialog so that method shows the progress dialog;
        // cancelLongClickDialog later hides it and resets the tag.
        mapView.setTag(true);
        showLongClickDialog();
        if (!isAMapDataAvailable) {
            queryPoi(latLonPoint);
        } else {
            getAddress(latLonPoint);
        }
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        // Stopping and destroying the location client before the activity and MapView are
        // destroyed keeps fixes from arriving afterwards.
        deactivate();
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Hides the dialog that activate opened, even for a failed fix or one received after
        // deactivate.
        cancelProgressDialog();
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                Double lat = aMapLocation.getLatitude();
                Double lng = aMapLocation.getLongitude();
                latLonPoint = new LatLonPoint(lat, lng);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 18.0f));
                CoordinateConverter converter = new CoordinateConverter(this);
                // The same coverage check as in setData. Outside coverage, location stops and only
                // the Mapbox query runs; cityCode and the saved preferences stay unchanged.
                boolean isAMapDataAvailable = converter.isAMapDataAvailable(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (!isAMapDataAvailable) {
                    deactivate();
                    queryPoi(latLonPoint);
                } else {
                    cityCode = aMapLocation.getCityCode();
                    latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Starts a POI search with the current search text right away. getAddress
                    // below leads to onRegeocodeSearched, which starts another search and replaces
                    // query.
                    doSearchQuery();
                    positionX = "" + lat;
                    positionY = "" + lng;
                    // The fix is saved under the home_* preference keys on each accepted fix
                    // inside AMap coverage.
                    PreferencesUtils.putString(this, "home_lat", "" + aMapLocation.getLatitude());
                    PreferencesUtils.putString(this, "home_lng", "" + aMapLocation.getLongitude());
                    PreferencesUtils.putString(this, "home_address", aMapLocation.getAddress());
                    PreferencesUtils.putString(this, "home_country", aMapLocation.getCountry());
                    PreferencesUtils.putString(this, "home_province", aMapLocation.getProvince());
                    PreferencesUtils.putString(this, "home_city", aMapLocation.getCity());

                    addMarkersToMap(Double.parseDouble(positionX), Double.parseDouble(positionY));
                    latLonPoint = new LatLonPoint(Double.parseDouble(positionX), Double.parseDouble(positionY));
                    getAddress(latLonPoint);
                    // Location stops after the first accepted fix, so the map does not keep
                    // following the device.
                    deactivate();
                }
            }
        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Shows a progress dialog that onLocationChanged or deactivate hides.
        showProgressDialog("");
        mListener = listener;
        // A client is created only while none exists. deactivate nulls it, so a later activate
        // builds a fresh client.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Works with no client present. It always nulls mListener and hides the progress dialog.
        cancelProgressDialog();
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    // 响应地理编码
    public void getLatlon(final String name) {
        // Forward geocoding of name limited to cityCode; onGeocodeSearched moves the camera to the
        // first match.
        GeocodeQuery query = new GeocodeQuery(name, cityCode);// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }


    // 响应逆地理编码
    public void getAddress(final LatLonPoint latLonPoint) {
        // Reverse geocoding within 1000 m of the point, with GeocodeSearch.AMAP as the coordinate
        // type; the answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first geocoded address is used; other codes except 27 are ignored without a
        // message.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(address.getLatLonPoint()), 18.0f));
            }
        } else if (rCode == 27) {
            ToastUtils.showToast(this, getResources().getString(R.string.no_http));
        }
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A successful address with a formatted text starts the POI search and returns early. The
        // long-press dialog then stays up until onPoiSearched cancels it.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                if (!StringUtils.isEmpty(result.getRegeocodeAddress().getCityCode())) {
                    cityCode = result.getRegeocodeAddress().getCityCode();
                }
                currLocationRl.setVisibility(View.GONE);
                doSearchQuery();
                return;
            }
        } else if (rCode == 27) {
            ToastUtils.showToast(this, getResources().getString(R.string.no_http));
        }
        // Reached on failure or an empty address, so the long-press dialog closes here because no
        // POI search will follow.
        cancelLongClickDialog();
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Cancelled before any check, so the long-press dialog also closes for stale or failed
        // results.
        cancelLongClickDialog();
        // Besides CODE_AMAP_SUCCESS, a code of 0 is also treated as success.
        if (rCode == AMapException.CODE_AMAP_SUCCESS
                || rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A result whose query no longer equals the latest one is dropped, leaving the
                // list as it was.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                    if (poiItems != null && poiItems.size() > 0) {
                        // The first POI's city code becomes the city limit for later searches.
                        cityCode = poiItems.get(0).getCityCode();
                        if (locationModelList != null && locationModelList.size() > 0) {
                            locationModelList.clear();
                        }
                        poiSrv.setVisibility(View.VISIBLE);
                        for (PoiItem item : poiItems) {
                            item.getCityCode();
                            MapAddressModel mapAddressModel = new MapAddressModel();
                            mapAddressModel.setProvinceName(item.getProvinceName());
                            mapAddressModel.setCityName(item.getCityName());
                            mapAddressModel.setDirection(item.getDirection());
                            mapAddressModel.setTitle(item.getTitle());
                            mapAddressModel.setSnippet(item.getSnippet());
                            mapAddressModel.setLatLonPoint(item.getLatLonPoint());
                            // The address joins city, snippet and title with no separator. For
                            // example, city "A", snippet "B Road" and title "C" give "AB RoadC".
                            mapAddressModel.setAddress(item.getCityName() + item.getSnippet() + item.getTitle());
                            locationModelList.add(mapAddressModel);
                        }
                        adapter.addData(locationModelList);
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        ToastUtils.showToast(this, getString(R.string.address_no_result));
                        currLocationRl.setVisibility(View.VISIBLE);
                    } else {
                        poiSrv.setVisibility(View.GONE);
                        locationModelList.clear();
                        adapter.addData(locationModelList);
                        currLocationRl.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                poiSrv.setVisibility(View.GONE);
                locationModelList.clear();
                adapter.addData(locationModelList);
                ToastUtils.showToast(this, getString(R.string.no_data));
            }
        } else if (rCode == 27) {
            poiSrv.setVisibility(View.GONE);
            locationModelList.clear();
            adapter.addData(locationModelList);
            ToastUtils.showToast(this, getString(R.string.no_http));
        } else if (rCode == 32) {
            poiSrv.setVisibility(View.GONE);
            locationModelList.clear();
            adapter.addData(locationModelList);
        } else {
            poiSrv.setVisibility(View.GONE);
            locationModelList.clear();
            adapter.addData(locationModelList);
        }
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Builds one toast text listing, for each suggested city, its name, city code and ad code.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToast(this, infomation);

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery() {
        // Removes any map click listener while the search runs.
        aMap.setOnMapClickListener(null);
        // The keyword is the raw search text, so empty text searches by the listed categories
        // alone; the categories are separated by "|" and limited to cityCode.
        query = new PoiSearch.Query(searchEt.getText().toString(),
                "地名地址信息|住宿服务|风景名胜|购物服务|生活服务|汽车服务|汽车销售|餐饮服务|体育休闲服务|医疗保健服务|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|汽车维修|摩托车服务|公共设施"
                , cityCode);
        // Asks for at most 100 results on page 1; later pages are never requested.
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查询页码
        // The new query is stored even when no point exists. In that case no search starts, and
        // results of older searches no longer match query.
        if (latLonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // The search is bounded to 1000 m around the current point.
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 1000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 输入提示结果的回调
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Any tip callback hides the current-location row, whatever its code.
        currLocationRl.setVisibility(View.GONE);
        if (rCode == 0 || rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (tipList != null && tipList.size() > 0) {
                if (locationModeTiplList != null && locationModeTiplList.size() > 0) {
                    locationModeTiplList.clear();
                    adapter.addData(locationModeTiplList);
                }
                poiTipSrv.setVisibility(View.VISIBLE);
                for (Tip tip : tipList) {
                    // Tips without coordinates are skipped, because each model must carry a
                    // LatLonPoint.
                    if (tip.getPoint() == null) {
                        continue;
                    }
                    MapAddressModel mapAddressModel = new MapAddressModel();
                    mapAddressModel.setCityName(tip.getName());
                    mapAddressModel.setTitle(tip.getName());
                    // The snippet is the tip's address when present and its district otherwise;
                    // address and title are always the tip name.
                    if (!StringUtils.isEmpty(tip.getAddress())) {
                        mapAddressModel.setSnippet(tip.getAddress());
                        mapAddressModel.setAddress(tip.getName());
                    } else {
                        mapAddressModel.setSnippet(tip.getDistrict());
                        mapAddressModel.setAddress(tip.getName());
                    }
                    mapAddressModel.setLatLonPoint(tip.getPoint());
                    locationModeTiplList.add(mapAddressModel);
                }
                // The progress bar is hidden here only when tips arrived. The fallback path hides
                // it through queryTip's cache branch or through handler messages 2 and 3.
                cancelDialog();
                adapterTip.addData(locationModeTiplList);
            } else {
                // 高德无提示结果时改用Mapbox查询
                queryTip(searchEt.getText().toString().trim());
            }
        } else {
            cancelDialog();
        }
    }

    private void showDialog() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void cancelDialog() {
        progressBar.setVisibility(View.GONE);
    }

    private void showLongClickDialog() {
        Object tag = mapView.getTag();
        // The tag is true only after a long press, so a location or text search does not open this
        // dialog.
        if (tag != null && (boolean) tag) {
            showProgressDialog("");
        }
    }

    private void cancelLongClickDialog() {
        Object tag = mapView.getTag();
        if (tag != null && (boolean) tag) {
            cancelProgressDialog();
            // Resetting the tag makes later callbacks outside long-press mode leave the shared
            // progress dialog alone.
            mapView.setTag(false);
        }
    }


    // 1: Mapbox坐标查询结果，2: Mapbox输入提示结果，3: 输入提示查询结束
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    cancelLongClickDialog();
                    // obj is true when queryPoi's thread found features and filled
                    // locationModelList, and false for no features or an exception.
                    boolean isAddressExits = (boolean) msg.obj;
                    if (isAddressExits) {
                        currLocationRl.setVisibility(View.GONE);
                        poiSrv.setVisibility(View.VISIBLE);
                        adapter.addData(locationModelList);
                    } else {
                        poiSrv.setVisibility(View.GONE);
                        locationModelList.clear();
                        adapter.addData(locationModelList);
                        currLocationRl.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    cancelDialog();
                    // obj maps the query text to its models.
                    Map<String, List<MapAddressModel>> map = (Map<String, List<MapAddressModel>>) msg.obj;
                    String cityName = searchEt.getText().toString().trim();
                    if (!StringUtils.isEmpty(cityName)) {
                        // Results are shown only if the query text still equals the current
                        // trimmed text. A thread started for "par" finds nothing when the box now
                        // reads "paris", although the result stays cached.
                        List<MapAddressModel> models = map.get(cityName);
                        if (models != null && models.size() > 0) {
                            if (locationModeTiplList != null && locationModeTiplList.size() > 0) {
                                locationModeTiplList.clear();
                            }
                            locationModeTiplList.addAll(models);
                            poiTipSrv.setVisibility(View.VISIBLE);
                            adapterTip.addData(locationModeTiplList);
                        }
                    }
                    break;
                // No Mapbox tip results or a failed request: the progress bar is hidden and the
                // tips list is left as it was.
                case 3:
                    cancelDialog();
                    break;
            }
        }
    };


    private void queryPoi(final LatLonPoint latLonPoint) {
        // The Mapbox call blocks, so it runs on a new thread and reports back only through handler
        // message 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list is cleared and filled on this thread; the adapter sees it again
                    // only when message 1 is handled.
                    if (locationModelList != null && locationModelList.size() > 0) {
                        locationModelList.clear();
                    }
                    // Mapbox takes WGS84 while the map point is in AMap coordinates.
                    // Position.fromCoordinates takes longitude first.
                    latLonWGS84Point = GPSUtils.toWGS84Point(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                    Position position = Position.fromCoordinates(latLonWGS84Point.getLongitude(), latLonWGS84Point.getLatitude());
                    builder = new MapboxGeocoding.Builder();
                    builder.setAccessToken(getString(R.string.access_token))
                            .setGeocodingType("poi")
                            .setCoordinates(position);
                    Response<GeocodingResponse> response = builder.build().executeCall();
                    // A missing body counts as no features and leads to message 1 with false.
                    features = response.body() != null ? response.body().getFeatures() : null;
                    if (features != null && features.size() > 0) {
                        for (CarmenFeature carmenFeature : features) {
                            // Features without a position are skipped, because their coordinates
                            // are needed below.
                            if (carmenFeature.asPosition() == null) {
                                continue;
                            }
                            MapAddressModel mapAddressModel = new MapAddressModel();
                            // The model takes the feature's address as city name, its text as
                            // title, and its place name as both snippet and address.
                            mapAddressModel.setCityName(carmenFeature.getAddress());
                            mapAddressModel.setTitle(carmenFeature.getText());
                            if (!StringUtils.isEmpty(carmenFeature.getAddress())) {
                                mapAddressModel.setSnippet(carmenFeature.getPlaceName());
                                mapAddressModel.setAddress(carmenFeature.getPlaceName());
                            } else {
                                mapAddressModel.setSnippet(carmenFeature.getPlaceName());
                                mapAddressModel.setAddress(carmenFeature.getPlaceName());
                            }
                            // Each result is converted back from WGS84 to AMap coordinates so it
                            // lines up with the map and with the AMap results.
                            mapAddressModel.setLatLonPoint(GPSUtils.toGCJ02Point(carmenFeature.asPosition().getLatitude(), carmenFeature.asPosition().getLongitude()));
                            locationModelList.add(mapAddressModel);
                        }
                        Message message = Message.obtain();
                        message.obj = true;
                        message.what = 1;
                        // Each handled outcome, including both caught exceptions, sends exactly
                        // one what=1 message.
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.obj = false;
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    Message message = Message.obtain();
                    message.obj = false;
                    message.what = 1;
                    handler.sendMessage(message);
                    e.printStackTrace();
                } catch (ServicesException e) {
                    Message message = Message.obtain();
                    message.obj = false;
                    message.what = 1;
                    handler.sendMessage(message);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    private void queryTip(final String cityName) {
        // A cached result for the same text is shown at once on the UI thread without a request.
        List<MapAddressModel> models = mapBoxLocationModeTipListMap.get(cityName);
        if (models != null && models.size() > 0) {
            cancelDialog();
            if (locationModeTiplList != null && locationModeTiplList.size() > 0) {
                locationModeTiplList.clear();
            }
            locationModeTiplList.addAll(models);
            poiTipSrv.setVisibility(View.VISIBLE);
            adapterTip.addData(locationModeTiplList);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // cancelCall is made on a client built from the previous builder before
                        // this request replaces it.
                        if (builder != null) {
                            builder.build().cancelCall();
                        }
                        builder = new MapboxGeocoding.Builder();
                        builder.setAccessToken(getString(R.string.access_token))
                                .setGeocodingType("poi")
                                .setLocation(cityName);
                        Response<GeocodingResponse> response = builder.build().executeCall();
                        features = response.body() != null ? response.body().getFeatures() : null;
                        if (features != null && features.size() > 0) {
                            List<MapAddressModel> models = new ArrayList<>();
                            for (CarmenFeature carmenFeature : features) {
                                if (carmenFeature.asPosition() == null) {
                                    continue;
                                }
                                MapAddressModel mapAddressModel = new MapAddressModel();
                                mapAddressModel.setCityName(carmenFeature.getAddress());
                                mapAddressModel.setTitle(carmenFeature.getText());
                                if (!StringUtils.isEmpty(carmenFeature.getAddress())) {
                                    mapAddressModel.setSnippet(carmenFeature.getPlaceName());
                                    mapAddressModel.setAddress(carmenFeature.getPlaceName());
                                } else {
                                    mapAddressModel.setSnippet(carmenFeature.getPlaceName());
                                    mapAddressModel.setAddress(carmenFeature.getPlaceName());
                                }
                                mapAddressModel.setLatLonPoint(GPSUtils.toGCJ02Point(carmenFeature.asPosition().getLatitude(), carmenFeature.asPosition().getLongitude()));
                                models.add(mapAddressModel);
                            }
                            // The result is keyed by the text it was fetched for, so handler
                            // message 2 can drop it if the box has changed since.
                            Map<String, List<MapAddressModel>> map = new HashMap<>();
                            map.put(cityName, models);
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = map;
                            // The cache entry is stored before the message is sent, so the same
                            // text typed again is served from the cache.
                            mapBoxLocationModeTipListMap.put(cityName, models);
                            handler.sendMessage(message);
                        } else {
                            // No features leads to message 3, which only hides the progress bar;
                            // nothing is cached.
                            Message message = Message.obtain();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        // Network and service errors also end with message 3, so the progress bar
                        // does not stay visible.
                        Message message = Message.obtain();
                        message.what = 3;
                        handler.sendMessage(message);
                        e.printStackTrace();
                    } catch (ServicesException e) {
                        Message message = Message.obtain();
                        message.what = 3;
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

}
