/*
 * Shows a three-wheel year, month and day picker over the bookable days passed in the launching
 * intent, and returns the chosen day as the activity result. initView reads the intent map and
 * calls getTimeListData, which expands the day range into nested lists grouped by year, then
 * month, then day, and records the indexes of the preset day. setData binds one adapter per wheel;
 * the month and day adapters read the shared selected-index fields. The scroll listeners keep
 * those fields and the lower wheels in step, and getResultData reads the three wheel positions
 * back into the day lists.
 */
package com.hotel.ddms.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.ShippingTimeModel;
import com.hotel.moudle.pickwheelview.OnWheelScrollListener;
import com.hotel.moudle.pickwheelview.PickerWheelViewShowDataListener;
import com.hotel.moudle.pickwheelview.WheelView;
import com.hotel.moudle.pickwheelview.adapters.AbstractWheelTextAdapter;
import com.huaerlala.cu.utils.DateUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.ToastUtils;
import com.huaerlala.cu.utils.Utils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @描述 三联滚动选择日期(加载日期范围内的数据)
 */
public class SelectSingleDateTimePickWheelActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView title;
    private WheelView wheelViewOne;
    private WheelView wheelViewTwo;
    private WheelView wheelViewThree;
    /**
     * Replaced in initView by the intent's "SelectPickWheelData" map, so this initial empty map is
     * only used if that extra is never read.
     */
    private HashMap<String, Object> map = new HashMap<>();
    private String titleText,appointStartTime, appointEndTime, appointTime;
    /**
     * The three lists run in parallel: oneList.get(y) is a year, twoList.get(y) holds that year's
     * months, and threeList.get(y).get(m) holds that month's days.
     */
    private List<ShippingTimeModel> oneList;
    private List<List<ShippingTimeModel>> twoList;
    private List<List<List<ShippingTimeModel>>> threeList;
    /**
     * These three indexes start as the preset day's position and afterwards track the wheels; the
     * month and day adapters read them, so they must be updated before those wheels are redrawn.
     */
    private int oneListSelectedNum;//第几个年
    private int twoListSelectedNum;//第几个月
    private int threeListSelectedNum;//第几天
    private ShippingTimeModel selectedShippingTimeModel;

    @Override
    protected int initLayoutId() {
        return R.layout.select_time_pick_wheel_activity;
    }

    @Override
    public void initView() {
        title = (TextView) findViewById(R.id.title);
        wheelViewOne = (WheelView) findViewById(R.id.wheelView_one);
        wheelViewTwo = (WheelView) findViewById(R.id.wheelView_two);
        wheelViewThree = (WheelView) findViewById(R.id.wheelView_three);
        // The map is expected to carry the string keys titleText, appointStartTime, appointEndTime
        // and appointTime; the start and end values are parsed as yyyy-MM-dd.
        map = (HashMap<String, Object>) getIntent().getSerializableExtra("SelectPickWheelData");
        titleText = (String) map.get("titleText");
        appointStartTime = (String) map.get("appointStartTime");
        appointEndTime = (String) map.get("appointEndTime");
        appointTime = (String) map.get("appointTime");
        getTimeListData();
    }


    @Override
    public void initEvent() {
        findViewById(R.id.submit_rl).setOnClickListener(this);
        findViewById(R.id.cancel_rl).setOnClickListener(this);
        findViewById(R.id.root_container).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        title.setText(titleText);
        // getTimeListData creates the lists before it can finish early, so on that path oneList is
        // empty and no adapters are bound.
        if (oneList.isEmpty()) {
            return;
        }
        wheelViewOne.setViewAdapter(new OneAdapter(Utils.getContext()));
        wheelViewTwo.setViewAdapter(new SecondAdapter(Utils.getContext()));
        wheelViewThree.setViewAdapter(new ThirdAdapter(Utils.getContext()));
        // Applies the preset indexes from getTimeListData; with no appointTime they stay at 0, the
        // first bookable day.
        wheelViewOne.setCurrentItem(oneListSelectedNum);
        wheelViewTwo.setCurrentItem(twoListSelectedNum);
        wheelViewThree.setCurrentItem(threeListSelectedNum);
        wheelViewOne.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int n_oneListSelectedNum = wheel.getCurrentItem();
                int n_twoListSelectedNum = wheelViewTwo.getCurrentItem();
                // The month and day wheels only need adjusting when the year really changed.
                if (n_oneListSelectedNum != oneListSelectedNum) {
                    oneListSelectedNum = n_oneListSelectedNum;
                    // Clamps the month index to the new year's month count, for example index 5
                    // becomes 2 when the new year has only 3 months, so the month adapter does not
                    // read past its list.
                    twoListSelectedNum = n_twoListSelectedNum > twoList.get(oneListSelectedNum).size() - 1 ? twoList.get(oneListSelectedNum).size() - 1 : n_twoListSelectedNum;
                    wheelViewTwo.setCurrentItem(twoListSelectedNum);
                    wheelViewTwo.invalidateWheel(true);
                    if (null != threeList) {
                        int n_threeListSelectedNum = wheelViewThree.getCurrentItem();
                        // Clamps the day index in the same way, using the already clamped month
                        // index so that the lookup uses a month that exists in the new year.
                        threeListSelectedNum = n_threeListSelectedNum > threeList.get(n_oneListSelectedNum).get(twoListSelectedNum).size() - 1 ? threeList.get(n_oneListSelectedNum).get(twoListSelectedNum).size() - 1 : n_threeListSelectedNum;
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
                // Redraws the day wheel at once; the redraw that reflects a changed month follows
                // after the index update below.
                wheelViewThree.invalidateWheel(true);
                int n_twoListSelectedNum = wheelViewTwo.getCurrentItem();
                if (n_twoListSelectedNum != twoListSelectedNum) {
                    twoListSelectedNum = n_twoListSelectedNum;
                    if (null != threeList && threeList.size() > 0) {
                        int n_oneListSelectedNum = wheelViewOne.getCurrentItem();
                        // Keeps the year index inside oneList before it is used to index
                        // threeList.
                        if (n_oneListSelectedNum >= oneList.size() - 1) {
                            n_oneListSelectedNum = oneList.size() - 1;
                        }
                        int n_threeListSelectedNum = wheelViewThree.getCurrentItem();
                        // Clamps the day index to the new month's length, for example day index 30
                        // becomes 27 when the new month has 28 entries.
                        threeListSelectedNum = n_threeListSelectedNum > threeList.get(n_oneListSelectedNum).get(twoListSelectedNum).size() - 1 ? threeList.get(n_oneListSelectedNum).get(twoListSelectedNum).size() - 1 : n_threeListSelectedNum;
                        wheelViewThree.setCurrentItem(threeListSelectedNum);
                        wheelViewThree.invalidateWheel(true);
                    }

                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_rl:
                getResultData();
                break;
            case R.id.cancel_rl:
                KeyboardUtils.setHideInputMethod(this);
                finish();
                break;
            // Tapping outside the picker closes it the same way as cancel, hiding the keyboard and
            // setting no result.
            case R.id.root_container:
                KeyboardUtils.setHideInputMethod(this);
                finish();
                break;
        }
    }

    private void getResultData() {
        KeyboardUtils.setHideInputMethod(this);

        int n_oneListSelectedNum = wheelViewOne.getCurrentItem();
        int n_twoListSelectedNum = wheelViewTwo.getCurrentItem();
        int n_threeListSelectedNum = wheelViewThree.getCurrentItem();
        // Indexes the nested lists with the wheels' current positions rather than the stored
        // fields, so the result matches what is on screen.
        selectedShippingTimeModel = threeList.get(n_oneListSelectedNum).get(n_twoListSelectedNum).get(n_threeListSelectedNum);
        HashMap<String, Object> map = new HashMap<>();
        map.put("selectedShippingTimeModel", selectedShippingTimeModel);
        Intent intent = new Intent();
        intent.putExtra("callBackData", map);
        // The caller receives result code 1032 and the chosen model under "callBackData" and then
        // "selectedShippingTimeModel".
        setResult(1032, intent);
        finish();
    }

    /**
     * 数据显示
     */
    private String getContentText(Object item) {
        if (item == null) {
            return "";
        } else if (item instanceof PickerWheelViewShowDataListener) {
            return ((PickerWheelViewShowDataListener) item).getPickerViewText();
        } else if (item instanceof Integer) {
            // Integers are zero-padded to two digits, so 7 is shown as "07".
            return String.format(Locale.getDefault(), "%02d", (int) item);
        }
        return item.toString();
    }

    /**
     * 获取时间数据
     */
    private void getTimeListData() {
        oneList = new ArrayList<>();
        twoList = new ArrayList<>();
        threeList = new ArrayList<>();
        List<Calendar> calendars = new ArrayList<>();
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        //当前日期日历
        Calendar currentCalendar = (Calendar) gregorianCalendar.clone();
        //结束日期日历
        Calendar endCalendar= (Calendar)currentCalendar.clone();
        // One day is added to the end date because the loop below stops when it reaches this day,
        // which leaves appointEndTime itself as the last listed day.
        endCalendar.setTime(DateUtils.getDate(appointEndTime, "yyyy-MM-dd"));
        endCalendar.add(Calendar.DAY_OF_YEAR, 1);

        // Today, the start and the end are all reduced to day-only strings before conversion, so
        // the time of day does not affect the comparison.
        long presentStartLong = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(new Date(), new SimpleDateFormat("yyyy-MM-dd")));
        long startLong = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(DateUtils.getDate(appointStartTime, "yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM-dd")));
        long endLong = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(DateUtils.getDate(appointEndTime, "yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM-dd")));
        // The signs of these differences pick the branch: both at least zero means today lies
        // inside the range, and a negative preToStartLong with a positive preToEndLong means the
        // range starts in the future.
        long preToStartLong = presentStartLong - startLong;
        long preToEndLong = endLong - presentStartLong;
        if (preToStartLong >= 0 && preToEndLong >= 0) {//今天在可预约日期内
            // When today is inside the range, the list starts at today, so earlier days in the
            // range are not offered.
            currentCalendar.setTime(new Date());
        } else if (preToStartLong < 0 && preToEndLong > 0) {//今天在可预约日期前
            currentCalendar.setTime(DateUtils.getDate(appointStartTime, "yyyy-MM-dd"));
        } else if (preToStartLong > 0 && preToEndLong < 0) {//今天在可预约日期后
            // When today is after the range, a message is shown and the activity closes with no
            // result.
            ToastUtils.showShort(getString(R.string.current_expect_service_time_not_in_range));
            finish();
            return;
        }

        calendars.add((Calendar) currentCalendar.clone());
        boolean whetherContinue=true;
        // Adds one day at a time until the day after the end is reached; for example, a three-day
        // range starting today gives today, today+1 and today+2.
        while (whetherContinue) {
            currentCalendar = DateUtils.getCalendarByAddDay(currentCalendar, 1);
            Calendar tempCalendar = (Calendar) currentCalendar.clone();
            if (!DateUtils.isSameDay(endCalendar, currentCalendar)) {
                calendars.add(tempCalendar);
            }else {
                whetherContinue=false;
            }
        }

        // After the loop this clone holds the day after the end, which never matches a listed day,
        // so without appointTime the selection indexes stay at 0.
        Calendar    targetCalendar = (Calendar) currentCalendar.clone();//目标日期日历

        if (!StringUtils.isEmpty(appointTime)) {
            targetCalendar.setTime(DateUtils.getDate(appointTime, "yyyy-MM-dd"));
        }
        for (int j = 0; j < calendars.size(); j++) {
            ShippingTimeModel shippingTimeModel1 = new ShippingTimeModel();
            // This model is filled but never added to any list; the entries shown come from
            // getShippingTimeModelByCalendar.
            shippingTimeModel1.setDate(DateUtils.getFormatDateTime(calendars.get(j).getTime(), "yyyy-MM-dd HH:mm"));
            shippingTimeModel1.setYear(calendars.get(j).get(Calendar.YEAR) + "");
            shippingTimeModel1.setMonth(calendars.get(j).get(Calendar.MONTH) + "");
            shippingTimeModel1.setDay(calendars.get(j).get(Calendar.DATE) + "");
            shippingTimeModel1.setText(calendars.get(j).get(Calendar.YEAR) + "");
            // A new year, or the first day, opens a new year entry together with its first month
            // and first day, so the three lists stay aligned by index.
            if (j == 0 || !DateUtils.isSameYear(calendars.get(j - 1), calendars.get(j))) {
                oneList.add(getShippingTimeModelByCalendar(calendars.get(j), calendars.get(j).get(Calendar.YEAR) + ""));
                List<ShippingTimeModel> n_list = new ArrayList<>();
                n_list.add(getShippingTimeModelByCalendar(calendars.get(j), (calendars.get(j).get(Calendar.MONTH) + 1) + ""));
                twoList.add(n_list);
                List<ShippingTimeModel> o_list = new ArrayList<>();
                o_list.add(getShippingTimeModelByCalendar(calendars.get(j), calendars.get(j).get(Calendar.DATE) + ""));
                List<List<ShippingTimeModel>> f_list = new ArrayList<>();
                f_list.add(o_list);
                threeList.add(f_list);
            } else if (!DateUtils.isSameMonth(calendars.get(j - 1), calendars.get(j))) {
                twoList.get(twoList.size() - 1).add(getShippingTimeModelByCalendar(calendars.get(j), (calendars.get(j).get(Calendar.MONTH) + 1) + ""));
                List<ShippingTimeModel> n_list = new ArrayList<>();
                n_list.add(getShippingTimeModelByCalendar(calendars.get(j), calendars.get(j).get(Calendar.DATE) + ""));
                List<List<ShippingTimeModel>> o_list = new ArrayList<>();
                o_list.add(n_list);
                threeList.get(threeList.size() - 1).add(n_list);
            } else if (!DateUtils.isSameDay(calendars.get(j - 1), calendars.get(j))) {
                threeList.get(threeList.size() - 1).get(threeList.get(threeList.size() - 1).size() - 1).add(getShippingTimeModelByCalendar(calendars.get(j), calendars.get(j).get(Calendar.DATE) + ""));
            }
            // The day just added is always the last entry at each level, so the selected indexes
            // are the current last positions.
            if (DateUtils.isSameDay(targetCalendar,calendars.get(j))){
                oneListSelectedNum =oneList.size()-1;
                twoListSelectedNum=twoList.get(twoList.size()-1).size()-1;
                threeListSelectedNum=threeList.get(threeList.size()-1).get(threeList.get(threeList.size()-1).size()-1).size()-1;
            }
        }
    }


    /**
     * 获取ShippingTimeModel对象
     */
    private ShippingTimeModel getShippingTimeModelByCalendar(Calendar calendar, String text) {
        ShippingTimeModel shippingTimeModel = new ShippingTimeModel();
        shippingTimeModel.setYear(calendar.get(Calendar.YEAR) + "");
        // Month is stored zero-based as returned by Calendar, while the text passed in for the
        // month wheel is one-based.
        shippingTimeModel.setMonth(calendar.get(Calendar.MONTH) + "");
        shippingTimeModel.setDay(calendar.get(Calendar.DATE) + "");
        shippingTimeModel.setDate(DateUtils.getFormatDateTime(calendar.getTime(), "yyyy-MM-dd HH:mm"));
        // The model holds this calendar object itself; the callers pass calendars that are not
        // changed afterwards.
        shippingTimeModel.setCalendar(calendar);
        shippingTimeModel.setText(text);
        return shippingTimeModel;
    }

    /**
     * 一联数据Adapter
     */
    private class OneAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context the current context
         */
        protected OneAdapter(Context context) {
            // All three adapters inflate R.layout.day and put the text into its R.id.day_name
            // view.
            super(context, R.layout.day, 0);
            setItemTextResource(R.id.day_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            // Tags each row view with its position in the wheel.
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


    /**
     * 二联数据Adapter
     */
    private class SecondAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context the current context
         */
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
            // Shows only the months of the selected year, so oneListSelectedNum must be valid
            // before this wheel is redrawn.
            return twoList.get(oneListSelectedNum).size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getContentText(twoList.get(oneListSelectedNum).get(index));
        }
    }

    /**
     * 三联数据Adapter
     */
    private class ThirdAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context the current context
         */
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
            // Shows only the days of the selected year and month, so both stored indexes must
            // point into the lists before this wheel is redrawn.
            return threeList.get(oneListSelectedNum).get(twoListSelectedNum).size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return getContentText(threeList.get(oneListSelectedNum).get(twoListSelectedNum).get(index));
        }
    }
}
