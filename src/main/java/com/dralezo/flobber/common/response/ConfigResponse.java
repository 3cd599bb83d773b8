/*
 * Carries a configuration reply. It holds three string lists (cate, tags, area), two int settings
 * (emulator and proxy), a block of ad switches, an AdvancedDownload value named app, and a long
 * named last. Every field is read and written only through plain getters and setters that do no
 * checks or copying.
 */
package com.dralezo.flobber.common.response;

import com.dralezo.flobber.module.download.advanced.AdvancedDownload;

import java.util.List;

public class ConfigResponse {

    /**
     * The three lists start as null, not as empty lists. A reply that never sets them leaves the
     * getters returning null, so callers must check for null before iterating.
     */
    private List<String> cate=null;
    private List<String> tags=null;
    private List<String> area=null;
    /**
     * Both emulator and proxy read as 1 until a setter changes them.
     */
    private int emulator=1;
    private int proxy=1;

    /**
     * Every switch starts true, so a switch that is never assigned stays on. The fields are public
     * and are read and written directly, without accessors.
     */
    public static class AdConfig{
        public boolean ad_detail_banner = true;

        public boolean ad_my = true;

        public boolean ad_offline_bottom = true;

        public boolean ad_download_bottom = true;

        public boolean ad_more_item = true;

        public boolean ad_play_full = true;

        public boolean ad_offline_interstitial = true;

        public boolean ad_favorite_interstitial = true;

        public boolean ad_main_interstitial = true;

        public boolean ad_history_interstitial = true;

        public boolean ad_detail_bottom = true;

        public boolean ad_cate_item = true;
    }

    /**
     * Starts as a fresh AdConfig, so getAdConfig returns a non-null object with all switches on
     * unless setAdConfig is called with null.
     */
    private AdConfig adConfig=new AdConfig();

    private AdvancedDownload app;

    /**
     * Reads as 0 until setLast is called.
     */
    private long last;

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public AdvancedDownload getApp() {
        return app;
    }

    public List<String> getArea() {
        return area;
    }

    public List<String> getCate() {
        return cate;
    }

    public int getEmulator() {
        return emulator;
    }

    public long getLast() {
        return last;
    }

    public int getProxy() {
        return proxy;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public void setApp(AdvancedDownload app) {
        this.app = app;
    }

    public void setArea(List<String> area) {
        this.area = area;
    }

    public void setCate(List<String> cate) {
        this.cate = cate;
    }

    public void setEmulator(int emulator) {
        this.emulator = emulator;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public void setProxy(int proxy) {
        this.proxy = proxy;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
