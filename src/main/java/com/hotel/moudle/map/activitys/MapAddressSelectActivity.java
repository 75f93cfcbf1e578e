/*
 * Lets the user pick an address on an AMap map, either from places near the current location or
 * from typed search suggestions, and returns the choice to the caller. Enabling the location layer
 * makes the map call activate, which starts a location client. The first successful fix either
 * hands over to the Google map fragment where AMap has no data, or stores the position, drops a
 * marker and starts reverse geocoding. The reverse geocode supplies a city code for a nearby POI
 * search whose results fill the main list, while typed text fills a second list from input tips.
 * poiItemClick sends the chosen model back and closes the screen.
 */
package com.hotel.moudle.map.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.hotel.moudle.map.adapter.MapPoiAdapter;
import com.hotel.moudle.map.fragments.MapAddressSelectGoogleFm;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.AMapUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MapAddressSelectActivity extends  BaseFragmentActivity  implements LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,View.OnClickListener, PoiSearch.OnPoiSearchListener,Inputtips.InputtipsListener {
    private AMap aMap;
    private MapView mapView;

    private String fromPage;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created in activate and destroyed and nulled in deactivate, so an activate after a
     * deactivate builds a new client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Last fixed position; reverse geocoding, the camera moves and the POI search bound all use
     * it, and doSearchQuery starts no search while it is null.
     */
    private LatLonPoint latLonPoint;


    //纬度
    private String positionX;
    //经度
    private String positionY;

    private GeocodeSearch geocoderSearch;

    private EditText searchEt;
    /**
     * poi地址查询
     */
    private PoiResult poiResult;
    /**
     * Replaced on every doSearchQuery call; onPoiSearched compares each reply against it to drop
     * replies to older queries.
     */
    private PoiSearch.Query query;
    /**
     * Null until a reverse geocode succeeds; after that it is updated again from the first POI of
     * each successful search.
     */
    private String cityCode;
    private PoiSearch poiSearch;
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();

    private SuperRecyclerView poiSrv;

    /**
     * Rows of the nearby POI list; onPoiSearched clears and refills it, then hands it to adapter.
     */
    private List<MapAddressModel> locationModelList = new ArrayList<>();
    /**
     * Rows of the input-tip list; onGetInputtips refills it, and it is cleared when the search box
     * is emptied.
     */
    private List<MapAddressModel> locationModeTiplList = new ArrayList<>();

    private MapPoiAdapter adapter;

    /**
     * 用于提示输入搜索
     */
    private Inputtips inputtips;
    /**
     * poi提示返回信息列表
     */
    private SuperRecyclerView poiTipSrv;
    private MapPoiAdapter adapterTip;
    /**
     * Read from the launching intent and passed back as the result code in poiItemClick.
     */
    private int requestCode;
    private String changeType;

    @Override
    protected int initLayoutId() {
        return R.layout.map_address_select;
    }

    @Override
    protected void initView() {
        mapView = (MapView)findViewById(R.id.map);
        searchEt = (EditText)findViewById(R.id.search_et);
        TextView titleTv = (TextView)findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.address_information));
        poiSrv = (SuperRecyclerView)findViewById(R.id.poi_srv);
        poiSrv.setLayoutManager(new LinearLayoutManager(this));
        // Each list view has its own adapter: poiSrv shows nearby POIs and poiTipSrv shows
        // suggestions for the typed text.
        adapter = new MapPoiAdapter(MapAddressSelectActivity.this,locationModelList);
        poiSrv.setAdapter(adapter);
        poiTipSrv = (SuperRecyclerView)findViewById(R.id.poi_tip_srv);
        poiTipSrv.setLayoutManager(new LinearLayoutManager(this));
        adapterTip = new MapPoiAdapter(MapAddressSelectActivity.this,locationModeTiplList);
        poiTipSrv.setAdapter(adapterTip);

        // Input tips report back to this activity through onGetInputtips.
        inputtips = new Inputtips(this, this);
    }
    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves at least one character fires a new tip request, so
                // typing sends one request per keystroke.
                if(s!=null && s.length()>0){
                    tipsSearch(s.toString());
                }else{
                    // Emptying the box hides and clears the tip list and hands the nearby POI rows
                    // back to the main adapter.
                    poiTipSrv.setVisibility(View.GONE);
                    if(locationModeTiplList != null && locationModeTiplList.size()>0)
                        locationModeTiplList.clear();
                    adapterTip.notifyDataSetChanged();
                    adapter.addData(locationModelList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void setMapView(Bundle bundle) {
        super.setMapView(bundle);
        // Forwards the saved state to the MapView; this needs mapView to have been found in
        // initView already.
        mapView.onCreate(bundle);
    }

    @Override
    protected void setData() {
        // The extras are read before init, which turns on location, so changeType is already set
        // when onLocationChanged passes it on.
        changeType = getStringExtra("changeType");
        requestCode = getIntExtra("requestCode");
        init();
    }

    public void poiItemClick(MapAddressModel locationModel) {
        Intent intent = new Intent();
        intent.putExtra("mapAddressModel",locationModel);
        // The chosen model goes back under the key "mapAddressModel", which is the key
        // MainActivity reads in every branch.
        setResult(requestCode,intent);
        finish();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null guard makes map setup, the zoom and the geocoder creation happen only once per
        // activity.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
            // Zoom 18 matches the level used by every later camera move in this class.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Together with setLocationSource above, this is what leads the map to call activate and
        // start locating.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    private void addMarkersToMap(double positionX,double positionY) {
        // Clearing first removes any earlier marker, so the new marker is the only one this class
        // has placed.
        aMap.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        // positionX is the latitude and positionY the longitude, matching LatLng's (latitude,
        // longitude) order.
        markerOptions.position(new LatLng(positionX, positionY));
        markerOptions.draggable(true);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location_marker));
        aMap.addMarker(markerOptions);
    }

    /**
     * 输入提示搜索
     */
    public void tipsSearch(String key) {
        // Results arrive asynchronously in onGetInputtips.
        InputtipsQuery inputquery = new InputtipsQuery(key, "");
        inputquery.setCityLimit(true);
        inputtips.setQuery(inputquery);
        inputtips.requestInputtipsAsyn();
    }


    @Override
    public void onClick (View v){
        if (v.getId() == R.id.common_back) {
            finish();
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
        // deactivate runs first so the location client is stopped and destroyed before the map
        // view is torn down.
        deactivate();
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The progress dialog opened in activate is closed on every callback, whether or not the
        // fix succeeded.
        cancelProgressDialog();
        // Fixes that arrive after deactivate has cleared mListener are ignored.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                double lat  = amapLocation.getLatitude();
                double lng  = amapLocation.getLongitude();
                latLonPoint = new LatLonPoint(lat, lng);
                // The coordinates are kept as text for the Google fragment params and are parsed
                // back to doubles for the marker.
                positionX = lat+"";
                positionY = lng+"";
                CoordinateConverter cc = new CoordinateConverter(this);
                // Outside AMap data coverage, selection moves to the Google fragment. The params
                // order is latitude, longitude, fromPage, changeType. deactivate() runs before
                // the return, so the location client is stopped.
                if(!cc.isAMapDataAvailable(lat,lng)){
                    // 高德无数据的区域改用谷歌地图选址
                    Object[] params = {positionX,positionY,fromPage,changeType};
                    addFragment(new MapAddressSelectGoogleFm(),params);
                    deactivate();
                    return;
                }else{
                    // The fix and its address parts are saved to preferences under keys that start
                    // with home_.
                    PreferencesUtils.putString(this,"home_lat",amapLocation.getLatitude()+"");
                    PreferencesUtils.putString(this,"home_lng",amapLocation.getLongitude()+"");
                    PreferencesUtils.putString(this,"home_address", amapLocation.getAddress());
                    PreferencesUtils.putString(this,"home_country",amapLocation.getCountry());
                    PreferencesUtils.putString(this,"home_province",amapLocation.getProvince());
                    PreferencesUtils.putString(this,"home_city",amapLocation.getCity());
                    addMarkersToMap(Double.parseDouble(positionX), Double.parseDouble(positionY));
                    // Reverse geocoding answers in onRegeocodeSearched, which then starts the
                    // nearby POI search.
                    getAddress(latLonPoint);
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 18));
                }

                // Stopping after the first successful fix makes the location one-shot; a fix that
                // carries an error code never reaches this call.
                deactivate();
            }


        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // The dialog stays up until onLocationChanged or deactivate closes it.
        showProgressDialog("");
        mListener = listener;
        // A client that already exists is kept, and only the listener is replaced.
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
        // Can run more than once, for example after a fix and again in onDestroy; the null check
        // and the reset below mean a second call only clears the dialog and the listener.
        cancelProgressDialog();
        mListener = null;
        if (mlocationClient != null) {
            // 销毁定位
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    /**
     * 响应地理编码
     */
    public void getLatlon(final String name) {
        // cityCode is still null until a reverse geocode has succeeded; the answer arrives in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(name, cityCode);
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * 逆地理编码
     */
    public void getAddress(final LatLonPoint ll) {
        RegeocodeQuery query = new RegeocodeQuery(ll, 1000, GeocodeSearch.AMAP);// 第二个参数表示范围多少米，GeocodeSearch.AMAP表示是国测局坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first match is used, and the camera moves there without placing a
                // marker or changing the list.
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(address.getLatLonPoint()),
                        18));
            }
        }else if(rCode == 27){
            // Code 27 shows the no_http message; any other failure is silent.
            ToastUtils.showToast(this,getResources().getString(R.string.no_http));
        }
    }


    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The city code of the current position scopes the POI search that follows.
                cityCode = result.getRegeocodeAddress().getCityCode();
                doSearchQuery();
                // The camera centres on latLonPoint, the fixed position, and not on anything taken
                // from the result.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 18));
            }
        }else if(rCode == 27){
            ToastUtils.showToast(this,getResources().getString(R.string.no_http));
        }
    }

    /**
     * 查询数据回调
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Both 0 and CODE_AMAP_SUCCESS count as success here.
        if (rCode == 0 || rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // A reply for a query other than the latest is dropped without touching the list.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                    if (poiItems!=null && poiItems.size() > 0) {
                        // The first POI's city code replaces the one taken from reverse geocoding.
                        cityCode = poiItems.get(0).getCityCode();//重新设置城市代码
                        if(locationModelList != null && locationModelList.size()>0){
                            locationModelList.clear();
                        }
                        poiSrv.setVisibility(View.VISIBLE);
                        for(PoiItem poiItem:poiItems){
                            poiItem.getCityCode();
                            MapAddressModel locationModel = new MapAddressModel();
                            //位置信息
                            locationModel.setProvinceName(poiItem.getProvinceName());
                            locationModel.setCityName(poiItem.getCityName());
                            locationModel.setDirection(poiItem.getDirection());
                            locationModel.setTitle(poiItem.getTitle());
                            locationModel.setSnippet(poiItem.getSnippet());
                            locationModel.setLatLonPoint(poiItem.getLatLonPoint());
                            // The title doubles as the address, so the caller receives the place
                            // name rather than the snippet.
                            locationModel.setAddress(poiItem.getTitle());
                            locationModelList.add(locationModel);
                        }
                        adapter.addData(locationModelList);
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        // With no POIs but some suggested cities, the list is left as it was and
                        // the cities are shown in a toast.
                        showSuggestCity(suggestionCities);
                    } else {
                        poiSrv.setVisibility(View.GONE);
                        locationModelList.clear();
                        adapter.addData(locationModelList);
                    }
                }
            }else {
                // A null result or query empties and hides the list and shows no_data.
                poiSrv.setVisibility(View.GONE);
                locationModelList.clear();
                adapter.addData(locationModelList);
                ToastUtils.showToast(this,getString(R.string.no_data));
            }
        }else if(rCode == 27){
            poiSrv.setVisibility(View.GONE);
            locationModelList.clear();
            adapter.addData(locationModelList);
            ToastUtils.showToast(this,getString(R.string.no_http));
        } else if(rCode == 32){
            poiSrv.setVisibility(View.GONE);
            locationModelList.clear();
            adapter.addData(locationModelList);
        }else {
            poiSrv.setVisibility(View.GONE);
            locationModelList.clear();
            adapter.addData(locationModelList);
        }
    }
    private void showSuggestCity(List<SuggestionCity> cities) {
        // One toast holds a header line plus one line per city with its name, city code and
        // adcode, so two cities give three lines.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtils.showToast(this,infomation);

    }

    /**
     * 周边POI搜索
     */
    protected void doSearchQuery() {
        aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
        // Places are selected by the '|'-separated category list and scoped to cityCode.
        query = new PoiSearch.Query("", "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施", cityCode);
        query.setPageSize(100);// 设置每页最多返回多少条poiitem
        // With only page 1 requested, at most 100 POIs ever reach the list.
        query.setPageNum(1);// 设置查第一页
        // Without a fix no search starts, yet query has already been replaced, so any reply still
        // pending for the old query is then dropped.
        if (latLonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以latLonPoint为圆心，其周围2000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 2000, true));
            poiSearch.searchPOIAsyn();// 执行搜索
        }
    }
    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Any other code leaves both lists untouched.
        if (rCode == 0||rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            if (tipList != null && tipList.size() > 0) {
                if(locationModeTiplList != null && locationModeTiplList.size()>0){
                    locationModeTiplList.clear();
                    adapter.addData(locationModeTiplList);
                }
                poiTipSrv.setVisibility(View.VISIBLE);
                for(Tip tip:tipList){
                    // Tips without coordinates are skipped, so the list can end up with fewer rows
                    // than tipList.
                    if(tip.getPoint() == null ) continue;
                    MapAddressModel locationModel = new MapAddressModel();
                    // The tip name fills the city name, title and address alike, while the tip's
                    // address goes into the snippet.
                    locationModel.setCityName(tip.getName());
                    locationModel.setTitle(tip.getName());
                    locationModel.setSnippet(tip.getAddress());
                    locationModel.setAddress(tip.getName());
                    locationModel.setLatLonPoint(tip.getPoint());
                    locationModeTiplList.add(locationModel);
                }
                adapterTip.addData(locationModeTiplList);
            }else{
                adapterTip.addData(new ArrayList<MapAddressModel>());
            }
        }
    }
}
