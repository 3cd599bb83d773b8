/*
 * Presenter contract for the about screen that adds only a loadAbout request.
 */
package com.dralezo.flobber.module.about;

import com.eldevik.framework.base.BasePresenter;

public interface AboutPresenter extends BasePresenter {

    void loadAbout();
}
