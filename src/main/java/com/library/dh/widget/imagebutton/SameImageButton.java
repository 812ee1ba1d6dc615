/*
 * Measures an ImageButton as a square. The side comes from the height spec by default, or from the
 * width spec when the sameFor attribute asks for it.
 */
package com.library.dh.widget.imagebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.library.dh.R;

/**
 * 正方形按钮
 */
public class SameImageButton extends ImageButton {

    private int imageSize;
    private final int SAMEFOR_WIDTH = 1;
    private final int SAMEFOR_HEIGHT = 2;
    private int sameFor;

    public SameImageButton(Context con, AttributeSet attr) {
        super(con, attr);
        TypedArray ta = con.obtainStyledAttributes(attr, R.styleable.SameImageButton);
        sameFor = ta.getInt(R.styleable.SameImageButton_sameFor, SAMEFOR_HEIGHT);
        ta.recycle();
    }

    public SameImageButton(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Any sameFor value other than the two constants leaves the side at 0. Example: with
        // height chosen and a 120 px height spec, the button is 120 by 120 whatever the width spec
        // is.
        int tmpSize = 0;
        if (sameFor == SAMEFOR_HEIGHT) {
            tmpSize = height;
        } else if (sameFor == SAMEFOR_WIDTH) {
            tmpSize = width;
        }
        // An unchanged side, including 0 on the first pass, keeps the last measured size.
        if (tmpSize == imageSize) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        } else {
            imageSize = tmpSize;
            setMeasuredDimension(imageSize, imageSize);
        }

    }
}
