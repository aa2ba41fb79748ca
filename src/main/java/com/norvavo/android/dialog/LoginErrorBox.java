/*
 * Dismissable error banner: showError sets a string resource and slides the box in, and tapping
 * the close button slides it out and then removes it from layout.
 */
package com.norvavo.android.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavo.android.R;

@SuppressWarnings("UnusedDeclaration") public class LoginErrorBox extends LinearLayout implements View.OnClickListener, Animation.AnimationListener {

    TextView errorText;

    View closeButton;

    public LoginErrorBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginErrorBox(Context context) {
        super(context);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        errorText = (TextView) findViewById(R.id.applause_login_error_text);
        closeButton = findViewById(R.id.applause_login_error_close);

        closeButton.setOnClickListener(this);
    }

    /**
     * Text and visibility are set before the slide-in starts; this animation is loaded fresh
     * without this as listener, so its end does not hide the box.
     */
    public void showError(int res) {
        setErrorText(res);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.applause_login_error_box_slide_in);
        startAnimation(animation);
    }

    /**
     * This will set the error text and make the box visible.
     * The box will not play any animation while appearing.
     */
    @SuppressWarnings("WeakerAccess") public void setErrorText(int res) {
        errorText.setText(res);
        setVisibility(VISIBLE);
    }

    /**
     * Only the close button has this listener, so no view check is needed.
     */
    @Override public void onClick(View v) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.applause_login_error_box_slide_out);
        // Registering this makes onAnimationEnd run once the slide-out finishes, so the box is
        // hidden only after the animation played.
        animation.setAnimationListener(this);
        startAnimation(animation);
    }

    @Override public void onAnimationStart(Animation animation) {
        // no op
    }

    /**
     * GONE rather than INVISIBLE, so the box frees its layout space.
     */
    @Override public void onAnimationEnd(Animation animation) {
        setVisibility(GONE);
    }

    @Override public void onAnimationRepeat(Animation animation) {
        // no op
    }

}
