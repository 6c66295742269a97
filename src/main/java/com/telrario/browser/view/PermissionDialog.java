/*
 * Shows a transparent, untitled dialog containing a PermissionNoticeView. Tapping its openText
 * dismisses the dialog and opens this app's details page in system settings, or shows a toast if
 * that page cannot be opened.
 */
package com.telrario.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.telrario.browser.utils.ToastUtils;

public class PermissionDialog extends Dialog {
    public PermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        PermissionNoticeView view = new PermissionNoticeView(getContext());
        setContentView(view);
        view.openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionDialog.this.dismiss();
                // The dialog is dismissed before the settings screen starts, so a failed start
                // leaves only the toast on screen.
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI tells the settings screen which app's details to show.
                    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(getContext(), "打开设置界面失败，请自行打开权限管理");
                }
            }
        });
    }
}
