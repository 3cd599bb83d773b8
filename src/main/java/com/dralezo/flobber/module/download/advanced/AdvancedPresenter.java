package com.dralezo.flobber.module.download.advanced;

import com.eldevik.framework.base.BasePresenter;

/**
 * Presenter contract for the advanced screen; items are selected by list position.
 */
public interface AdvancedPresenter extends BasePresenter {
    void selectItem(int position);
}
