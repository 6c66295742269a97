/*
 * Static helpers that start Glide 3 image loads, either into an ImageView or into a callback.
 * Every entry point first returns silently when the Context is null or is an Activity that is
 * finishing, and the view-based ones also return when the ImageView is null, so callers can invoke
 * them from late lifecycle callbacks without starting a load. Results arrive later through Glide's
 * own callbacks, and clear cancels whatever request is attached to a view.
 */
package com.telrario.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class GlideImageLoadUtils {

    /**
     * Callback for loadImage: onSucess gets the decoded bitmap together with the URL that was
     * requested, and onFail gets Glide's error drawable, although loadImage never configures an
     * error image.
     */
    public interface OnLoadImageListener {
        void onSucess(Bitmap bitmap, String url);

        void onFail(Drawable drawable);
    }

    /**
     * Decodes the URL to a Bitmap without any ImageView; with a null or empty URL no request is
     * made and neither callback ever fires. DiskCacheStrategy.ALL keeps both the downloaded source
     * and the decoded result on disk.
     */
    public static void loadImage(Context context, String url, final OnLoadImageListener onLoadImageListener) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (onLoadImageListener != null) {

                                // The url handed back is the method parameter captured by this
                                // target, so one listener shared by several loads can tell which
                                // request finished.
                                onLoadImageListener.onSucess(bitmap, url);
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (onLoadImageListener != null) {

                                onLoadImageListener.onFail(errorDrawable);
                            }
                        }
                    });
        }

    }

    /**
     * Cancels any pending Glide request tied to the view and releases its resources, for example
     * before the view is reused for another image.
     */
    public static void clear(View view) {
        Glide.clear(view);
    }

    public static void displayImage(Context context, String url, ImageView imageView) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // A null URL becomes empty so the contains check below cannot throw, and the empty string
        // is still passed on to Glide.
        if (null == url) {
            url = "";
        }

        if (null == imageView) {
            return;
        }

        // GIF detection is a plain substring test anywhere in the URL: "/a.gif?v=2" takes this
        // branch, while a GIF served from "/img?id=7" is decoded as a static bitmap. The GIF
        // branch caches only the source data on disk.
        if (url.contains(".gif")) {
            Glide.with(context)
                    .load(url)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Unlike displayImage, this method has no null-URL handling and no GIF branch, and it caches
     * only the transformed result; defaultDrawable serves as both the placeholder and the error
     * image.
     */
    public static void displayFileImage(Context context, String url, ImageView imageView, int defaultDrawable) {
        if (context == null) {
            return;
        }
        if (null == imageView) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        Log.e("TAG","加载Path图片失败 = " + model + "  mssage = " + (e != null ? e.getMessage() : null));
                        if (null != e) {
                            e.printStackTrace();
                        }
                        // Returning false lets Glide carry on with its default handling, so the
                        // error drawable is still shown after this logging.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide set the bitmap into the ImageView itself.
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads a resource by id instead of a URL; only a placeholder is configured here, with no
     * error image.
     */
    public static void loadLocalImage(Context context, int resId, ImageView imageView, int defaultDrawable) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (null == imageView) {
            return;
        }

        Glide.with(context)
                .load(resId)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(defaultDrawable)
                .into(imageView);
    }

}
