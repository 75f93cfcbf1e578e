/*
 * Keeps a most-recent-first history of up to five searched addresses as a Gson JSON list in
 * preferences, read back by getHistoryAddressList and rewritten in full by each save.
 */
package com.hotel.moudle.map.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.moudle.map.model.MapAddressModel;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;

public class MapModuleCacheUtil {



    /**
     * 获取历史搜索地址信息列表
     */
    public static ArrayList<MapAddressModel> getHistoryAddressList(Context context){

        // Nothing stored yields an empty list rather than null.
        ArrayList<MapAddressModel> historyAddList = new ArrayList<MapAddressModel>();

        String listInfo = PreferencesUtils.getString(context, MapModuleConstantsUtils.CACHE_HISTORY_ADDRESS_LIST);

        if (!StringUtils.isEmpty(listInfo)) {
            Gson gson = new Gson();
            historyAddList = gson.fromJson(listInfo, new TypeToken<ArrayList<MapAddressModel>>() {
            }.getType());
        }

        return historyAddList;
    }

    /**
     * 保存历史地址信息列表
     */
    public static void saveHistoryAddressList(Context context,MapAddressModel mapAddressModel){

        if(mapAddressModel == null){
            return;
        }

        ArrayList<MapAddressModel> historyAddList = getHistoryAddressList(context);
        if(historyAddList != null && historyAddList.size() > 0){
            //判断是否存在，存在就删除后再插入
            int len = historyAddList.size();
            // Entries match only on exactly equal latitude and longitude doubles; the first match
            // is removed so the new entry can move to the front.
            for(int i=0;i<len;i++){

                MapAddressModel m = historyAddList.get(i);
                if(m.getLatLonPoint().getLatitude() == mapAddressModel.getLatLonPoint().getLatitude() &&
                        m.getLatLonPoint().getLongitude() == mapAddressModel.getLatLonPoint().getLongitude()){
                    historyAddList.remove(i);
                    break;
                }
            }
            historyAddList.add(0,mapAddressModel);
            // The list can exceed five by only one here, so dropping index 5 removes the oldest:
            // five entries with no match become six, and the sixth goes.
            if(historyAddList.size() > 5){
                historyAddList.remove(5);
            }
        } else {
            historyAddList.add(mapAddressModel);
        }



        Gson gson = new Gson();
        String saveData = gson.toJson(historyAddList).toString();
        PreferencesUtils.putString(context, MapModuleConstantsUtils.CACHE_HISTORY_ADDRESS_LIST, saveData);

    }
}
