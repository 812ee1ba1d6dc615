/*
 * Draws an ImageButton's image in a rounded rectangle, with a thin rim in the paint's own color
 * around it. The measure step caches the content size (spec minus margins), sizes an outer
 * rectangle and an inner one inset by the rim width, and clears the cached drawable. The draw step
 * rebuilds a clamped bitmap shader when the drawable on show has changed. It then draws the outer
 * shape plain and the inner shape with the image, and subclasses refill the protected fields in
 * their own measure step.
 */
package com.library.dh.widget.imagebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.common.base.Optional;
import com.library.dh.utils.BitmapUtils;
import com.library.dh.utils.DrawUtils;
import com.library.dh.widget.ViewSize;

/**
 * 具有圆角边框的ImageButton
 */
public class FilletImageButton extends ImageButton {
    /**
     * Carries both the rim color and the image shader; onDraw takes the shader off for the outer
     * pass and puts it back for the inner one.
     */
    protected Paint paint;
    /**
     * Inner rectangle, inset on every side by the rim width; the image shader is drawn into it.
     */
    protected RectF roundectF = new RectF();
    /**
     * Outer rectangle from the origin to the content size; its left and top are never set, so they
     * stay 0.
     */
    protected RectF brokeRectF = new RectF();
    protected ViewSize size = ViewSize.zero();
    /**
     * Content size from the last measure; an unchanged size skips the recomputation.
     */
    protected int oldWidth, oldHeight;
    /**
     * Drawable the current shader was built from; null makes the next draw rebuild the shader.
     */
    private Drawable mDrawable = null;

    public FilletImageButton(Context con, AttributeSet attr) {
        super(con, attr);
        init();
    }

    public FilletImageButton(Context context) {
        this(context, null);
    }

    private void init() {
        paint = DrawUtils.getInstanse().getPaint();
        paint.setDither(true);
        paint.setColor(Color.parseColor("#e0ffffff"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.MarginLayoutParams lprams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        width = width - lprams.leftMargin - lprams.rightMargin;
        height = height - lprams.topMargin - lprams.bottomMargin;
        if (oldWidth == width && oldHeight == height) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            oldWidth = width;
            oldHeight = height;
            // The shader's bitmap is rebuilt at the new size.
            mDrawable = null;
            size.setWidth(width);
            size.setHeight(height);
            brokeRectF.right = width;
            brokeRectF.bottom = height;
            // Example: 300 by 200 content gives a rim of 200 * 0.008 = 1.6 px.
            final float BORDER_WIDTH = Math.min(width, height) * 0.008F;
            roundectF.left = BORDER_WIDTH;
            roundectF.top = BORDER_WIDTH;
            roundectF.right = brokeRectF.right - BORDER_WIDTH;
            roundectF.bottom = brokeRectF.bottom - BORDER_WIDTH;
            paint.setStrokeWidth(BORDER_WIDTH);
            setMeasuredDimension(width, height);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            Drawable mCurrent = getCurrentDrawable();
            if (mDrawable != mCurrent) {
                mDrawable = mCurrent;
                // When no bitmap comes back, the paint keeps whatever shader it had before.
                Optional<Bitmap> op = BitmapUtils.convertDrawable2Bitmap(getDrawable(), size);
                if (op.isPresent()) {
                    Bitmap bitmap = op.get();
                    BitmapShader mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                    paint.setShader(mShader);
                }
            }
            // Both shapes use a corner radius of a tenth of the measured width, e.g. 20 px at 200
            // px wide.
            float radius = getMeasuredWidth() * 0.1f;
            Shader shader = paint.getShader();
            // Without the shader the outer shape takes the paint color, and only its rim stays
            // visible once the image shape is drawn over it.
            paint.setShader(null);
            canvas.drawRoundRect(brokeRectF, radius, radius, paint);
            paint.setShader(shader);
            canvas.drawRoundRect(roundectF, radius, radius, paint);
        } catch (Exception e) {
            e.printStackTrace();
            super.onDraw(canvas);
        }
    }

    /**
     * For a StateListDrawable this returns the child for the current state, so a state change such
     * as a press makes onDraw rebuild the shader.
     */
    private Drawable getCurrentDrawable() {
        Drawable mCurrent = getDrawable();
        if (mCurrent instanceof StateListDrawable) {
            mCurrent = ((StateListDrawable) mCurrent).getCurrent();
        }
        return mCurrent;
    }
}
