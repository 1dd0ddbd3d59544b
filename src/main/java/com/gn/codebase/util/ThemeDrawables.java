/*
 * Reads the theme colors colorPrimary and colorPrimaryDark and builds a themed button background.
 * Before Lollipop it builds a StateListDrawable of rounded, inset rectangles: primary dark when
 * pressed, primary otherwise. From Lollipop on it returns the button_ripple_bg drawable resource.
 */
package com.gn.codebase.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.gn.codebase.R;

public class ThemeDrawables {
    private static final int[] actionBarAttrs = new int[] { R.attr.actionBarSize };

    public static int getColorPrimary(Context context) {
        TypedValue value =new TypedValue ();
        int primaryColor = 0;
        // A new TypedValue has data 0, so no style resource is applied and the attribute resolves
        // from the context's theme. If the attribute is unset, the color stays 0.
        TypedArray typedArray = context.obtainStyledAttributes(value.data, new int[]{R.attr.colorPrimary});
        primaryColor = typedArray.getColor(0, primaryColor);
        // A TypedArray must be recycled after use so the framework can reuse it.
        typedArray.recycle();

        return primaryColor;
    }

    /**
     * Builds a rounded rectangle using AppCompat's control corner radius. The single-value
     * InsetDrawable constructor applies the horizontal inset dimension to all four sides.
     */
    private static Drawable createInsetButtonDrawable(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        float cornerWidth = context.getResources().getDimensionPixelSize(R.dimen.abc_control_corner_material);
        drawable.setCornerRadius(cornerWidth);
        drawable.setColor(color);

        int insetHorizontal = context.getResources().getDimensionPixelSize(R.dimen.abc_button_inset_horizontal_material);
        return new InsetDrawable(drawable, insetHorizontal);
    }

    public static int getColorPrimaryDark(Context context) {
        TypedValue value = new TypedValue ();
        int primaryDarkColor = 0;
        TypedArray typedArray = context.obtainStyledAttributes(value.data, new int[] { R.attr.colorPrimaryDark });
        primaryDarkColor = typedArray.getColor(0, primaryDarkColor);
        typedArray.recycle();

        return primaryDarkColor;
    }

    public static Drawable getButtonBackground(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches and an empty state set matches
            // everything, so the pressed state must be added first.
            drawable.addState(new int[] { android.R.attr.state_pressed },
                    createInsetButtonDrawable(context, getColorPrimaryDark(context)));
            drawable.addState(new int[] { }, createInsetButtonDrawable(context, getColorPrimary(context)));

            return drawable;
        }

        return ContextCompat.getDrawable(context, R.drawable.button_ripple_bg);
    }
}
