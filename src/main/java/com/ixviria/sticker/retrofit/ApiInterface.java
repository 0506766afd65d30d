/*
 * Declares the five company server requests that Retrofit turns into calls; HttpServiceCaller
 * builds the implementation from APIClient's client and enqueues each one. Every path lacks a
 * leading slash, so Retrofit resolves it under the base URL's own path instead of the host root.
 */
package com.ixviria.sticker.retrofit;

import com.ixviria.sticker.bean.BranchDetailRequestBean;
import com.ixviria.sticker.bean.BranchDetailResponseBean;
import com.ixviria.sticker.bean.LoginRequestBean;
import com.ixviria.sticker.bean.LoginResponseBean;
import com.ixviria.sticker.bean.PincodeListBean;
import com.ixviria.sticker.bean.PropelIGateWayDeatilResponseBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The company server's requests, relative to APIClient's base URL.
 */
public interface ApiInterface {

    @POST("login")
    Call<LoginResponseBean> login(@Body LoginRequestBean body);

    @POST("branchDetail")
    Call<BranchDetailResponseBean> branchDetail(@Body BranchDetailRequestBean body);

    @GET("pincodes")
    Call<PincodeListBean> getPincodes();

    /**
     * Returns the same bean type as the full list, so HttpServiceCaller covers both with one
     * failure bean that has no list.
     */
    @GET("pincode")
    Call<PincodeListBean> getPincode(@Query("pincode") String pincode);

    @GET("waybill")
    Call<PropelIGateWayDeatilResponseBean> getWaybillDetail(@Query("waybillNo") String waybillNo);
}
