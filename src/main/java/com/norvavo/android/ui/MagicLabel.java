/*
 * Text label with fade transitions: show makes it visible and fades it in, and hide makes it
 * invisible and fades it out. Both reuse two animations loaded once per instance from the platform
 * fade resources.
 */
package com.norvavo.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Simple label box with show hide animations that can be toggled.
 *
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
public class MagicLabel extends TextView {

    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    public MagicLabel(Context context) {
        super(context);

        initAnimations();
    }

    public MagicLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAnimations();
    }

    public MagicLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAnimations();
    }

    // Every constructor calls this, so both fields are set whichever one the inflater uses.
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation(fadeInAnimation);
    }

    public void hide() {
        // INVISIBLE keeps the label's space in the layout, unlike GONE, so surrounding views do
        // not shift.
        setVisibility(INVISIBLE);
        startAnimation(fadeOutAnimation);
    }

}
