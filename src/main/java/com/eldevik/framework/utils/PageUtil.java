/*
 * Advances a Page's request cursor past the page just received; currentPage 3 sets nextPage to 4.
 */
package com.eldevik.framework.utils;

import com.eldevik.framework.base.Page;

public class PageUtil {

    /**
     * Called after a successful reply whose headers are already in the page: the next request
     * asks for the page after the current one.
     */
    public static void updateNextPage(Page page) {
        page.setNextPage(page.getCurrentPage() + 1);
    }
}
