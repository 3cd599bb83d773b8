package com.dralezo.flobber.module.movie;

import com.eldevik.framework.base.BasePresenter;

public interface MovieInfoPresenter2 extends BasePresenter {
    /**
     * Takes the chosen group index together with the title id.
     */
    void loadSource(int selectedGroup,String tvId);
}
