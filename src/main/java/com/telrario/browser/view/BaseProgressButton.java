/*
 * Draws a horizontal progress button: a ProgressBar whose progress drawable is a three-layer
 * LayerDrawable of rounded GradientDrawables, with a text label painted centered over the bar in
 * onDraw. The constructor reads the corner radius, max height, text color and text size from
 * styled attributes, then builds the layers. Subclasses recolor those layers through setBackgroud,
 * setProgressColor or setGradientProgress, and switch to an open look with setOpenButton, which
 * rebuilds the background layer. setDownloadProgress feeds the ProgressBar, which reveals the
 * progress layer by clip level. The mIsOpen flag links setBackgroud and setOpenButton:
 * setBackgroud clears it so that setOpenButton can rebuild again.
 */
package com.telrario.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.telrario.browser.R;
import com.telrario.browser.utils.DisplayUtils;

public class BaseProgressButton extends ProgressBar {
    private Rect mRect;
    private Paint mPaint;
    /**
     * Default label until setText replaces it. onDraw and setText both call methods on it, so it
     * must never be null.
     */
    private String mText = "下载";
    private float mTextSize;
    /**
     * Height used only to center the text vertically. A value of 0, which is the attribute
     * default, makes onDraw use getHeight() instead.
     */
    protected float mMaxHeight;
    protected float mCornerRadius;
    protected int mTextColor;
    protected int mBackgroundColor;
    private int mProgress;
    private int mProgressStrokeColor;
    /**
     * True while the open look built by setOpenButton is active. setBackgroud resets it to false.
     */
    protected boolean mIsOpen;

    protected GradientDrawable mBackgroundDrawable;
    protected GradientDrawable mProgressDrawable;
    protected GradientDrawable mSecondaryProgressDrawable;
    protected LayerDrawable mLayerDrawable;

    protected int mProgressColor;
    protected int mBackgroundStrokeColor;
    protected int mProgressStartColor;
    protected int mProgressEndColor;
    protected int mProgressStrokeWidth;
    protected int mBackgroundStrokeWidth;

    public BaseProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.DownloadProgressButton);

        // styleable indices: 0 corner radius, 1 max height, 2 text color, 3 text size
        mTextColor = typedArray.getColor(
                2,
                getResources().getColor(R.color.black333));
        mTextSize = typedArray.getDimension(
                3,
                DisplayUtils.dip2px(context, 16));
        mCornerRadius = typedArray
                .getDimension(0,
                        DisplayUtils.dip2px(context, 10));
        mMaxHeight = typedArray.getDimension(
                1, 0);
        // The TypedArray is pooled and cannot be read after recycle, so every attribute is read
        // before this line.
        typedArray.recycle();

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mBackgroundDrawable = new GradientDrawable();
        mProgressDrawable = new GradientDrawable();

        mBackgroundDrawable.setCornerRadius(mCornerRadius);
        mProgressDrawable.setCornerRadius(mCornerRadius);

        // A horizontal ClipDrawable anchored at START reveals its drawable from the leading edge
        // by level. At progress 40 of a max of 100 the level is 4000 of 10000, so 40% of the width
        // shows.
        ClipDrawable progressClip = new ClipDrawable(mProgressDrawable,
                Gravity.START, ClipDrawable.HORIZONTAL);

        mSecondaryProgressDrawable = new GradientDrawable();
        mSecondaryProgressDrawable.setCornerRadius(mCornerRadius);

        ClipDrawable secondaryProgressClip = new ClipDrawable(
                mBackgroundDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        Drawable[] layers = new Drawable[]{mBackgroundDrawable,
                progressClip, secondaryProgressClip};
        mLayerDrawable = new LayerDrawable(layers);
        // ProgressBar looks up the progress and secondary layers by these ids when it sets their
        // clip levels.
        mLayerDrawable.setId(0, android.R.id.background);
        mLayerDrawable.setId(1, android.R.id.progress);
        mLayerDrawable.setId(2, android.R.id.secondaryProgress);

        setProgressDrawable(mLayerDrawable);
        // Keeps the secondary layer at level 0, fully clipped, so only the background and the
        // progress layer are visible.
        setSecondaryProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layers are drawn first so that the label is painted on top of the bar.
        super.onDraw(canvas);
        int xPoint = getWidth();
        float yPoint = ((mMaxHeight == 0) ? getHeight() : mMaxHeight);
        mPaint.getTextBounds(mText, 0, mText.length(), mRect);
        // The size is set before measureText so that the measured width matches the text that is
        // drawn.
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        // center the text horizontally and roughly vertically
        int x = (xPoint / 2) - (int) (mPaint.measureText(mText, 0, mText.length()) / 2);
        // y is the text baseline. With a height of 120 and a text size of 40, y = 60 + 16 = 76,
        // which places the glyphs roughly centered.
        int y = (int) (yPoint / 2 + mTextSize / 2.5f);
        canvas.drawText(mText, x, y, mPaint);
    }

    /**
     * Sets the fill color and stroke of the background layer, passing each value to the drawable
     * only when it has changed. It also clears mIsOpen, so the next call to setOpenButton rebuilds
     * the layers.
     */
    protected void setBackgroud(int backgroundColor, int strokeWidth, int strokeColor) {
        mIsOpen = false;
        if (mBackgroundColor != backgroundColor) {
            mBackgroundColor = backgroundColor;
            mBackgroundDrawable.setColor(backgroundColor);
        }
        if(strokeColor != mBackgroundStrokeColor || mBackgroundStrokeWidth != strokeWidth){
            mBackgroundStrokeWidth = strokeWidth;
            mBackgroundStrokeColor = strokeColor;
            mBackgroundDrawable.setStroke(strokeWidth, strokeColor);
        }
        if (mBackgroundColor != backgroundColor || strokeColor != mBackgroundStrokeColor || mBackgroundStrokeWidth != strokeWidth) {
            postInvalidate();
        }
    }

    /**
     * Runs only while mIsOpen is false. It replaces the background GradientDrawable and the
     * LayerDrawable but keeps the existing mProgressDrawable, then applies the open background,
     * stroke and text color. setBackgroud must run before this method can rebuild again.
     */
    protected void setOpenButton(int textColor, int backgroundColor, int strokeWidth, int storkeColor) {
        if (!mIsOpen) {
            mIsOpen = true;

            mBackgroundDrawable = new GradientDrawable();
            mBackgroundDrawable.setCornerRadius(mCornerRadius);

            ClipDrawable progressClip = new ClipDrawable(mProgressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
            ClipDrawable secondaryProgressClip = new ClipDrawable(mBackgroundDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

            Drawable[] layers = new Drawable[]{mBackgroundDrawable, progressClip, secondaryProgressClip};

            mLayerDrawable = new LayerDrawable(layers);
            mLayerDrawable.setId(0, android.R.id.background);
            mLayerDrawable.setId(1, android.R.id.progress);
            mLayerDrawable.setId(2, android.R.id.secondaryProgress);

            // Without this call the bar would keep drawing the old LayerDrawable, whose background
            // layer is no longer the one recolored below.
            setProgressDrawable(mLayerDrawable);
            setSecondaryProgress(0);

            if (mBackgroundColor != backgroundColor) {
                mBackgroundColor = backgroundColor;
                mBackgroundDrawable.setColor(backgroundColor);
            }
            if (mBackgroundStrokeColor != storkeColor || mBackgroundStrokeWidth != strokeWidth) {
                mBackgroundStrokeWidth = strokeWidth;
                mBackgroundStrokeColor = storkeColor;
                mBackgroundDrawable.setStroke(strokeWidth, storkeColor);
            }
            if (mTextColor != textColor) {
                mTextColor = textColor;
            }
            if (mBackgroundColor != backgroundColor || mBackgroundStrokeColor != storkeColor || mBackgroundStrokeWidth != strokeWidth || mTextColor != textColor) {
                postInvalidate();
            }
        }
    }

    /**
     * Paints the progress layer as a two-color gradient from left to right. Unlike
     * setProgressColor, it sets the colors on every call and always invalidates. The stroke is
     * passed to the drawable only when its width or color has changed.
     */
    protected void setGradientProgress(int startColor, int endColor, int strokeWidth, int progressColor) {

        if (mProgressStartColor != startColor) {
            mProgressStartColor = startColor;
        }
        if (mProgressEndColor != endColor) {
            mProgressEndColor = endColor;
        }
        // If setting the gradient fails, the exception is only logged, and the stroke update and
        // invalidate still run.
        try {
            mProgressDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            mProgressDrawable.setColors(new int[]{startColor, endColor});
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (strokeWidth != mProgressStrokeWidth || mProgressStrokeColor != progressColor) {
            mProgressStrokeWidth = strokeWidth;
            mProgressStrokeColor = progressColor;
            mProgressDrawable.setStroke(strokeWidth, progressColor);
        }
        postInvalidate();
    }

    /**
     * Solid-color alternative to setGradientProgress. setColor on a GradientDrawable replaces any
     * gradient colors with a solid fill.
     */
    protected void setProgressColor(int progressColor, int strokeWidth, int progressStrokeColor) {
        if (mProgressColor != progressColor) {
            mProgressColor = progressColor;
            mProgressDrawable.setColor(progressColor);
        }
        if (strokeWidth != mProgressStrokeWidth || mProgressStrokeColor != progressStrokeColor) {
            mProgressStrokeWidth = strokeWidth;
            mProgressStrokeColor = progressStrokeColor;
            mProgressDrawable.setStroke(strokeWidth, progressStrokeColor);
        }
        if (mProgressColor != progressColor || strokeWidth != mProgressStrokeWidth || mProgressStrokeColor != progressStrokeColor) {
            postInvalidate();
        }
    }

    /**
     * Accepts only 0 to 100, which matches ProgressBar's default max, and skips a repeat of the
     * last value. Because mProgress starts at 0, a first call with 0 is also skipped, and the bar
     * stays at its initial progress.
     */
    public void setDownloadProgress(int progress) {
        if (progress < 0 || progress > 100 || mProgress == progress) {
            return;
        }
        mProgress = progress;
        setProgress(mProgress);
    }

    /**
     * Redraws only when the label actually changes.
     */
    public void setText(String text) {
        if (!mText.equals(text)) {
            mText = text;
            postInvalidate();
        }
    }

    protected void setTextColor(int textColor) {
        if (mTextColor != textColor) {
            mTextColor = textColor;
            postInvalidate();
        }
    }
    public String getText() {
        return mText;
    }
}
