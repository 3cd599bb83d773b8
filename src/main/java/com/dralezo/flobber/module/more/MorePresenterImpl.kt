/*
 * Loads one page of TVInfo items per call for a keyword and hands them to MoreView. A single Page
 * object holds the paging state, and the activity also uses it to reset on refresh and to check
 * for the first or last page. Each request sends the keyword and the next page number. The header
 * callback updates the page from the response headers, then onSuccess advances it and calls
 * showTvList.
 */
package com.dralezo.flobber.module.more

import com.dralezo.flobber.base.APIClient
import com.dralezo.flobber.base.CommonParam
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.helper.PaginationHelper
import com.eldevik.framework.base.ApiPresenter
import com.eldevik.framework.base.CallbackWrapper
import com.eldevik.framework.base.Page
import com.eldevik.framework.utils.PageUtil
import okhttp3.Headers

class MorePresenterImpl(view: MoreView, private val apiClient: APIClient) :
    ApiPresenter<MoreView>(view),
    MorePresenter {

    private val page = Page()

    override fun getPage(): Page {
        return page
    }

    override fun filterByKeyword(keyword: String?) {
        val param = CommonParam()
        // A null keyword is sent as "0".
        param.put("i", keyword ?: "0")
        param.put("page", page.getNextPage().toString())
        addSubscriber(
            apiClient.getMore(param.params),
            object : CallbackWrapper<List<TVInfo>>(view) {
                override fun onSuccess(list: List<TVInfo>) {
                    // If the view has been detached, the page is not advanced and nothing is
                    // shown.
                    if (this@MorePresenterImpl.view != null) {
                        PageUtil.updateNextPage(page)
                        this@MorePresenterImpl.view!!.showTvList(list)
                    }
                }

                override fun onSuccessHeader(headers: Headers) {
                    try {
                        PaginationHelper.applyPaginationHeaders(page, headers)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
        )
    }
}
