/*
 * Draws a pie chart whose slices are revealed clockwise up to a sweep angle. setData turns
 * percentages into cumulative slice boundaries in degrees. onMeasure makes the view a square that
 * fits the smaller offered side. startSpin animates the angle from 0 to 360 through setAngle, and
 * each change triggers onDraw. onDraw fills whole slices up to the angle and a partial slice where
 * the angle falls.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class PieChart extends View {
    private Paint paint;
    private float[] percentages;
    private int[] colors;
    private float[] sweepBoundaries;
    private int diameter;
    private RectF arcBounds;
    private ObjectAnimator spinAnimator;
    private float angle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.arcBounds = new RectF();

        init();
    }

    private void init() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        spinAnimator = new ObjectAnimator();
        spinAnimator.setTarget(this);
        spinAnimator.setPropertyName("progress");
        spinAnimator.setInterpolator(new LinearInterpolator());
    }

    public void startSpin() {
        // The "angle" property name makes ObjectAnimator call setAngle each frame, so one full
        // turn takes 1000 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "angle", 0.0f, 360.0f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void setData(float[] data, int[] colors) {
        // Mismatched array lengths are ignored and keep the previous data.
        if (data.length != colors.length) {
            return;
        }
        this.percentages = data;
        this.colors = colors;
        // Percentages (0..100) become cumulative degrees: {30, 50, 20} gives {108, 288, 360}. The
        // last boundary is always 360 so the slices close the circle.
        this.sweepBoundaries = new float[data.length];
        float sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
            this.sweepBoundaries[i] = i == data.length - 1 ? 360.0f : sum * 3.6f;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData has given the slices.
        if (this.percentages == null) {
            return;
        }

        canvas.save();
        // Canvas arcs start at three o'clock, so rotating by -90 degrees makes the sweep begin at
        // the top.
        canvas.rotate(-90, getWidth() / 2, getWidth() / 2);
        for (int i = 0; i < this.percentages.length; i++) {
            paint.setColor(this.colors[i]);
            // please notice that we don't need to times 3.6 again, as the sweepBoundaries has
            // already gone through that process.

            float sweepStart = i == 0 ? 0 : sweepBoundaries[i - 1];
            // With boundaries {108, 288, 360} and angle 200, slice 0 is drawn whole, slice 1 from
            // 108 for 92 degrees, and the loop stops.
            if (angle < sweepBoundaries[i]) {
                float sweepLength = angle - sweepStart;
                canvas.drawArc(arcBounds, sweepStart, sweepLength, true, paint);
                break;
            }
            float sweepLength = sweepBoundaries[i] - sweepStart;
            canvas.drawArc(arcBounds, sweepStart, sweepLength, true, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ask for Wanted Width and Height
        int wantedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int wantedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Determine limiting dimension
        int diameter = wantedWidth >= wantedHeight ? wantedHeight : wantedWidth;

        this.diameter = diameter;
        // Arc bounds cover the square from 0 to diameter minus 1 on both axes.
        arcBounds = new RectF(0, 0, diameter - 1, diameter - 1);

        // Tell the system how big we'd like to be.
        setMeasuredDimension(diameter, diameter);
    }

    /**
     * Called by the spin animator; this value caps how much of the pie onDraw paints.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

}
