/*
 * Loads the about text from the API, caches it in ConfigManager and passes it to the view.
 */
package com.dralezo.flobber.module.about

import com.dralezo.flobber.base.APIClient
import com.dralezo.flobber.base.CommonParam
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.response.AboutResponse
import com.eldevik.framework.base.ApiPresenter
import com.eldevik.framework.base.CallbackWrapper

class AboutPresenterImpl(aboutView: AboutView, private val apiClient: APIClient) :
    ApiPresenter<AboutView>(aboutView), AboutPresenter {
    override fun loadAbout() {
        // The request has no parameters of its own; it carries only the time and sign that
        // SignInterceptor adds.
        val commonParam = CommonParam()
        addSubscriber(apiClient.getAbout(commonParam.params), object : CallbackWrapper<AboutResponse>(view) {
            override fun onSuccess(t: AboutResponse) {
                // Saved before the view call, so the cached copy is stored even when the view is
                // gone and showAbout is skipped.
                ConfigManager.getInstance().saveAbout(t);
                // The view is read through the presenter and may be null; in that case nothing is
                // shown.
                this@AboutPresenterImpl.view?.showAbout(t)
            }
        })
    }
}
