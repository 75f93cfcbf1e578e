/*
 * Test screen for the map module that holds one current address and opens the map screens with it.
 * It starts from a fixed default point and address. Three buttons launch the company address
 * picker, the stamp address picker and the location viewer. onActivityResult replaces the held
 * address with what a picker returns, so each later launch reads the latest choice from that
 * single shared field.
 */
package com.hotel.moudle.map.activitys;

import android.content.Intent;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.hotel.moudle.map.R;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.Utils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

public class MainActivity extends BaseFragmentActivity {
    /**
     * Not null once initView has run; the launch methods read it and onActivityResult replaces it.
     */
    private MapAddressModel mapAddressModel;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        Utils.init(this);
        // The default point and address are filled in only when no address is held yet.
        if(mapAddressModel == null){
            mapAddressModel = new MapAddressModel();
            mapAddressModel.setLatLonPoint(new LatLonPoint(34.220000,108.960000));
            mapAddressModel.setAddress("大雁塔");
        }
        findViewById(R.id.open_map_address_select_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSelectCompanyStampMapAddress();
            }
        });
        findViewById(R.id.open_stamp_map_address_select_activity_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is sent as the POSITION extra; onActivityResult accepts a stamp
                // result only when its position extra is not -1.
                getStampMapAddressSelectMapAddress(0);
            }
        });
        findViewById(R.id.open_map_location_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,MapLocationActivity.class);
                // Latitude and longitude travel here as doubles, whereas the stamp picker receives
                // them as strings.
                intent.putExtra("positionX",mapAddressModel.getLatLonPoint().getLatitude());
                intent.putExtra("positionY",mapAddressModel.getLatLonPoint().getLongitude());
                intent.putExtra("address",mapAddressModel.getAddress());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void setData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not the result code, so any returned intent that
        // carries a usable model is accepted.
        if(requestCode == RequestCodeUtil.STAMP_MAP_ADDRESS_SELECT_ADDRESS_RC) {
            if (data != null) {
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                int position = data.getIntExtra("position", -1);
                // -1 is the default when the picker sent no position, so a result without one is
                // dropped and the held address is kept.
                if (mapAddressModel != null && position != -1) {
                    this.mapAddressModel = mapAddressModel;
                    ToastUtils.showToast(this,"position = "+position+" MapAddressModel"+ mapAddressModel.getAddress());
                }
            }
        }else if(requestCode == RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC){
            if (data != null) {
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                // A returned model with an empty address is dropped, and the held address stays as
                // it was.
                if (mapAddressModel != null && !StringUtils.isEmpty(mapAddressModel.getAddress())) {
                    this.mapAddressModel = mapAddressModel;
                    ToastUtils.showToast(this,"MapAddressModel"+ mapAddressModel.getAddress()+mapAddressModel.getLatLonPoint().getLatitude());
                }
            }
        }else if(requestCode == RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC){
            if (data != null) {
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                if (mapAddressModel != null && !StringUtils.isEmpty(mapAddressModel.getAddress())) {
                    this.mapAddressModel = mapAddressModel;
                    ToastUtils.showToast(this,"MapAddressModel"+ mapAddressModel.getAddress());
                }
            }
        }
    }

    /**
     * 打开公司公章地址选择界面
     */
    public void goSelectCompanyStampMapAddress() {
        // Sets the inherited currFragmentTag before launching the picker.
        currFragmentTag = "CardCompanySettingFm";
        Intent intent = new Intent(this, MapAddressSelectActivity.class);
        // The request code is also sent as an extra; MapAddressSelectActivity reads it back and
        // passes it to setResult when it returns the chosen address.
        intent.putExtra("requestCode", RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC);
        intent.putExtra("changeType", "company");
        startActivityForResult(intent, RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC);
    }
    /**
     * 打开个人公章地址选择界面
     */
    public void goSelectPersonalStampMapAddress() {
        Intent intent = new Intent(this, MapAddressSelectActivity.class);
        intent.putExtra("requestCode",RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC);
        // changeType tells the picker which kind of address is being chosen;
        // MapAddressSelectActivity passes it on to the Google map fragment.
        intent.putExtra("changeType", "personal");
        startActivityForResult(intent,RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC);
    }

    /**
     * 选择公章使用地址
     */
    public void getStampMapAddressSelectMapAddress(int position) {
        Intent intent = new Intent(this, StampMapAddressSelectActivity.class);
        // String concatenation turns each coordinate into text, so a latitude of 34.22 is sent as
        // "34.22".
        intent.putExtra("POSITION_X", "" + mapAddressModel.getLatLonPoint().getLatitude());
        intent.putExtra("POSITION_Y", "" + mapAddressModel.getLatLonPoint().getLongitude());
        intent.putExtra("POSITION",position);
        startActivityForResult(intent, RequestCodeUtil.STAMP_MAP_ADDRESS_SELECT_ADDRESS_RC);
    }

}
