/*
 * Builds an interstitial ad dialog in code: a close icon on the right, above a rounded ad image
 * loaded from a URL. Tapping the image dismisses the dialog and opens the ad URL. Tapping the
 * close icon dismisses it, and also opens the URL when forceJump is set. The constructor builds
 * the views and window flags, and show() then sets the transparent background and the final window
 * size, which it can only do once the dialog is showing.
 */
package com.peldelix.sdk.view;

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
import com.peldelix.sdk.utils.ResUtil;

public class InsertDialog {
    private Dialog mDialog;
    private Activity mActivity;
    /**
     * Pixel width of the dialog, worked out once in the constructor and used by show() to size the
     * window.
     */
    private int mDialogSzie;

    public InsertDialog(final Activity activity, final String url, final String imgUrl, final boolean forceJump) {
        mActivity = activity;

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not dismiss the dialog, so the two click handlers below
        // are the only ways out.
        mDialog.setCancelable(false);

        mDialogSzie = getFloatingDialogSize();

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Right gravity in the vertical layout pushes the 75-unit close icon to the right edge,
        // above the ad.
        linearLayout.setGravity(Gravity.RIGHT);

        ImageView imgView = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.setDisplayPX(activity, 75),
                DisplayUtils.setDisplayPX(activity, 75));
        linearLayout.addView(imgView, params);
        imgView.setImageDrawable(ResUtil.getDrawable(activity, "close_ad.png"));
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // With forceJump true, the close icon behaves like a tap on the ad after
                // dismissing.
                if (forceJump) { //如果允许跳转，就跳转
                    ClientUtil.startUrl(activity, url);
                }
            }
        });

        RoundImageView adView = new RoundImageView(activity);
        // 720 by 1008 is a 5:7 ratio, the same ratio show() uses for the window height.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DisplayUtils.setDisplayPX(activity, 720), DisplayUtils.setDisplayPX(activity, 1008));
        param.topMargin = DisplayUtils.setDisplayPX(activity, 45);
        linearLayout.addView(adView, param);
        // A failed image load is only logged; the dialog still shows with an empty ad area that
        // stays clickable.
        try {
            GlideImageLoadUtils.displayImage(activity, imgUrl, adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                ClientUtil.startUrl(activity, url);
            }
        });

        mDialog.setContentView(linearLayout);

        mDialog.getWindow().setGravity(Gravity.CENTER);

        // A non-focusable window does not take key input, which stays with the Activity beneath.
        mDialog.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        mDialog.getWindow().setDimAmount(0.0f); //屏幕不变暗
    }

    public int getFloatingDialogSize() {
        return DisplayUtils.setDisplayPX(mActivity, 720);
    }

    public void show() {
        mDialog.show();
        // A fully transparent background removes the default dialog frame, leaving only the icon
        // and the image visible.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#00000000"));
        mDialog.getWindow().setBackgroundDrawable(colorDrawable);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Width is the 720 size; height is size × 7/5 plus 125 for the close button and margin,
        // e.g. 720 → 1008 + 125 = 1133 before scaling.
        params.width = mDialogSzie;
        params.height = (mDialogSzie * 7 / 5) + DisplayUtils.setDisplayPX(mActivity, 125);
        mDialog.getWindow().setAttributes(params);
    }
}
