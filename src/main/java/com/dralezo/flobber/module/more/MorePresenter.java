/*
 * Presenter operations: filter by a keyword string, and expose paging state through getPage.
 */
package com.dralezo.flobber.module.more;

import com.eldevik.framework.base.BasePresenter;
import com.eldevik.framework.base.Page;

public interface MorePresenter extends BasePresenter {
    void filterByKeyword(String keyword);
    Page getPage();
}
