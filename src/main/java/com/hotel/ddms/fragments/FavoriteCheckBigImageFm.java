/*
 * Shows one stamp block's full image in a zoomable pager, with a caption saying where and when it
 * was taken. setData(Object...) supplies the model; setData() puts it in imageList and fills the
 * caption. A stored address is shown directly; missing or zero coordinates hide the caption
 * container; otherwise a loading text is shown while the address is looked up from the
 * coordinates. A lookup result is written into the model and the caption only if the current
 * page's coordinates still match those looked up. Tapping the photo or outside it pops the screen,
 * and onPause removes it from the app's fragment registry.
 */
package com.hotel.ddms.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.hotel.ddms.R;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.moudle.map.interfaces.OnGetAddressListener;
import com.hotel.moudle.map.utils.GetAddressUtil;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.HackyViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 */
public class FavoriteCheckBigImageFm extends BaseFragment implements View.OnClickListener {

    private static final String ISLOCKED_ARG = "isLocked";
    private List<StampBlockModel> imageList = new ArrayList<>();
    private ViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private PhotoViewAttacher mAttacher;
    private TextView pageIndexShow;
    /**
     * Index of the page on screen, updated by onPageSelected and read by the lookup callbacks.
     */
    private int currIndex = 0;
    private StampBlockModel stampBlockModel;
    private Button save;
    private RelativeLayout showTakeTimeAndAddressRl;  //图片显示时间地址父容器
    private TextView showTakeTimeAndAddressTv;  // 图片显示时间地址显示控件
    /**
     * Created on the first lookup and reused after that.
     */
    private CoordinateConverter converter;   //高德坐标转换类库

    @Override
    protected void initView(View view) {
        mViewPager = (HackyViewPager) view.findViewById(R.id.view_pager);
        save = (Button) view.findViewById(R.id.save);
        showTakeTimeAndAddressRl = (RelativeLayout) view.findViewById(R.id.show_take_time_and_address_rl);
        showTakeTimeAndAddressTv = (TextView) view.findViewById(R.id.show_take_time_and_address_tv);
        pageIndexShow = (TextView) view.findViewById(R.id.page_index_show);
        adapter = new SamplePagerAdapter();
        mViewPager.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        save.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currIndex = position;
                // Shows a 1-based counter, e.g. position 0 of one image gives "1/1".
                pageIndexShow.setText(position + 1 + "/" + imageList.size());
                // Caption rule: a stored address is shown as is; the caption container is hidden
                // when both coordinates are empty or either is "0.0" or "0", e.g. lat "0" with lng
                // "121.5".
                if (StringUtils.isEmpty(imageList.get(position).getBlockImageAddress())) {
                    //地址不存在的时候判断位置经纬度
                    if (StringUtils.isEmpty(imageList.get(position).getBlockImageLat()) && StringUtils.isEmpty(imageList.get(position).getBlockImageLng())
                            || "0.0".equals(imageList.get(position).getBlockImageLat())
                            || "0.0".equals(imageList.get(position).getBlockImageLng())
                            || "0".equals(imageList.get(position).getBlockImageLat())
                            || "0".equals(imageList.get(position).getBlockImageLng())) {
                        showTakeTimeAndAddressRl.setVisibility(View.GONE); //经纬度为空不显示父容器
                    } else {
                        //经纬度不为空,调用地图方法通过经纬度获取实时地点
                        showTakeTimeAndAddressTv.setText(mainGroup.getString(R.string.address_loading)); //加载中...
                        getImageAddress(position);
                    }
                } else {
                    //地址存在的时候显示文字
                    showTakeTimeAndAddressTv.setText(mainGroup.getString(R.string.take_pic_on) + imageList.get(position).getBlockImageAddress() + imageList.get(position).getCreateTime());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void setData() {
        // Only the one model from setData(Object...) is added, so the pager has a single page.
        imageList.add(stampBlockModel);
        adapter.notifyDataSetChanged();
        pageIndexShow.setText("1/" + imageList.size());
        if (StringUtils.isEmpty(imageList.get(currIndex).getBlockImageAddress())) {
            //地址不存在的时候判断位置经纬度
            if (StringUtils.isEmpty(imageList.get(currIndex).getBlockImageLat()) && StringUtils.isEmpty(imageList.get(currIndex).getBlockImageLng())
                    || "0.0".equals(imageList.get(currIndex).getBlockImageLat())
                    || "0.0".equals(imageList.get(currIndex).getBlockImageLng())
                    || "0".equals(imageList.get(currIndex).getBlockImageLat())
                    || "0".equals(imageList.get(currIndex).getBlockImageLng())) {
                showTakeTimeAndAddressRl.setVisibility(View.GONE); //经纬度为空不显示父容器
            } else {
                //经纬度不为空,调用地图方法通过经纬度获取实时地点
                showTakeTimeAndAddressTv.setText(mainGroup.getString(R.string.address_loading)); //加载中...
                getImageAddress(currIndex);
            }
        } else {
            //地址存在的时候显示文字
            showTakeTimeAndAddressTv.setText(mainGroup.getString(R.string.take_pic_on) + imageList.get(currIndex).getBlockImageAddress() + imageList.get(currIndex).getCreateTime());
        }
    }


    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        stampBlockModel = (StampBlockModel) objects[0];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save:
                break;
        }
    }

    /**
     * 通过经纬度获取图片拍摄的具体地点
     *
     * @param position
     */
    private void getImageAddress(int position) {
        // Skips the lookup when coordinates are missing or zero or an address is already known, so
        // a resolved address is not looked up again; coordinates are read from stampBlockModel.
        if (StringUtils.isEmpty(stampBlockModel.getBlockImageLat())
                || StringUtils.isEmpty(stampBlockModel.getBlockImageLng())
                || !StringUtils.isEmpty(stampBlockModel.getBlockImageAddress())
                || "0.0".equals(stampBlockModel.getBlockImageLat())
                || "0.0".equals(stampBlockModel.getBlockImageLng())
                || "0".equals(stampBlockModel.getBlockImageLat())
                || "0".equals(stampBlockModel.getBlockImageLng())) {
            return;
        }
        if (converter == null) {
            converter = new CoordinateConverter(mainGroup);
        }
        //判断是否在国内,在国内就用高德地图接口获取地点
        if (converter.isAMapDataAvailable(Double.parseDouble(stampBlockModel.getBlockImageLat()), Double.parseDouble(stampBlockModel.getBlockImageLng()))) {
            GetAddressUtil addressUtil = new GetAddressUtil();
            addressUtil.getAddress(mainGroup, showTakeTimeAndAddressRl, stampBlockModel.getBlockImageLat(),
                    stampBlockModel.getBlockImageLng(), new OnGetAddressListener() {
                        @Override
                        public void onSuccess(View view, String addressStr, String latStr, String lngStr) {
                            StampBlockModel model = imageList.get(currIndex);
                            // Applies the result only when the lat and lng strings passed back
                            // equal the current page model's and the address is non-empty, so a
                            // late reply for other coordinates is dropped.
                            if (!StringUtils.isEmpty(model.getBlockImageLat()) && !StringUtils.isEmpty(model.getBlockImageLng()) && model.getBlockImageLat().equals(latStr) && model.getBlockImageLng().equals(lngStr) && !StringUtils.isEmpty(addressStr)) {
                                // Stored with a trailing space so later captions separate the
                                // address from the time.
                                model.setBlockImageAddress(addressStr + " ");
                                showTakeTimeAndAddressTv.setText(mainGroup.getString(R.string.take_pic_on) + addressStr + " " + imageList.get(currIndex).getCreateTime());
                            }
                        }
                    });

        } else {
            //不在国内,用谷歌地图接口获取地点
            GetAddressUtil addressUtil = new GetAddressUtil();
            addressUtil.getAddressForGoogle(mainGroup, showTakeTimeAndAddressRl, stampBlockModel.getBlockImageLat(),
                    stampBlockModel.getBlockImageLng(), new OnGetAddressListener() {
                        @Override
                        public void onSuccess(View view, String addressStr, String latStr, String lngStr) {
                            StampBlockModel model = imageList.get(currIndex);
                            if (!StringUtils.isEmpty(model.getBlockImageLat()) && !StringUtils.isEmpty(model.getBlockImageLng()) && model.getBlockImageLat().equals(latStr) && model.getBlockImageLng().equals(lngStr) && !StringUtils.isEmpty(addressStr)) {
                                model.setBlockImageAddress(addressStr + " ");
                                showTakeTimeAndAddressTv.setText(mainGroup.getString(R.string.take_pic_on) + addressStr + " " + imageList.get(currIndex).getCreateTime());
                            }
                        }
                    });
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void saveImage() {
        if (imageList.get(currIndex) == null) {
            return;
        }
        if (!StringUtils.isEmpty(imageList.get(currIndex).getBlockImagePathFull())) {
            return;
        }
        Uri imageUri = Uri.parse(imageList.get(currIndex).getBlockImagePathFull());
        if (StringUtils.isEmpty(imageUri.getScheme() + imageUri.getSchemeSpecificPart())) {
            return;
        }
        if (StringUtils.isEmpty(imageList.get(currIndex).toString())) {
            return;
        }
        if (imageUri.getScheme().equals("file")) {
        }

    }

    /**
     * Builds one PhotoView per entry of imageList.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View tappedView, float x, float y) {
                    // Pops this screen at once on any tap, inside or outside the photo.
                    getFragmentManager().popBackStackImmediate();
                }

                public void onOutsidePhotoTap() {
                    getFragmentManager().popBackStackImmediate();
                }
            });
            // Each page created opens a progress dialog, closed by the Picasso callback.
            showProgressDialog("");
            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            if (imageList.get(position) != null) {
                Uri uri = Uri.parse(imageList.get(currIndex).getBlockImagePathFull());
                // Picasso loads the image in the background; both outcomes close the dialog, and a
                // failure also shows a toast.
                Picasso.with(container.getContext())
                        .load(uri)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                                cancelProgressDialog();
                            }

                            @Override
                            public void onError() {
                                cancelProgressDialog();
                                ToastUtils.showToast(mainGroup, getString(R.string.image_error));
                            }
                        });
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so a key matches a
            // view only when they are the same object.
            return view == object;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this fragment from AppFragmentManager's registry whenever the screen pauses.
        AppFragmentManager.getAppManager().removeFragment(FavoriteCheckBigImageFm.class);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.check_big_favorite_image;
    }

}
