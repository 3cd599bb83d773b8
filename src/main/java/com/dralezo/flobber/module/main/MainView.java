/*
 * Callbacks a presenter uses to pass results to its view: a ConfigResponse, a Checker, a list of
 * TVInfo, a Notice, and recommendations typed as a list of any RecResponse subtype.
 */
package com.dralezo.flobber.module.main;

import com.dralezo.flobber.common.Checker;
import com.dralezo.flobber.common.Notice;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.response.ConfigResponse;
import com.dralezo.flobber.common.response.RecResponse;
import com.eldevik.framework.base.BaseView;

import java.util.List;

public interface MainView extends BaseView {
    void showConfig(ConfigResponse resp);
    void showUpdateCheck(Checker checker);
    void showTvList(List<TVInfo>list);
    void showNotice(Notice notice);
    void showRecommendations(List<? extends RecResponse> list);
}
