/*
 * Presenter contract for choosing a TV source by an integer id.
 */
package com.dralezo.flobber.module.source;

import com.eldevik.framework.base.BasePresenter;

public interface SourcePresenter extends BasePresenter{

    void selectSource(int id);

}
