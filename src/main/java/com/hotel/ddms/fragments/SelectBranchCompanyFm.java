/*
 * Lets the user pick a delivery point, an hourly time slot and, for room delivery, a room number,
 * then hands the choices back to ProductBuyFm. setData(Object...) must run first with the hotel id
 * and the earlier SelectBranchCompanyModel, because initView, checkData and setShippingTime read
 * its delivery type (1 room delivery, 2 front-desk pick-up). setData() shows cached delivery
 * points, refreshes them from the server, builds the time slots and restores the earlier time and
 * room. Room-number edits rerun checkData, which enables or disables submit; submit packs the
 * choices into a new model and pops back.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.SelectDataPickWheelActivity;
import com.hotel.ddms.adapters.SelectBranchCompanyAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.BranchCompanyModel;
import com.hotel.ddms.models.SelectBranchCompanyModel;
import com.hotel.ddms.models.ShippingTimeModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.DateUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择送达的配送点
 */
public class SelectBranchCompanyFm extends BaseFragment implements View.OnClickListener {

    /**
     * 选择配送点的adapter
     */
    private SelectBranchCompanyAdapter adapter;

    /**
     * Shows the delivery points; it only gets the adapter once a non-empty cache or a successful
     * server response supplies data.
     */
    private RecyclerView superRv;



    /**
     * 期望取货时间
     */
    private LinearLayout expectPickUpTimeLl;

    /**
     * 期望取货时间时间
     */
    private TextView expectpickUpTimeTv;

    /**
     * 期望送入房间时间
     */
    private LinearLayout expectSendIntoTheRoomTimeLl;

    /**
     * 输入房号
     */
    private EditText expectRoomNumEt;

    /**
     * 到达时间
     */
    private TextView arrivalTimeTv;

    /**
     * 提交按钮
     */
    private Button submitBt;

    /**
     * 酒店编号HotelId
     */
    private String hotelId;

    /**
     * 服务器中拉取的所有配送点数据
     */
    private List<BranchCompanyModel> dataList = new ArrayList<>();

    /**
     * Delivery point chosen on an earlier visit, taken from the passed-in model;
     * setSelectedDataListToDataList uses it to re-mark that entry.
     */
    private BranchCompanyModel branchCompanyModel;

    /**
     * Time slot currently shown. It starts as the passed-in model's slot, is replaced in
     * getTimeListData by the slot at option1/option2, and again by each picker result.
     */
    private ShippingTimeModel selectedShippingTimeModel;

    /**
     * Model passed in through setData(Object...). Its delivery type picks the layout, the time
     * field and the submit rule, and its delivery point lets checkData enable submit before the
     * adapter has a selection.
     */
    private SelectBranchCompanyModel selectBranchCompanyModel;

    /**
     * 到达时间
     */
    private String arrivalTimeStr = "";


    /**
     * 房号
     */
    private String roomNum;

    @Override
    public void initView(View rootView) {

        superRv = (RecyclerView) rootView.findViewById(R.id.super_srv);

        expectPickUpTimeLl = (LinearLayout) rootView.findViewById(R.id.expect_pick_up_time_ll);

        expectpickUpTimeTv = (TextView) rootView.findViewById(R.id.expect_pick_up_time_tv);

        expectSendIntoTheRoomTimeLl = (LinearLayout) rootView.findViewById(R.id.expect_send_into_the_room_time_ll);

        expectRoomNumEt = (EditText) rootView.findViewById(R.id.expect_room_num_et);

        arrivalTimeTv = (TextView) rootView.findViewById(R.id.arrival_time_tv);

        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));

        // The adapter starts with the empty initial dataList; the lists loaded later are passed to
        // it through addData.
        adapter = new SelectBranchCompanyAdapter(mainGroup, this, dataList);

        submitBt = (Button) rootView.findViewById(R.id.submit_bt);

        // Type 1 shows the room section and hides the pick-up row, type 2 does the reverse, and
        // any other value leaves the layout and title untouched. A null model throws here, so
        // setData(Object...) must pass a non-null one.
        if (1 == selectBranchCompanyModel.getDeliveryTypeOption()) {//送入房间
            expectSendIntoTheRoomTimeLl.setVisibility(View.VISIBLE);
            expectPickUpTimeLl.setVisibility(View.GONE);
            setTitleText((TextView) rootView.findViewById(R.id.title_tv), getString(R.string.setting_send_into_the_room));
        } else if (2 == selectBranchCompanyModel.getDeliveryTypeOption()) {//到店自取
            expectSendIntoTheRoomTimeLl.setVisibility(View.GONE);
            expectPickUpTimeLl.setVisibility(View.VISIBLE);
            setTitleText((TextView) rootView.findViewById(R.id.title_tv), getString(R.string.setting_pick_up_from_front_desk));
        }

    }

    @Override
    public void initEvent(View view) {

        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);

        // Both time fields open the same picker. The submit listener set here is replaced or
        // removed by each checkData call.
        expectpickUpTimeTv.setOnClickListener(this);
        arrivalTimeTv.setOnClickListener(this);
        submitBt.setOnClickListener(this);

        expectRoomNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The room number is trimmed, so input made only of spaces counts as empty in
                // checkData.
                roomNum = expectRoomNumEt.getText().toString().trim();//房号
                checkData();

            }
        });
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);

        // Expects objects[0] to be the hotel id and objects[1] the earlier selection. The picker
        // indices are restored from its slot so getTimeListData can select the same positions
        // again.
        hotelId = (String) objects[0];//hotelid

        selectBranchCompanyModel = (SelectBranchCompanyModel) objects[1];

        if (selectBranchCompanyModel != null) {
            branchCompanyModel = selectBranchCompanyModel.getBranchCompanyModel();
            selectedShippingTimeModel = selectBranchCompanyModel.getShippingTimeModel();
        }

        if (selectedShippingTimeModel != null) {
            option1 = selectedShippingTimeModel.getOptionsHour();
            option2 = selectedShippingTimeModel.getOptionsMinute();
        }
    }

    @Override
    protected void setData() {

        //优先从缓存中获取
        dataList = StampCacheUtil.getBranchCompanyModelCache();

        // Cached points are shown at once while loadData runs; a cache of 10 or more entries hides
        // the submit button.
        if (dataList != null && 0 < dataList.size()) {
            if (10 <= dataList.size()) {
                submitBt.setVisibility(View.GONE);
            }

            // Runs before addData so the list handed to the adapter already has the earlier choice
            // flagged and the adapter's positions set.
            setSelectedDataListToDataList();

            superRv.setAdapter(adapter);
            adapter.addData(1, dataList);
        }


        // Always refreshes from the server, even when the cache filled the list.
        loadData();

        // getTimeListData must come first: it sets selectedShippingTimeModel, which
        // setShippingTime then displays.
        getTimeListData();
        setShippingTime();
        // setText here fires the TextWatcher, which sets roomNum and runs checkData; the call
        // below still covers a model with no room number.
        setRoomNum();

        checkData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expect_pick_up_time_tv:
            case R.id.arrival_time_tv:
                showPickerView();
                break;

            case R.id.submit_bt:
                callBackData();
                break;

            default:

                break;
        }

    }

    /**
     * 从服务器拉取数据
     */
    public void loadData() {

        // Drops any earlier subscription so only the latest request delivers results.
        unsubscribe();

        // Runs the request on the IO scheduler and delivers results on the main thread, because
        // the callbacks touch views.
        subscription = Network.getBranchCompanyApi()
                .getBranchCompanyList(
                        RequestUtil.getListBranchCompanyByHotelId(
                                mainGroup,
                                hotelId

                        )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {

                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {

                        cancelProgressDialog();

                        // Adds the error screen only when none is on the stack or the stacked one
                        // is hidden, so repeated failures do not pile up error screens.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }

                    }

                    @Override
                    public void onNext(BaseModel baseModel) {

                        cancelProgressDialog();

                        // On code 200 the server list replaces dataList, including any cached one,
                        // and the whole response is saved as JSON under
                        // "cache_branch_company_list".
                        if (200 == baseModel.getCode()) {

                            dataList = baseModel.getList();
                            superRv.setAdapter(adapter);

                            setSelectedDataListToDataList();


                            adapter.addData(1, dataList);

                            PreferencesUtils.putString(BaseApplication.getInstance(), "cache_branch_company_list", new Gson().toJson(baseModel));

                        } else {
                            // Falls back to the generic server-error text when the response has no
                            // message.
                            ToastUtils.showToast(
                                    mainGroup,
                                    StringUtils.isEmpty(baseModel.getMessage()) ?
                                            getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 把已选中的branchCompanyModel 赋值到 dataList
     */
    public void setSelectedDataListToDataList() {
        // Matches on company id. With duplicate ids every match is flagged, but the adapter
        // positions end on the last match. It does nothing when the list is empty or there is no
        // earlier choice.
        if (dataList != null && 0 < dataList.size() && branchCompanyModel != null) {
            for (int i = 0; i < dataList.size(); i++) {
                BranchCompanyModel model = dataList.get(i);

                if (branchCompanyModel.getCompanyId().equals(model.getCompanyId())) {
                    adapter.oldSelectPosition = i;
                    adapter.newSelectPosition = i;
                    dataList.get(i).setSelected(true);
                }
            }
        }
    }


    /**
     * 回调数据
     */
    private void callBackData() {

        // The choices go back only if ProductBuyFm is on the stack; otherwise submit leaves this
        // screen open.
        ProductBuyFm productBuyFm = (ProductBuyFm) AppFragmentManager.getAppManager().getStrackFragment(ProductBuyFm.class);

        if (productBuyFm != null) {
            SelectBranchCompanyModel selectBranchCompanyModel = new SelectBranchCompanyModel();

            // Stores the wheel indices on the slot so that a later visit, through
            // setData(Object...), reopens the picker at the same positions.
            selectedShippingTimeModel.setOptionsHour(option1);
            selectedShippingTimeModel.setOptionsMinute(option2);

            selectBranchCompanyModel.setShippingTimeModel(selectedShippingTimeModel);

            // The delivery point comes from the adapter's current selection, not from
            // branchCompanyModel.
            selectBranchCompanyModel.setBranchCompanyModel(adapter.getSelectData());

            selectBranchCompanyModel.setRoomNum(roomNum);

            selectBranchCompanyModel.setDeliveryTypeOption(this.selectBranchCompanyModel.getDeliveryTypeOption());

            productBuyFm.setSelectBranchCompanyModel(selectBranchCompanyModel);

            getFragmentManager().popBackStack();
        }

    }

    /**
     * 检查提交按钮的正确性
     */
    public void checkData() {

        // Submit is disabled by a gray background and a null listener. Example: type 1 with a
        // point chosen and roomNum "" stays gray; typing "808" turns it blue and clickable. Type 2
        // needs only a point.
        if (null == adapter.getSelectData() && null == selectBranchCompanyModel.getBranchCompanyModel()) {
            submitBt.setBackgroundResource(R.color.gray_df);
            submitBt.setOnClickListener(null);
        } else if (1 == selectBranchCompanyModel.getDeliveryTypeOption()) {
            if (!StringUtils.isEmpty(roomNum)) {
                submitBt.setBackgroundResource(R.color.blue_sky);
                submitBt.setOnClickListener(this);
            } else {
                submitBt.setOnClickListener(null);
                submitBt.setBackgroundResource(R.color.gray_df);
            }
        } else if (2 == selectBranchCompanyModel.getDeliveryTypeOption()) {
            submitBt.setBackgroundResource(R.color.blue_sky);
            submitBt.setOnClickListener(this);
        }

    }

    /*****************************************时间选择*************************************/
    private void showPickerView() {// 弹出选择器

        // The picker opens only once getTimeListData has produced at least one day and one hour
        // group.
        if (days != null && 0 < days.size() && hours != null && 0 < hours.size()) {
            mainGroup.currFragmentTag = "ProductBuyFm";
            Intent selectPickWheelActivity = new Intent(mainGroup, SelectDataPickWheelActivity.class);
            HashMap<String, Object> map = new HashMap<>();

            map.put("titleText", mainGroup.getString(R.string.set_time));
            map.put("oneList", days);
            map.put("twoList", hours);
            // The current indices preselect the wheels; the chosen indices come back in
            // onActivityResult under this request code.
            map.put("oneListSelectedNum", option1);
            map.put("twoListSelectedNum", option2);

            selectPickWheelActivity.putExtra("SelectPickWheelData", map);
            startActivityForResult(selectPickWheelActivity, RequestCodeUtil.SELECT_DATA_PICK_WHEEL_RC);
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The returned indices address the lists built in getTimeListData: option1 picks the day,
        // option2 the slot within hours.get(option1).
        if (requestCode == RequestCodeUtil.SELECT_DATA_PICK_WHEEL_RC && data != null) {//选择时间
            HashMap<String, Object> callBackData = (HashMap<String, Object>) data.getSerializableExtra("callBackData");
            option1 = (int) callBackData.get("optionOne");
            option2 = (int) callBackData.get("optionTwo");
            selectedShippingTimeModel = hours.get(option1).get(option2);

            selectedShippingTimeModel.setOptionsHour(option1);
            selectedShippingTimeModel.setOptionsMinute(option2);

            // arrivalTimeStr takes the slot's full "yyyy-MM-dd HH:mm" string, not the shorter
            // display text.
            arrivalTimeStr = selectedShippingTimeModel.getDate();

            setShippingTime();
        }
    }

    /**
     * days holds one entry per calendar day that has slots, and hours.get(i) holds that day's
     * slots in time order.
     */
    private List<ShippingTimeModel> days;
    private List<List<ShippingTimeModel>> hours;
    private List<List<List<ShippingTimeModel>>> minute;

    /**
     * 时间选择器的时间数据
     */
    private int option1;
    /**
     * Wheel positions: option1 indexes days and option2 indexes hours.get(option1); both start at
     * 0.
     */
    private int option2;

    /**
     * 创建 时间选择器的时间数据
     */
    private void getTimeListData() {
        //选项1
        days = new ArrayList<>();
        //选项2
        hours = new ArrayList<>();
        //选项3
        minute = new ArrayList<>();

        List<Calendar> list = new ArrayList<Calendar>();

        Date currentData = new Date();

        Calendar currentCalendar = new GregorianCalendar();

        // The first slot is the whole hour after now plus 60 minutes. Example: 10:20 → 11:20 → set
        // to 12:00; 10:00 → 11:00 → 12:00. At 22:20, 23:20 becomes hour 24, which the lenient
        // calendar rolls over to 00:00 the next day.
        Calendar hourCalendar = DateUtils.getCalendarByAddMinute((Calendar) currentCalendar.clone(), 60);

        // 一个小时后的时间

        if (currentCalendar.get(Calendar.MINUTE) != 0) {
            hourCalendar.set(hourCalendar.get(Calendar.YEAR), hourCalendar.get(Calendar.MONTH), hourCalendar.get(Calendar.DATE), hourCalendar.get(Calendar.HOUR_OF_DAY) + 1, 0);
        } else {
            hourCalendar.set(hourCalendar.get(Calendar.YEAR), hourCalendar.get(Calendar.MONTH), hourCalendar.get(Calendar.DATE), hourCalendar.get(Calendar.HOUR_OF_DAY) + 1, 0);
        }


        // 最大等于当前日期加上三天
        Calendar maxCalendar = (Calendar) hourCalendar.clone();
        // The limit is now plus three days at the current clock time; only its day counts in the
        // isSameDay check.
        maxCalendar.setTime(currentData);
        maxCalendar.add(Calendar.DATE, 3);

        //将一个小时以后的时间放入列表中
        list.add((Calendar) hourCalendar.clone());

        // 取出最大天数内的所有整点数
        boolean isFinish = true;
        // Adds hourly slots until one reaches the limit's day; that slot is not kept. Example:
        // from day D the slots run to 23:00 on D+2.
        while (isFinish) {
            hourCalendar = DateUtils.getCalendarByAddMinute(hourCalendar, 60);
            Calendar c = (Calendar) hourCalendar.clone();//下一个整点

            //在3天内满足时间求解
            if (!DateUtils.isSameDay(maxCalendar, hourCalendar)) {
                list.add(c);
            } else {
                isFinish = false;
            }


        }

        // Groups consecutive slots by day. A day's first slot opens a new days entry labelled by
        // getDaysString and a new hours group. Later slots join the last group, labelled as hour
        // and minute, such as "9:00".
        for (int i = 0; i < list.size(); i++) {
            ShippingTimeModel model = new ShippingTimeModel();
            model.setDate(DateUtils.getFormatDateTime(list.get(i).getTime(), "yyyy-MM-dd HH:mm"));
            model.setHour(list.get(i).get(Calendar.HOUR_OF_DAY) + "");
            model.setMinute(list.get(i).get(Calendar.MINUTE) + "");
            model.setCalendar(list.get(i));
            model.setDay(mainGroup.getString(R.string.today));
            model.setText(mainGroup.getString(R.string.today));
            int minute = list.get(i).get(Calendar.MINUTE);
            String minuteStr = "";
            if (minute < 10) {
                minuteStr = list.get(i).get(Calendar.HOUR_OF_DAY) + ":0" + minute;
            } else {
                minuteStr = list.get(i).get(Calendar.HOUR_OF_DAY) + ":" + minute;
            }
            if (i != 0 && DateUtils.isSameDay(list.get(i - 1), list.get(i))) {
                hours.get(hours.size() - 1).add(getShippingTimeModelByCalendar(list.get(i), getDaysString(currentCalendar, list.get(i)), minuteStr));
            } else {
                days.add(getShippingTimeModelByCalendar(list.get(i), getDaysString(currentCalendar, list.get(i)), getDaysString(currentCalendar, list.get(i))));
                List<ShippingTimeModel> hoursChildModel = new ArrayList<>();

                hoursChildModel.add(getShippingTimeModelByCalendar(list.get(i), getDaysString(currentCalendar, list.get(i)), minuteStr));

                hours.add(hoursChildModel);
            }
        }

        // The selection is by position. With no earlier choice both indices are 0, giving the
        // first slot. A restored choice maps to whatever slot now sits at those positions, or to
        // the first slot when those positions no longer exist.
        if (option1 >= hours.size() || option2 >= hours.get(option1).size()) {
            option1 = 0;
            option2 = 0;
        }
        selectedShippingTimeModel = hours.get(option1).get(option2);
    }

    private String getDaysString(Calendar currentCalendar, Calendar day) {
        String daysString = "";
        // Compares day-of-year only: a difference of 0 gives today, 1 tomorrow, and any other
        // value the today_after_tomorrow string.
        int diff = Math.abs(currentCalendar.get(Calendar.DAY_OF_YEAR) - day.get(Calendar.DAY_OF_YEAR));
        if (diff == 0) {
            daysString = mainGroup.getString(R.string.today);
        } else if (diff == 1) {
            daysString = mainGroup.getString(R.string.tomorrow);
        } else {
            daysString = mainGroup.getString(R.string.today_after_tomorrow);
        }
        return daysString;
    }

    /**
     * Builds one slot: the minute is zero-padded ("05"), the hour is not, and the text is
     * whichever label the caller passes.
     */
    private ShippingTimeModel getShippingTimeModelByCalendar(Calendar calendar, String daysString, String minuteStr) {
        ShippingTimeModel model = new ShippingTimeModel();
        model.setDay(daysString);
        model.setDate(DateUtils.getFormatDateTime(calendar.getTime(), "yyyy-MM-dd HH:mm"));
        model.setHour(calendar.get(Calendar.HOUR_OF_DAY) + "");
        model.setCalendar(calendar);
        if (calendar.get(Calendar.MINUTE) < 10) {
            model.setMinute("0" + calendar.get(Calendar.MINUTE));
        } else {
            model.setMinute(calendar.get(Calendar.MINUTE) + "");
        }
        model.setText(minuteStr);
        return model;
    }

    /**
     * 设置到达时间数据
     */
    private void setShippingTime() {

        StringBuffer buffer = new StringBuffer();

        // With no slot it clears arrivalTimeStr and leaves both time fields unchanged.
        if (selectedShippingTimeModel == null) {
            arrivalTimeStr = "";
            return;
        }

        // Display is the day label followed by hour:minute, for example the tomorrow label plus
        // "9:00".
        buffer.append(selectedShippingTimeModel.getDay());

        buffer.append(selectedShippingTimeModel.getHour()
                + ":"
                + selectedShippingTimeModel.getMinute());

        // The delivery type decides which field shows the time; other values set neither.
        if (1 == selectBranchCompanyModel.getDeliveryTypeOption()) {
            arrivalTimeTv.setText(buffer.toString());
        } else if (2 == selectBranchCompanyModel.getDeliveryTypeOption()) {
            expectpickUpTimeTv.setText(buffer.toString());
        }
    }

    /**
     * 显示房号
     */
    private void setRoomNum() {
        if (selectBranchCompanyModel != null) {
            expectRoomNumEt.setText(selectBranchCompanyModel.getRoomNum());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this class from AppFragmentManager's fragment registry when the fragment is
        // destroyed.
        AppFragmentManager.getAppManager().removeFragment(SelectBranchCompanyFm.class);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.send_to_room;
    }
}
