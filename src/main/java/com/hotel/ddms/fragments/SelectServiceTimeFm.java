/*
 * Shows a single-selection calendar limited to a start and end date and reports the tapped date to
 * ProductBuyFm. setData(Object...) must run before initView because initView builds the calendar
 * range from the stored dates. Tapping a date sends it back at once and pops this screen when
 * ProductBuyFm is on the stack.
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.huaerlala.cu.utils.DateUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.savvi.rangedatepicker.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日历选择服务预约时间
 */
public class SelectServiceTimeFm extends BaseFragment implements View.OnClickListener {

    private CalendarPickerView calenderCv;
    private Button submitBt;
    /**
     * selectedData may be null, in which case today is used for highlighting; startData and
     * endData must be set before initView.
     */
    private Date selectedData;
    private Date startData;
    private Date endData;

    @Override
    protected int initLayoutId() {
        return R.layout.select_service_time;
    }

    @Override
    public void initView(View rootView) {

        setTitleText((TextView) rootView.findViewById(R.id.title_tv), getString(R.string.select_expect_service_time));

        calenderCv = (CalendarPickerView) rootView.findViewById(R.id.calendar_view);

        submitBt = (Button) rootView.findViewById(R.id.submit_bt);

        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(startData);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(endData);
        // The calendar's upper bound is set one day past endData.
        endCalendar.add(Calendar.DATE, 1);

        CalendarPickerView.FluentInitializer initializer =
                calenderCv.init(startData, endCalendar.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE);

        long selectedTime;
        if (selectedData != null) {
            // Each date is reduced to its "yyyy-MM-dd" day value, so the range check below ignores
            // the time of day.
            selectedTime = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(selectedData, new SimpleDateFormat("yyyy-MM-dd")));
        } else {
            selectedTime = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(new Date(), new SimpleDateFormat("yyyy-MM-dd")));
        }
        long startTime = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(startData, new SimpleDateFormat("yyyy-MM-dd")));
        long endTime = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(endData, new SimpleDateFormat("yyyy-MM-dd")));

        // 选中日期在可选范围内时高亮显示
        if (selectedTime - startTime >= 0L && endTime - selectedTime >= 0L) {
            // Highlights the selected date, or today when none is given, only if its day lies
            // within start and end inclusive; a day equal to endData's passes with a difference of
            // 0.
            initializer.withHighlightedDate(selectedData != null ? selectedData : new Date());
        }
        List<Integer> disableDayOfWeek = new ArrayList<>();
        // The list is empty, so no days of the week are deactivated.
        calenderCv.deactivateDates(disableDayOfWeek);

    }

    @Override
    protected void setData() {

    }

    @Override
    public void initEvent(View view) {

        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);

        calenderCv.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // A tap returns the date right away, without using the submit button.
                callBackData(date);
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        submitBt.setOnClickListener(this);
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);

        // Expects objects in order: selected date, range start, range end.
        selectedData = (Date) objects[0];

        startData = (Date) objects[1];

        endData = (Date) objects[2];
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit_bt:

                break;
            default:

                break;
        }
    }

    /**
     * 回调数据
     */
    private void callBackData(Date date) {

        // Delivers the date and pops only when ProductBuyFm is on the stack; otherwise the screen
        // stays open.
        ProductBuyFm productBuyFm = (ProductBuyFm) AppFragmentManager.getAppManager().getStrackFragment(ProductBuyFm.class);

        if (productBuyFm != null) {
            productBuyFm.setSelectAppointDate(date);

            getFragmentManager().popBackStack();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this class from AppFragmentManager's fragment registry when the fragment is
        // destroyed.
        AppFragmentManager.getAppManager().removeFragment(SelectServiceTimeFm.class);
    }
}
