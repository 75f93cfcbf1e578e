/*
 * Shows one place on an AMap 2D map. The coordinates and address arrive as intent extras. The map
 * gets a custom my-location style, a marker is placed at the point, and the camera animates there
 * at zoom 15, with the address shown in a label. Tapping the jump icon converts the point with
 * GPSUtils and passes it to openMapApp. The MapView is created through setMapView and must be sent
 * the activity's resume, pause, save-state and destroy callbacks.
 */
package com.hotel.moudle.map.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.hotel.moudle.map.R;
import com.hotel.moudle.map.utils.AMapUtil;
import com.hotel.moudle.map.utils.GPSUtils;
import com.infrastructure.activitys.BaseFragmentActivity;

public class MapLocationActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView addressTv;

    private AMap aMap;
    private MapView mapView;
    /**
     * positionX is used as latitude and positionY as longitude wherever a LatLng or LatLonPoint is
     * built.
     */
    private double positionX, positionY;
    private String address;

    @Override
    protected int initLayoutId() {
        return R.layout.map_location;
    }

    @Override
    public void setMapView(Bundle savedInstanceState) {
        // This relies on mapView having been looked up in initView first, and it must run before
        // init calls getMap.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setTitle(findViewById(R.id.title_tv), getString(R.string.location_detail));
        addressTv = (TextView) findViewById(R.id.address_tv);
        mapView = (MapView) findViewById(R.id.map);

        Bundle bundle = getIntent().getExtras();
        // Missing coordinates default to 0, and a missing address leaves address null, so the
        // label shows nothing.
        positionX = bundle.getDouble("positionX", 0);
        positionY = bundle.getDouble("positionY", 0);
        address = bundle.getString("address");
    }


    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
        findViewById(R.id.location_jump_iv).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // init must come first so aMap exists before addMarker and animateCamera. Its zoom 18 is
        // then replaced by the animation's zoom 15.
        init();
        mapView.setVisibility(View.VISIBLE);
        addMarker();
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(new LatLonPoint(positionX, positionY)), 15));
        addressTv.setText(address);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back) {
            finish();
        } else if (id == R.id.location_jump_iv) {
            // The stored point goes through GPSUtils.toWGS84Point. Its latitude and longitude are
            // then passed as strings, together with the address, to openMapApp.
            LatLonPoint latLonPoint = GPSUtils.toWGS84Point(positionX, positionY);
            openMapApp(latLonPoint.getLatitude() + "", latLonPoint.getLongitude() + "", address);
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check keeps the map setup to one run, even if setData is called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
            aMap.moveCamera(CameraUpdateFactory
                    .zoomTo(18));
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.my_location));// 设置小蓝点的图标
        myLocationStyle.radiusFillColor(Color.argb(55, 74, 189, 204));
        // A stroke width of 0 draws no border on the accuracy circle, leaving only its translucent
        // fill (alpha 55 of 255).
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setScaleControlsEnabled(true);

    }

    /**
     * 用图片资源添加Marker
     */
    private void addMarker() {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(new LatLng(this.positionX, this.positionY));
        markerOption.icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.location_marker));
        aMap.addMarker(markerOption);
    }

    // ----------------mapview----begin--------------------------------------生命周期方法，必须重写
    @Override
    public void onResume() {
        // Each forwarded call keeps the map's rendering and resources in step with the activity.
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    // ----------------mapview----end----------------------------------------生命周期方法，必须重写
}
