/*
 * Converts sizes to pixels for the current screen.
 */
package com.telrario.browser.utils;

import android.content.Context;

public class DisplayUtils {

    /** dp转px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest, e.g. 10 dp at density 2.625 gives 26.25 +
        // 0.5, so 26.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 按1080像素宽的设计稿换算成本机屏幕宽度下的像素 */
    public static int setDisplayPX(Context context, int px) {
        return px * context.getResources().getDisplayMetrics().widthPixels / 1080;
    }
}
