package com.library.dh.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.library.dh.utils.ScreenUtils;

public class IndicatorPointers extends View {
    /**
     * 点半径的最大值(dp)
     */
    private final int maxRadiusDp = 5;
    private int pointRadius;
    private int selectIndex = 0;
    private int pointSize = 0;
    private int defaultColor = Color.WHITE;
    private int selectColor = Color.GRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorPointers(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int x = width / 2;
        int y = height / 2;
        // A dot's slot is 4 radii, and dot centres are 5 radii apart.
        int pointWidth = pointRadius << 2;
        // Dots are laid out relative to the middle index.
        int midIndex = pointSize >> 1;
        for (int i = 0; i < pointSize; i++) {
            // The factor is 1 for an even count and 0 for an odd count, so only even counts are
            // shifted, by half the 5-radii spacing. With radius 5 and 3 dots the centres are at
            // x-25, x and x+25; with 2 dots at x-13 and x+12.
            int pointX = Math.abs(pointSize % 2 - 1)
                    * ((pointWidth >> 1) + (pointRadius >> 1));
            pointX += (i - midIndex) * (pointRadius + pointWidth);
            pointX += x;
            paint.setColor(i == selectIndex ? selectColor : defaultColor);
            canvas.drawCircle(pointX, y, pointRadius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int maxRadius = ScreenUtils.getInstanse().dp2px(getContext(), maxRadiusDp);
        // The radius is capped at maxRadiusDp and at half the shorter side.
        pointRadius = Math.min(maxRadius, Math.min(w, h) >> 1);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setSelectColor(int selectColor) {
        this.selectColor = selectColor;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        // postInvalidate allows calls off the UI thread. The color and count setters do not redraw
        // and take effect on the next draw.
        postInvalidate();
    }
}
