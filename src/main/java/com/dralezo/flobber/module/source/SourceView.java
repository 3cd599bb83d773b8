/*
 * View contract that receives a list of TV sources to show, on top of BaseView's error hooks.
 */
package com.dralezo.flobber.module.source;

import com.dralezo.flobber.common.TVSource;
import com.eldevik.framework.base.BaseView;

import java.util.ArrayList;

public interface SourceView extends BaseView {

    void showSources(ArrayList<TVSource> tvSources);

}
