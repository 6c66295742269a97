/*
 * Draws its bitmap clipped to a rounded rectangle with 5dp corners. onDraw opens an offscreen
 * layer, paints a filled rounded-rect mask, then draws the bitmap with SRC_IN so only pixels
 * inside the mask remain, and restoring the layer composites the result. Only images passed
 * through setImageBitmap are drawn, because onDraw does not call super and draws nothing while
 * mBitmap is null.
 */
package com.telrario.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telrario.browser.utils.DisplayUtils;

public class RoundImageView extends ImageView {

	private int mRadio;
	/**
	 * Fill colour of the mask; under SRC_IN only the mask's coverage matters, so its hue never
	 * shows in the image.
	 */
	private int mColor;
	private RectF mRectF;
	private Paint mPaint;
	private PorterDuffXfermode mPorterDuffXfermode;

	private Bitmap mBitmap;
	private Rect mRect;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScaleType(ScaleType.FIT_XY);

		mRadio = DisplayUtils.dip2px(context, 5);
		mColor = Color.parseColor("#FFFFFF");
		mRectF = new RectF();
		mPaint = new Paint();
		mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		mRectF = new RectF();
		mRect = new Rect();
	}

	public RoundImageView(Context context) {
		super(context);
		this.setScaleType(ScaleType.FIT_XY);

		mRadio = DisplayUtils.dip2px(context, 5);
		mColor = Color.parseColor("#FF0000");
		mRectF = new RectF();
		mPaint = new Paint();
		mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);

		mRectF = new RectF();
		mRect = new Rect();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmap = bitmap;

		// postInvalidate schedules a redraw so onDraw picks up the new bitmap, and it works from
		// any thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			// The offscreen layer makes SRC_IN combine with the mask alone rather than with
			// whatever the parent already drew beneath this view.
			int layerid = canvas.saveLayer(0, 0, canvas.getWidth(),
					canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
							| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

			mRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
			mRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
			canvas.drawRoundRect(mRectF, mRadio, mRadio,mPaint);
			// The xfermode is set only after the mask is drawn, so the mask paints normally. It is
			// cleared right after the bitmap, so the next frame's mask is not composited.
			mPaint.setXfermode(mPorterDuffXfermode);
			try {
				// Replaces the stored bitmap with a copy scaled to the measured size, so mRect
				// then covers the whole bitmap when it maps onto mRectF.
				mBitmap = zoomImg(mBitmap, getMeasuredWidth(),getMeasuredHeight());
			} catch (Exception e) {
				e.printStackTrace();
			}
			canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
			mPaint.setXfermode(null);

			canvas.restoreToCount(layerid);
		}
	}
	
	/**
	 * Scales each axis on its own. For example, 200×100 into 400×400 gives scales of 2.0 and 4.0,
	 * and the result is a filtered 400×400 bitmap.
	 */
	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	}

}
