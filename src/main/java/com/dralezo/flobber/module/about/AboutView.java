/*
 * View contract for the about screen, adding one method that displays an AboutResponse.
 */
package com.dralezo.flobber.module.about;

import com.dralezo.flobber.common.response.AboutResponse;
import com.eldevik.framework.base.BaseView;

public interface AboutView extends BaseView {

    void showAbout(AboutResponse response);
}
