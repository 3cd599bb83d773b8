/*
 * Retrofit interface for the API server. Each method maps a relative path onto the base URL set in
 * APIModule and sends the given map as query parameters; SignInterceptor then appends time and
 * sign. The RxJava2 adapter turns each call into a Flowable that emits one result per
 * subscription. Most calls wrap the body in Response, so callers can read the status and headers.
 */
package com.dralezo.flobber.base;

import com.dralezo.flobber.common.Checker;
import com.dralezo.flobber.common.Notice;
import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVPlay;
import com.dralezo.flobber.common.response.AboutResponse;
import com.dralezo.flobber.common.response.ConfigResponse;
import com.dralezo.flobber.common.response.DetailResponse;
import com.dralezo.flobber.common.response.DownloadResponse;
import com.dralezo.flobber.common.response.RecResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The API server's calls. Every call is a GET whose query is the CommonParam map; the lists of
 * titles carry the X-Pagination-* headers.
 */
public interface APIClient {

    /**
     * The Checker result feeds ConfigManager.hasUpdate, which compares its update value with the
     * stored config.
     */
    @GET("api/check")
    Flowable<Response<Checker>> getCheck(@QueryMap Map<String, String> params);

    /**
     * Query: page, cate, tags, year, area, search, letter.
     */
    @GET("api/list")
    Flowable<Response<List<TVInfo>>> getVideoList(@QueryMap Map<String, String> params);

    /**
     * ConfigResponse is the type that ConfigManager.saveConfigFromServer stores and getConfig
     * returns.
     */
    @GET("api/config")
    Flowable<Response<ConfigResponse>> getConfig(@QueryMap Map<String, String> params);

    /**
     * Gson fills the list in the order the rows appear in the body.
     */
    @GET("api/rec")
    Flowable<Response<List<RecResponse>>> getRec(@QueryMap Map<String, String> params);

    /**
     * An empty body (no notice) gives a null body.
     */
    @GET("api/notice")
    Flowable<Response<Notice>> getNotice(@QueryMap Map<String, String> params);

    /**
     * Query: id. The body comes without the Response wrapper.
     */
    @GET("api/detail")
    Flowable<DetailResponse> getVideoDetail(@QueryMap Map<String, String> params);

    /**
     * Query: sid.
     */
    @GET("api/playlist")
    Flowable<Response<TVPlay>> getVideoPlayList(@QueryMap Map<String, String> params);

    /**
     * Query: id.
     */
    @GET("api/download")
    Flowable<Response<DownloadResponse>> getDownloadList(@QueryMap Map<String, String> params);

    /**
     * Query: id.
     */
    @GET("api/source")
    Flowable<Response<DownloadResponse>> searchSource(@QueryMap Map<String, String> params);

    /**
     * AboutPresenterImpl caches the body through ConfigManager.saveAbout before showing it.
     */
    @GET("api/about")
    Flowable<Response<AboutResponse>> getAbout(@QueryMap Map<String, String> params);

    /**
     * Query: i (the row), page.
     */
    @GET("api/more")
    Flowable<Response<List<TVInfo>>> getMore(@QueryMap Map<String, String> params);
}
