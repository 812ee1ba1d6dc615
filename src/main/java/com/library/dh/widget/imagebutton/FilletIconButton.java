/*
 * Makes the rounded-image button square. The measure step takes the spec sizes minus the four
 * margins and uses the smaller as the side. From that side it sets the parent's size, its outer
 * and inset rectangles and the paint's stroke width, and re-measuring at an unchanged side keeps
 * the last measured size.
 */
package com.library.dh.widget.imagebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 圆角图标按钮，强制为正方形
 *
 */
public class FilletIconButton extends FilletImageButton {

    /**
     * Side from the last measure. It starts at 0, so a first pass that gives side 0 counts as
     * unchanged and keeps the current measured size.
     */
    private int iconSize;

    public FilletIconButton(Context con, AttributeSet attr) {
        super(con, attr);
    }

    public FilletIconButton(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        ViewGroup.MarginLayoutParams lprams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        width = width - lprams.leftMargin - lprams.rightMargin;
        height = height - lprams.topMargin - lprams.bottomMargin;
        // Example: a 200 by 150 spec with 10 px margins gives 180 by 130, so the side is 130 and
        // the rim is 130 * 0.008 = 1.04 px.
        int tmpIconSize = Math.min(width, height);
        if (tmpIconSize == iconSize) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            iconSize = tmpIconSize;
            size.setWidth(iconSize);
            size.setHeight(iconSize);
            brokeRectF.right = iconSize;
            brokeRectF.bottom = iconSize;
            final float BORDER_WIDTH = iconSize * 0.008F;
            roundectF.left = BORDER_WIDTH;
            roundectF.top = BORDER_WIDTH;
            roundectF.right = brokeRectF.right - BORDER_WIDTH;
            roundectF.bottom = brokeRectF.bottom - BORDER_WIDTH;
            paint.setStrokeWidth(BORDER_WIDTH);
            setMeasuredDimension(iconSize, iconSize);
        }
    }

}
