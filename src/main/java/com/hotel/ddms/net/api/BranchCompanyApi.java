/*
 * One GET that lists branch companies, sending the caller's map as query parameters and returning
 * a BranchCompanyModel payload.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.BranchCompanyModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface BranchCompanyApi {
    @GET("company/listBranchCompanyByHotelId")
    Observable<BaseModel<BranchCompanyModel>> getBranchCompanyList(@QueryMap Map<String, String> params);
}
