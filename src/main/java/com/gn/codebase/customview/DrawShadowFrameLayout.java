/*
 * Lays a drawable shadow over a FrameLayout's children, with an optional top offset and a fade
 * when it is shown or hidden. The constructor reads the drawable and initial visibility from XML
 * attributes. onSizeChanged and setShadowTopOffset keep the drawable's bounds in step with the
 * view. setShadowVisible can start an ObjectAnimator that drives shadowAlpha through
 * shadowAlphaProperty, and draw reads that alpha each frame.
 */
package com.gn.codebase.customview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import com.gn.codebase.R;

public class DrawShadowFrameLayout extends FrameLayout {
    /**
     * Animatable handle on shadowAlpha for ObjectAnimator; each set posts a redraw so every
     * animation frame repaints the shadow.
     */
    private static Property<DrawShadowFrameLayout, Float> shadowAlphaProperty = new Property<DrawShadowFrameLayout, Float>(Float.class, "shadowAlpha") {
        @Override
        public Float get(DrawShadowFrameLayout view) {
            return view.shadowAlpha;
        }

        @Override
        public void set(DrawShadowFrameLayout view, Float value) {
            view.shadowAlpha = value;
            ViewCompat.postInvalidateOnAnimation(view);
        }
    };

    /**
     * Fade level from 0 to 1; draw turns it into a paint alpha only when the shadow is a
     * nine-patch.
     */
    private float shadowAlpha = 1f;

    private Drawable shadowDrawable;
    private NinePatchDrawable shadowNinePatch;
    private boolean shadowVisible;
    private int height;
    private int width;
    /**
     * Top edge of the shadow in pixels; the shadow spans from here to the view's bottom across its
     * full width.
     */
    private int shadowTopOffset;
    private ObjectAnimator shadowAnimator;

    public DrawShadowFrameLayout(Context context) {
        this(context, null, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawShadowFrameLayout, 0, 0);
        shadowDrawable = a.getDrawable(R.styleable.DrawShadowFrameLayout_shadowDrawable);
        if (shadowDrawable != null) {
            // Registering the view as callback lets the drawable ask this view to redraw itself.
            shadowDrawable.setCallback(this);
            if (shadowDrawable instanceof NinePatchDrawable) {
                shadowNinePatch = (NinePatchDrawable) shadowDrawable;
            }
        }
        shadowVisible = a.getBoolean(R.styleable.DrawShadowFrameLayout_shadowVisible, true);
        // FrameLayout skips draw() when willNotDraw is set, so drawing is switched on only if
        // there is a shadow to show.
        setWillNotDraw(!shadowVisible || shadowDrawable == null);
        a.recycle();
    }

    private void updateShadowBounds() {
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, shadowTopOffset, width, height);
        }
    }

    public void setShadowVisible(boolean value, boolean animated) {
        shadowVisible = value;
        if (shadowAnimator != null) {
            // A fade already running is stopped first, so two animators never fight over
            // shadowAlpha.
            shadowAnimator.cancel();
            shadowAnimator = null;
        }
        if (animated && shadowDrawable != null) {
            // Showing fades from 0 to 1 and hiding fades from 1 to 0, each over 1000 ms.
            shadowAnimator = ObjectAnimator.ofFloat(this, shadowAlphaProperty, shadowVisible ? 0.0f : 1.0f, shadowVisible ? 1.0f : 0.0f);
            shadowAnimator.setDuration(1000);
            shadowAnimator.start();
        } else {
            // Without a fade the shadow shows at full alpha, whatever an earlier fade left.
            shadowAlpha = 1f;
        }
        ViewCompat.postInvalidateOnAnimation(this);
        // A fade-out still draws until it ends.
        setWillNotDraw(!(shadowVisible || shadowAnimator != null) || shadowDrawable == null);
    }

    @Override
    public void draw(Canvas canvas) {
        // Children are drawn first so the shadow lies on top of them.
        super.draw(canvas);
        if (shadowDrawable != null && (shadowVisible || shadowAnimator != null && shadowAnimator.isRunning())) {
            if (shadowNinePatch != null) {
                // Maps alpha onto 0..255, for example 0.5 gives 127.
                shadowNinePatch.getPaint().setAlpha((int) (shadowAlpha * 255));
            }
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Bounds depend on the size, so they are rebuilt on every resize.
        updateShadowBounds();
    }

    public void setShadowTopOffset(int top) {
        shadowTopOffset = top;
        updateShadowBounds();
        ViewCompat.postInvalidateOnAnimation(this);
    }
}
