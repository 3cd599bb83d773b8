/*
 * Callbacks for passing a view one TVInfo, TV sources grouped as a list of lists, and a second
 * list of TVInfo through showRelated.
 */
package com.dralezo.flobber.module.movie;

import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVSource;
import com.eldevik.framework.base.BaseView;

import java.util.ArrayList;
import java.util.List;

public interface MovieInfoView extends BaseView {
    void showInfo(TVInfo info);
    void showSourceGroups(ArrayList<ArrayList<TVSource>>groups);
    void showRelated(List<TVInfo>list);
}
