/*
 * Tests WelcomeActivity's permission step: all granted with no cached splash goes straight to the
 * main screen, while a denial shows a PermissionDialog whose open text leads to the app's
 * settings, or to a toast when they can't be started. Coming back keeps a single notice until the
 * permissions are granted, after which the cached splash and its countdown appear. The denied
 * helper answers the pending request and returns the dialog.
 */
package com.telrario.browser;

import static com.telrario.browser.TestSupport.PERMISSIONS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Button;

import com.telrario.browser.utils.SplashFileUtils;
import com.telrario.browser.view.PermissionDialog;
import com.telrario.browser.view.PermissionNoticeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noCachedSplash() {
        // Most tests expect no splash; the last one writes its own.
        SplashFileUtils.deleteSplash();
    }

    @Test
    public void allGrantedWithoutSplashStartsMainScreen() {
        TestSupport.grantAll();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        TestSupport.assertMainScreenStarted();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedShowsNoticeWhoseButtonOpensAppSettings() {
        PermissionDialog dialog = denied(Robolectric.buildActivity(WelcomeActivity.class).setup());
        PermissionNoticeView notice = (PermissionNoticeView) TestSupport.content(dialog);
        // Children 1 and 3 each carry a left compound drawable.
        assertNotNull(((android.widget.TextView) notice.getChildAt(1)).getCompoundDrawables()[0]);
        assertNotNull(((android.widget.TextView) notice.getChildAt(3)).getCompoundDrawables()[0]);
        assertEquals("---去开启---", notice.openText.getText().toString());

        notice.openText.performClick();

        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package.
        assertEquals("package:com.telrario.browser", settings.getDataString());
    }

    @Test
    public void settingsThatCannotOpenToast() {
        PermissionDialog dialog = denied(Robolectric.buildActivity(WelcomeActivity.class).setup());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which leads to the toast.
        shadowOf(app).checkActivities(true);

        ((PermissionNoticeView) TestSupport.content(dialog)).openText.performClick();

        assertEquals("打开设置界面失败，请自行打开权限管理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comingBackKeepsOneNoticeUntilGrantedThenShowsSplash() throws Exception {
        TestSupport.writeSplash(TestSupport.png(27, 48));
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        PermissionDialog dialog = denied(controller);

        // A resume after the denial must not add a second notice.
        controller.pause().resume();
        int showing = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            showing += shown.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);

        TestSupport.grantAll();
        // With the permissions granted, the next resume closes the notice and shows the splash.
        controller.pause().resume();

        assertFalse(dialog.isShowing());
        // Content child 0 is the splash view, its child 1 the skip button, whose countdown starts
        // at 3.
        Button skip = (Button) TestSupport.child(controller.get().findViewById(android.R.id.content), 0, 1);
        assertEquals("跳过 3", skip.getText().toString());
    }

    /** Checks the request of the four permissions, then answers it with all denied. */
    private static PermissionDialog denied(ActivityController<WelcomeActivity> controller) {
        PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The notice must wait for the answer to the request.
        assertNull("no notice while the request is pending", ShadowDialog.getLatestDialog());
        int[] results = new int[PERMISSIONS.length];
        // Only index 2, READ_EXTERNAL_STORAGE, is denied; the rest stay 0, which is
        // PERMISSION_GRANTED, so a single denial is enough to bring up the notice.
        results[2] = PackageManager.PERMISSION_DENIED;
        controller.get().onRequestPermissionsResult(request.requestCode, PERMISSIONS, results);
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
