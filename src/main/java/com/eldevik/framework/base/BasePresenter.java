/*
 * Presenter contract that lets a view tell its presenter it has been detached.
 */
package com.eldevik.framework.base;

public interface BasePresenter {
    void onDetachView();
}
