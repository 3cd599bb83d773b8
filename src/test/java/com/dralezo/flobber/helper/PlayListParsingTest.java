/*
 * Feeds hand-written play-list strings to AppHelper.parseSources and checks the groups and entries
 * it builds. One test first saves an offline source so the parser's offline mark shows on the
 * matching address; the other checks how names and addresses are decoded.
 */
package com.dralezo.flobber.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralezo.flobber.common.TVInfo;
import com.dralezo.flobber.common.TVSource;
import com.dralezo.flobber.db.OfflineSourceStore;
import com.dralezo.flobber.module.play.PlayEnv;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The play-list text rules: groups by $$$, entries name$address by #, skipped links, offline marks, escapes. */
@RunWith(RobolectricTestRunner.class)
public class PlayListParsingTest {

    @Before
    public void prepare() throws Exception {
        PlayEnv.prepare();
    }

    @Test
    public void splitsGroupsAndEntriesSkipsPanLinksAndMarksOfflineSources() {
        // Saving c.ts to the offline store before parsing is what makes that entry come back
        // marked offline.
        OfflineSourceStore.Companion.getInstance().saveSource(
                new TVInfo("101", "", "", "", "", "", "", "", "501", "", "T", 0, "", 0, ""), new TVSource("HD", "http://h/c.ts"));
        // Split on $$$ this gives "", "EP1…$x##", "", "HD…#Pan…" and "Pan…"; empty pieces give no
        // group, the EP2 entry keeps only its first two $ parts, empty entries from ## are
        // skipped, and the last piece holds only a pan link, so its group stays as an empty list.
        ArrayList<ArrayList<TVSource>> groups = AppHelper.INSTANCE.parseSources("$$$EP1$http://h/a.m3u8#EP2$http://h/b.m3u8$x##"
                + "$$$$$$HD$http://h/c.ts#Pan$https://pan.baidu.com/s/1$$$Pan$https://pan.baidu.com/s/2");
        assertEquals(3, groups.size());
        assertEquals(List.of(new TVSource("EP1", "http://h/a.m3u8"), new TVSource("EP2", "http://h/b.m3u8")), groups.get(0));
        assertEquals(List.of(new TVSource("HD", "http://h/c.ts")), groups.get(1));
        assertTrue(groups.get(2).isEmpty());
        assertTrue(groups.get(1).get(0).isOffline());
        assertFalse(groups.get(0).get(0).isOffline());
    }

    @Test
    public void decodesUrlAndJavaScriptEscapes() {
        ArrayList<TVSource> group = AppHelper.INSTANCE.parseSources(
                "%u7B2C1%u96c6$http://h/%E4%B8%AD.m3u8#a+b%20c$http://h/x.ts?q=%7e").get(0);
        assertEquals(new TVSource("\u7b2c1\u96c6", "http://h/\u4e2d.m3u8"), group.get(0));
        assertEquals(new TVSource("a+b c", "http://h/x.ts?q=~"), group.get(1));
    }
}
