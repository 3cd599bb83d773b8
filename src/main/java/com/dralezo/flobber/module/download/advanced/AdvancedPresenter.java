package com.dralezo.flobber.module.download.advanced;

import com.eldevik.framework.base.BasePresenter;

/**
 * Presenter contract for the advanced screen; sources are loaded by id.
 */
public interface AdvancedPresenter extends BasePresenter {
    void selectItem(int id);
}
