package com.dralezo.flobber.module.about;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.dralezo.flobber.R;
import com.dralezo.flobber.base.BaseActivity;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.response.AboutResponse;
import com.dralezo.flobber.helper.AnalyticsTracker;
import com.dralezo.flobber.helper.ToolbarUtil;

import java.text.MessageFormat;

public class AboutActivity extends BaseActivity implements AboutView{

    private TextView contentView;

    private TextView copyrightView;

    /**
     * Set by AboutActivityMembersInjector and must be in place before onCreate, which calls
     * loadAbout on it.
     */
    AboutPresenter presenter;

    @Override
    public void onNetworkError(int code, String msg) {

    }

    @Override
    public void showAbout(AboutResponse response) {

        try {
            titleView.setText(response.getName());
            contentView.setText(Html.fromHtml(response.getContent()));
            // Runs after setText so that it scans the rendered text and turns web addresses into
            // clickable links.
            Linkify.addLinks(contentView,Linkify.WEB_URLS);
            copyrightView.setText(Html.fromHtml(response.getCopyright()));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onEnd() {

    }

    private TextView titleView;
    private TextView versionView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupNavigation(this, toolbar, true);
        titleView = findViewById(R.id.title);
        copyrightView = findViewById(R.id.copyright);
        contentView = findViewById(R.id.content);
        versionView = findViewById(R.id.version);
        String format = getString(R.string.about_version_format);
        versionView.setText(MessageFormat.format(format,"1.49"));
        AnalyticsTracker.Companion.trackScreenOnly("AboutActivity");
        // The cached response is shown, and the network load skipped, only when no update is
        // flagged and the cache holds a response; in every other case loadAbout runs.
        if(!ConfigManager.getInstance().hasUpdate()){
            AboutResponse response = ConfigManager.getInstance().getAbout();
            if(response != null){
                showAbout(response);
                return;
            }
        }
        presenter.loadAbout();
    }
}
