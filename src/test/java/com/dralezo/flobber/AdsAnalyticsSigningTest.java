/*
 * Checks against the local API server that the My tab's ad follows the saved config, that a My tab
 * screen view reaches the app's tracker, and that a real API call carries time and sign parameters
 * RequestSigner reproduces. The second test feeds buildSignature hand-made GET and POST requests
 * to pin which inputs change the result. Each test starts from a fresh ConfigManager.
 */
package com.dralezo.flobber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.dralezo.flobber.base.APIModule;
import com.dralezo.flobber.base.CommonParam;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.response.ConfigResponse;
import com.dralezo.flobber.helper.RequestSigner;
import com.dralezo.flobber.module.main.MainActivity;
import com.google.android.gms.ads.AdView;
import java.util.Map;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Ads follow the config's flags, screens are tracked, API calls are signed; and the signing rule. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsSigningTest {

    @Before
    public void freshConfig() throws Exception {
        Env.server();
        Env.forget(ConfigManager.class);
    }

    @Test
    public void adFlagsScreenHitsAndSignedCalls() throws Exception {
        // A default ConfigResponse leaves the My tab ad on; saving again replaces the stored
        // config.
        ConfigResponse config = new ConfigResponse();
        ConfigManager.getInstance().saveConfigFromServer(config);
        assertTrue(myTabAd() instanceof AdView);
        config.getAdConfig().ad_my = false;
        ConfigManager.getInstance().saveConfigFromServer(config);
        // With ad_my off the frame has no child, so getChildAt(0) returns null.
        assertNull(myTabAd());

        boolean tracked = false;
        for (Map<String, String> hit : ((App) RuntimeEnvironment.getApplication()).getTracker().getHits()) {
            // The |= keeps the result true once any hit matches.
            tracked |= "MyFragment".equals(hit.get("screenName")) && "screenview".equals(hit.get("hitType"));
        }
        assertTrue(tracked);

        CommonParam param = new CommonParam();
        param.put("page", "1");
        param.put("search", "tql");
        // blockingFirst waits for the response on this thread, so the looper need not run.
        retrofit2.Response<?> answer = APIModule.getAPIClient((App) RuntimeEnvironment.getApplication())
                .getVideoList(param.getParams()).blockingFirst();
        assertTrue(answer.isSuccessful());
        HttpUrl sent = answer.raw().request().url();
        // The signature is rebuilt from the sent URL without time and sign, using the sent time; a
        // match shows the client signed the request as it stood before those two were appended.
        HttpUrl unsigned = sent.newBuilder().removeAllQueryParameters("time").removeAllQueryParameters("sign").build();
        assertEquals("tql", unsigned.queryParameter("search"));
        assertEquals(RequestSigner.buildSignature(new Request.Builder().url(unsigned).build(),
                Long.parseLong(sent.queryParameter("time"))), sent.queryParameter("sign"));
    }

    /** The My tab's ad, read as the tab is built; the screen is then closed so its config load cannot follow. */
    private static View myTabAd() {
        // setup builds the tabs, so the My fragment's view already exists.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup frame = main.get().getSupportFragmentManager().findFragmentByTag("tag_my").getView()
                .findViewById(R.id.adFrame);
        View ad = frame.getChildAt(0);
        main.pause().stop().destroy();
        return ad;
    }

    @Test
    public void signatureFollowsValuesTheirOrderAndTime() {
        // The same URL and time give the same value; swapping parameter order, changing one value
        // or moving the time by one each change it.
        String sign = sign("http://h/api/list?a=1&b=2", 100);
        assertNotNull(sign);
        assertEquals(sign, sign("http://h/api/list?a=1&b=2", 100));
        assertNotEquals(sign, sign("http://h/api/list?b=2&a=1", 100));
        assertNotEquals(sign, sign("http://h/api/list?a=1&b=3", 100));
        assertNotEquals(sign, sign("http://h/api/list?a=1&b=2", 101));
        // A form body is signed by its decoded values, as the same values in a query are.
        Request form = new Request.Builder().url("http://h/api/list")
                .post(new FormBody.Builder().add("a", "x y+z/ü").add("b", "2").build()).build();
        assertEquals(RequestSigner.buildSignature(form, 100),
                sign(HttpUrl.get("http://h/api/list").newBuilder().addQueryParameter("a", "x y+z/ü")
                        .addQueryParameter("b", "2").build().toString(), 100));
    }

    private static String sign(String url, long time) {
        // Builds a bodiless GET request from the URL.
        return RequestSigner.buildSignature(new Request.Builder().url(url).build(), time);
    }
}
