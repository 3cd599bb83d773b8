/*
 * Builds the app's single Retrofit client lazily. getAPIClient creates an OkHttp client whose
 * SignInterceptor adds time and signature parameters to every request. It then builds a Retrofit
 * instance with the null-on-empty and Gson converters and the RxJava2 adapter, and every later
 * caller receives the same APIClient.
 */
package com.dralezo.flobber.base;

import com.dralezo.flobber.App;
import com.dralezo.flobber.R;
import com.dralezo.flobber.helper.RequestSigner;
import com.eldevik.framework.base.NullOnEmptyConverterFactory;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the one APIClient of the app: Retrofit on the api_base_url setting, every request
 * signed by RequestSigner.
 */
public final class APIModule {

    /**
     * volatile, so a thread taking the unlocked fast path sees a fully built client.
     */
    private static volatile APIClient apiClient;

    private APIModule() {
    }

    /**
     * Built on the first call and shared by every presenter afterwards.
     */
    public static APIClient getAPIClient(App application) {
        if (apiClient == null) {
            synchronized (APIModule.class) {
                // Checked again under the lock, because another thread may have built the client
                // while this one waited.
                if (apiClient == null) {
                    // The OkHttp client carries only SignInterceptor. Retrofit's baseUrl throws if
                    // the setting's path does not end in "/". APIClient's relative paths resolve
                    // under it, so a base path "/v1/" gives "/v1/api/check".
                    OkHttpClient client = new OkHttpClient.Builder()
                            .addInterceptor(new SignInterceptor())
                            .build();
                    // NullOnEmptyConverterFactory comes before Gson so an empty body becomes null
                    // instead of a parse error.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(application.getString(R.string.api_base_url))
                            .client(client)
                            .addConverterFactory(new NullOnEmptyConverterFactory())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .build();
                    apiClient = retrofit.create(APIClient.class);
                }
            }
        }
        return apiClient;
    }

    /**
     * Signs the request's query values with the current time in seconds, then sends the time and
     * the signature as the query parameters "time" and "sign".
     */
    static final class SignInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Whole seconds: 12,345 ms gives 12.
            long time = System.currentTimeMillis() / 1000;
            // The signature covers the request as the caller built it, before time and sign are
            // added.
            String sign = RequestSigner.buildSignature(request, time);
            HttpUrl url = request.url().newBuilder()
                    .addQueryParameter("time", String.valueOf(time))
                    .addQueryParameter("sign", sign)
                    .build();
            // Only the URL changes; newBuilder carries over the method, headers and body.
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }
}
