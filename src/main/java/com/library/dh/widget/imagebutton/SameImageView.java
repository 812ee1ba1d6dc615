/*
 * Applies the same square measuring to an ImageView. It reads sameFor from the button's styleable
 * set and uses height as the default axis.
 */
package com.library.dh.widget.imagebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.library.dh.R;

public class SameImageView extends ImageView {

    private int imageSize;
    private final int SAMEFOR_WIDTH = 1;
    private final int SAMEFOR_HEIGHT = 2;
    private int sameFor;

    public SameImageView(Context con, AttributeSet attr) {
        super(con, attr);
        TypedArray ta = con.obtainStyledAttributes(attr, R.styleable.SameImageButton);
        sameFor = ta.getInt(R.styleable.SameImageButton_sameFor, SAMEFOR_HEIGHT);
        ta.recycle();
    }

    public SameImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A sameFor outside the two constants leaves the side at 0. Example: with width chosen, a
        // 90 px width spec gives a 90 by 90 view.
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
