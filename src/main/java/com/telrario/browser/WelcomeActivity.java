/*
 * Launch screen that shows a full-screen splash view only after the runtime permissions are
 * granted. On API 23 and above, onCreate collects the missing permissions and requests them with
 * code 1024. The result either builds the splash or shows a non-cancelable notice dialog. Resumes
 * after the first one check again, so returning with everything granted dismisses the notice and
 * builds the splash. mAllPermissionPass ensures the splash setup runs only once.
 */
package com.telrario.browser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telrario.browser.view.PermissionDialog;
import com.telrario.browser.view.SplashView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    /**
     * Adds no message handling of its own; it is created in onCreate, on the main thread's looper.
     */
    public UIThreadHandler mUiThreadHandler;
    private boolean mAllPermissionPass = false;
    /**
     * Separates the resume that follows onCreate, while the permission request may still be
     * pending, from later resumes that should check again.
     */
    private boolean mIsFirstResume = true;
    private PermissionDialog mPermissionDialog;
    private SplashView mSplashView;

    public class UIThreadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUiThreadHandler = new UIThreadHandler();
        Log.e("TAG", "onCreate了");
        // Below API 23 permissions are granted at install time, so the splash is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        } else {
            afterGranded();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any single denial, leads to the notice dialog.
        if (requestCode == 1024 && hasAllPermissionsGranted(permissions, grantResults)) {
            afterGranded();
        } else {
            noticeWhileHadNotAccess();
        }
    }

    private void noticeWhileHadNotAccess() {
        // Keeps a second dialog from stacking when both the result callback and onResume find
        // permissions missing.
        if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
            return;
        }
        mPermissionDialog = new PermissionDialog(this);
        // The dialog cannot be cancelled and the dismiss listener does nothing, so it closes only
        // through PermissionDialog itself or the dismiss call in onResume.
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mPermissionDialog.show();
    }

    private boolean hasAllPermissionsGranted(String[] permissions, int[] grantResults) {
        // An empty grantResults array means the request was interrupted, so nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        // The permissions array is not consulted; only the results decide.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private List<String> checkPermission() {
        List<String> needRequestPermissionList = new ArrayList<String>();
        // Below API 23 the list stays empty, which callers treat as everything granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (checkSelfPermission(android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(android.Manifest.permission.VIBRATE);
            }
        }
        return needRequestPermissionList;
    }

    private void checkAndRequestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needRequestPermissionList = checkPermission();
            if (needRequestPermissionList.size() == 0) {
                afterGranded();
            } else {
                // Cleared so that afterGranded can still run once the request completes.
                mAllPermissionPass = false;
                String[] permissions = new String[needRequestPermissionList.size()];
                needRequestPermissionList.toArray(permissions);
                // The request code 1024 must match the check in onRequestPermissionsResult.
                requestPermissions(permissions, 1024);
            }
        }
    }

    private void afterGranded() {
        // Repeated calls return here, so the splash view is built and set at most once per
        // activity instance.
        if (mAllPermissionPass) return;
        mAllPermissionPass = true;
        mSplashView = new SplashView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSplashView.setLayoutParams(params);
        mSplashView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // The splash view replaces the whole content, drawn over a white background.
        setContentView(mSplashView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user denies, sees the notice, grants all four permissions in settings and
        // returns; this resume finds an empty list, closes the notice and builds the splash.
        if (!mAllPermissionPass && !mIsFirstResume) {
            List<String> needRequestPermissionList = checkPermission();
            if (needRequestPermissionList.size() != 0) {
                noticeWhileHadNotAccess();
            } else {
                if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                    mPermissionDialog.dismiss();
                }
                afterGranded();
            }
        }
        if (mIsFirstResume) {
            mIsFirstResume = false;
        }
        // The splash view stays null until permissions pass, so the resume is forwarded only after
        // that.
        if (mSplashView != null) {
            mSplashView.onResume();
        }
        Log.e("TAG", "resume了");
    }
}
