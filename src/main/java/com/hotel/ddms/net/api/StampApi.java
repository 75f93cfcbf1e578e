/*
 * Declares most of the photogallerys endpoints: templates, details, home and category lists,
 * search, sell, shape, product and logo info, orders, and districts. GET methods pass their map as
 * query parameters, and POST methods send it as the body. Network builds this proxy from
 * getRetrofitTimeout, so every call here shares that instance's settings. ActivityApi, by
 * contrast, reaches the same photogallerys/category path through getRetrofit.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.CouponInfoModel;
import com.hotel.ddms.models.MyCityListModel;
import com.hotel.ddms.models.OrderDetailsModel;
import com.hotel.ddms.models.OrderListModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.SellInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.models.ShortcutKeyModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.TemplateModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface StampApi {
    @GET("photogallerys/templates")
    Observable<BaseModel<TemplateModel>> getTemplates(@QueryMap Map<String, String> params);

    @GET("photogallerys/details")
    Observable<BaseModel<StampModel>> getStampDetailById(@QueryMap Map<String, String> params);

    /**
     * The home feed uses the dailySelection path, which is distinct from the category-filtered
     * list below; both return StampModel.
     */
    @GET("home/photogallerys/dailySelection")
    Observable<BaseModel<StampModel>> getHomeStampList(@QueryMap Map<String, String> params);

    @GET("home/photogallerys/list")
    Observable<BaseModel<StampModel>> getStampListByCategoryId(@QueryMap Map<String, String> params);

    @GET("home/photogallerys/underwayActivity/list")
    Observable<BaseModel<ActivityModel>> getStampJoinActivity(@QueryMap Map<String, String> params);


    /**
     * This path differs from getStampListByCategoryId's home/photogallerys/list only by the
     * missing home/ prefix, so take care when editing either one.
     */
    @GET("photogallerys/list")
    Observable<BaseModel<StampModel>> getMyStampList(@QueryMap Map<String, String> params);

    /**
     * Delete and save both return a StampModel payload, unlike the envelope-only order POSTs
     * further down.
     */
    @POST("photogallerys/deletes")
    Observable<BaseModel<StampModel>> delStampById(@Body Map<String, String> params);

    @POST("photogallerys/save")
    Observable<BaseModel<StampModel>> sendStamp(@Body Map<String, String> params);

    @GET("photogallerys/category")
    Observable<BaseModel<StampCategoryModel>> getStampCategoryList(@QueryMap Map<String, String> params);


    @GET("photogallerys/sellInfo")
    Observable<BaseModel<SellInfoModel>> getSellInfoOrSearchSellInfoById(@QueryMap Map<String, String> params);

    @GET("photogallerys/shapeInfo")
    Observable<BaseModel<ShapeInfoModel>> getShapeInfoById(@QueryMap Map<String, String> params);

    @GET("photogallerys/listProduct")
    Observable<BaseModel<ProductInfoModel>> getListProductById(@QueryMap Map<String, String> params);

    @GET("photogallerys/companylogo")
    Observable<BaseModel<CouponInfoModel>> getCompanylLogo(@QueryMap Map<String, String> params);

    /**
     * Order endpoints sit beside the stamp calls. orderDetails and getOrderList read, while
     * cancelOrder and deleteOrder post the map and return only the envelope.
     */
    @GET("order/details")
    Observable<BaseModel<OrderDetailsModel>> orderDetails(@QueryMap Map<String, String> params);

    @GET("order/list")
    Observable<BaseModel<OrderListModel>> getOrderList(@QueryMap Map<String, String> params);

    /**
     * Search and keyword shortcuts use separate paths, and both take everything from the query map
     * like every other GET here.
     */
    @GET("home/photogallerys/searchPhotoGallery")
    Observable<BaseModel<StampModel>> getSearch(@QueryMap Map<String, String> params);

    @GET("home/photogallerys/keyword/list")
    Observable<BaseModel<ShortcutKeyModel>> getSearchKey(@QueryMap Map<String, String> params);

    @POST("order/cancel")
    Observable<BaseModel> cancelOrder(@Body Map<String, String> params);

    @POST("order/delete")
    Observable<BaseModel> deleteOrder(@Body Map<String, String> params);

    @GET("photogallerys/categoryPhotogallery/list")
    Observable<BaseModel<StampModel>> getStampsByType(@QueryMap Map<String, String> params);

    /**
     * Districts are read here under the timeout instance, while ActivityApi.getCityList reads
     * district/list through getRetrofit.
     */
    @GET("district/userDistrictLk/list")
    Observable<BaseModel<MyCityListModel>> getDistrictList(@QueryMap Map<String, String> params);
}
