/*
 * An ImageView that draws its bitmap clipped to a rounded rectangle with a 5 dp corner radius. It
 * first paints a filled rounded rect into an offscreen layer, then draws the bitmap over it with
 * SRC_IN, so only the pixels inside the rounded shape are kept. Only setImageBitmap records the
 * bitmap; onDraw does not call super, so without one the view paints nothing.
 */
package com.peldelix.sdk.view;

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
    //需要绘制的bitmap
    private Bitmap mBitmap;

    private RectF mRectF;
    private Rect mRect;

    /**
     * Corner radius in pixels, converted from 5 dp in both constructors.
     */
    private int mRadio;//圆角的半径
    /**
     * Only the paint's shape and alpha matter under SRC_IN, so this colour never appears on
     * screen.
     */
    private int mColor;//圆角图形绘制的颜色

    private Paint mPaint;

    private PorterDuffXfermode mPorterDuffXfermode;//设置图片圆角绘制的图像模式

    /**
     * Constructor used when the view is inflated from XML. It uses a white, filled mask paint.
     */
    public RoundImageView(Context context,AttributeSet attr) {
        super(context, attr);
        //设置缩放样式
        setScaleType(ScaleType.FIT_XY);

        mRadio= DisplayUtils.dip2px(context,5);
        mColor = Color.parseColor("#FFFFFF");
        mRectF=new RectF();
        mPaint=new Paint();
        mPorterDuffXfermode=new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mRectF=new RectF();
        mRect=new Rect();
    }

    /**
     * Constructor used by InsertDialog. Its mask paint is red with the default fill style, which
     * gives the same rounded result.
     */
    public RoundImageView(Context context) {
        super(context);
        //设置缩放样式
        setScaleType(ScaleType.FIT_XY);

        mRadio= DisplayUtils.dip2px(context,5);
        mColor = Color.parseColor("#FF0000");
        mRectF=new RectF();
        mPaint=new Paint();
        mPorterDuffXfermode=new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mRectF=new RectF();
        mRect=new Rect();
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmap=bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mBitmap!=null){
            //保存图层
            int sc = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            mRectF.set(0,0,getMeasuredWidth(),getMeasuredHeight());

            mRect.set(0,0,getMeasuredWidth(),getMeasuredHeight());

            //1、绘制圆角图形
            canvas.drawRoundRect(mRectF,mRadio,mRadio,mPaint);
            //设置混合模式
            mPaint.setXfermode(mPorterDuffXfermode);

            //2、绘制原图
            try{
                // Replaces the stored bitmap with a copy scaled exactly to the view's size, so the
                // source rect below covers the whole image. For example, a 1000x1400 bitmap in a
                // 720x1008 view scales by 0.72 on both axes. If scaling throws, the unscaled
                // bitmap is drawn and mRect picks out its top-left view-sized area.
                mBitmap = zoomImg(mBitmap,getMeasuredWidth(),getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mPaint now carries the SRC_IN mode, so the bitmap keeps only the area covered by the
            // rounded rect.
            canvas.drawBitmap(mBitmap, mRect, mRectF, mPaint);
            //清除混合模式
            mPaint.setXfermode(null);
            //恢复画布
            canvas.restoreToCount(sc);

        }

    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. For example, 400x200 to
     * 720x1008 gives factors 1.8 and 5.04.
     */
    public  Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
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
