/*
 * Builds and shows a floating, untitled image dialog over an Activity: a close icon above a
 * rounded picture, both in a vertical layout aligned to the right. Tapping the picture dismisses
 * the dialog and opens url through ClientUtil.startUrl. Tapping the close icon also dismisses it,
 * and opens url only when forceJump is set. The constructor assembles the views and window flags;
 * show() must be called to display the dialog and then sizes its window to fit the column.
 */
package com.telrario.browser.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrario.browser.utils.ClientUtil;
import com.telrario.browser.utils.DisplayUtils;
import com.telrario.browser.utils.GlideImageLoadUtils;
import com.telrario.browser.utils.ResUtil;

public class InsertDialog {
    private Activity mActivity;
    private Dialog mDialog;
    private int mDialogSzie;

    public InsertDialog(final Activity activity, final String url, String imgUrl, final boolean forceJump) {
        mActivity = activity;
        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so neither a back press nor an outside touch dismisses the dialog; only
        // the two taps do.
        mDialog.setCancelable(false);
        mDialogSzie = getFloatingDialogSize();
        LinearLayout mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.RIGHT);
        ImageView close = new ImageView(activity);
        mainLayout.addView(close, new LinearLayout.LayoutParams(DisplayUtils.setDisplayPX(activity, 75), DisplayUtils.setDisplayPX(activity, 75)));
        close.setImageDrawable(ResUtil.getDrawable(activity, "close_ad.png"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if(forceJump){
                    ClientUtil.startUrl(activity,url);
                }
            }
        });
        RoundImageView pic = new RoundImageView(activity);
        // The picture is 720 by 1008 in setDisplayPX units, an aspect ratio of 5:7.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.setDisplayPX(activity, 720), DisplayUtils.setDisplayPX(activity, 1008));
        params.topMargin = DisplayUtils.setDisplayPX(activity, 45);
        mainLayout.addView(pic, params);
        // An image that fails to load is only logged, and the dialog is still built.
        try {
            GlideImageLoadUtils.displayImage(activity, imgUrl, pic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                ClientUtil.startUrl(activity,url);
            }
        });
        mDialog.setContentView(mainLayout);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // A window that is not focusable receives no key input and lets touches outside it reach
        // the Activity. With a dim amount of 0, the screen behind stays fully visible.
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mDialog.getWindow().setDimAmount(0f);
    }

    public int getFloatingDialogSize() {
        return DisplayUtils.setDisplayPX(mActivity, 720);
    }

    public void show() {
        mDialog.show();
        // A transparent window background leaves only the icon and the picture visible.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
        mDialog.getWindow().setBackgroundDrawable(dw);
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.width = mDialogSzie;
        // At an identity scale the height is 720 * 7 / 5 + 125 = 1133. This covers the 1008
        // picture plus the 45 margin and the 75 icon, which total 1128.
        attributes.height = (mDialogSzie * 7 / 5)+DisplayUtils.setDisplayPX(mActivity, 125);
        mDialog.getWindow().setAttributes(attributes);
    }
}
