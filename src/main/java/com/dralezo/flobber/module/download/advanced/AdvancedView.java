/*
 * Callbacks through which a presenter hands its view a list of TVSource items and a
 * DownloadResponse.
 */
package com.dralezo.flobber.module.download.advanced;

import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.common.response.DownloadResponse;
import com.eldevik.framework.base.BaseView;

import java.util.ArrayList;

public interface AdvancedView extends BaseView {
    void showSources(ArrayList<TVSource> list);
    void showDownloadResult(DownloadResponse resp);
}
