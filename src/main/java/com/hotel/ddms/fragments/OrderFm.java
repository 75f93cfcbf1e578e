/*
 * Shows room orders and product orders as the two pages of a ViewPager, with a tab header for
 * each. Tapping a header selects its page and recolors the headers. Swiping fires onPageSelected,
 * which applies the same colors, so both places must be changed together. The pages come from
 * fragmentList in the order room then product, matching tab indexes 0 and 1, and the back button
 * pops this fragment.
 */
package com.hotel.ddms.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.CustomFragmentStatePagerAdapter;
import com.infrastructure.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 订单
 */

public class OrderFm extends BaseFragment implements View.OnClickListener{
    private TextView roomOrderTv,productOrderTv;
    private View roomOrderV,productOrderV;
    private RelativeLayout roomOrderRl,productOrderRl;
    private BaseFragment productOrderListFm,roomOrderListFm;
    /**
     * Index 0 is the room list and index 1 the product list; both switch statements and the
     * adapter rely on this order.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager viewPager;
    @Override
    protected int initLayoutId() {
        return R.layout.order;
    }

    @Override
    protected void initView(View view) {
        TextView title=view.findViewById(R.id.title_tv);
        setTitleText(title,getResources().getString(R.string.order));
        roomOrderRl=(RelativeLayout) view.findViewById(R.id.room_order_rl);
        roomOrderTv=(TextView)view.findViewById(R.id.room_order_tv);
        roomOrderV=view.findViewById(R.id.room_order_v);
        productOrderRl=(RelativeLayout) view.findViewById(R.id.product_order_rl);
        productOrderTv=(TextView)view.findViewById(R.id.product_order_tv);
        productOrderV=view.findViewById(R.id.product_order_v);
        viewPager=(ViewPager) view.findViewById(R.id.view_pager);
        productOrderListFm=new ProductOrderListFm();
        roomOrderListFm=new RoomOrderListFm();
        fragmentList.add(roomOrderListFm);
        fragmentList.add(productOrderListFm);
        // The child fragment manager is used because the pages are nested inside this fragment.
        OrderViewPagerAdapter orderViewPagerAdapter=new OrderViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(orderViewPagerAdapter);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        roomOrderRl.setOnClickListener(this);
        productOrderRl.setOnClickListener(this);
        // A limit of 2 keeps both pages alive, so switching tabs does not recreate the list
        // fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab gets blue_sky text and underline, and the other tab gets gray
                // text and a white underline. Indexes other than 0 and 1 are ignored.
                switch (i){
                    case 0:
                        roomOrderTv.setTextColor(getResources().getColor(R.color.blue_sky));
                        roomOrderV.setBackgroundResource(R.color.blue_sky);
                        productOrderTv.setTextColor(getResources().getColor(R.color.gray_9));
                        productOrderV.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case 1:
                        roomOrderTv.setTextColor(getResources().getColor(R.color.gray_9));
                        roomOrderV.setBackgroundResource(R.color.white);
                        productOrderTv.setTextColor(getResources().getColor(R.color.blue_sky));
                        productOrderV.setBackgroundColor(getResources().getColor(R.color.blue_sky));
                        break;
                }
            }
        });
    }

    @Override
    protected void setData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.room_order_rl:
                // setCurrentItem also fires onPageSelected when the page changes, which repeats
                // these colors. Setting them here also covers a tap on the tab already shown.
                viewPager.setCurrentItem(0);
                roomOrderTv.setTextColor(getResources().getColor(R.color.blue_sky));
                roomOrderV.setBackgroundResource(R.color.blue_sky);
                productOrderTv.setTextColor(getResources().getColor(R.color.gray_9));
                productOrderV.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.product_order_rl:
                viewPager.setCurrentItem(1);
                roomOrderTv.setTextColor(getResources().getColor(R.color.gray_9));
                roomOrderV.setBackgroundResource(R.color.white);
                productOrderTv.setTextColor(getResources().getColor(R.color.blue_sky));
                productOrderV.setBackgroundColor(getResources().getColor(R.color.blue_sky));
                break;
        }
    }

    class OrderViewPagerAdapter extends CustomFragmentStatePagerAdapter {
        /**
         * Maps each position to the fragment returned for it, so later getItem calls for that
         * position return the same instance.
         */
        LinkedHashMap<Integer, Fragment> mFragmentCache = new LinkedHashMap<>();
        public OrderViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            if (mFragmentCache.containsKey(position)) {
                fragment=mFragmentCache.get(position);
            } else {
                // On the first request for a position, the instance is taken from fragmentList and
                // then cached.
                fragment=fragmentList.get(position);
            }
            mFragmentCache.put(position,fragment);
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return super.getPageTitle(position);
        }
        @Override
        public int getCount() {
            // This is two pages while fragmentList holds the room and product lists.
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }


}
