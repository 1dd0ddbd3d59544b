package com.gn.codebase.promotion.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Fades added rows in from transparent; removals and moves use the default animations.
 */
public class FadeItemAnimator extends DefaultItemAnimator {
}
