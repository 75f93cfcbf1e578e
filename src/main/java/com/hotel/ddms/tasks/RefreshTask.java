/*
 * Lets code anywhere in the app ask an already open screen to reload its data. Each method looks
 * up the fragment of one class through AppFragmentManager.getStrackFragment, casts it to that
 * class and calls its reload method. When the lookup returns null the call does nothing, so
 * callers can fire these after any change without knowing which screens are currently present.
 * Nothing is stored between calls.
 */
package com.hotel.ddms.tasks;

import android.content.Context;

import com.hotel.ddms.fragments.FavoriteImageAddToFavoriteFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.FindingsFm;
import com.hotel.ddms.fragments.ManageShippingAddressFm;
import com.hotel.ddms.fragments.MineFm;
import com.hotel.ddms.fragments.MyDraftStampsFm;
import com.hotel.ddms.fragments.MySendStampsFm;
import com.hotel.ddms.fragments.ProductOrderDetailsFm;
import com.hotel.ddms.fragments.ProductOrderListFm;
import com.hotel.ddms.fragments.RoomOrderDetailsFm;
import com.hotel.ddms.fragments.RoomOrderListFm;
import com.hotel.ddms.fragments.SelectShippingAddressFm;
import com.hotel.ddms.fragments.TravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideListFm;
import com.infrastructure.AppFragmentManager;

public class RefreshTask {

    /**
     * 刷新草稿箱列表
     */
    public static void refreshDraftFmMyStamp() {
        // The lookup is keyed by the same class the result is cast to, so the cast matches. A null
        // result skips the refresh.
        MyDraftStampsFm fm = (MyDraftStampsFm) AppFragmentManager.getAppManager().getStrackFragment(MyDraftStampsFm.class);
        if (fm != null) {
            fm.loadDraftData();
        }
    }

    // 已发邮票
    public static void refreshMySendStamp() {
        MySendStampsFm fm = (MySendStampsFm) AppFragmentManager.getAppManager().getStrackFragment(MySendStampsFm.class);
        if (fm != null) {
            fm.loadMyStampData();
        }
    }

    // 获取个人信息 在任一个页面修改后，刷新个人中心的用户信息
    public static void refreshMineUserInfo() {
        // Calls refreshUserInfo, not loadData, so only the user info part of MineFm is reloaded.
        // refreshMine below reloads the whole screen's data.
        MineFm fm = (MineFm)AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
        if (fm != null) {
            fm.refreshUserInfo();
        }
    }

    // 个人中心数据
    public static void refreshMine() {
        MineFm fm = (MineFm)AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
        if (fm != null) {
            fm.loadData();
        }
    }

    public static void updataGPS(Context context) {

    }

    // 找发现
    public static void refreshFind() {
        FindingsFm fm = (FindingsFm) AppFragmentManager.getAppManager().getStrackFragment(FindingsFm.class);
    }

    // favorite image type
    public static void refreshFavoriteImageTypeFm() {
        // List screens such as this one are refreshed through onRefresh, while detail and
        // single-page screens use loadData. Keep the matching method when adding a new screen
        // here.
        FavoriteImageTypeFm  fm = (FavoriteImageTypeFm) AppFragmentManager.getAppManager().getStrackFragment(FavoriteImageTypeFm.class);
        if (fm != null) {
            fm.onRefresh();
        }
    }

    // favorite image add to
    public static void refreshImageAddToFavoriteFm() {
        FavoriteImageAddToFavoriteFm fm = (FavoriteImageAddToFavoriteFm) AppFragmentManager.getAppManager().getStrackFragment(FavoriteImageAddToFavoriteFm.class);
        if (fm != null) {
            fm.loadData();
        }
    }

    // 刷新旅游指南
    public static void refreshTravelGuideFm() {
        TravelGuideFm fm = (TravelGuideFm) AppFragmentManager.getAppManager().getStrackFragment(TravelGuideFm.class);
        if (fm != null) {
            fm.loadData();
        }
    }

    // 刷新旅游指南列表
    public static void refreshTravelGuideListFm() {
        TravelGuideListFm fm = (TravelGuideListFm) AppFragmentManager.getAppManager().getStrackFragment(TravelGuideListFm.class);
        if (fm != null) {
            fm.onRefresh();
        }
    }

    // 刷新草稿箱数量
    public static void refreshDraftStampNum() {
        // Also targets MineFm, but only updates the draft stamp count shown there, so it is
        // lighter than refreshMine.
        MineFm fm = (MineFm) AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
        if (fm != null) {
            fm.updataDraftStampNum();
        }
    }

    // 发货地址管理
    public static void refreshManageShippingAddressFm() {
        ManageShippingAddressFm fm = (ManageShippingAddressFm) AppFragmentManager.getAppManager().getStrackFragment(ManageShippingAddressFm.class);
        if (fm != null) {
            fm.loadData();
        }
    }

    // 选择订单地址发货列表
    public static void refreshSelectShippingAddressFm() {
        // Same pattern as refreshManageShippingAddressFm, but for the address picker used when
        // shipping an order. It goes through onRefresh instead of loadData.
        SelectShippingAddressFm fm = (SelectShippingAddressFm) AppFragmentManager.getAppManager().getStrackFragment(SelectShippingAddressFm.class);
        if (fm != null) {
            fm.onRefresh();
        }
    }

    public static void refreshProductOrderDetailsFm() {
        ProductOrderDetailsFm fm = (ProductOrderDetailsFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderDetailsFm.class);
        if (fm != null) {
            fm.loadData();
        }
    }

    public static void refreshProductOrderListFm() {
        ProductOrderListFm fm = (ProductOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderListFm.class);
        if (fm != null) {
            fm.onRefresh();
        }
    }

    public static void refreshRoomOrderListFm() {
        RoomOrderListFm fm = (RoomOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(RoomOrderListFm.class);
        if (fm != null) {
            fm.onRefresh();
        }
    }

    /**
     * Targets RoomOrderDetailsFm, the room counterpart of refreshProductOrderDetailsFm, even
     * though the method name does not say room.
     */
    public static void refreshOrderDetailsFm() {
        RoomOrderDetailsFm fm = (RoomOrderDetailsFm) AppFragmentManager.getAppManager().getStrackFragment(RoomOrderDetailsFm.class);
        if (fm != null) {
            fm.loadData();
        }
    }

}
