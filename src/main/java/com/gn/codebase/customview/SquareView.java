/*
 * Sizes a RelativeLayout as a square whose side is the smaller of the offered width and height.
 */
package com.gn.codebase.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A Square view. The side is the lesser value of width, and height
 */
public class SquareView extends RelativeLayout {
    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = width >= height ? height : width;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
        // The same EXACTLY spec is passed for both axes, so children are laid out inside the
        // square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(min, min);
    }
}
