/*
 * Builds a two-wheel delivery time picker: one wheel lists days and the other lists half-hour
 * slots for the chosen day. getTimeListData runs once in onCreateView, before the adapters are
 * set. It fills days and a parallel hours list, so hours.get(k) holds the slots of days.get(k).
 * The time adapter reads hours at selectdays. When the day wheel settles on a new index, the
 * listener updates selectdays, resets the time wheel to its first slot and invalidates it.
 */
package com.hotel.moudle.pickwheelview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hotel.moudle.pickwheelview.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class PickingTimeWheelFm extends Fragment implements View.OnClickListener {
    private WheelView dayWv;
    private WheelView timeWv;
    List<String> dayList = new ArrayList<>();
    List<String> timeList = new ArrayList<>();
    List<ShippingTimeModel> days;
    List<List<ShippingTimeModel>> hours;
    List<List<List<ShippingTimeModel>>> minute;
    /**
     * Index of the day the day wheel last settled on. TimeAdapter counts and labels its slots from
     * hours at this index, so it must stay within the range of days.
     */
    private int selectdays;
    private int selectHours;
    /**
     * Chooses the label of the "now" entry added at the top of the first day's slots: 1 for room
     * delivery and 2 for front desk pickup. Any other value adds no such entry.
     */
    private int deliveryTypeOption = 1;
    private ShippingTimeModel selectedShippingTimeModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_fm,container,false);
        dayWv = (WheelView) view.findViewById(R.id.day_wv);
        timeWv = (WheelView) view.findViewById(R.id.time_wv);
        //获取数据
        getTimeListData();

        // getTimeListData has to run before both adapters are set, because they count and label
        // items from days and hours.
        dayWv.setViewAdapter(new DayAdapter(getContext()));
        selectHours = 0;
        timeWv.setViewAdapter(new TimeAdapter(getContext()));
        timeWv.setCurrentItem(0);
        dayWv.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Only a change of day resets the time wheel, so settling again on the same day
                // keeps the chosen slot.
                int n_item = wheel.getCurrentItem();
                if(n_item != selectdays){
                    selectdays = n_item;
                    timeWv.setCurrentItem(0);
                    // The time adapter's items depend on selectdays, so the wheel is invalidated
                    // here to pick up the new day's slots.
                    timeWv.invalidateWheel(true);
                }
            }
        });
        return view;
    }


    private class DayAdapter extends AbstractWheelTextAdapter{
        protected DayAdapter(Context context) {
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
            return days.size();
        }

        @Override
        protected CharSequence getItemText(int i) {
            return days.get(i).getText();
        }
    }
    private class TimeAdapter extends AbstractWheelTextAdapter{
        protected TimeAdapter(Context context) {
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
            // Counts the slots of the selected day. For index 0 this includes the "now" entry
            // inserted at its head.
            return hours.get(selectdays).size();
        }

        @Override
        protected CharSequence getItemText(int i) {
            return hours.get(selectdays).get(i).getText();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 生成可选的日期及每半小时一档的时间列表
     */
    private void getTimeListData() {
        days = new ArrayList<>();
        hours = new ArrayList<>();
        minute = new ArrayList<>();
        List<Calendar> calendarList = new ArrayList<Calendar>();
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        // The current minute, used below to round the first slot.
        int minuteC = calendar.get(Calendar.MINUTE);
        Calendar startTime = (Calendar) calendar.clone();
        startTime = DateUtils.getCalendarByAddMinute(startTime, 30);




        // If the helper advances by 30 minutes: 10:20 gives 10:50, still in the same hour, so it
        // rounds to 11:00. 10:00 gives 10:30 and stays 10:30. 10:40 gives 11:10, which crosses the
        // hour, so it becomes 11:30.
        if (DateUtils.isSameDayHour(calendar, startTime)) {
            if (minuteC != 0) {
                // An hour of 24 is accepted because GregorianCalendar is lenient by default, so
                // 23:xx rolls to 00:00 of the next day.
                startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH), startTime.get(Calendar.HOUR_OF_DAY) + 1, 0);
            } else {
                startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH), startTime.get(Calendar.HOUR_OF_DAY), 30);
            }



        } else {
            startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH), startTime.get(Calendar.HOUR_OF_DAY), 30);
        }
        // finalDay is three days after now. Only its date matters, because the loop below stops at
        // the first slot that falls on that day.
        Calendar finalDay = (Calendar) calendar.clone();
        finalDay.setTime(date);
        finalDay.add(Calendar.DATE, 3);

        calendarList.add((Calendar) startTime.clone());

        boolean isLoop = true;
        // Appends a slot every 30 minutes until one lands on finalDay's date. Counting today as
        // day 0, slots on :00 and :30 therefore run up to 23:30 of day 2.
        while (isLoop) {
            startTime = DateUtils.getCalendarByAddMinute(startTime, 30);
            Calendar calendar1 = (Calendar) startTime.clone();
            if (!DateUtils.isSameDay(finalDay, startTime)) {
                calendarList.add(calendar1);
            } else {
                isLoop = false;
            }
        }


        for (int i = 0; i < calendarList.size(); i++) {
            ShippingTimeModel shippingTimeModel = new ShippingTimeModel();
            shippingTimeModel.setDate(DateUtils.getFormatDateTime(calendarList.get(i).getTime(), "yyyy-MM-dd HH:mm"));
            shippingTimeModel.setHour(calendarList.get(i).get(Calendar.HOUR_OF_DAY) + "");
            shippingTimeModel.setMinute(calendarList.get(i).get(Calendar.MINUTE) + "");
            shippingTimeModel.setDay(getString(R.string.today));
            shippingTimeModel.setText(getString(R.string.today));
            int oneTimeMinute = calendarList.get(i).get(Calendar.MINUTE);
            String showTime = "";

            // Pads the minute but not the hour, so slots show as "9:00" or "14:30".
            if (oneTimeMinute < 10) {
                showTime = calendarList.get(i).get(Calendar.HOUR_OF_DAY) + ":0" + oneTimeMinute;
            } else {
                showTime = calendarList.get(i).get(Calendar.HOUR_OF_DAY) + ":" + oneTimeMinute;
            }
            if (i == 0) {
                // If the first slot is already past midnight, for example when it is now 23:45, an
                // empty "today" day is added first. This keeps days index 0 as today, and
                // getDaysString then labels the next entry tomorrow.
                if (!DateUtils.isSameDay(calendar, calendarList.get(i))) {
                    days.add(getShippingTimeModelByCalendar(calendar, getDaysString()));
                    hours.add(new ArrayList<ShippingTimeModel>());
                }

                days.add(getShippingTimeModelByCalendar(calendarList.get(i), getDaysString()));
                List<ShippingTimeModel> shippingTimeModelList = new ArrayList<>();
                shippingTimeModelList.add(getShippingTimeModelByCalendar(calendarList.get(i), showTime));
                hours.add(shippingTimeModelList);
                continue;
            }

            // A slot on the same date as the previous one joins the last day's list, which relies
            // on calendarList being in time order.
            if (DateUtils.isSameDay(calendarList.get(i - 1), calendarList.get(i))) {
                hours.get(hours.size()-1).add(getShippingTimeModelByCalendar(calendarList.get(i), showTime));

            } else {
                // A date change starts a new day entry together with its own slot list, which
                // keeps days and hours the same length.
                days.add(getShippingTimeModelByCalendar(calendarList.get(i), getDaysString()));
                List<ShippingTimeModel> shippingTimeModelList = new ArrayList<>();
                shippingTimeModelList.add(getShippingTimeModelByCalendar(calendarList.get(i), showTime));
                hours.add(shippingTimeModelList);
            }
        }

        // The "now" entry is dated with the current time and placed at index 0 of the first day.
        // It also gives today a slot when today was added empty above.
        if (deliveryTypeOption == 2) {
            hours.get(0).add(0, getShippingTimeModelByCalendar(calendar, getString(R.string.pick_up_from_front_desk_now)));
        } else if (deliveryTypeOption == 1) {
            hours.get(0).add(0, getShippingTimeModelByCalendar(calendar, getString(R.string.send_into_the_room_now)));
        }
        List<ShippingTimeModel> minute1 = new ArrayList<>();
        minute1.add(getShippingTimeModelByCalendar(calendar, ""));

    }

    /**
     * Labels a day by the current size of days, which equals the index the next day takes because
     * callers add right after: 0 is today, 1 is tomorrow, and anything higher is the day after
     * tomorrow.
     */
    private String getDaysString() {
        if (days.size() == 0) {
            return getString(R.string.today);
        } else if (days.size() == 1) {
            return getString(R.string.tomorrow);
        } else {
            return getString(R.string.today_after_tomorrow);
        }
    }

    /**
     * Dates the model as "yyyy-MM-dd HH:mm". The hour is left unpadded, the minute is padded to
     * two digits, and the given text becomes the display label.
     */
    private ShippingTimeModel getShippingTimeModelByCalendar(Calendar calendar, String text) {
        ShippingTimeModel shippingTimeModel = new ShippingTimeModel();
        shippingTimeModel.setDate(DateUtils.getFormatDateTime(calendar.getTime(), "yyyy-MM-dd HH:mm"));
        shippingTimeModel.setHour(calendar.get(Calendar.HOUR_OF_DAY) + "");
        if (calendar.get(Calendar.MINUTE) < 10) {
            shippingTimeModel.setMinute("0" + calendar.get(Calendar.MINUTE));
        } else {
            shippingTimeModel.setMinute(calendar.get(Calendar.MINUTE) + "");
        }
        shippingTimeModel.setText(text);
        return shippingTimeModel;
    }
}
