/*
 * Lazily creates one Paint and one Matrix and hands the same two objects to every caller.
 */
package com.library.dh.utils;

import android.graphics.Matrix;
import android.graphics.Paint;

public class DrawUtils {

    private static DrawUtils INSTANSE = null;

    private Paint paint;

    private Matrix matrix;

    public static DrawUtils getInstanse() {
        if (INSTANSE == null)
            INSTANSE = new DrawUtils();
        return INSTANSE;
    }

    public Paint getPaint() {
        if (paint == null)
            paint = new Paint();
        // Only anti-aliasing is reapplied; color, style and other settings left by earlier callers
        // carry over.
        paint.setAntiAlias(true);
        return paint;
    }

    public Matrix getMatrix() {
        if (matrix == null)
            matrix = new Matrix();
        // Reset to identity on every call, which also clears transforms an earlier holder still
        // relies on.
        matrix.reset();
        return matrix;
    }
}
