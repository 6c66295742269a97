/*
 * Starts WelcomeActivity with a cached 27x48 splash and all permissions granted, then checks the
 * skip button's countdown, a skip tap, and taps on the image when the stored ad data is unusable.
 * splash is the content's first child, holding the image at index 0 and the skip button at index
 * 1.
 */
package com.telrario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telrario.browser.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WelcomeActivity> controller;
    private WelcomeActivity activity;
    private View splash;

    @Before
    public void launchWithCachedSplash() throws Exception {
        TestSupport.writeSplash(TestSupport.png(27, 48));
        TestSupport.grantAll();
        controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        activity = controller.get();
        splash = TestSupport.child(activity.findViewById(android.R.id.content), 0);
    }

    @Test
    public void countdownEndsOnMainScreen() {
        assertNotNull(((ImageView) TestSupport.child(splash, 0)).getDrawable());
        Button skip = (Button) TestSupport.child(splash, 1);
        // Labels 3 down to 0 are checked 1500 ms apart; only the idle after 0, at 6000 ms in all,
        // starts the main screen.
        for (int count = 3; count >= 0; count--) {
            assertEquals("跳过 " + count, skip.getText().toString());
            assertNull(shadowOf(app).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        }
        TestSupport.assertMainScreenStarted();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipStartsMainScreenOnce() {
        TestSupport.child(splash, 1).performClick();

        TestSupport.assertMainScreenStarted();
        // Ten more seconds of looper time show the countdown starts no second main screen after
        // the skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tapWithoutUsableAdDataDoesNothing() {
        // Empty text, non-JSON and JSON without startAds all leave the tap without effect.
        for (String stored : new String[]{"", "not json", "{\"other\":1}"}) {
            SharePreferenceUtil.writeData(app, SDKAgent.SPLASH_AD_DATA, stored);
            TestSupport.child(splash, 0).performClick();
        }
        controller.pause().resume();

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
