/*
 * Shows up to three linked picker wheels, fills them from a serializable map passed in the
 * launching Intent under "SelectPickWheelData", and returns the chosen positions. setData reads
 * the lists and starting indices, gives each wheel its adapter, and adds scroll listeners so that
 * moving an outer wheel clamps the inner wheels to the size of the sublist now shown. The second
 * and third adapters read oneListSelectedNum and twoListSelectedNum each time they count or draw
 * items, so those fields are the state that links the wheels. Submit returns the wheels' current
 * indices under "callBackData" with result code 1032; cancel or a tap on the root container
 * finishes without calling setResult.
 */
package com.hotel.ddms.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.moudle.pickwheelview.OnWheelScrollListener;
import com.hotel.moudle.pickwheelview.PickerWheelViewShowDataListener;
import com.hotel.moudle.pickwheelview.WheelView;
import com.hotel.moudle.pickwheelview.adapters.AbstractWheelTextAdapter;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.Utils;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectDataPickWheelActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView title;
    private WheelView wheelViewOne, wheelViewTwo, wheelViewThree;
    private List<Object> oneList;
    /**
     * Indexed first by the first wheel's position; each inner list holds the second wheel's items
     * for that choice.
     */
    private List<List<Object>> twoList;
    /**
     * Indexed by first-wheel then second-wheel position; stays null when no third wheel is
     * configured, and the listeners test for that.
     */
    private List<List<List<Object>>> threeList;
    private String titleText;//标题
    /**
     * The adapters index the nested lists with these, so they must be updated before a wheel is
     * invalidated.
     */
    private int oneListSelectedNum, twoListSelectedNum, threeListSelectedNum;//角标0、1、2
    /**
     * Kept after setData so getResultData can tell whether a third wheel was configured.
     */
    private HashMap<String, Object> map = new HashMap<>();

    @Override
    public void initView() {
        title = (TextView) findViewById(R.id.title);
        wheelViewOne = (WheelView) findViewById(R.id.wheelView_one);
        wheelViewTwo = (WheelView) findViewById(R.id.wheelView_two);
        wheelViewThree = (WheelView) findViewById(R.id.wheelView_three);
    }

  @Override
  public void initEvent() {
    findViewById(R.id.submit_rl).setOnClickListener(this);
    findViewById(R.id.cancel_rl).setOnClickListener(this);
    findViewById(R.id.root_container).setOnClickListener(this);
  }

    @Override
    protected void setData() {
        // The map must hold oneListSelectedNum and twoListSelectedNum as Integer values, since
        // unboxing a missing value throws a NullPointerException.
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("SelectPickWheelData");
        titleText = (String) map.get("titleText");
        oneList = (List<Object>) map.get("oneList");
        twoList = (List<List<Object>>) map.get("twoList");
        oneListSelectedNum = (int) map.get("oneListSelectedNum");
        twoListSelectedNum = (int) map.get("twoListSelectedNum");
        // The third wheel appears only when both its list and its start index are given; otherwise
        // it is hidden and threeList stays null.
        if(map.get("threeListSelectedNum")!=null && map.get("threeList")!=null){
            threeList = (List<List<List<Object>>>) map.get("threeList");
            threeListSelectedNum = (int) map.get("threeListSelectedNum");
            wheelViewThree.setVisibility(View.VISIBLE);
            // ThirdAdapter indexes threeList with both selected-number fields, which are assigned
            // above, so it must be built after them.
            wheelViewThree.setViewAdapter(new ThirdAdapter(Utils.getContext()));
            wheelViewThree.setCurrentItem(threeListSelectedNum);
        }else{
            wheelViewThree.setVisibility(View.GONE);
        }
        title.setText(titleText);
        wheelViewOne.setViewAdapter(new OneAdapter(Utils.getContext()));
        wheelViewTwo.setViewAdapter(new SecondAdapter(Utils.getContext()));
        wheelViewOne.setCurrentItem(oneListSelectedNum);
        wheelViewTwo.setCurrentItem(twoListSelectedNum);

        wheelViewOne.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int currentItemOne = wheel.getCurrentItem();
                int currentItemTwo = wheelViewTwo.getCurrentItem();
                if(currentItemOne != oneListSelectedNum){
                    oneListSelectedNum = currentItemOne;
                    //一级选项变了，需要更改二级选项到指定的索引
                    twoListSelectedNum = currentItemTwo >= twoList.get(oneListSelectedNum).size() -1 ?twoList.get(oneListSelectedNum).size() -1 :currentItemTwo;
                    wheelViewTwo.setCurrentItem(twoListSelectedNum);
                    wheelViewTwo.invalidateWheel(true);

                    //还需要更改三级选项到指定索引
                    if(threeList != null){
                        int currentItemThree = wheelViewThree.getCurrentItem();
                        // Same clamp for the third wheel, using the new first index and the
                        // already clamped second index.
                        threeListSelectedNum = currentItemThree >= threeList.get(currentItemOne).get(twoListSelectedNum).size() -1 ?threeList.get(currentItemOne).get(twoListSelectedNum).size() -1 :currentItemThree;
                        wheelViewThree.setCurrentItem(threeListSelectedNum);
                        wheelViewThree.invalidateWheel(true);
                    }
                }
            }
        });


        wheelViewTwo.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Redraws the third wheel after every finished scroll of the second, even when its
                // index did not change.
                wheelViewThree.invalidateWheel(true);
                int currentItemTwo = wheelViewTwo.getCurrentItem();
                if(currentItemTwo != twoListSelectedNum){
                    twoListSelectedNum = currentItemTwo;
                    if(threeList != null && threeList.size() > 0){
                        int currentItemOne = wheelViewOne.getCurrentItem();
                        // Limits the first index to the last index of oneList before it is used to
                        // index threeList.
                        if(currentItemOne >= oneList.size() -1){
                            currentItemOne = oneList.size() -1;
                        }
                        int currentItemThree = wheelViewThree.getCurrentItem();
                        // e.g. third wheel at 4 with a 2-item sublist under the new pair becomes
                        // 1.
                        threeListSelectedNum = currentItemThree >= threeList.get(currentItemOne).get(twoListSelectedNum).size() -1 ?threeList.get(currentItemOne).get(twoListSelectedNum).size() -1 :currentItemThree;
                        wheelViewThree.setCurrentItem(threeListSelectedNum);
                        wheelViewThree.invalidateWheel(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the backdrop behaves like cancel: hide the keyboard and close.
            case R.id.root_container:
            case R.id.cancel_rl:
                KeyboardUtils.setHideInputMethod(this);
                finish();
                break;
            case R.id.submit_rl:
                getResultData();
                break;

        }
    }

    private void getResultData(){
        KeyboardUtils.setHideInputMethod(this);
        // Reads the wheels' positions at submit time rather than the tracked fields.
        int currentItemOne = wheelViewOne.getCurrentItem();
        int currentItemTwo = wheelViewTwo.getCurrentItem();
        int currentItemThree = wheelViewThree.getCurrentItem();
        HashMap<String, Object> map = new HashMap<>();
        map.put("optionOne", currentItemOne);
        map.put("optionTwo", currentItemTwo);
        // this.map is the map received from the Intent; the local map here shadows it, and
        // optionThree is added only when a third wheel was set up.
        if(this.map.get("threeListSelectedNum")!=null && this.map.get("threeList")!=null){
            map.put("optionThree", currentItemThree);
        }
        Intent intent = new Intent();
        intent.putExtra("callBackData", map);
        // The caller must match result code 1032 to read callBackData.
        setResult(1032,intent);//保存选择数据
        finish();
    }

    /**
     * Each adapter inflates R.layout.day and writes its text into R.id.day_name.
     */
    private class OneAdapter extends AbstractWheelTextAdapter{

        protected OneAdapter(Context context) {
            super(context, R.layout.day, 0);
            setItemTextResource(R.id.day_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            // Stores the row's position on its view as a tag.
            view.setTag(index);
            return view;
        }

        @Override
        public int getItemsCount() {
            return oneList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getContentText(oneList.get(index));
        }
    }

    private class SecondAdapter extends AbstractWheelTextAdapter{

        protected SecondAdapter(Context context) {
            super(context, R.layout.day, 0);
            setItemTextResource(R.id.day_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            view.setTag(index);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The count follows the current first-wheel index, so it changes only once
            // oneListSelectedNum is updated and the wheel invalidated.
            return twoList.get(oneListSelectedNum).size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getContentText(twoList.get(oneListSelectedNum).get(index));
        }
    }

    private class ThirdAdapter extends AbstractWheelTextAdapter{

        protected ThirdAdapter(Context context) {
            super(context, R.layout.day, 0);
            setItemTextResource(R.id.day_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            view.setTag(index);
            return view;
        }

        @Override
        public int getItemsCount() {
            // Depends on both selected-number fields, so it must stay within threeList's bounds
            // for the current pair.
            return threeList.get(oneListSelectedNum).get(twoListSelectedNum).size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getContentText(threeList.get(oneListSelectedNum).get(twoListSelectedNum).get(index));
        }

    }

    /**
     * Converts an item to wheel text: null gives an empty string, a
     * PickerWheelViewShowDataListener gives its own text, an Integer is padded to two digits (8
     * gives "08", 123 stays "123"), and anything else uses toString.
     */
    private String getContentText(Object item) {
        if (item == null) {
            return "";
        } else if (item instanceof PickerWheelViewShowDataListener) {
            return ((PickerWheelViewShowDataListener) item).getPickerViewText();
        } else if (item instanceof Integer) {
            // 如果为整型 补零显示为两位，如 08 09
            return String.format(Locale.getDefault(), "%02d", (int) item);
        }
        return item.toString();
    }


    @Override
    protected int initLayoutId() {
        // Supplies the layout that the views looked up in initView come from.
        return R.layout.select_time_pick_wheel_activity;
    }
}
