/*
 * Lets the user choose which provinces and cities belong to a stamp category, then submits that
 * choice. setData(Object...) must supply the category before setData() runs. setData() reads any
 * city list cached in preferences, then starts a network fetch whose result replaces dataList,
 * rewrites the cache and feeds the adapter. Searches filter the cached list instead of dataList,
 * so selection flags are moved between the two by province and city code: into results by
 * copySelectedFlags, and back into dataList by replaceSelectedData before each new search and
 * before saving. A successful save reloads the ShowStampByTypeWithAddressFm on the stack and pops
 * this screen.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.EditAddressAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.AddressModel;
import com.hotel.ddms.models.CityListModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 邮票的地域编辑
 */

public class EditAddressFm extends BaseFragment implements View.OnClickListener {

    private SuperRecyclerView superRev;
    /**
     * Full province list whose isAdd flags decide what is submitted; it stays null until the cache
     * or the fetch provides a list.
     */
    private List<AddressModel> dataList;
    private EditAddressAdapter adapter;
    /**
     * Set by setData(Object...); its category id also builds the preference key of the cached
     * list, so it must be set before setData() runs.
     */
    private StampCategoryModel typeObj;
    private EditText searchEt;
    private TextView searchTv;
    private TextView commonMenuTv;
    /**
     * Last search result given to the adapter; once non-null, taps may have changed its flags,
     * which must be merged back into dataList.
     */
    private List<AddressModel> searchDataList;

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.edit_address));
        superRev = (SuperRecyclerView) view.findViewById(R.id.super_srv);
        commonMenuTv = (TextView) view.findViewById(R.id.common_menu_tv);
        searchTv = (TextView) view.findViewById(R.id.search_tv);
        searchEt = (EditText) view.findViewById(R.id.search_address_et);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.common_menu_tv).setOnClickListener(this);
        KeyboardUtils.setInputMethod(mainGroup, searchEt, false);
        //添加颜文字限制
        searchEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        // The keyboard's search action and the search button follow the same path: hide the
        // keyboard, filter, then hand the result to the adapter.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.setHideInputMethod(mainGroup);
                    searchDataList = searchAddress(searchEt.getText().toString());
                    adapter.addData(searchDataList);
                }
                // Returns true for every action id, so the editor action is always consumed, not
                // only the search action.
                return true;
            }
        });
        searchTv.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The cache key is "city_list" plus the category id, e.g. category "3" gives "city_list3",
        // the same key onNext writes.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "city_list" + typeObj.getCategoryId(), ""))) {
            dataList = StampCacheUtil.getCityList(typeObj);
        }
        // The fetch result comes back through the main-thread scheduler after this method returns,
        // so adapter is already assigned when onNext uses it.
        loadData();
        superRev.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new EditAddressAdapter(mainGroup, this, dataList, typeObj);
        superRev.setAdapter(adapter);
        // Kept hidden until onNext finds the server list empty.
        superRev.getEmptyView().setVisibility(View.GONE);
    }


    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // Expects a StampCategoryModel first; an empty array or another type throws here.
        typeObj = (StampCategoryModel) objects[0];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_menu_tv:
                //点击保存,网络提交,返回上一页
                showProgressDialog("");
                // getSelectedId first merges selections made on search results, so the submitted
                // JSON includes them.
                subscription = Network.getActivityApi()
                        .editCityAddress(RequestUtil.editDistrict(mainGroup, typeObj.getCategoryId(), getSelectedId()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(editCityObserver);
                break;
            case R.id.search_tv:
                //点击搜索,隐藏键盘
                KeyboardUtils.setHideInputMethod(mainGroup);
                searchDataList = searchAddress(searchEt.getText().toString());
                adapter.addData(searchDataList);
                break;
        }
    }

    //在本地库查找匹配项
    private List<AddressModel> searchAddress(String name) {
        List<AddressModel> list = new ArrayList<>();
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "city_list" + typeObj.getCategoryId(), ""))
                || StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "city_list" + typeObj.getCategoryId(), ""))) {
            // Without a cached list the search returns an empty list, so searching only works
            // after a list has been cached.
            return list;
        }
        // Selections made on the previous search results are kept in dataList first.
        if (searchDataList != null && this.dataList != null) {
            // Moves taps on the previous results into dataList before those results are replaced.
            replaceSelectedData();
        }
        List<AddressModel> dataList = StampCacheUtil.getCityList(typeObj);
        for (int i = 0; i < dataList.size(); i++) {
            AddressModel model = dataList.get(i);
            // A province whose name matches is kept with all its cities; otherwise only its
            // matching cities are kept, e.g. one match among three cities gives that province with
            // one city.
            if (model.getProvinceName().contains(name)) {
                list.add(model);
            } else {
                ArrayList<CityListModel> cityList = new ArrayList<>();
                List<CityListModel> cityDtoList = model.getCityDtoList();
                for (int j = 0; j < cityDtoList.size(); j++) {
                    CityListModel cityModel = cityDtoList.get(j);
                    if (cityModel.getCityName().contains(name)) {
                        cityList.add(cityModel);
                    }
                }
                if (cityList.size() != 0) {
                    model.setCityDtoList(cityList);
                    list.add(model);
                }
            }
        }
        if (this.dataList != null) {
            // Copies earlier selections from dataList into the results, so the search view shows
            // what is already chosen.
            copySelectedFlags(list);
        }
        return list;
    }

    // Sets the isAdd flags of the search results from the matching entries in dataList.
    private void copySelectedFlags(List<AddressModel> list) {
        for (AddressModel model : list) {
            for (AddressModel addressModel : dataList) {
                if (model.getProvinceCode().equals(addressModel.getProvinceCode())) {
                    model.setAdd(addressModel.isAdd());
                    if (model.getCityDtoList() != null && addressModel.getCityDtoList() != null) {
                        for (CityListModel cityModel : model.getCityDtoList()) {
                            for (CityListModel city : addressModel.getCityDtoList()) {
                                if (cityModel.getCityCode().equals(city.getCityCode())) {
                                    cityModel.setAdd(city.isAdd());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The save menu is shown only when a cached list exists to save; onNext shows it after a
     * non-empty fetch.
     */
    private void loadData() {
        if (dataList != null) {
            commonMenuTv.setVisibility(View.VISIBLE);
        } else {
            commonMenuTv.setVisibility(View.GONE);
        }
        showProgressDialog("");
        // Drops any earlier request, so only one fetch is bound to subscription.
        unsubscribe();
        subscription = Network.getActivityApi()
                .getCityList(RequestUtil.getAccressByType(mainGroup, typeObj == null ? "0" : typeObj.getCategoryId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getCityObserver);
    }

    Observer<BaseModel> getCityObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable throwable) {
            cancelProgressDialog();
            // Opens the network-error page only when none is on the stack or the existing one is
            // hidden, so repeated failures do not pile up error pages.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                    !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), throwable.getMessage(), 1);
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            if (baseModel.getCode() == 200) {
                //联网成功处理
                List<AddressModel> list = baseModel.getList();
                // An empty response shows the empty view and leaves dataList and the cache
                // unchanged.
                if (list == null || list.size() == 0) {
                    superRev.getEmptyView().setVisibility(View.VISIBLE);
                }
                if (list != null && list.size() > 0) {
                    dataList = list;
                    // Stores the whole response as JSON under the same key setData and
                    // searchAddress check before reading the cache.
                    PreferencesUtils.putString(mainGroup, "city_list" + typeObj.getCategoryId(),
                            new Gson().toJson(baseModel));
                    adapter.addData(dataList);
                    if (commonMenuTv != null) {
                        commonMenuTv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                //联网失败处理
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };


    /**
     * 获取选中的地域,转为json用于提交
     *
     * @return json
     */
    private String getSelectedId() {
        if (searchDataList != null) {
            replaceSelectedData();// 搜索页和列表页的模型替换
        }
        return new Gson().toJson(getSelectedList(dataList));
    }

    /**
     * For each search province found by code in dataList, copies the province flag and the flags
     * of its matching cities; cities missing from the search result keep their current flags in
     * dataList.
     */
    private void replaceSelectedData() {
        for (int i = 0; i < searchDataList.size(); i++) {
            AddressModel addressSearchDataModel = searchDataList.get(i); //搜索的省
            for (int j = 0; j < dataList.size(); j++) {
                AddressModel addressModel = dataList.get(j); //列表页的省
                if (addressSearchDataModel.getProvinceCode().equals(addressModel.getProvinceCode())) {
                    addressModel.setAdd(addressSearchDataModel.isAdd());  //搜索页点击后选中状态传递给列表页省
                    if (addressSearchDataModel.getCityDtoList() != null) {
                        for (int k = 0; k < addressSearchDataModel.getCityDtoList().size(); k++) {
                            CityListModel CityModel = addressSearchDataModel.getCityDtoList().get(k); //搜索页的市
                            for (int m = 0; m < addressModel.getCityDtoList().size(); m++) {
                                CityListModel city = addressModel.getCityDtoList().get(m);    //列表页的市
                                if (CityModel.getCityCode().equals(city.getCityCode())) {
                                    city.setAdd(CityModel.isAdd());   //搜索页选中状态传递给列表页市
                                    addressModel.getCityDtoList().set(m, city);
                                }
                            }
                        }
                    }
                    dataList.set(j, addressModel);
                }
            }
        }
    }

    //获得选中的省和市
    private List<CityListModel> getSelectedList(List<AddressModel> dataList) {
        List<CityListModel> list = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            AddressModel province = dataList.get(i);
            if (province != null) {
                if (province.isAdd()) {
                    CityListModel selectedPro = new CityListModel();
                    selectedPro.setCityCode(province.getProvinceCode());
                    selectedPro.setCityName(province.getProvinceName());
                    selectedPro.setLevel(province.getLevel());
                    selectedPro.setAdd(province.isAdd());
                    list.add(selectedPro);
                }
                for (int j = 0; j < province.getCityDtoList().size(); j++) {
                    CityListModel city = province.getCityDtoList().get(j);
                    if (city != null && city.isAdd()) {
                        city.setCategoryId(typeObj.getCategoryId());
                        list.add(city);
                    }
                }
            }
        }
        return list;
    }

    Observer<BaseModel> editCityObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable throwable) {
            cancelProgressDialog();
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                    !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), throwable.getMessage(), 1);
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            if (baseModel.getCode() == 200) {
                //联网成功处理,返回上一页
                ToastUtils.showToast(mainGroup, getString(R.string.edit_done));
                ((ShowStampByTypeWithAddressFm) AppFragmentManager.getAppManager().getStrackFragment(ShowStampByTypeWithAddressFm.class)).loadAddressData();
                getFragmentManager().popBackStack();
            } else {
                //联网失败处理
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    @Override
    protected int initLayoutId() {
        return R.layout.edit_address;
    }
}
