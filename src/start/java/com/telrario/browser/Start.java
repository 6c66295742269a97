/*
 * Drives launch through runFor and hostStep: each step advances the main looper and then plays the
 * host by answering permission requests, starting queued activity intents and tearing down
 * finishing activities. show and describe turn a window's visible views into one line and print it
 * only when it differs from the last line printed for that screen or dialog. Live controllers sit
 * in mRunning, answered requests in mAnswered and printed text in mShown, all kept across both
 * launches.
 */
package com.telrario.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrario.browser.utils.SplashFileUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app under Robolectric as Android starts a launcher activity, twice, and prints what
 * each screen shows. It does the host's part only: it grants the permissions asked for, runs the
 * main looper in real time and starts each activity that the app starts. It is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Controllers of activities built by start; hostStep removes an entry once its activity is
     * finishing.
     */
    private final List<ActivityController<? extends Activity>> mRunning = new ArrayList<>();
    /**
     * getLastRequestedPermission returns the same request on later steps; add returning false
     * keeps it from being answered twice.
     */
    private final Set<PermissionsRequest> mAnswered = new HashSet<>();
    /**
     * Last text printed per activity or dialog, keyed by the object itself.
     */
    private final Map<Object, String> mShown = new HashMap<>();
    private Application mApp;

    /**
     * Runs the one test through JUnit, prints each failure's trace and exits with 1 on failure, 0
     * otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        for (int launch = 1; launch <= 2; launch++) {
            say("--- launch " + launch + ": the user taps the app's icon");
            start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
            // The second launch runs 11000 ms against 5000 ms; the splash cache line shows what
            // the first launch left on disk for it.
            runFor(launch == 1 ? 5000 : 11000);
            File splash = new File(SplashFileUtils.SPLASH_FILE_PORTRAIL);
            say("splash cache " + splash + (splash.exists() ? ": " + splash.length() + " bytes" : ": none"));
            say("--- the user leaves the app");
            // finish alone destroys nothing; the hostStep below pauses, stops and destroys each
            // finishing activity and prints its dialogs as closed.
            for (ActivityController<? extends Activity> controller : mRunning) {
                controller.get().finish();
            }
            hostStep();
        }
    }

    /** Runs the main looper in step with the wall clock, doing the host's part between steps. */
    private void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Real sleep lets background work such as network calls progress while the looper's
            // clock moves by the same 50 ms, keeping posted delays in step; 5000 ms gives about
            // 100 steps.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            hostStep();
        }
    }

    private void hostStep() throws Exception {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mRunning)) {
            Activity activity = controller.get();
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && mAnswered.add(request)) {
                say("host: grants " + Arrays.toString(request.requestedPermissions));
                // Granting in the shadow application makes later permission checks pass; the
                // activity then gets the callback Android would send, every result
                // PERMISSION_GRANTED.
                shadowOf(mApp).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        Intent next;
        // Drains every intent started so far, including ones started by activities that start
        // builds inside this same loop.
        while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
            start(next);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mRunning)) {
            show(controller.get(), controller.get().getWindow().getDecorView());
            // The screen is printed before a finishing activity is torn down, so its last state
            // still appears.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                mRunning.remove(controller);
                say("host: " + controller.get().getClass().getName() + " finished");
            }
        }
        // Closed dialogs stay in this list; mShown keeps one from being printed as closed more
        // than once.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A destroyed activity's windows go with it.
            Context owner = dialog.getContext();
            // Walks context wrappers down to the owning activity; a chain holding no Activity
            // would fail the cast.
            while (!(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            boolean gone = !dialog.isShowing() || ((Activity) owner).isDestroyed();
            show(dialog, gone ? null : dialog.getWindow().getDecorView());
        }
    }

    private void start(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the system's permission prompt, answered in hostStep
        }
        // An intent without a component, such as ACTION_VIEW for an ad URL, is only printed.
        if (intent.getComponent() == null) {
            say("host: opens " + intent.getAction() + " " + intent.getData());
            return;
        }
        say("host: starts " + intent.getComponent().getClassName());
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible.
        mRunning.add(Robolectric.buildActivity(activityClass, intent).setup());
    }

    /** Prints what a screen or dialog shows whenever that changes. */
    private void show(Object screen, View root) {
        StringBuilder text = new StringBuilder();
        if (root == null) {
            text.append(" (closed)");
        } else {
            describe(root, text);
        }
        // put returns the previous text, null the first time, so a line is printed on first sight
        // and after each change.
        if (!text.toString().equals(mShown.put(screen, text.toString()))) {
            say((screen instanceof Dialog ? "dialog " : "screen ") + screen.getClass().getName() + ":" + text);
        }
    }

    private static void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(view instanceof Button ? " [button \"" : " [text \"").append(((TextView) view).getText()).append("\"]");
        } else if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            // Prints the class and drawable size, e.g. [ImageView 27x48], or empty when no
            // drawable is set.
            text.append(" [").append(view.getClass().getSimpleName()).append(' ')
                    .append(drawable == null ? "empty" : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
