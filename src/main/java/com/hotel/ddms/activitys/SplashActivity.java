/*
 * Shows a splash image supplied by the server, records the device's location, and then opens
 * MainGroupActivity. setData first attaches the map's location source, so that one successful AMap
 * result is saved to preferences under the home_ keys before location stops. It then requests the
 * splash model, with a 7-second fallback that goes home if no reply arrives. When the request
 * completes, the model's duration drives either a visible skip countdown or a delayed jump home,
 * and a redirect link lets a tap on the image open MainGroupActivity with the model attached. Both
 * exits, goHome and goActivityInfo, cancel the animations and finish the activity, and onDestroy
 * releases the map, location client, handler, timer and subscription.
 */
package com.hotel.ddms.activitys;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.hotel.ddms.R;
import com.hotel.ddms.models.SplashImageModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.BarUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class SplashActivity extends BaseFragmentActivity implements LocationSource, AMapLocationListener,View.OnClickListener {
    private MapView mapView;
    private SimpleDraweeView superSdv;

    private TextView timeNum;
    private ImageView tujiIv;
    private LinearLayout spikLl;
    private View view;
    private AMap aMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetches and configures aMap only while it is still null, so repeated calls leave the
     * existing map setup untouched.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

    }

    /**
     * Registers this activity as the map's location source; enabling the location layer is what
     * lets the map call activate and start the client.
     */
    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only a successful result that arrives while activated is used. Coordinates are stored as
        // strings, e.g. 31.23 becomes "31.23". deactivate then stops and destroys the client, so
        // at most one result per activation is saved.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                int type = aMapLocation.getLocationType();
                PreferencesUtils.putString(this, "home_lat", aMapLocation.getLatitude() + "");
                PreferencesUtils.putString(this, "home_lng", aMapLocation.getLongitude() + "");
                PreferencesUtils.putString(this, "home_address", aMapLocation.getAddress());
                PreferencesUtils.putString(this, "home_country", aMapLocation.getCountry());
                PreferencesUtils.putString(this, "home_province", aMapLocation.getProvince());
                PreferencesUtils.putString(this, "home_city", aMapLocation.getCity());
                deactivate();

                Timber.d("****定位成功****");
            }
        }

    }


    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores results while it is
     * null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and nulled in deactivate, so a later activate builds a fresh
     * client.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    //激活定位
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The null check keeps a second activate from starting another client while one is already
        // running.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mLocationOption.setInterval(2000);//设置连续定位模式下的定位间隔，单位为毫秒。
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first means that any result still arriving is ignored by
        // onLocationChanged.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys the location client on every pause; a result that has not arrived
        // before pausing is not saved.
        deactivate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        // Drops the 7-second fallback, the delayed goHome of a non-skippable splash and any other
        // pending work, so nothing opens the main screen after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (time != null) {
            time.cancel();
        }
        unsubscribe();
    }

    @Override
    public void setMapView(Bundle savedInstanceState) {
        super.setMapView(savedInstanceState);
    }


    /**
     * Default splash time in milliseconds; onCompleted replaces it with the model's duration
     * before any countdown or delay uses it.
     */
    private int duration = 3000;
    private Animation animation, outAnimation;
    /**
     * Set in onNext from a 200 response and otherwise left null, which sends onCompleted straight
     * home.
     */
    private SplashImageModel model;
    /**
     * Main-thread handler that carries the 7-second fallback and, for a non-skippable splash, the
     * delayed goHome.
     */
    private Handler mHandler = new Handler();


    @Override
    protected int initLayoutId() {

        // Baidu statistics start as a side effect of asking for the layout id.
        startBaiduTJ();


        return R.layout.splash;
    }

    @Override
    protected void initView() {
        view = findViewById(R.id.root_container);
        mapView = (MapView) findViewById(R.id.map);
        superSdv = (SimpleDraweeView) findViewById(R.id.splash_sdv);
        timeNum = (TextView) findViewById(R.id.time_tv);
        tujiIv = (ImageView) findViewById(R.id.tuji_iv);
        spikLl = (LinearLayout) findViewById(R.id.skip_ll);
    }

    @Override
    protected void initEvent() {
        spikLl.setOnClickListener(this);
        BarUtils.hideNavBar(view);
        animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        // When the fade-out ends, the overlay image is removed from the layout; the fade is
        // started only after the splash image has been set.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tujiIv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void setData() {
        // Map setup comes before the network request, so locating proceeds while the splash image
        // loads.
        init();
        loadImg();
    }


    @Override
    public void onClick(View view) {
        // Skipping cancels both animations and the countdown before going home; the countdown is
        // created in the same branch that makes the skip layout visible.
        if (view.getId() == R.id.skip_ll) {
            if (animation != null) {
                animation.cancel();
                animation = null;
            }
            if (outAnimation != null) {
                outAnimation.cancel();
                outAnimation = null;

            }
            time.cancel();
            goHome();
        }

    }

    /**
     * Fallback that runs 7 seconds after loadImg starts, if the request has neither completed nor
     * failed by then: it drops the request, stops any countdown and goes home.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            unsubscribe();
            if (time != null) {
                time.cancel();
            }
            goHome();
        }
    };

    /**
     * Created only when the splash can be skipped and null otherwise, which is why other paths
     * check it before cancelling.
     */
    private CountDownTime time;

    private void loadImg() {
        // The fallback is posted before the request so that a hanging request cannot hold the
        // splash; onCompleted and onError remove it.
        mHandler.postDelayed(runnable, 7000);
        // Any earlier subscription is cancelled, so only one splash request is live.
        unsubscribe();

        subscription = Network.getAppApi().getSplashImage(RequestUtil.getSplashImage(this, ScreenUtils.getScreenHeight(this) + "", "2"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                        if (mHandler != null) {
                            // Completion means the response arrived, so the 7-second fallback is
                            // no longer needed.
                            mHandler.removeCallbacks(runnable);
                        }
                        if (model != null) {

                            // duration is in milliseconds. For example, 5000 shows "5" and counts
                            // down once per second through CountDownTime; without skipping, the
                            // same 5000 simply delays goHome.
                            duration = model.getDuration();
                            if (model.isCanSkip()) {
                                spikLl.setVisibility(View.VISIBLE);
                                timeNum.setText(duration / 1000 + "");
                                time = new CountDownTime(duration, 1000);
                                time.start();
                            } else {
                                spikLl.setVisibility(View.GONE);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        goHome();
                                    }
                                }, duration);
                            }


                            // The image becomes clickable only when the model has a non-empty link
                            // and asks for a redirect; otherwise a tap on it does nothing.
                            if (!StringUtils.isEmpty(model.getLink())) {
                                if (model.isRedirect()) {
                                    superSdv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // no countdown exists when the splash cannot be skipped
                                            if (time != null) {
                                                time.cancel();
                                            }
                                            // Clearing all handler work stops the delayed goHome
                                            // of a non-skippable splash from also firing.
                                            mHandler.removeCallbacksAndMessages(null);
                                            goActivityInfo();
                                        }
                                    });
                                }

                            }

                            // Fresco reports the result of the final image load. On success the
                            // overlay fades out. On failure the countdown and pending work are
                            // dropped and the app goes home at once.
                            BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                    if (tujiIv != null) {
                                        // outAnimation is null once cancelAnimation has run, so no
                                        // fade starts after the activity has begun leaving.
                                        if (outAnimation != null) {
                                            tujiIv.startAnimation(outAnimation);
                                        }
                                    }

                                }


                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    if (time != null) {
                                        time.cancel();
                                    }
                                    mHandler.removeCallbacksAndMessages(null);
                                    goHome();
                                }
                            };
                            // A controller is built so the listener sees the load result; the URI
                            // is the same one already set in onNext.
                            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                    .setControllerListener(controllerListener)
                                    .setUri(Uri.parse(model.getItemimg()))
                                    .build();
                            superSdv.setController(controller);


                        } else {
                            // A non-200 response, or one with no data, leaves model null and goes
                            // straight home.
                            goHome();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failed request removes the fallback and goes home right away.
                        if (mHandler != null) {
                            mHandler.removeCallbacks(runnable);
                        }
                        goHome();

                    }

                    @Override
                    public void onNext(BaseModel baseModel) {

                        // Only a 200 code keeps the data; the cast expects the payload to be a
                        // SplashImageModel.
                        if (baseModel.getCode() == 200) {
                            model = (SplashImageModel) baseModel.getData();
                            if (model != null) {
                                // Loading starts here, before onCompleted sets the controller that
                                // carries the listeners.
                                superSdv.setImageURI(Uri.parse(model.getItemimg()));
                            }

                        }

                    }
                });
    }

    /**
     * Counts the skip label down once per second and goes home when the time runs out.
     */
    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);  //millisInFuture总计时长，countDownInterval时间间隔(一般为1000ms)
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division drops the fraction, e.g. 4300 ms left shows "4"; below one second
            // the label is left as it is.
            long todetime = millisUntilFinished / 1000;
            if (todetime < 1) {
                return;
            }

            timeNum.setText(todetime + "");
        }

        @Override
        public void onFinish() {
            //计时结束
            timeNum.setText("1");
            // The last label is forced to "1", so the display never shows 0 before leaving.
            goHome();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view keeps its own state in the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    private void goHome() {
        // Cancels the animations so the fade-out listener does not act on a finishing activity,
        // then opens the main screen and finishes so that the splash is removed from the back
        // stack.
        cancelAnimation();
        Timber.d("****打开主页面****");
        openActivity(MainGroupActivity.class);
        finish();
    }

    private void goActivityInfo() {
        cancelAnimation();
        Timber.d("****打开落地面****");
        Bundle bundle = new Bundle();
        // Same target as goHome, but the splash model is attached as a parcelable under
        // "splash_model".
        bundle.putParcelable("splash_model", model);
        openActivity(MainGroupActivity.class, bundle);
        finish();

    }

    /**
     * Both animations are nulled after cancelling, so later checks such as the one in
     * onFinalImageSet treat them as gone.
     */
    private void cancelAnimation() {
        if (animation != null) {
            animation.cancel();
            animation = null;
        }

        if (outAnimation != null) {
            outAnimation.cancel();
            outAnimation = null;
        }
    }

    private void startBaiduTJ() {
        StatService.start(this);
        StatService.setDebugOn(false);
    }

}
