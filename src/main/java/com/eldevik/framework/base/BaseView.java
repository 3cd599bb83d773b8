/*
 * Screen callbacks for request errors, sorted by kind, and for request completion.
 */
package com.eldevik.framework.base;

public interface BaseView {
    void onError(Throwable e);

    void onEnd();

    void onNetworkError(int code, String errorMessage);

    void onTimeout();

    void onFailure(int code, String errorMessage);

    void onUnknownError(int code, String errorMessage);

}
