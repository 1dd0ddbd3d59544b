/*
 * Shows byte sizes as formatted text, with two kinds of animation. setTextAnimationUp lets an
 * ObjectAnimator call setText(float) with values from the last target to the new one.
 * setTextAnimation runs a background task that adds up a list of sizes and publishes each running
 * total to the text on the UI thread, spreading the steps over about one second.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.gn.codebase.R;
import com.gn.codebase.util.FileSizeFormatter;

import java.util.ArrayList;

public class UpdateTextView extends TextView {
    private float currentValue = 0;

    public UpdateTextView(Context context) {
        super(context);
    }

    public UpdateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpdateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearAnimation();
    }

    public void setText(float value) {
        // The float is cut to a whole byte count, so 1536.7 becomes 1536.
        setText(FileSizeFormatter.formatSizeWithUnit((long) value, false));
    }

    public void setTextAnimation(ArrayList<Long> sizes) {
        new TextAnimationTask(sizes).execute();
    }

    public void setTextAnimationUp(float value) {
        // "text" with float values makes the animator call setText(float) each frame.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "text", currentValue, value);
        animator.setDuration(getContext().getResources().getInteger(R.integer.text_update_duration));
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // The target is stored at once, so the next call starts from this value.
        currentValue = value;
    }

    private class TextAnimationTask extends AsyncTask<Void, String, Void> {
        private ArrayList<Long> sizes;
        private long currentSize = 0;

        public TextAnimationTask(ArrayList<Long> sizes) {
            this.sizes = sizes;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Spreads the steps over about one second, so 4 sizes wait 250 ms each; with more than
            // 1000 sizes the integer division gives 0.
            int sleepTime = sizes.size() != 0 ? 1000 / sizes.size() : 1;
            for (long size : sizes) {
                currentSize += size;
                // Publishes the running total, not the single size, so the text climbs toward the
                // sum.
                publishProgress(FileSizeFormatter.formatSizeWithUnit(currentSize, false));
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Cancellation is checked after each step's wait, so one more total may be shown
                // after a cancel.
                if (isCancelled()) {
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateText(values);
        }

        protected void updateText(String... values) {
            UpdateTextView.this.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onAnimationDone(aVoid);
        }

        /**
         * Empty hook that runs on the UI thread once all totals are published.
         */
        protected void onAnimationDone(Void aVoid) {
        }
    }
}
