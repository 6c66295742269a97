/*
 * Reads a named file from the app's assets and decodes it as either a Bitmap or a Drawable. Both
 * methods lock on the class, so only one asset decode runs at a time. Both return null instead of
 * throwing when the file cannot be opened or read.
 */
package com.telrario.browser.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ResUtil {
    public static synchronized Bitmap getBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            AssetManager assets = context.getAssets();
            InputStream in = assets.open(fileName);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static synchronized Drawable getDrawable(Context context, String fileName) {
        Drawable drawable = null;
        try {
            AssetManager assets = context.getAssets();
            InputStream in = assets.open(fileName);
            drawable = Drawable.createFromStream(in, null);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }
}
