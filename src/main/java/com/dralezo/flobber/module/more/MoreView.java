/*
 * Single callback through which a presenter passes its view a list of TVInfo.
 */
package com.dralezo.flobber.module.more;

import com.dralezo.flobber.common.TVInfo;
import com.eldevik.framework.base.BaseView;

import java.util.List;

public interface MoreView extends BaseView {
    void showTvList(List<TVInfo>list);
}
