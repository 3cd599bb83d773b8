package com.dralezo.flobber.e;

import com.dralezo.flobber.module.download.DownloadActivity;
import com.eldevik.framework.dagger.ActivityScoped;

/**
 * Scoped per activity; DownloadActivity only receives the two fragment injectors, no presenter.
 */
@ActivityScoped
public interface DownloadActivityComponent extends dagger.android.b<DownloadActivity> {
  abstract class Builder extends dagger.android.b.a<DownloadActivity> {
  }
}
