/*
 * Launches both main activities under Robolectric and checks the first text each shows. For the
 * peldelix one it also checks the first push log line, the init status flag, the POST to the ad
 * server and the order of lifecycle log lines. Only that test starts an AdServer, since that
 * activity sends a request on start.
 */
package com.telrario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestSupport.AdServer adServer;

    @After
    public void stopServer() throws Exception {
        // The other test never starts a server and leaves the field null.
        if (adServer != null) {
            adServer.server.shutdown();
        }
    }

    @Test
    public void mainScreenStartsPushAnalyticsAndStartAd() throws Exception {
        adServer = new TestSupport.AdServer();
        ActivityController<com.peldelix.MainActivity> controller = Robolectric.buildActivity(com.peldelix.MainActivity.class).setup();

        assertEquals("peldelix", ((TextView) TestSupport.child(controller.get().findViewById(android.R.id.content), 0)).getText().toString());
        assertEquals("init com.telrario.browser", ShadowLog.getLogsForTag("JPush").get(0).msg);
        assertTrue(UMConfigure.getInitStatus());
        // Waits up to ten seconds for the request sent on start; its path comes from the
        // ad_server_url address.
        assertEquals("/ad", adServer.server.takeRequest(10, TimeUnit.SECONDS).getPath());

        controller.pause().resume();
        List<String> analytics = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
            // Only lines starting with 执行 count, so other output under the same tag leaves the
            // list unchanged.
            if (item.msg.startsWith("执行")) {
                analytics.add(item.msg);
            }
        }
        // Setup logs the first two; the pause and resume above add the last two.
        assertEquals(List.of("执行初始化", "执行onResume", "执行onPause", "执行onResume"), analytics);
    }

    @Test
    public void otherMainScreenShowsItsComponent() {
        com.obnobex.MainActivity activity = Robolectric.buildActivity(com.obnobex.MainActivity.class).setup().get();

        assertEquals("obnobex", ((TextView) TestSupport.child(activity.findViewById(android.R.id.content), 0)).getText().toString());
    }
}
