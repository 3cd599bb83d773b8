/*
 * RxJava subscriber that reports request outcomes to a BaseView, holding the view only weakly so a
 * pending request does not keep a discarded screen alive. Every callback first checks the weak
 * reference and does nothing once the view is gone. When the view is present, onError reports the
 * raw throwable, then one classified callback, then onEnd, while onComplete signals only onEnd.
 * onNext ignores items here and leaves them to subclasses.
 */
package com.eldevik.framework.base;

import io.reactivex.subscribers.DisposableSubscriber;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

public abstract class BaseCallback<T> extends DisposableSubscriber<T> {
    private WeakReference<BaseView> weakReference;

    public BaseCallback(BaseView baseView) {
        weakReference = new WeakReference<BaseView>(baseView);
    }

    @Override
    public void onNext(T t) {

    }

    public String getErrorMessage(ResponseBody responseBody) {
        try {
            // Expects the error body to be a JSON object with a string message field, and any read
            // or parse failure returns the exception's own message instead.
            JSONObject jsonObject = new JSONObject(responseBody.string());
            return jsonObject.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
            return  e.getMessage();
        }
    }

    protected void onSuccessHeader(Headers headers) {
    }

    protected void onFailure(int code, String message) {
        BaseView baseView = weakReference.get();
        if (baseView == null) {
            return;
        }
        baseView.onFailure(code, message);
    }

    @Override
    public void onError(Throwable e) {
        BaseView baseView = weakReference.get();
        if (baseView == null) {
            return;
        }
        baseView.onError(e);
        // SocketTimeoutException is itself an IOException, so it must be tested first or timeouts
        // would be reported as network errors.
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ResponseBody responseBody = httpException.response().errorBody();
            baseView.onUnknownError(httpException.code(), getErrorMessage(responseBody));
        } else if (e instanceof SocketTimeoutException) {
            baseView.onTimeout();
        } else if (e instanceof IOException) {
            // Non-HTTP failures carry no status code, so the throwable's hashCode is passed in the
            // code slot.
            baseView.onNetworkError(e.hashCode(), e.getMessage());
        } else {
            baseView.onUnknownError(e.hashCode(), e.getMessage());
        }

        baseView.onEnd();
    }

    @Override
    public void onComplete() {
        BaseView baseView = weakReference.get();
        if (baseView == null) {
            return;
        }
        baseView.onEnd();
    }

}
