/*
 * Checks how ConfigManager handles the server config and the update checker, and how
 * MainActivity.showConfig responds to the proxy flag. The first test stores a config, shows that
 * saving null leaves it in place, compares Checker values against it, then forgets the singleton
 * to show the stored copy is read back. The second test sets and clears the JVM's http.proxyHost
 * and http.proxyPort properties around ProxyDetector. It restores their earlier values in a
 * finally block, so later tests see the original properties.
 */
package com.dralezo.flobber.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralezo.flobber.Env;
import com.dralezo.flobber.common.Checker;
import com.dralezo.flobber.common.ConfigManager;
import com.dralezo.flobber.common.response.ConfigResponse;
import com.dralezo.flobber.helper.ProxyDetector;
import com.google.gson.Gson;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config flags: the stored server config, the update check against it, and the proxy flag. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFlagsTest {

    /**
     * Runs both before and after each test, so no singleton leaks in from an earlier test or out
     * to a later one.
     */
    @Before
    @After
    public void fresh() throws Exception {
        // Singletons outlive an earlier test's App in this sandbox; a new process starts without them.
        Env.forget(ConfigManager.class, ProxyDetector.class);
    }

    /**
     * Puts a system property back to a saved value; a saved null means the property was unset, so
     * it is cleared rather than set.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void storesServerConfigAndComparesTheCheckWithIt() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        // Before any config is saved, the no-argument check reports no update, while the given
        // checker counts as one.
        assertFalse(config.hasUpdate());
        assertTrue(config.hasUpdate(new Checker(0, "US", 5)));

        config.saveConfigFromServer(new Gson().fromJson("{\"cate\":[\"Movie\"],\"proxy\":2,\"last\":5}",
                ConfigResponse.class));
        // Saving null leaves the stored config in place: the same checker with 5 no longer counts
        // as an update against the stored last of 5.
        config.saveConfigFromServer(null);
        assertFalse(config.hasUpdate(new Checker(0, "US", 5)));
        // A null checker is never reported as an update.
        assertFalse(config.hasUpdate(null));
        config.saveChecker(new Checker(0, "US", 6));
        // Once a checker with 6 is saved, the no-argument check compares it with the stored last
        // of 5 and reports an update.
        assertTrue(config.hasUpdate());

        // A later start reads the stored copy.
        Env.forget(ConfigManager.class);
        ConfigResponse stored = ConfigManager.getConfig();
        assertEquals(5, stored.getLast());
        assertEquals(2, stored.getProxy());
        // "emulator" was absent from the stored JSON yet reads 1, so 1 is what a missing field
        // yields.
        assertEquals(1, stored.getEmulator());
        assertEquals(Collections.singletonList("Movie"), ConfigManager.getCateConfig(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void proxyFlagTwoClosesTheScreenOnlyBehindAProxy() throws Exception {
        Env.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigResponse proxyOne = new ConfigResponse();
        ConfigResponse proxyTwo = new ConfigResponse();
        // proxyOne keeps the default proxy value; only proxyTwo sets 2.
        proxyTwo.setProxy(2);

        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        try {
            // ProxyDetector reads the proxy properties once, when it is first asked.
            System.clearProperty("http.proxyHost");
            // With no proxy host set, flag 2 leaves the screen open.
            main.showConfig(proxyTwo);
            assertFalse(main.isFinishing());

            System.setProperty("http.proxyHost", "10.0.0.1");
            System.setProperty("http.proxyPort", "8080");
            // Forgetting ProxyDetector makes the next getInstance read the new properties.
            Env.forget(ProxyDetector.class);
            assertTrue(ProxyDetector.Companion.getInstance().isUsingProxy());
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
        // The detector keeps its proxy result after the properties are restored, so flag 1 still
        // keeps the screen open while flag 2 finishes it.
        main.showConfig(proxyOne);
        assertFalse(main.isFinishing());
        main.showConfig(proxyTwo);
        assertTrue(main.isFinishing());
    }
}
