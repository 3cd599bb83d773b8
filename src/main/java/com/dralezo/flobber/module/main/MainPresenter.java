/*
 * Actions the main screen's view can ask of its presenter. Only submitSearch takes arguments, five
 * string filters, and getPage exposes paging state.
 */
package com.dralezo.flobber.module.main;

import com.eldevik.framework.base.BasePresenter;
import com.eldevik.framework.base.Page;

public interface MainPresenter extends BasePresenter {
    void checkUpdate();
    void loadConfig();
    void refreshRecommendations();
    void submitSearch(String keyword, String cate, String tags, String year, String area);
    void loadNotice();
    void loadTvList();
    Page getPage();
}
