/*
 * Checks that the app's models survive a trip through a Parcel. Each test builds a model, from
 * JSON through Gson or through setters. roundTrip then writes it, reads it back through its
 * CREATOR, and the test compares the fields a later screen would read. The JSON inputs also
 * confirm that the reply field names fill the model's fields.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;
import com.hotel.moudle.map.model.MapAddressModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The models that screens hand on through Intents, saved state and nested parcels come back with
 * what the next screen reads; the reply's JSON names fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * Uses flags 0, a plain write. The parcel is recycled in finally, even when a creator throws.
     */
    private static <T extends Parcelable> T roundTrip(T model, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            model.writeToParcel(parcel, 0);
            // Without rewinding to 0, reading would start at the end of what was written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void versionGoesToTheDownloadAndBack() {
        // All values are JSON strings, and the getters return them as strings. versionCode comes
        // back as "12", not as a number.
        VersionModel model = new Gson().fromJson("{\"versionCode\":\"12\",\"versionAppName\":\"ddms\","
                + "\"versionLog\":\"<p>fixes</p>\",\"versionUrl\":\"http://127.0.0.1:1/ddms12.apk\"}", VersionModel.class);
        VersionModel back = roundTrip(model, VersionModel.CREATOR);
        assertEquals("12", back.getVersionCode());
        assertEquals("ddms", back.getVersionAppName());
        assertEquals("<p>fixes</p>", back.getVersionLog());
        assertEquals("http://127.0.0.1:1/ddms12.apk", back.getVersionUrl());
    }

    @Test
    public void pickedAddressComesBackFromTheMap() {
        MapAddressModel model = new MapAddressModel();
        model.setTitle("West Lake");
        model.setSnippet("Hangzhou, Zhejiang");
        model.setAddress("1 Lake Road");
        model.setProvinceName("Zhejiang");
        model.setCityName("Hangzhou");
        // Compared with a delta of 0, because a double written to a Parcel reads back unchanged.
        model.setLatLonPoint(new LatLonPoint(30.25, 120.15));
        model.setIsSelected(true);
        MapAddressModel back = roundTrip(model, MapAddressModel.CREATOR);
        assertEquals("West Lake", back.getTitle());
        assertEquals("Hangzhou, Zhejiang", back.getSnippet());
        assertEquals("1 Lake Road", back.getAddress());
        assertEquals(30.25, back.getLatLonPoint().getLatitude(), 0);
        assertEquals(120.15, back.getLatLonPoint().getLongitude(), 0);
        assertTrue(back.isSelected());
    }

    @Test
    public void activityKeepsWhetherItCanBeJoined() {
        ActivityModel model = new Gson().fromJson("{\"activityId\":\"a1\",\"title\":\"Spring\",\"coverimage\":\"c.jpg\","
                + "\"pageUrl\":\"http://h5/a1\",\"isOpen\":true,\"isEnd\":false,\"isAward\":true}", ActivityModel.class);
        // Set after parsing, so the test also covers a flag that doesn't come from the JSON.
        model.setSelected(true);
        ActivityModel back = roundTrip(model, ActivityModel.CREATOR);
        assertEquals("a1", back.getActivityId());
        assertEquals("Spring", back.getTitle());
        assertEquals("c.jpg", back.getCoverimage());
        assertEquals("http://h5/a1", back.getPageUrl());
        assertTrue(back.isOpen());
        assertFalse(back.isEnd());
        assertTrue(back.isAward());
        assertTrue(back.isSelected());
    }

    @Test
    public void stampGroupCarriesPictureCardCategoriesAndActivities() {
        StampPicModel pic = new StampPicModel();
        pic.setSdCardPath("/sdcard/a.jpg");
        pic.setRealPath("key-a");
        pic.setRealFullPath("http://cdn/key-a");
        pic.setAddress("Hangzhou");
        pic.setPicX("30.25");
        pic.setPicY("120.15");
        pic.setTakeTime("2019-05-01 10:00");
        // setWhith is the model's own name for the width setter.
        pic.setWhith(1280);
        pic.setHeight(960);

        // Parsed from the JSON names userName, userPhoneNumber and so on. It is read back through
        // getName, getPhoneNumber and the other getters, so those getters must return what those
        // names filled.
        CardModel card = new Gson().fromJson("{\"isMaster\":true,\"companyNameCardDto\":{\"companyName\":\"Inn\"},"
                + "\"userNameCardDto\":{\"userName\":\"Li\",\"userPhoneNumber\":\"13800138000\",\"userEmail\":\"li@example.com\","
                + "\"userHeadPhotoFull\":\"http://cdn/h.jpg\",\"userWechatQrCodeFull\":\"http://cdn/q.jpg\"}}", CardModel.class);
        StampCategoryModel category = new Gson().fromJson("{\"categoryId\":\"10\",\"categoryName\":\"Food\",\"type\":\"2\","
                + "\"isActivity\":true}", StampCategoryModel.class);
        ActivityModel activity = new ActivityModel();
        activity.setActivityId("a1");

        StampGroupModel group = new StampGroupModel();
        group.setType(2);
        group.setStampPicModel(pic);
        group.setCardModel(card);
        // One-element lists, read back with get(0), check that lists nested inside the group
        // survive.
        group.setStampCategoryModelList(Arrays.asList(category));
        group.setStampActivityModelList(Arrays.asList(activity));

        // The picture, card, categories and activities all go through one parcel. Every nested
        // model must read its fields in the same order it wrote them, or everything after it is
        // misread.
        StampGroupModel back = roundTrip(group, StampGroupModel.CREATOR);
        StampPicModel backPic = back.getStampPicModel();
        assertEquals("/sdcard/a.jpg", backPic.getSdCardPath());
        assertEquals("key-a", backPic.getRealPath());
        assertEquals("http://cdn/key-a", backPic.getRealFullPath());
        assertEquals("30.25", backPic.getPicX());
        assertEquals("120.15", backPic.getPicY());
        assertEquals("2019-05-01 10:00", backPic.getTakeTime());
        assertEquals(1280, backPic.getWhith());
        assertEquals(960, backPic.getHeight());
        assertTrue(back.getCardModel().isMaster());
        assertEquals("Inn", back.getCardModel().getCompanyNameCardDto().getCompanyName());
        CardPersonalModel personal = back.getCardModel().getUserNameCardDto();
        assertEquals("Li", personal.getName());
        assertEquals("13800138000", personal.getPhoneNumber());
        assertEquals("li@example.com", personal.getEmail());
        assertEquals("http://cdn/h.jpg", personal.getHeadPhotoFull());
        assertEquals("http://cdn/q.jpg", personal.getWechatQrCodeFull());
        assertEquals("Food", back.getStampCategoryModelList().get(0).getCategoryName());
        // The category's type is the string "2", separate from the group's int type set above.
        assertEquals("2", back.getStampCategoryModelList().get(0).getType());
        assertTrue(back.getStampCategoryModelList().get(0).isActivity());
        assertEquals("a1", back.getStampActivityModelList().get(0).getActivityId());
    }

    @Test
    public void deliveryChoiceKeepsTimeAndBranch() {
        // The calendar uses the local time zone. It is compared through getTimeInMillis, so only
        // the instant has to survive.
        Calendar calendar = new GregorianCalendar(2019, Calendar.MAY, 1, 14, 30);
        ShippingTimeModel time = new ShippingTimeModel();
        time.setDate("2019-05-01 14:30");
        time.setDay("1");
        time.setHour("14");
        time.setMinute("30");
        time.setText("14:30");
        time.setCalendar(calendar);
        time.setOptionsHour(3);
        time.setOptionsMinute(1);
        BranchCompanyModel branch = new Gson().fromJson("{\"companyId\":\"b7\",\"companyName\":\"East\"}", BranchCompanyModel.class);

        SelectBranchCompanyModel model = new SelectBranchCompanyModel();
        model.setShippingTimeModel(time);
        model.setBranchCompanyModel(branch);
        SelectBranchCompanyModel back = roundTrip(model, SelectBranchCompanyModel.CREATOR);

        ShippingTimeModel backTime = back.getShippingTimeModel();
        assertEquals("2019-05-01 14:30", backTime.getDate());
        assertEquals("1", backTime.getDay());
        assertEquals("14", backTime.getHour());
        assertEquals("30", backTime.getMinute());
        // Set through setText and read through getPickerViewText.
        assertEquals("14:30", backTime.getPickerViewText());
        assertEquals(calendar.getTimeInMillis(), backTime.getCalendar().getTimeInMillis());
        assertEquals(3, backTime.getOptionsHour());
        assertEquals(1, backTime.getOptionsMinute());
        assertEquals("b7", back.getBranchCompanyModel().getCompanyId());
        assertEquals("East", back.getBranchCompanyModel().getCompanyName());
    }

    @Test
    public void userProfileKeepsItsBdFlag() {
        // isBd arrives as the string "true" and is checked as that string. The two userAuthority
        // flags are real JSON booleans.
        UserModel model = new Gson().fromJson("{\"userId\":\"u1\",\"userNickname\":\"Li\",\"userGender\":\"1\","
                + "\"isBd\":\"true\",\"userAuthority\":{\"isMaster\":true,\"isHotel\":false}}", UserModel.class);
        UserModel back = roundTrip(model, UserModel.CREATOR);
        assertEquals("u1", back.getUserId());
        assertEquals("Li", back.getUserNickname());
        assertEquals("1", back.getUserGender());
        assertEquals("true", back.getIsBd());
        assertTrue(back.getUserAuthority().isMaster());
        assertFalse(back.getUserAuthority().isHotel());
    }
}
