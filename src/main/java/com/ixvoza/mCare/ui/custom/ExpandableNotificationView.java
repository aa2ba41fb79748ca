/*
 * A banner, hidden at first, with optional top and bottom text lines and a dismiss icon, shown and
 * hidden with slide animations. Taps on the inner container are logged with the host activity's
 * screen name and then forwarded to the listener stored by the overridden setOnClickListener. The
 * dismiss icon by default logs a close event and hides the banner with animation.
 */
package com.ixvoza.mCare.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.utils.StringUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ExpandableNotificationView extends LinearLayout {

    private View.OnClickListener clickListener;
    private LinearLayout container;

    private MCareTextView topTextView;
    private MCareTextView bottomTextView;
    private ImageView     dismissIcon;

    private ActivityBase host;

    private String topText;
    private CharSequence bottomText;

    public ExpandableNotificationView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        // The context is cast to ActivityBase for its screen name, so creating this view in any
        // other context throws ClassCastException.
        host = ((ActivityBase) context);
        this.setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.section_expandable_notification_view, this);

        container = (LinearLayout) findViewById(R.id.notification_container);

        topTextView = (MCareTextView) container.findViewById(R.id.notification_top_text);
        bottomTextView = (MCareTextView) container.findViewById(R.id.notification_bottom_text);
        dismissIcon = (ImageView) container.findViewById(R.id.notification_action_icon);


        // The inner container, not this view, receives taps; the listener passed to
        // setOnClickListener is only called from this handler.
        container.setOnClickListener(new OpenClickListener());
        dismissIcon.setOnClickListener(new DismissClickListener());

        this.setVisibility(GONE);

        setTopText(null);
        // The cast chooses between the two setBottomText overloads, which a bare null would make
        // ambiguous.
        setBottomText((String)null);
    }

    /**
     * Does nothing when already hidden. Visibility switches to GONE right after the slide-out
     * starts, so isNotificationVisible reports false at once; the listener clears the animation
     * when it ends.
     */
    public void hide(boolean animate) {
        if (!isNotificationVisible()) {
            return;
        }

        if (animate) {
            final Animation animationToTop = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_to_top);
            animationToTop.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    ExpandableNotificationView.this.clearAnimation();
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationStart(Animation animation) {
                }
            });

            startAnimation(animationToTop);
        }

        this.setVisibility(GONE);
    }

    public boolean isNotificationVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Made VISIBLE before the slide-in starts; does nothing if already visible.
     */
    public void show(final boolean animate) {
        if (isNotificationVisible()) {
            return;
        }

        this.setVisibility(VISIBLE);
        if (animate) {
            Animation animationFromTop = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_from_top);
            animationFromTop.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    ExpandableNotificationView.this.clearAnimation();
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
            startAnimation(animationFromTop);
        }
    }

    /**
     * Stores the raw string but shows it trimmed, and hides the line when StringUtils.isEmpty
     * reports the text empty.
     */
    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        if (!StringUtils.isEmpty(bottomText)) {
            bottomTextView.setVisibility(VISIBLE);
            bottomTextView.setText(bottomText.trim());
        } else {
            bottomTextView.setVisibility(GONE);
        }
    }

    /**
     * Overridden to store the listener instead of making the whole view clickable; it runs only on
     * container taps, after the analytics event.
     */
    @Override
    public void setOnClickListener(final OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the default dismiss handler, so the icon then no longer logs the close event or
     * hides the banner unless the new listener does.
     */
    public void setOnDismissClickListener(final OnClickListener onDismissClickListener) {
        dismissIcon.setOnClickListener(onDismissClickListener);
    }

    /**
     * Same handling as the String setBottomText: raw text stored, trimmed text shown, line hidden
     * when empty.
     */
    public void setTopText(String topText) {
        this.topText = topText;
        if (!StringUtils.isEmpty(topText)) {
            topTextView.setVisibility(VISIBLE);
            topTextView.setText(this.topText.trim());
        } else {
            topTextView.setVisibility(GONE);
        }
    }

    /**
     * Reports the tap to MetricsAspect and logs an open event before delegating to the stored
     * click listener, which may be null.
     */
    class OpenClickListener implements View.OnClickListener {

        private static JoinPoint.StaticPart staticPart;

        static {
            initStaticPart();
        }

        // AspectJ join point static part describing onClick
        private static void initStaticPart() {
            Factory factory = new Factory("ExpandableNotificationView.java", OpenClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.custom.ExpandableNotificationView$1", "android.view.View", "v", "", "void"), 87);
        }

        @Override
        public void onClick(View view) { // the aspect is notified before the method body runs
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            MetricsAspect.getInstance().beforeMethodExecution(joinPoint);
            org.koin.java.KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackScreenEvent(host.getScreenName(), "open qualtrics");
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }
    }

    /**
     * Default dismiss handler: reports to MetricsAspect, logs a close event and hides the banner
     * with animation.
     */
    class DismissClickListener implements View.OnClickListener {

        private static JoinPoint.StaticPart staticPart;

        static {
            initStaticPart();
        }

        // AspectJ join point static part describing onClick
        private static void initStaticPart() {
            Factory factory = new Factory("ExpandableNotificationView.java", DismissClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.custom.ExpandableNotificationView$2", "android.view.View", "v", "", "void"), 99);
        }

        @Override
        public void onClick(View view) { // the aspect is notified before the method body runs
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
            MetricsAspect.getInstance().beforeMethodExecution(joinPoint);
            org.koin.java.KoinJavaComponent.<AnalyticsTracker>get(AnalyticsTracker.class).trackScreenEvent(host.getScreenName(), "close qualtrics");
            hide(true);
        }
    }

    /**
     * CharSequence overload: the text is shown untrimmed, exactly as given, and the line hides
     * when it is null or has length zero.
     */
    public void setBottomText(CharSequence bottomText) {
        this.bottomText = bottomText;
        if (bottomText != null && bottomText.length() > 0) {
            bottomTextView.setVisibility(VISIBLE);
            bottomTextView.setText(this.bottomText);
        } else {
            bottomTextView.setVisibility(GONE);
        }
    }

}
