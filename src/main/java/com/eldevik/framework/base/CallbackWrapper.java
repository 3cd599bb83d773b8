/*
 * Subscriber for Retrofit Response objects that splits each response by HTTP status. Successful
 * ones go to onSuccessHeader and then onSuccess, and the others go to onFailure with the status
 * code and a message parsed from the error body.
 */
package com.eldevik.framework.base;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public abstract class CallbackWrapper<T> extends BaseCallback<Response<T>> {

    public CallbackWrapper(BaseView baseView) {
        super(baseView);
    }

    @Override
    public String getErrorMessage(ResponseBody responseBody) {
        try {
            JSONObject jsonObject = new JSONObject(responseBody.string());
            return jsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public void onNext(Response<T> tResponse) {
        if (tResponse.isSuccessful()) {
            // Headers are delivered before the body, so subclasses can read them before handling
            // the result.
            onSuccessHeader(tResponse.headers());
            onSuccess(tResponse.body());
        } else {
            String errorMessage = getErrorMessage(tResponse.errorBody());
            onFailure(tResponse.code(), errorMessage);
        }
    }

    public abstract void onSuccess(T response);

}
