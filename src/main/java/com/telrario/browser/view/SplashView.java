/*
 * A full-screen splash that shows a stored splash image with a countdown skip button, then opens
 * MainActivity. If no portrait splash image is found, the constructor starts MainActivity and
 * finishes the host activity at once, and the handler and button stay null. Otherwise AdHandler
 * ticks every 1.5 seconds, updates the button label, and launches MainActivity once the count
 * drops below zero. The skip button cancels the ticks and launches at once. Tapping the image can
 * open the stored ad URL and set mIsClickAd, which stops the countdown from launching; onResume
 * then launches instead, so the host activity must forward its onResume here.
 */
package com.telrario.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldelix.MainActivity;
import com.telrario.browser.SDKAgent;
import com.telrario.browser.utils.ClientUtil;
import com.telrario.browser.utils.DisplayUtils;
import com.telrario.browser.utils.SharePreferenceUtil;
import com.telrario.browser.utils.SplashFileUtils;

import org.json.JSONObject;

public class SplashView extends RelativeLayout {

    private Activity mActivity;
    private ImageView mSplashImage;
    private AdHandler adHandler;
    private Button passButton;
    private int count;
    private boolean mIsClickAd;

    public SplashView(Context context) {
        super(context);
        // The context must be an Activity; any other context makes this cast throw.
        mActivity = (Activity) context;
        Drawable drawable = SplashFileUtils.getDrawableByPath(SplashFileUtils.SPLASH_FILE_PORTRAIL);
        if (drawable == null) {
            // 没有闪屏图片时直接进入主页
            context.startActivity(new Intent(context, MainActivity.class));
            mActivity.finish();
            // This early return leaves adHandler and passButton null. onResume still does nothing
            // here, because mIsClickAd stays false.
            return;
        }
        adHandler = new AdHandler();
        mSplashImage = new ImageView(mActivity);
        mSplashImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(mSplashImage, layoutParams);
        mSplashImage.setImageDrawable(drawable);
        mSplashImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ad settings are read on each click from the stored start ad JSON; if parsing
                // fails, or startAds is missing, the exception is caught and the click does
                // nothing.
                String s = SharePreferenceUtil.readData(mActivity, SDKAgent.SPLASH_AD_DATA);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject splashAd = jsonObject.optJSONObject("startAds");
                    if (splashAd.length() > 0 && !TextUtils.isEmpty(splashAd.optString("ads_url"))) {
                        ClientUtil.startUrlWithoutCatch(mActivity, splashAd.optString("ads_url"));
                        // Set only after the URL launch returns, so a launch that throws leaves
                        // the countdown in charge.
                        mIsClickAd = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        passButton = new Button(mActivity);
        passButton.setTextColor(Color.parseColor("#FFFFFF"));
        passButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        passButton.setGravity(Gravity.CENTER);
        passButton.setPadding(0, 0, 0, 0);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(Color.parseColor("#44000000"));
        normalDrawable.setCornerRadius(DisplayUtils.setDisplayPX(mActivity, 45));

        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(Color.parseColor("#33000000"));
        pressedDrawable.setCornerRadius(DisplayUtils.setDisplayPX(mActivity, 45));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry must come before the empty state set, because StateListDrawable uses
        // the first entry that matches and an empty set matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);
        passButton.setBackgroundDrawable(stateListDrawable);

        LayoutParams params = new LayoutParams(DisplayUtils.setDisplayPX(mActivity, 225), DisplayUtils.setDisplayPX(mActivity, 90));
        params.addRule(ALIGN_PARENT_RIGHT);
        params.topMargin = DisplayUtils.setDisplayPX(mActivity, 70);
        params.rightMargin = DisplayUtils.setDisplayPX(mActivity, 70);
        this.addView(passButton, params);
        // The starting label must match count = 3, assigned below; change the two together.
        passButton.setText("跳过 3");
        passButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing null drops every pending tick, so the handler can't launch MainActivity
                // a second time after the skip.
                adHandler.removeCallbacksAndMessages(null);
                startMainActivity();
            }
        });
        count = 3;
        // With count 3 and a 1.5s delay, the label shows 2, 1, 0 at 1.5s, 3.0s and 4.5s, and at
        // 6.0s the count reaches -1 and MainActivity starts.
        adHandler.sendEmptyMessageDelayed(1, 1500);
    }

    private void startMainActivity() {
        try {
            Intent intent = new Intent(mActivity, MainActivity.class);
            // NEW_TASK lets the launch work from whatever task state the splash activity is in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Meant for the host activity's onResume. When the user comes back from an opened ad, this
     * moves on to MainActivity, because the countdown won't launch it after an ad tap.
     */
    public void onResume() {
        if (mIsClickAd) {
            startMainActivity();
        }
    }

    /**
     * An inner class, so it reads and writes the outer count, passButton and mIsClickAd. The
     * no-argument Handler constructor binds it to the Looper of the thread that creates it.
     */
    public class AdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Decrements before testing, so the launch happens on the tick after the label shows
            // 0.
            count--;
            if (count < 0) {
                // Skips the launch if the activity is already finishing, for example after a skip
                // tap, or if an ad was opened, since onResume handles that case.
                if (mActivity != null && !mActivity.isFinishing() && !mIsClickAd) {
                    startMainActivity();
                }
            } else {
                passButton.setText("跳过 " + count);
                // Each tick schedules the next one, so the countdown stops once the launch branch
                // is taken.
                adHandler.sendEmptyMessageDelayed(1, 1500);
            }
        }
    }

}
