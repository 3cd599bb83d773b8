/*
 * Drives the framework callbacks with real requests to the local API server and with Flowables
 * that fail with chosen exceptions, recording each view callback in a Screen. run subscribes
 * through an ApiPresenter with a CallbackWrapper and returns the recorded calls. The last test
 * builds its own Retrofit with NullOnEmptyConverterFactory ahead of Gson and an interceptor that
 * answers locally.
 */
package com.dralezo.flobber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralezo.flobber.base.APIClient;
import com.dralezo.flobber.base.APIModule;
import com.dralezo.flobber.base.CommonParam;
import com.dralezo.flobber.common.Notice;
import com.dralezo.flobber.common.response.DetailResponse;
import com.eldevik.framework.base.ApiPresenter;
import com.eldevik.framework.base.BaseCallback;
import com.eldevik.framework.base.BaseView;
import com.eldevik.framework.base.CallbackWrapper;
import com.eldevik.framework.base.NullOnEmptyConverterFactory;
import io.reactivex.Flowable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The request callbacks' branches (framework base) as the presenters meet them, and an empty body read as null. */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    /** A screen that notes what the callbacks tell it. */
    private static final class Screen implements BaseView {
        final List<String> calls = new ArrayList<>();

        @Override public void onError(Throwable e) { calls.add("error " + e.getClass().getSimpleName()); }
        @Override public void onEnd() { calls.add("end"); }
        @Override public void onNetworkError(int code, String msg) { calls.add("network " + msg); }
        @Override public void onTimeout() { calls.add("timeout"); }
        @Override public void onFailure(int code, String msg) { calls.add("failure " + code + " " + msg); }
        /**
         * The 404 marker is added only for that code, so other codes leave just the message.
         */
        @Override public void onUnknownError(int code, String msg) { calls.add("unknown " + (code == 404 ? "404 " : "") + msg); }
    }

    private APIClient api;

    @Before
    public void server() {
        Env.server();
        api = APIModule.getAPIClient((App) RuntimeEnvironment.getApplication());
    }

    @Test
    public void errorsReachTheMatchingViewCallback() {
        CommonParam badYear = new CommonParam();
        // 19x9 is not four digits, so the server answers 400 with this message; wrapped in
        // Response, it reaches onFailure and never onError.
        badYear.put("year", "19x9");
        assertEquals(Arrays.asList("failure 400 year must be empty or four digits", "end"),
                run(api.getVideoList(badYear.getParams())));

        // A call not wrapped in Response fails with retrofit's HttpException.
        CommonParam noTitle = new CommonParam();
        noTitle.put("id", "999999");
        Screen screen = new Screen();
        // setSubscribe takes the bare Flowable of DetailResponse; the anonymous BaseCallback
        // overrides nothing, so the list shows its default routing.
        ApiPresenter.Companion.setSubscribe(api.getVideoDetail(noTitle.getParams()), new BaseCallback<DetailResponse>(screen) { });
        Env.until(() -> screen.calls.contains("end"));
        // onError sees the HttpException first, then its 404 code and message reach
        // onUnknownError.
        assertEquals(Arrays.asList("error HttpException", "unknown 404 no title 999999", "end"), screen.calls);

        // The exception type picks the callback: a timeout goes to onTimeout, a refused connection
        // to onNetworkError with its message, anything else to onUnknownError.
        assertEquals(Arrays.asList("error SocketTimeoutException", "timeout", "end"),
                run(Flowable.<Response<Object>>error(new SocketTimeoutException("slow"))));
        assertEquals(Arrays.asList("error ConnectException", "network refused", "end"),
                run(Flowable.<Response<Object>>error(new ConnectException("refused"))));
        assertEquals(Arrays.asList("error IllegalStateException", "unknown odd", "end"),
                run(Flowable.<Response<Object>>error(new IllegalStateException("odd"))));
    }

    private static <T> List<String> run(Flowable<Response<T>> call) {
        Screen screen = new Screen();
        // onSuccess records the body, so an unexpected success would add an entry and fail the
        // comparison.
        new ApiPresenter<BaseView>(screen) { }.addSubscriber(call, new CallbackWrapper<T>(screen) {
            @Override
            public void onSuccess(T response) {
                screen.calls.add("success " + response);
            }
        });
        // Every path checked here ends with end, so once it appears the list is complete.
        Env.until(() -> screen.calls.contains("end"));
        return screen.calls;
    }

    @Test
    public void emptyNoticeBodyIsNullAndAFullOneIsRead() throws Exception {
        // A 200 answer with an empty body gives a null body.
        assertNull(notice("").body());
        Response<Notice> full = notice("{\"updated_at\":7,\"message\":\"m\",\"url\":\"u\"}");
        assertTrue(full.isSuccessful());
        assertEquals(7, full.body().getUpdated_at());
    }

    /** getNotice through the app's converters over a connection that answers 200 with the given body. */
    private static Response<Notice> notice(String body) {
        // The interceptor answers every call itself with 200 and the given JSON, so nothing
        // listens at the base URL or needs to.
        OkHttpClient answering = new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), body)).build()).build();
        // Retrofit asks converter factories in the order they were added, so
        // NullOnEmptyConverterFactory sees the body before Gson does.
        return new Retrofit.Builder().baseUrl("http://localhost:18733/").client(answering)
                .addConverterFactory(new NullOnEmptyConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(APIClient.class).getNotice(new CommonParam().getParams()).blockingFirst();
    }
}
