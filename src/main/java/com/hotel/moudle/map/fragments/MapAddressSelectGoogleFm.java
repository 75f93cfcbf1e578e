/*
 * Shows a location-search web page inside an embedded WebView, seeded with starting coordinates as
 * query parameters, and receives the chosen place back through a JavaScript bridge. The four
 * values stored by setData(Object...) supply both the page URL and how the result is routed. When
 * the page calls resultParams, its JSON is parsed on the UI thread and the fragment is popped. If
 * the caller was CardSettingFm, the hosting activity then finishes with the address as its result.
 * Destroying the fragment also finishes MapAddressSelectActivity.
 */
package com.hotel.moudle.map.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.moudle.map.R;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;
import com.hotel.moudle.map.model.GPSModel;
import com.hotel.moudle.map.model.MapAddressModel;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.net.URLData;
import com.infrastructure.net.UrlConfigManager;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.views.HWebView;

public class MapAddressSelectGoogleFm extends BaseFragment implements View.OnClickListener {

    private HWebView hWebView;
    /**
     * Sent as the positionx and positiony query parameters; being primitives, unset values are
     * sent as 0.0.
     */
    private double positionX, positionY;

    private String fromPage;
    private String changeType;

    @Override
    protected int initLayoutId() {
        return R.layout.map_address_select_google;
    }

    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getString(R.string.address_information));
        hWebView = (HWebView) view.findViewById(R.id.h_webview);
        // Page script reaches resultParams through the name androidTourWay.
        hWebView.getWebView().addJavascriptInterface(new MapAddressSelectGoogleFm.HandlerHTML(mainGroup), "androidTourWay");
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        hWebView.getWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key, including back, to the WebView's default
                // handling.
                return false;
            }
        });
    }

    @Override
    protected void setData() {

        hWebView.setVisibility(View.VISIBLE);
        // Falls back to a fixed address when the config has no GOOGLE_MAP_SEARCH_POSITION entry.
        URLData urlData = UrlConfigManager.findURL(mainGroup, "GOOGLE_MAP_SEARCH_POSITION");
        if (urlData == null) {
            urlData = new URLData();
            urlData.setUrl("http://interface.example/views/searchPosition.vm");
        }
        // For example, positionX 22.5 and positionY 114.1 append ?positionx=22.5&positiony=114.1
        // to the base URL.
        hWebView.getWebView().loadUrl(urlData.getUrl() + "?positionx=" + positionX + "&positiony=" + positionY);
    }

    @Override
    public void setData(Object... data) {
        super.setData(data);

        // Needs at least four arguments, and the first two must parse as doubles, or this throws.
        // String.valueOf turns a null third or fourth argument into "null", which matches no
        // routing branch.
        positionX = Double.parseDouble(data[0].toString());
        positionY = Double.parseDouble(data[1].toString());
        fromPage = String.valueOf(data[2]);
        changeType = String.valueOf(data[3]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(MapAddressSelectActivity.class);
    }

    /**
     * web调应用的接口
     *
     */
    final class HandlerHTML {

        private String dataJson;
        private Context context;

        public HandlerHTML(Context c) {
            context = c;
        }

        /**
         * Bridge calls arrive off the UI thread, so the work is posted with runOnUiThread before
         * the fragment manager or activity are touched.
         */
        @JavascriptInterface
        public void resultParams(String arg) {
            dataJson = arg;
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!StringUtils.isEmpty(dataJson)){
                        GPSModel gpsAddressModel= new Gson().fromJson(dataJson, new TypeToken<GPSModel>() {}.getType());

                        if (gpsAddressModel!=null){

                            // The fragment is popped before the coordinates are checked, so a
                            // result without coordinates still closes the page but sends nothing
                            // back.
                            getFragmentManager().popBackStackImmediate();

                            if (gpsAddressModel!=null&&!StringUtils.isEmpty(gpsAddressModel.getPositionx())&&!StringUtils.isEmpty(gpsAddressModel.getPositiony())){
                                MapAddressModel mapAddressModel= new MapAddressModel();

                                mapAddressModel.setAddress(gpsAddressModel.getAddress());


                                // AMap's LatLonPoint takes latitude first, so positionx is treated
                                // as latitude and positiony as longitude.
                                mapAddressModel.setLatLonPoint(new
                                        LatLonPoint(Double.parseDouble(gpsAddressModel.getPositionx()), Double.parseDouble(gpsAddressModel.getPositiony())));


                                // Only a CardSettingFm caller gets a result; for any other caller
                                // the page just closes.
                                if ("CardSettingFm".equals(fromPage)){
                                    Intent intent=new Intent();
                                    intent.putExtra("mapAddressModel", mapAddressModel);
                                    // A changeType of "company" gives result code 1008 and any
                                    // other value gives 1007. Both attach the address under the
                                    // mapAddressModel extra.
                                    if ("company".equals(changeType)) {

                                        mainGroup.setResult(1008,intent);
                                        mainGroup.finish();
                                    }else {
                                        mainGroup.setResult(1007,intent);
                                        mainGroup.finish();
                                    }
                                }

                            }

                        }

                    }

                }
            });
        }


    }
}
