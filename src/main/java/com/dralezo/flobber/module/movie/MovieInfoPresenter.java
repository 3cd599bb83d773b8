/*
 * Declares the presenter call that loads a title's detail from its id and update time.
 */
package com.dralezo.flobber.module.movie;

import com.eldevik.framework.base.BasePresenter;

public interface MovieInfoPresenter extends BasePresenter {
    /**
     * Takes the title id together with its update time.
     */
    void loadSource(int id,String updateTime);
}
