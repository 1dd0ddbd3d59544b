package com.gn.codebase.promotion.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Used once a list is showing: rebinding a changed row does not cross-fade it.
 */
public class AnimatorSwitcher extends DefaultItemAnimator {

    public AnimatorSwitcher() {
        setSupportsChangeAnimations(false);
    }
}
