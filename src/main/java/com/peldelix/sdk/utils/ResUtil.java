/*
 * Loads images bundled in the app's assets folder by file name, as either a Bitmap or a Drawable.
 */
package com.peldelix.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.InputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class ResUtil {

    /**
     * Both methods are synchronized on the class, so loads from several threads run one at a time.
     * Any failure, such as a missing asset name, is logged and null is returned, so callers must
     * handle null.
     */
    public static synchronized Bitmap getBitmap(Context context, String imgName) {
        Bitmap bm = null;
        try {
            AssetManager am;
            am = context.getAssets();
            InputStream imgis = am.open(imgName);
            bm = BitmapFactory.decodeStream(imgis);
            imgis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Used for the dialog's close icon; on failure the null result leaves the ImageView blank but
     * the click handler still works.
     */
    public static synchronized Drawable getDrawable(Context context, String imgName) {
        Drawable drawable = null;
        try {
            AssetManager am;
            am = context.getAssets();
            InputStream imgis = am.open(imgName);
            drawable = Drawable.createFromStream(imgis, null);
            imgis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
