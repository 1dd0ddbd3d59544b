package com.gn.file.codebase.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.gn.codebase.util.ThemeDrawables;

/**
 * Horizontal progress bar that draws its percentage between the done and the remaining part.
 */
public class NumberProgressBar extends View {

    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        donePaint.setColor(ThemeDrawables.getColorPrimary(context));
        donePaint.setStrokeWidth(3 * density);
        restPaint.setColor(0xFFCCCCCC);
        restPaint.setStrokeWidth(2 * density);
        textPaint.setColor(ThemeDrawables.getColorPrimary(context));
        textPaint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private String getProgressText() {
        return (max <= 0 ? 0 : progress * 100 / max) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getProgressText();
        float textWidth = textPaint.measureText(text);
        float gap = textWidth / 4;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float done = max <= 0 ? 0 : (right - left - textWidth - 2 * gap) * progress / max;
        canvas.drawLine(left, y, left + done, y, donePaint);
        float textX = left + done + gap;
        canvas.drawText(text, textX, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.drawLine(textX + textWidth + gap, y, right, y, restPaint);
    }
}
