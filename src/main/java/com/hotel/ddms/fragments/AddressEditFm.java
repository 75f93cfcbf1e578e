/*
 * Edits or creates a consignee address. setData(Object...) first sets the mode and record id.
 * setData() then builds the region picker from StampCacheUtil's cache, requests a fresh region
 * list and, in edit mode only, fetches the stored record into the form. loadRegionListSuccess
 * turns the region tree into parallel picker lists and finds the saved province and city
 * positions. onActivityResult writes the picked ids and names into shippingAddressModel.
 * requestAddressEdit validates the fields and posts that model with saveConsignee. On success it
 * refreshes the address list screens and pops the back stack.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.SelectDataPickWheelActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ConsigneeModel;
import com.hotel.ddms.models.ShippingAddressModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @description: 管理地址的编辑
 *
 */
public class AddressEditFm extends BaseFragment implements View.OnClickListener {
    private EditText buyerNameEt;                //买家姓名
    private EditText buyerPhoneEt;               //买家电话
    private TextView buyerLocationTv;            //买家位置
    private EditText buyerAddressEt;             //买家地址

    private String addressId;                     //地址id
    /**
     * False means edit mode: setData(Object...) reads a ShippingAddressModel from the second
     * argument and setData() loads the record from the server. True means a new address that
     * starts from the empty model created with the field.
     */
    private boolean editOrCreate;

    /**
     * The three lists are parallel: optionsCityData.get(i) holds the cities of province i, and
     * optionsCityAreaData.get(i).get(j) holds the districts of city j in that province;
     * loadRegionListSuccess fills all three.
     */
    private List<ConsigneeModel> optionsProvinceData;//所有的省
    private List<List<ConsigneeModel>> optionsCityData;//每个省下所有的市
    private List<List<List<ConsigneeModel>>> optionsCityAreaData;//每个市下所有的区
    private ConsigneeModel selectedProvince;//选中的省
    private ConsigneeModel selectedCity;//选中的市
    /**
     * Both indices start at 0 and keep their last value when no name matches, so the picker opens
     * on the first province and city until a match or a pick changes them.
     */
    private int selectedProvinceIndex;//省的index
    private int selectedCityIndex;//市的index

    /**
     * Starts empty so a new address can still take picker results in onActivityResult; in edit
     * mode setData(Object...) and loadData replace it with the stored record.
     */
    private ShippingAddressModel shippingAddressModel = new ShippingAddressModel();
    private ConsigneeModel selectedCityArea;//选中的区
    private int selectedCityAreaIndex;//区的index
    /**
     * Latest region tree, taken from the cache in setData() and from the server response in
     * loadRegionList.
     */
    List<ConsigneeModel> consigneeModelList;

    @Override protected int initLayoutId() {
        return R.layout.address_edit;
    }

    @Override public void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv),
                getString(R.string.manage_address));

        buyerNameEt = (EditText) view.findViewById(R.id.buyer_name_et);
        buyerPhoneEt = (EditText) view.findViewById(R.id.buyer_phone_et);
        buyerLocationTv = (TextView) view.findViewById(R.id.buyer_location_tv);
        buyerAddressEt = (EditText) view.findViewById(R.id.buyer_address_et);

        // Caps the name and street address at 24 and 144 through AddLengthFilterUtils, which is
        // given a message string with each cap.
        AddLengthFilterUtils.lengthFilter(mainGroup, buyerNameEt, 24,
                getString(R.string.max_12_text));
        AddLengthFilterUtils.lengthFilter(mainGroup, buyerAddressEt, 144,
                getString(R.string.max_72_text));

        // Focuses the name field and opens the soft keyboard so typing can start at once.
        buyerNameEt.requestFocus();
        KeyboardUtils.setInputMethod(mainGroup, buyerNameEt, true);
    }

    @Override public void initEvent(View view) {
        // Back uses onClickListenerBack from the base fragment; the location label and save button
        // go through onClick.
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.buyer_location_tv).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
    }

    @Override protected void setData() {
        // A cached region list is applied first so the picker can open before the network answers;
        // loadRegionList may then rebuild it from the server copy.
        consigneeModelList = StampCacheUtil.getRegionListCache();
        if (consigneeModelList != null && consigneeModelList.size() > 0) {
            loadRegionListSuccess(consigneeModelList);
        }
        loadRegionList();//获取地域列表

        // Only edit mode fetches the stored record; a new address keeps the empty form.
        if (!editOrCreate) loadData();
    }

    /**
     * Expects obj[0] as the boolean mode and, in edit mode, obj[1] as the ShippingAddressModel
     * whose consignee id loadData later sends. setData() relies on these values, so they must be
     * set before it runs.
     */
    @Override public void setData(Object... obj) {
        super.setData(obj);
        editOrCreate = (boolean) obj[0];
        if (!editOrCreate) {
            shippingAddressModel = (ShippingAddressModel) obj[1];
            addressId = shippingAddressModel.getCustomerConsigneeId();
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save://保存
                requestAddressEdit();
                break;

            case R.id.buyer_location_tv://地域选择
                // Hides the keyboard before the picker activity covers the form.
                KeyboardUtils.setHideInputMethod(mainGroup);
                showPickerView();
                break;
        }
    }

    //得到地址详情
    public void loadData() {
        // Fetches the record for addressId on an IO thread and handles the reply on the main
        // thread. Code 200 with data fills the form through loadSuccess; any other code shows the
        // server message, or the server_error text when the message is empty.
        subscription = Network.getManageAddressApi()//
                .getShippingAddressById(RequestUtil.getShippingAddressById(mainGroup, addressId))//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Observer<BaseModel>() {
                    @Override public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override public void onError(Throwable e) {
                        cancelProgressDialog();
                        // Adds a NetWorkErrorFm carrying the error message and 1 only when none is
                        // on the fragment stack or the one there is hidden, so repeated failures
                        // do not stack error screens.
                        if (AppFragmentManager.getAppManager()
                                .getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager()
                                .getStrackFragment(NetWorkErrorFm.class)
                                .isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(),
                                    new Object[] { e.getMessage(), 1 });
                        }
                    }

                    @Override public void onNext(BaseModel entity) {
                        cancelProgressDialog();
                        if (entity.getCode() == 200) {
                            if (entity.getData() != null) {
                                // The loaded model keeps the server's province and city ids and
                                // names, which requestAddressEdit sends back unless a pick in
                                // onActivityResult replaces them.
                                shippingAddressModel = (ShippingAddressModel) entity.getData();
                                loadSuccess(shippingAddressModel);//加载成功后的操作
                            }
                        } else {
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(entity.getMessage()) ? getString(
                                            R.string.server_error) : entity.getMessage());
                        }
                    }
                });
    }


    //加载成功后的操作
    private void loadSuccess(ShippingAddressModel shippingAddressModel) {
        //买家姓名
        if (!StringUtils.isEmpty(shippingAddressModel.getContactName())) {
            buyerNameEt.setText(shippingAddressModel.getContactName());
        }

        //买家电话
        if (!StringUtils.isEmpty(shippingAddressModel.getContactMobile())) {
            buyerPhoneEt.setText(shippingAddressModel.getContactMobile());
        }

        //买家位置
        String provinceName =
                !StringUtils.isEmpty(shippingAddressModel.getProvinceName()) ? shippingAddressModel
                        .getProvinceName() : "";
        String cityName = !StringUtils.isEmpty(shippingAddressModel.getCityName()) ? shippingAddressModel.getCityName() : "";
        // Province and city are joined without a separator unless they are equal: province A with
        // city B shows "AB", and A with A shows "A". The last branch runs only when both are
        // empty, leaving the label blank.
        if (!provinceName.equals(cityName)) {
            buyerLocationTv.setText(provinceName + cityName);
        } else if (!StringUtils.isEmpty(provinceName)) {
            buyerLocationTv.setText(provinceName);
        } else {
            buyerLocationTv.setText(cityName);
        }


        //买家地址
        buyerAddressEt.setText(shippingAddressModel.getAddress());
    }


    //保存收货
    private void requestAddressEdit() {
        // Fields are checked top to bottom and the method stops at the first problem. It shows a
        // toast and moves focus and the keyboard to that field; an empty location opens the picker
        // instead.
        String name = buyerNameEt.getText().toString().trim();
        String phone = buyerPhoneEt.getText().toString().trim();
        // The location is checked only through the label text, which loadSuccess or
        // onActivityResult fills.
        String location = buyerLocationTv.getText().toString().trim();
        String address = buyerAddressEt.getText().toString().trim();

        if (StringUtils.isEmpty(name)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_input_buyer_name));
            buyerNameEt.requestFocus();
            KeyboardUtils.setInputMethod(mainGroup, buyerNameEt, true);
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_input_buyer_phone));
            buyerPhoneEt.requestFocus();
            KeyboardUtils.setInputMethod(mainGroup, buyerPhoneEt, true);
            return;
        }
        // A non-empty phone must also pass StringUtils.isMobilePhone before the save goes ahead.
        if (!StringUtils.isMobilePhone(phone)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_input_right_phone));
            buyerPhoneEt.requestFocus();
            KeyboardUtils.setInputMethod(mainGroup, buyerPhoneEt, true);
            return;
        }
        if (StringUtils.isEmpty(location)) {
            ToastUtils.showToast(mainGroup,
                    mainGroup.getString(R.string.please_input_province_city));
            KeyboardUtils.setHideInputMethod(mainGroup);
            showPickerView();
            return;
        }
        if (StringUtils.isEmpty(address)) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_input_address));
            buyerAddressEt.requestFocus();
            KeyboardUtils.setInputMethod(mainGroup, buyerAddressEt, true);
            return;
        }
        // Guards the model before it takes the form values. Province and city ids and names
        // already on it, from the loaded record or the last pick, go out unchanged.
        if (shippingAddressModel == null) {
            shippingAddressModel = new ShippingAddressModel();
        }

        shippingAddressModel.setContactName(name);
        shippingAddressModel.setContactMobile(phone);

        shippingAddressModel.setProvinceId(shippingAddressModel.getProvinceId());
        shippingAddressModel.setProvinceName(shippingAddressModel.getProvinceName());

        shippingAddressModel.setCityId(shippingAddressModel.getCityId());
        shippingAddressModel.setCityName(shippingAddressModel.getCityName());
        shippingAddressModel.setAddress(address);

        KeyboardUtils.setHideInputMethod(mainGroup);
        // Cancels any request still held in subscription before the save replaces it.
        unsubscribe();
        subscription = Network.getManageAddressApi()//
                .saveConsignee(RequestUtil.saveConsignee(mainGroup, shippingAddressModel))//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Observer<BaseModel>() {
                    @Override public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override public void onError(Throwable e) {
                        cancelProgressDialog();
                        // Shows the network error screen under the same rule as in loadData.
                        if (AppFragmentManager.getAppManager()
                                .getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager()
                                .getStrackFragment(NetWorkErrorFm.class)
                                .isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(),
                                    new Object[] { e.getMessage(), 1 });
                        }
                    }

                    @Override public void onNext(BaseModel entity) {
                        cancelProgressDialog();
                        // On code 200 the server message is shown, or the server_error text when
                        // it is empty. Both address list screens are then asked to refresh and
                        // this fragment is popped. Other codes only show the message and keep the
                        // form open.
                        if (entity.getCode() == 200) {
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(entity.getMessage()) ? getString(
                                            R.string.server_error) : entity.getMessage());
                            RefreshTask.refreshManageShippingAddressFm();
                            RefreshTask.refreshSelectShippingAddressFm();
                            getFragmentManager().popBackStack();
                        } else {
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(entity.getMessage()) ? getString(
                                            R.string.server_error) : entity.getMessage());
                        }
                    }
                });
    }


    //选择地区
    private void showPickerView() {
        // Opens the picker only after loadRegionListSuccess has filled the province and city
        // lists; before that a tap does nothing. Only those two levels and the current indices go
        // into the map under SelectPickWheelData, so the wheels start on the last selection.
        if (optionsProvinceData != null && optionsProvinceData.size() > 0) {
            if (optionsCityData != null && optionsCityData.size() > 0) {
                mainGroup.currFragmentTag = AddressEditFm.class.getSimpleName();
                Intent intent = new Intent(mainGroup, SelectDataPickWheelActivity.class);
                HashMap<String, Object> dataMap = new HashMap<>();
                dataMap.put("titleText", mainGroup.getString(R.string.select_city));
                dataMap.put("oneList", optionsProvinceData);
                dataMap.put("twoList", optionsCityData);
                dataMap.put("oneListSelectedNum", selectedProvinceIndex);
                dataMap.put("twoListSelectedNum", selectedCityIndex);
                intent.putExtra("SelectPickWheelData", dataMap);
                startActivityForResult(intent, RequestCodeUtil.SELECT_DATA_PICK_WHEEL_RC);
            }
        }
    }

    /**
     * Builds the picker lists from the region tree, then points the province and city indices at
     * the names on shippingAddressModel, matched by text. Example: with provinces [A, B], where B
     * has cities [B1, B2], and saved names B and B2, the indices become 1 and 1. A null or empty
     * list leaves every field as it was.
     */
    private void loadRegionListSuccess(List<ConsigneeModel> regionModelList) {
        if (regionModelList != null && regionModelList.size() > 0) {
            optionsProvinceData = regionModelList;
            optionsCityData = new ArrayList<>();
            optionsCityAreaData = new ArrayList<>();
            for (int i = 0; i < regionModelList.size(); i++) {
                List<ConsigneeModel> regionModelList1 =
                        regionModelList.get(i).getChildrenRegionList();
                List<ConsigneeModel> cityAreaModel = new ArrayList<>();
                List<List<ConsigneeModel>> cityAreasModel = new ArrayList<>();
                for (int j = 0; j < regionModelList1.size(); j++) {
                    cityAreaModel.add(regionModelList1.get(j));

                    List<ConsigneeModel> regionModelList2 =
                            regionModelList1.get(j).getChildrenRegionList();
                    List<ConsigneeModel> regionModelList3 = new ArrayList<>();
                    // A city without districts gets one placeholder with empty id, text and value,
                    // so every city has at least one district entry.
                    if (regionModelList2 != null && regionModelList2.size() > 0) {
                        for (int k = 0; k < regionModelList2.size(); k++) {
                            regionModelList3.add(regionModelList2.get(k));
                        }
                    } else {
                        ConsigneeModel model = new ConsigneeModel();
                        model.setId("");
                        model.setText("");
                        model.setValue("");
                        regionModelList3.add(model);
                    }
                    cityAreasModel.add(regionModelList3);
                }

                optionsCityAreaData.add(cityAreasModel);
                optionsCityData.add(cityAreaModel);
            }

            //如果shippingAddressModel不为空
            if (shippingAddressModel != null) {
                if (optionsProvinceData != null && optionsProvinceData.size() > 0) {
                    for (int i = 0; i < optionsProvinceData.size(); i++) {
                        ConsigneeModel oneModle = optionsProvinceData.get(i);
                        if (oneModle != null && oneModle.getText()
                                .equals(shippingAddressModel.getProvinceName())) {
                            selectedProvinceIndex = i;
                            break;
                        }
                    }
                }
                if (optionsCityData != null && optionsCityData.size() > 0) {
                    // Checks that the province index is in range before reading that province's
                    // city list.
                    if (optionsProvinceData.size() > selectedProvinceIndex) {
                        List<ConsigneeModel> twoList = optionsCityData.get(selectedProvinceIndex);
                        if (twoList != null && twoList.size() > 0) {
                            for (int j = 0; j < twoList.size(); j++) {
                                ConsigneeModel twoModule = twoList.get(j);
                                if (twoModule != null && twoModule.getText()
                                        .equals(shippingAddressModel.getCityName())) {
                                    selectedCityIndex = j;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the region list; unsubscribe() first cancels any request still held in
     * subscription.
     */
    private void loadRegionList() {
        unsubscribe();
        subscription = Network.getManageAddressApi()//
                .getRegionList(RequestUtil.getRequestParams(mainGroup))//
                .subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .subscribe(new Observer<BaseModel>() {
                    @Override public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override public void onError(Throwable e) {
                        cancelProgressDialog();
                        // Shows the network error screen under the same rule as in loadData.
                        if (AppFragmentManager.getAppManager()
                                .getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager()
                                .getStrackFragment(NetWorkErrorFm.class)
                                .isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(),
                                    new Object[] { e.getMessage(), 1 });
                        }
                    }

                    @Override public void onNext(BaseModel entity) {
                        cancelProgressDialog();
                        if (entity.getCode() == 200) {
                            // The reply is turned into JSON with Gson and compared with the copy
                            // stored under cache_region_list. Only a first download or a changed
                            // list is stored and rebuilt into the picker lists; an identical reply
                            // changes nothing beyond consigneeModelList.
                            consigneeModelList = entity.getList();
                            String regionListCache =
                                    PreferencesUtils.getString(BaseApplication.getInstance(),
                                            "cache_region_list");
                            if (!StringUtils.isEmpty(regionListCache)) {
                                if (!regionListCache.equals(new Gson().toJson(entity).toString())) {
                                    PreferencesUtils.putString(BaseApplication.getInstance(),
                                            "cache_region_list",
                                            new Gson().toJson(entity));
                                    loadRegionListSuccess(consigneeModelList);
                                }
                            } else {
                                PreferencesUtils.putString(BaseApplication.getInstance(),
                                        "cache_region_list", new Gson().toJson(entity));
                                loadRegionListSuccess(consigneeModelList);
                            }
                        } else {
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(entity.getMessage()) ? getString(
                                            R.string.server_error) : entity.getMessage());
                        }
                    }
                });
    }

    /**
     * Applies only a non-null Intent with the picker's request code. The picked indices come from
     * callBackData under optionOne and optionTwo and are looked up in the same lists
     * showPickerView sent.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeUtil.SELECT_DATA_PICK_WHEEL_RC && data != null) {
            HashMap<String, Object> selectPickData =
                    (HashMap<String, Object>) data.getSerializableExtra("callBackData");
            selectedProvinceIndex = (int) selectPickData.get("optionOne");
            selectedCityIndex = (int) selectPickData.get("optionTwo");

            selectedProvince = optionsProvinceData.get(selectedProvinceIndex);
            selectedCity = optionsCityData.get(selectedProvinceIndex).get(selectedCityIndex);
            String provinceName = selectedProvince.getPickerViewText();
            String cityName = selectedCity.getPickerViewText();
            // Same joining rule as in loadSuccess, but using getPickerViewText for the label.
            if (!provinceName.equals(cityName)) {
                buyerLocationTv.setText(provinceName + cityName);
            } else if (!StringUtils.isEmpty(provinceName)) {
                buyerLocationTv.setText(provinceName);
            } else {
                buyerLocationTv.setText(cityName);
            }

            //and the model set value
            shippingAddressModel.setProvinceId(selectedProvince.getValue());
            shippingAddressModel.setProvinceName(selectedProvince.getText());
            shippingAddressModel.setCityId(selectedCity.getValue());
            shippingAddressModel.setCityName(selectedCity.getText());
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's entry from AppFragmentManager once it is destroyed.
        AppFragmentManager.getAppManager().removeFragment(AddressEditFm.class);
    }
}
