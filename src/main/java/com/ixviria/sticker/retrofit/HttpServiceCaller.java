package com.ixviria.sticker.retrofit;

import android.content.Context;

import com.ixviria.sticker.bean.BranchDetailRequestBean;
import com.ixviria.sticker.bean.BranchDetailResponseBean;
import com.ixviria.sticker.bean.LoginRequestBean;
import com.ixviria.sticker.bean.LoginResponseBean;
import com.ixviria.sticker.bean.PincodeListBean;
import com.ixviria.sticker.bean.PropelIGateWayDeatilResponseBean;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the company server requests in the background and hands each reply to a DataCallback on
 * the main thread. When a request fails, or the server answers without a body, the callback gets
 * a failure bean of the expected type instead: result or status "failed" with the error text as
 * message, and no pincode list (the screens read a null list as "no data").
 */
public class HttpServiceCaller {

    private final ApiInterface api;

    public HttpServiceCaller(Context ctx) {
        // One Retrofit client per caller, built with the base URL current at construction.
        api = APIClient.getOldClient().create(ApiInterface.class);
    }

    public void callLoginApi(LoginRequestBean request, DataCallback callback) {
        enqueue(api.login(request), this::loginFailed, callback);
    }

    public void callBranchDetailApi(BranchDetailRequestBean request, DataCallback callback) {
        enqueue(api.branchDetail(request), this::branchDetailFailed, callback);
    }

    public void callPincodeApi(DataCallback callback) {
        enqueue(api.getPincodes(), this::pincodesFailed, callback);
    }

    public void callSinglePincodeUpdateApi(String pincode, DataCallback callback) {
        enqueue(api.getPincode(pincode), this::pincodesFailed, callback);
    }

    public void callPropelIGateWayDetailApi(String waybill, DataCallback callback) {
        enqueue(api.getWaybillDetail(waybill), this::waybillFailed, callback);
    }

    private LoginResponseBean loginFailed(String message) {
        LoginResponseBean bean = new LoginResponseBean();
        bean.setResult("failed");
        bean.setMessage(message);
        return bean;
    }

    private BranchDetailResponseBean branchDetailFailed(String message) {
        BranchDetailResponseBean bean = new BranchDetailResponseBean();
        bean.setResult("failed");
        bean.setMessage(message);
        return bean;
    }

    /**
     * The message is not kept: the bean carries no pincode list, which the screens read as no
     * data.
     */
    private PincodeListBean pincodesFailed(String message) {
        return new PincodeListBean();
    }

    private PropelIGateWayDeatilResponseBean waybillFailed(String message) {
        PropelIGateWayDeatilResponseBean bean = new PropelIGateWayDeatilResponseBean();
        bean.setStatus("failed");
        bean.setMsg(message);
        // An empty list rather than none, unlike the pincode failure bean.
        bean.setData(new ArrayList<>());
        return bean;
    }

    private interface FailureBean<T> {
        T create(String message);
    }

    /**
     * The same failure factory covers both a transport error and an empty body. Callers therefore
     * only ever receive a bean of the request's type, never null.
     */
    private <T> void enqueue(Call<T> call, final FailureBean<T> failure, final DataCallback callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                T body = response.body();
                // Retrofit gives a null body for non-2xx codes and for empty replies. The message
                // then reads like "HTTP 500 Internal Server Error".
                if (body == null) {
                    body = failure.create("HTTP " + response.code() + " " + response.message());
                }
                callback.onSuccess(new DataGeneric(body));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // The text is the throwable's toString, so the exception class name comes before
                // its message.
                callback.onSuccess(new DataGeneric(failure.create(t.toString())));
            }
        });
    }
}
