/*
 * Tests the ad flow that SDKAgent.init starts against TestSupport.AdServer: one POST per init
 * whose reply picks a dialog with a logo, opening the URL at once or nothing; retries after bad
 * replies; gzip posting through CustomOKHttpClient; and the splash image cache kept in line with
 * the MD5 in the reply. Replies are queued in the order inits consume them, and waitFor or settle
 * runs the main looper while background requests finish.
 */
package com.telrario.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrario.browser.http.CustomOKHttpClient;
import com.telrario.browser.http.ProtocolBase;
import com.telrario.browser.utils.SharePreferenceUtil;
import com.telrario.browser.utils.SplashFileUtils;
import com.telrario.browser.view.RoundImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class SDKAgentTest {
    /**
     * Only compared with opened intents; nothing fetches it.
     */
    private static final String AD_URL = "https://example.com/ad";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File splashFile = new File(SplashFileUtils.SPLASH_FILE_PORTRAIL);
    private TestSupport.AdServer adServer;

    @Before
    public void startServer() throws Exception {
        // Each test starts without a cached splash file.
        SplashFileUtils.deleteSplash();
        adServer = new TestSupport.AdServer();
        adServer.files.put("/logo.png", TestSupport.png(36, 50));
        // The retry count lives for the whole process; each test starts as a new process would.
        Field retryTimes = SDKAgent.class.getDeclaredField("retryTimes");
        retryTimes.setAccessible(true);
        // setInt with a null target writes the static field.
        retryTimes.setInt(null, 0);
    }

    @After
    public void stopServer() throws Exception {
        adServer.server.shutdown();
    }

    private String ad(String logo, String url, int buttonShow) {
        // isShow 1 with the given logo, url and buttonShow; AdServer.reply wraps it as the data of
        // a code 1 reply.
        return "{\"isShow\":1,\"logo\":\"" + logo + "\",\"url\":\"" + url + "\",\"buttonShow\":" + buttonShow + "}";
    }

    private Activity host() {
        // A plain set-up Activity serves as the host SDKAgent.init needs.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog shownAd() throws InterruptedException {
        // The request and dialog come from background work, so waitFor runs the looper until a
        // dialog appears.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void assertOpened(String url) {
        // getNextStartedActivity removes the intent, so each call checks one started activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void mainScreenShowsStartAdWhoseImageOpensUrl() throws Exception {
        adServer.reply(ad(adServer.url("/logo.png"), AD_URL, 0));
        Robolectric.buildActivity(com.peldelix.MainActivity.class).setup();

        RecordedRequest request = adServer.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // Setting up MainActivity sends the POST; its JSON body carries action browserAds.
        assertEquals("browserAds", new JSONObject(request.getBody().readUtf8()).getString("action"));
        Dialog dialog = shownAd();
        ViewGroup content = (ViewGroup) TestSupport.content(dialog);
        // Child 0 is the close image and child 1 the logo from /logo.png; width 36 matches the
        // 36x50 PNG registered in startServer.
        assertNotNull(((ImageView) content.getChildAt(0)).getDrawable());
        RoundImageView image = (RoundImageView) content.getChildAt(1);
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(36, image.getDrawable().getIntrinsicWidth());

        image.performClick();

        // One tap on the logo both dismisses the dialog and opens AD_URL.
        assertFalse(dialog.isShowing());
        assertOpened(AD_URL);
    }

    @Test
    public void closeOpensUrlOnlyWhenButtonShowIsOne() throws Exception {
        for (int buttonShow = 0; buttonShow <= 1; buttonShow++) {
            adServer.reply(ad(adServer.url("/logo.png"), AD_URL, buttonShow));
            SDKAgent.init(host());
            Dialog dialog = shownAd();

            TestSupport.child(TestSupport.content(dialog), 0).performClick();

            assertFalse(dialog.isShowing());
            // With buttonShow 1 closing also opens the URL; with 0 it starts nothing.
            if (buttonShow == 1) {
                assertOpened(AD_URL);
            } else {
                assertNull(shadowOf(app).getNextStartedActivity());
            }
            // reset clears the latest dialog so the next round's shownAd waits for the new one.
            ShadowDialog.reset();
        }
    }

    @Test
    public void withoutLogoUrlOpensAtOnce() throws Exception {
        // Both an empty logo and the text null count as no logo.
        for (String logo : new String[]{"", "null"}) {
            adServer.reply(ad(logo, AD_URL, 0));
            SDKAgent.init(host());

            // peek leaves the intent queued for assertOpened to take.
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            assertOpened(AD_URL);
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void noAdWhenNotShownOrWithoutUrl() throws Exception {
        // Three replies in order: isShow 0, an empty url and a url of null text; none may show a
        // dialog or open anything.
        adServer.reply("{\"isShow\":0,\"logo\":\"" + adServer.url("/logo.png") + "\",\"url\":\"" + AD_URL + "\"}");
        adServer.reply(ad(adServer.url("/logo.png"), "", 1));
        adServer.reply(ad(adServer.url("/logo.png"), "null", 1));
        Activity host = host();
        for (int i = 0; i < 3; i++) {
            SDKAgent.init(host);
            // Taking each request before the next init keeps each reply matched to its own call.
            assertNotNull(adServer.server.takeRequest(10, TimeUnit.SECONDS));
        }
        // settle lets any late response reach the main looper before the checks.
        TestSupport.settle();

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failuresAreRetriedThreeTimesInAll() throws Exception {
        // Four bad replies in turn: a dropped connection, status 500, a body that is not JSON and
        // a code 0 reply.
        adServer.replies.add(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        adServer.replies.add(new MockResponse().setResponseCode(500));
        adServer.replies.add(new MockResponse().setBody("not json"));
        adServer.replies.add(new MockResponse().setBody("{\"code\":0,\"msg\":\"no ad\"}"));

        SDKAgent.init(host());

        // One request from init plus three retries make four; no fifth may arrive within a second.
        for (int i = 0; i < 4; i++) {
            assertNotNull("request " + (i + 1), adServer.server.takeRequest(10, TimeUnit.SECONDS));
        }
        assertNull(adServer.server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void gzipPostSendsCompressedBody() throws Exception {
        String json = "{\"action\":\"browserAds\",\"name\":\"浏览器\"}";
        // The final true asks for gzip; the listener does nothing because only the sent request is
        // checked.
        new CustomOKHttpClient().post(adServer.url("/ad"), json, new ProtocolBase.IProtocolListener() {
            @Override
            public void onSuccess(int code, String msg, String data) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }, true);

        RecordedRequest request = adServer.server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("gzip", request.getHeader("Content-Encoding"));
        // Decompressing must give back the exact JSON, Chinese text included, read as UTF-8.
        assertEquals(json, new String(new GZIPInputStream(request.getBody().inputStream()).readAllBytes(), "UTF-8"));
    }

    @Test
    public void splashImageIsCachedAndShownOnNextLaunch() throws Exception {
        byte[] image = TestSupport.png(27, 48);
        adServer.files.put("/splash.png", image);
        // splashData has isShow 0, so only the splash part of the reply acts.
        adServer.reply(splashData(adServer.url("/splash.png"), md5(image)));
        SDKAgent.init(host());

        // Waits until the whole image is on disk, judged by length.
        TestSupport.waitFor(() -> splashFile.length() == image.length);
        assertArrayEquals(image, Files.readAllBytes(splashFile.toPath()));
        // The reply's startAds is stored in preferences, where WelcomeActivity later reads
        // ads_url.
        assertEquals("https://example.com/splash",
                new JSONObject(SharePreferenceUtil.readData(app, SDKAgent.SPLASH_AD_DATA)).getJSONObject("startAds").getString("ads_url"));

        TestSupport.grantAll();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // Content child 0 is the splash view and its child 0 the image; width 27 is the cached
        // 27x48 PNG.
        ImageView splash = (ImageView) TestSupport.child(welcome.findViewById(android.R.id.content), 0, 0);
        assertEquals(27, splash.getDrawable().getIntrinsicWidth());
        splash.performClick();
        assertOpened("https://example.com/splash");
        // After the pause and resume the main screen is expected to be started.
        controller.pause().resume();
        TestSupport.assertMainScreenStarted();
    }

    @Test
    public void splashCacheFollowsMd5AndDropsOnIncompleteData() throws Exception {
        byte[] cached = TestSupport.png(15, 44);
        // The hex MD5 of this image starts with zeros, so the cache check is tested with a hash
        // whose padded form keeps them.
        assertTrue("an MD5 with leading zeros", md5(cached).startsWith("00"));
        byte[] served = TestSupport.png(54, 96);
        adServer.files.put("/splash.png", served);
        String imageUrl = adServer.url("/splash.png");
        Activity host = host();

        TestSupport.writeSplash(cached);
        adServer.reply(splashData(imageUrl, md5(cached)));
        SDKAgent.init(host);
        adServer.server.takeRequest(10, TimeUnit.SECONDS);
        TestSupport.settle();
        // Count 1 means only the POST came: the matching MD5 kept the image from being fetched.
        assertEquals("an unchanged image is not fetched again", 1, adServer.server.getRequestCount());
        assertArrayEquals(cached, Files.readAllBytes(splashFile.toPath()));

        // A different MD5 makes the served image replace the cache.
        adServer.reply(splashData(imageUrl, md5(served)));
        SDKAgent.init(host);
        TestSupport.waitFor(() -> splashFile.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(splashFile.toPath()));

        // Data without vertical_img_md5 deletes the cached file.
        adServer.reply("{\"startAds\":{\"ads_url\":\"https://example.com/splash\",\"vertical_img\":\"" + imageUrl + "\"}}");
        SDKAgent.init(host);
        TestSupport.waitFor(() -> !splashFile.exists());
    }

    private static String splashData(String imageUrl, String md5) {
        return "{\"isShow\":0,\"startAds\":{\"ads_url\":\"https://example.com/splash\",\"vertical_img\":\"" + imageUrl
                + "\",\"vertical_img_md5\":\"" + md5 + "\"}}";
    }

    private static String md5(byte[] bytes) throws Exception {
        // BigInteger with sign 1 reads the digest as positive, and %032x pads to 32 hex digits, so
        // a digest starting with a zero byte still gives 32 characters.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
