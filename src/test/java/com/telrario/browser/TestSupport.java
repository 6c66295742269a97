/*
 * Shared helpers for the tests: granting the four permissions the app asks for, checking the next
 * started activity, running the main looper until a condition holds or for a pause, making PNG
 * images of a given size, writing the splash cache file and walking view trees by child index.
 * AdServer answers the app's requests on the ad server's address, POSTs from a queue the tests
 * fill and GETs from a map of files.
 */
package com.telrario.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telrario.browser.utils.SplashFileUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.RuntimeEnvironment;

final class TestSupport {
    /**
     * Order counts: WelcomeActivityTest compares the request with this array element by element.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.VIBRATE};

    private TestSupport() {
    }

    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    static void assertMainScreenStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Takes the next started intent off the queue, so a later call sees the one after it.
        assertEquals(com.peldelix.MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each wait, so a condition already true returns at once without
            // running the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // idle runs what is due on the looper's clock now without moving that clock forward.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets running background work end, then runs what it posted to the main looper. */
    static void settle() throws InterruptedException {
        // A fixed half second rather than a condition, for checks that expect nothing to happen.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] png(int width, int height) throws IOException {
        // A new RGB image is all black; only its size matters, read back in tests as the
        // drawable's intrinsic size.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void writeSplash(byte[] bytes) throws IOException {
        File file = new File(SplashFileUtils.SPLASH_FILE_PORTRAIL);
        // The cache directory may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static View child(View parent, int... path) {
        for (int index : path) {
            // Each index steps one level down, e.g. child(v, 0, 1) is the second child of v's
            // first child; with no index v itself is returned.
            parent = ((ViewGroup) parent).getChildAt(index);
        }
        return parent;
    }

    static View content(Dialog dialog) {
        // The first child of the dialog's content frame is the view the dialog set.
        return child(dialog.findViewById(android.R.id.content), 0);
    }

    /** An ad server on the address of the app's setting: POSTs get the queued replies, GETs the files. */
    static final class AdServer extends Dispatcher {
        final MockWebServer server = new MockWebServer();
        /**
         * Concurrent collections, since the server dispatches on its own threads while tests queue
         * replies and add files.
         */
        final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
        final ConcurrentHashMap<String, byte[]> files = new ConcurrentHashMap<>();

        AdServer() throws IOException {
            Uri setting = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ad_server_url));
            server.setDispatcher(this);
            // Binding to the host and port of ad_server_url makes the app's own requests reach
            // this server.
            server.start(InetAddress.getByName(setting.getHost()), setting.getPort());
        }

        AdServer reply(String data) {
            // e.g. reply("{}") queues {"code":1,"msg":"ok","data":{}}.
            replies.add(new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\",\"data\":" + data + "}"));
            return this;
        }

        String url(String path) {
            return server.url(path).toString();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("POST".equals(request.getMethod())) {
                MockResponse reply = replies.poll();
                // An empty queue answers with isShow 0, so extra requests such as retries get an
                // ad-free reply.
                return reply != null ? reply : new MockResponse().setBody("{\"code\":1,\"data\":{\"isShow\":0}}");
            }
            byte[] file = files.get(request.getPath());
            // GETs get the file registered under the exact path, or 404.
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
        }
    }
}
