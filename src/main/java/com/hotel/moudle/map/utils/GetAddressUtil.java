/*
 * Reverse-geocodes a latitude/longitude string pair into an address, through either the AMap
 * geocoder or the app server's map endpoint, and hands the result to OnGetAddressListener together
 * with the View the caller passed in. The View, coordinates and listener live in fields read later
 * by the asynchronous callbacks, so an instance handles one request at a time and each new call
 * replaces the previous one's state. No path reports an error: a missing or failed lookup still
 * calls onSuccess, with an empty address and the original coordinates.
 */
package com.hotel.moudle.map.utils;

import android.content.Context;
import android.view.View;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.hotel.moudle.map.interfaces.OnGetAddressListener;
import com.hotel.moudle.map.model.MapModel;
import com.hotel.moudle.map.net.Network;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 根据经纬度搜索地址
 */

public class GetAddressUtil implements GeocodeSearch.OnGeocodeSearchListener {
    private GeocodeSearch geocoderSearch;
    private Context context;
    private String positionX;
    private String positionY;
    private OnGetAddressListener listener;
    private View view;
    protected Subscription subscription;
    
    /**
     * Server reply handler: only code 200 with non-null data gives an address, and then the
     * coordinates passed on are the server's lat/lng, not the ones sent.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // A failed call reports an empty address with the coordinates that were sent.
            listener.onSuccess(view, "", positionX, positionY);
        }

        @Override
        public void onNext(BaseModel baseModel) {
            if (baseModel.getCode() == 200) {
                MapModel model = (MapModel) baseModel.getData();
                if (model != null) {
                    listener.onSuccess(view, model.getAddress(), model.getLat(), model.getLng());
                } else {
                    listener.onSuccess(view, "", positionX, positionY);
                }
            } else {
                listener.onSuccess(view, "", positionX, positionY);
            }
            // The subscription is released after the reply is delivered.
            unsubscribe();
        }
    };

    public void getAddress(Context context, View view, String positionX, String positionY, OnGetAddressListener listener) {
        this.context = context;
        this.listener = listener;
        this.view = view;
        this.positionX = positionX;
        this.positionY = positionY;
        // Missing coordinates answer the listener immediately, on the caller's thread, with no
        // request made.
        if (!StringUtils.isEmpty(positionX) && !StringUtils.isEmpty(positionY)) {
            geocoderSearch = new GeocodeSearch(context);
            geocoderSearch.setOnGeocodeSearchListener(this);
            // positionX becomes latitude and positionY longitude; text that is not a number makes
            // parseDouble throw. The search radius is 2000 meters.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(Double.parseDouble(positionX), Double.parseDouble(positionY)), 2000, "autonavi");
            geocoderSearch.getFromLocationAsyn(query);
        } else {
            listener.onSuccess(view, "", positionX, positionY);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Besides success with a non-null formatted address, every result code, listed or not,
        // ends in an empty address.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            //请求成功
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                listener.onSuccess(view, regeocodeResult.getRegeocodeAddress().getFormatAddress(), positionX, positionY);
            } else {
                listener.onSuccess(view, "", positionX, positionY);
            }
        } else if (rCode == 27) {
            listener.onSuccess(view, "", positionX, positionY);
        } else if (rCode == 32) {
            listener.onSuccess(view, "", positionX, positionY);
        } else {
            //其他错误
            listener.onSuccess(view, "", positionX, positionY);
        }
    }

    public void getAddressForGoogle(Context context, View view, String positionX, String positionY, OnGetAddressListener listener) {
        this.context = context;
        this.listener = listener;
        this.view = view;
        this.positionX = positionX;
        this.positionY = positionY;
        if (!StringUtils.isEmpty(positionX) && !StringUtils.isEmpty(positionY)) {
            // A request still running is cancelled first, since its reply would use the fields
            // that were just replaced.
            unsubscribe();
            subscription = Network.getGoogleApi().getAddressDetail(positionX, positionY)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            listener.onSuccess(view, "", positionX, positionY);
        }
    }

    protected void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
