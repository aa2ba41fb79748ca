/*
 * Builds and configures the app's styled dialogs: MCareDialogBuilder collects a title, a message
 * or custom content, two optional buttons with listeners, cancel and show listeners and a screen
 * name, and create() applies them in a fixed order to a new MCareDialog. The dialog inflates one
 * shared layout in its constructor, caps its window width, and keeps references to the title,
 * content placeholder, buttons and spacer that every setter then changes. Button clicks are
 * reported to MetricsAspect and to AnalyticsTracker under the screen name before the caller's
 * listener runs or the dialog is dismissed. The content placeholder is a ViewStub, so only one of
 * message, layout or view can be placed in a dialog.
 */
package com.ixvoza.mCare.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ixvoza.lib.seclibng.MetricsAspect;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.AnalyticsTracker2;
import com.ixvoza.mCare.analytics.OmnitureTracker;
import com.ixvoza.mCare.utils.DeviceInfo;
import com.ixvoza.mCare.utils.DimensionUtils;
import com.ixvoza.mCare.utils.StringUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.koin.java.KoinJavaComponent;

/**
 * A dialog class with a unique style used throughout the application.
 */
public class MCareDialog extends Dialog
{
    /**
     * A builder for {@link MCareDialog}.
     */
    public static class MCareDialogBuilder
    {
        /**
         * Context used both to build the dialog with the MCare_Dialog style and to pass to the
         * button setters in create().
         */
        private Context context;
        private boolean cancelable;
        private CharSequence title;
        private CharSequence message;
        /**
         * Layout resource for custom content; 0 means none, and create() only uses values above 0,
         * and only when no message and no content view are set.
         */
        private int contentLayoutResId;
        private View contentView;
        private CharSequence positiveText;
        private OnClickListener positiveListener;
        private CharSequence negativeText;
        private OnClickListener negativeListener;
        /**
         * Screen name under which every button click event of the created dialog is tracked.
         */
        private String screenName;
        private OnCancelListener cancelListener;
        private OnShowListener showListener;

        /**
         * Construct a {@link MCareDialogBuilder} instance.
         */
        public MCareDialogBuilder(Context ctx)
        {
            context = ctx;
            cancelable = true;
            title = null;
            message = null;
            contentLayoutResId = 0;
            contentView = null;
            negativeText = null;
            negativeListener = null;
            positiveText = null;
            positiveListener = null;
            cancelListener = null;
            showListener = null;

            // Only ActivityBase contexts supply a default screen name; for any other context it
            // stays null unless setScreenName is called.
            if(ctx instanceof ActivityBase)
            {
                this.screenName = ((ActivityBase) ctx).getScreenName();
            }
            else
            {
                this.screenName = null;
            }
        }

        /**
         * Construct {@link MCareDialog} instance whose attributes are set by this builder.
         * <p/>
         * The dialog returned by this method is not yet shown. To show it,
         * call {@link MCareDialog#show}.
         *
         * @return The dialog instance created.
         */
        public MCareDialog create()
        {
            // The dialog has a single ViewStub for its body that can be replaced only once, so
            // create() picks exactly one content source below.
            MCareDialog alert = new MCareDialog(this.context, R.style.MCare_Dialog);
            if (!StringUtils.isEmpty(this.title))
            {
                alert.setTitle(this.title);
            }

            // A message wins over custom content, and a content view wins over a layout id; for
            // example, with both a message and a content layout set, only the message is shown.
            if (!StringUtils.isEmpty(this.message))
            {
                alert.setMessage(this.message);
            }
            else
            {
                if (null != contentView)
                {
                    alert.setContentView(this.contentView);
                }
                else if (contentLayoutResId > 0)
                {
                    alert.setContentView(this.contentLayoutResId);
                }
            }

            alert.setCancelable(this.cancelable);
            alert.setOnCancelListener(this.cancelListener);
            // The negative button is set before the positive one because each setter decides the
            // spacer from the other button's state: here the positive button is still hidden from
            // setup, so the spacer stays hidden, and the positive call then shows it only if the
            // negative button became visible.
            alert.setNegativeButton(this.context, this.negativeText, this.negativeListener);
            alert.setPositiveButton(this.context, this.positiveText, this.positiveListener);
            // Setting the screen name after the buttons still works, since the click handlers read
            // the field when clicked, not when they are created.
            alert.setScreenName(this.screenName);
            alert.setOnShowListener(this.showListener);

            return alert;
        }

        /**
         * Sets whether the dialog is cancelable or not.  Default is true.
         *
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Set the message to display.
         *
         * @param message The message to display in the dialog.
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setMessage(CharSequence message)
        {
            this.message = message;
            // Clearing the layout id and content view keeps a message and custom content exclusive
            // on this builder.
            this.contentLayoutResId = 0;
            this.contentView = null;
            return this;
        }

        /**
         * Set a negative text for the button and assign a default listener that
         * dismisses the dialog
         *
         * @param textId The text to display in the negative button.
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setNegativeButton(CharSequence textId)
        {
            this.negativeText = textId;
            // Default listener: records the click with MetricsAspect and closes the dialog;
            // create() wraps it, so the dialog also reports a "dialog no" screen event first.
            this.negativeListener = new OnClickListener()
            {
                // Describes this onClick method's signature once, when the anonymous class is
                // initialised; each click builds a JoinPoint from it for MetricsAspect.
                private static final JoinPoint.StaticPart onClickStaticPart;

                static
                {
                    Factory factory = new Factory("MCareDialog.java", MCareDialogBuilder.class);
                    onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.base.MCareDialog$Builder$2", "android.content.DialogInterface:int", "dialog:which", "", "void"), 495);
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // The JoinPoint carries this listener as both this and target, with the dialog
                    // and the boxed button index as its arguments.
                    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, dialogInterface, Conversions.intObject(i));
                    MetricsAspect aspect = MetricsAspect.getInstance();
                    aspect.trackClick(joinPoint);

                    aspect = MetricsAspect.getInstance();
                    aspect.trackDialogClick(joinPoint);
                    // Dismissing comes after both tracking calls, so the click is recorded before
                    // the dialog closes.
                    dialogInterface.dismiss();
                }
            };

            return this;
        }

        /**
         * Set the negative button text and its listener.
         *
         * @param textId The text to display in the negative button.
         * @param listener The {@link android.content.DialogInterface.OnClickListener} to
         *                 use.
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setNegativeButton(CharSequence textId, OnClickListener listener)
        {
            this.negativeText = textId;
            // A listener passed here must dismiss the dialog itself if it should close; the
            // dialog's wrapper only tracks the click and forwards it.
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the dialog's screen name
         *
         * @param screenName The name of the screen
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setScreenName(String screenName)
        {
            this.screenName = screenName;
            return this;
        }

        /**
         * Set a positive text for the button and assign a default listener that
         * dismisses the dialog
         *
         * @param textId The text to display in the positive button.
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setPositiveButton(CharSequence textId)
        {
            this.positiveText = textId;
            // Same pattern as the negative default: metrics, then dismiss; the dialog adds a
            // "dialog yes" or "dialog ok" event around it.
            this.positiveListener = new OnClickListener()
            {
                private static final JoinPoint.StaticPart onClickStaticPart;

                static
                {
                    Factory factory = new Factory("MCareDialog.java", MCareDialogBuilder.class);
                    onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.base.MCareDialog$Builder$1", "android.content.DialogInterface:int", "dialog:which", "", "void"), 463);
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, dialogInterface, Conversions.intObject(i));
                    MetricsAspect aspect = MetricsAspect.getInstance();
                    aspect.trackClick(joinPoint);

                    aspect = MetricsAspect.getInstance();

                    aspect.trackDialogClick(joinPoint);

                    dialogInterface.dismiss();
                }
            };

            return this;
        }

        /**
         * Set the positive button text and its listener.
         *
         * @param textId The text to display in the positive button.
         * @param listener The {@link OnClickListener} to
         *                 use.
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setPositiveButton(CharSequence textId, OnClickListener listener)
        {
            this.positiveText = textId;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the title.
         *
         * @param textId The text to use as the title.
         * @return A {@link MCareDialogBuilder} for chaining calls.
         */
        public MCareDialogBuilder setTitle(CharSequence textId)
        {
            this.title = textId;
            return this;
        }

    }

    /**
     * Field initializers run after Dialog's constructor returns but before the constructor body,
     * so this is already set when setup() reads it.
     */
    protected final DeviceInfo displayHelper = KoinJavaComponent.get(DeviceInfo.class);

    /**
     * Assigned before setup() and read by every button click wrapper at click time.
     */
    protected final AnalyticsTracker analyticsTracker;
    /**
     * May be null; passed unchanged as the screen for the "dialog yes", "dialog ok" and "dialog
     * no" events.
     */
    protected String screenName;


    /**
     * View references from view_dialog, filled by setup(); every public setter depends on them, so
     * setup() must run before any of them.
     */
    protected LinearLayout rootLayout;
    protected MCareTextView titleView;
    protected MCareButton positiveButton;
    protected MCareButton negativeButton;
    /**
     * Placeholder for the body; it is replaced once by a message, a layout or a view, after which
     * it is no longer a child of rootLayout.
     */
    protected ViewStub contentStub;
    /**
     * Separator between the two buttons, shown only while both buttons are visible.
     */
    protected View buttonSpacer;

    /**
     * Constructor used internally by the builder to create
     * a {@link MCareDialog} instance.
     */
    protected MCareDialog(Context context, int theme)
    {
        super(context, theme);

        AnalyticsTracker2 analytics = KoinJavaComponent.get(AnalyticsTracker2.class);
        OmnitureTracker tracker = KoinJavaComponent.get(OmnitureTracker.class);
        this.analyticsTracker = KoinJavaComponent.get(AnalyticsTracker.class);

        // setup must finish in the constructor because create() calls the setters right after
        // construction.
        setup(context, theme, true, null);
    }

    private void setup(Context context, int theme, boolean cancelable, OnCancelListener cancelListener)
    {
        // Window features must be requested before content is set, otherwise Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls super so the overridden setContentView, which needs contentStub, is bypassed while
        // contentStub is still null.
        super.setContentView(R.layout.view_dialog);

        //limit dialog width to 85% of screen width or 420dp, whichever is smaller
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        float maxWidth = DimensionUtils.dpToPx(context, 420);
        // In landscape the screen height from displayHelper is used as the base instead of the
        // width.
        int deviceWidth = this.displayHelper.isLandscape() ? this.displayHelper.getScreenHeight() : displayHelper.getScreenWidth();

        // Copying the current attributes first means only the width differs from the window's
        // existing settings.
        wmlp.copyFrom(getWindow().getAttributes());
        // For example, with a 1080 px base and a maxWidth of 1102.5 px (420dp at density 2.625),
        // 0.85 × 1080 = 918 px wins; with a 2000 px base and a maxWidth of 840 px, the 420dp cap
        // wins.
        wmlp.width = (int) Math.min(deviceWidth * 0.85F, maxWidth);
        getWindow().setAttributes(wmlp);

        rootLayout = (LinearLayout) findViewById(R.id.view_dialog_root);
        titleView = (MCareTextView) findViewById(R.id.view_dialog_title);
        contentStub = (ViewStub) findViewById(R.id.view_dialog_content);
        positiveButton = (MCareButton) findViewById(R.id.view_dialog_button_positive);
        negativeButton = (MCareButton) findViewById(R.id.view_dialog_button_negative);
        buttonSpacer = findViewById(R.id.view_dialog_button_spacer);

        // Starts with the title, both buttons and the spacer hidden, so a dialog with nothing set
        // shows none of them and the button setters begin from a known state.
        setTitle(null);
        setPositiveButton(context, null, null);
        setNegativeButton(context, null, null);
    }

    public void setMessage(CharSequence titleId)
    {
        // Empty or null text leaves the stub in place. The stub's layout is cast to MCareTextView;
        // calling this twice, or after a setContentView, fails because a ViewStub inflates only
        // once and then leaves its parent.
        if (!StringUtils.isEmpty(titleId))
        {
            MCareTextView contentView = (MCareTextView) contentStub.inflate();
            contentView.setText(titleId);
        }
    }

    public void setNegativeButton(Context context, CharSequence textId, final OnClickListener listener)
    {
        // Clears the old handler first, so a hidden button keeps no stale listener.
        negativeButton.setOnClickListener(null);

        if (!StringUtils.isEmpty(textId))
        {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(textId);

            if (listener != null)
            {
                negativeButton.setOnClickListener(new View.OnClickListener()
                {
                    private static final JoinPoint.StaticPart onClickStaticPart;

                    static
                    {
                        Factory factory = new Factory("MCareDialog.java", MCareDialog.class);
                        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.base.MCareDialog$3", "android.view.View", "v", "", "void"), 262);
                    }

                    @Override
                    public void onClick(View view)
                    {
                        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
                        MetricsAspect.getInstance().trackClick(joinPoint);
                        // Tracks the event under the current screenName, then hands off with which
                        // set to 0, the same value the positive button passes, so a listener
                        // shared by both buttons cannot tell them apart by it.
                        analyticsTracker.trackScreenEvent(screenName, "dialog no");
                        listener.onClick(MCareDialog.this, 0);
                    }
                });
            }//end if
            else
            {
                negativeButton.setOnClickListener(new View.OnClickListener()
                {
                    private static final JoinPoint.StaticPart onClickStaticPart;

                    static
                    {
                        Factory factory = new Factory("MCareDialog.java", MCareDialog.class);
                        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.base.MCareDialog$4", "android.view.View", "v", "", "void"), 275);
                    }

                    @Override
                    public void onClick(View view)
                    {
                        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
                        MetricsAspect.getInstance().trackClick(joinPoint);
                        analyticsTracker.trackScreenEvent(screenName, "dialog no");
                        // Without a listener the button only tracks the click and closes the
                        // dialog.
                        dismiss();
                    }
                });

            }

            // The spacer separates the two buttons, so it is shown only when the positive button
            // is not GONE as well.
            if (positiveButton.getVisibility() != View.GONE)
            {
                buttonSpacer.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonSpacer.setVisibility(View.GONE);
            }
        }//end if
        else
        {
            // With this button hidden at most one button remains, so the spacer is hidden too.
            negativeButton.setVisibility(View.GONE);
            buttonSpacer.setVisibility(View.GONE);
        }
    }

    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    public void setPositiveButton(Context context, CharSequence textId, final OnClickListener listener)
    {
        positiveButton.setOnClickListener(null);

        if (!StringUtils.isEmpty(textId))
        {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(textId);

            if (listener != null)
            {
                positiveButton.setOnClickListener(new View.OnClickListener()
                {
                    private static final JoinPoint.StaticPart onClickStaticPart;

                    static
                    {
                        Factory factory = new Factory("MCareDialog.java", MCareDialog.class);
                        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.base.MCareDialog$1", "android.view.View", "v", "", "void"), 203);
                    }

                    @Override
                    public void onClick(View view)
                    {
                        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
                        MetricsAspect.getInstance().trackClick(joinPoint);
                        // Checked at click time, not setup time: "dialog yes" when a negative
                        // choice is on screen, "dialog ok" for a single-button dialog.
                        if (negativeButton.getVisibility() == View.VISIBLE)
                        {
                            analyticsTracker.trackScreenEvent(screenName, "dialog yes");
                        }
                        else
                        {
                            analyticsTracker.trackScreenEvent(screenName, "dialog ok");
                        }

                        // which is 0 here; closing the dialog is left to the listener.
                        listener.onClick(MCareDialog.this, 0);
                    }
                });
            }//end if
            else
            {
                positiveButton.setOnClickListener(new View.OnClickListener()
                {
                    private static final JoinPoint.StaticPart onClickStaticPart;

                    static
                    {
                        Factory factory = new Factory("MCareDialog.java", MCareDialog.class);
                        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ixvoza.mCare.ui.base.MCareDialog$2", "android.view.View", "v", "", "void"), 220);
                    }

                    @Override
                    public void onClick(View view)
                    {
                        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
                        MetricsAspect.getInstance().trackClick(joinPoint);
                        if (negativeButton.getVisibility() == View.VISIBLE)
                        {
                            analyticsTracker.trackScreenEvent(screenName, "dialog yes");
                        }
                        else
                        {
                            analyticsTracker.trackScreenEvent(screenName, "dialog ok");
                        }

                        dismiss();
                    }
                });

            }

            // Mirrors the negative setter: the spacer appears only if the negative button is also
            // showing.
            if (negativeButton.getVisibility() != View.GONE)
            {
                buttonSpacer.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonSpacer.setVisibility(View.GONE);
            }
        }//end if
        else
        {
            positiveButton.setVisibility(View.GONE);
            buttonSpacer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResId)
    {
        // Replaces the stub with the given layout at the stub's place; like setMessage, this works
        // only once per dialog.
        contentStub.setLayoutResource(layoutResId);
        contentStub.inflate();
    }

    @Override
    public void setContentView(@NonNull View view)
    {
        // The view takes the stub's index, so it sits between title and buttons; if the stub was
        // already inflated or replaced, indexOfChild gives -1 and the removal fails, so this must
        // be the only content call.
        int contentPosition = rootLayout.indexOfChild(contentStub);
        rootLayout.removeViewAt(contentPosition);
        // Full width, height wrapping the view's content.
        rootLayout.addView(view, contentPosition, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        if(!StringUtils.isEmpty(title))
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        else
        {
            titleView.setVisibility(View.GONE);
        }

        // Also stored on the window's layout params, including when empty, so the window title
        // follows the visible one.
        getWindow().getAttributes().setTitle(title);
    }

    @Override
    public void setTitle(int titleId)
    {
        // Resolves the resource text and delegates, so both overloads share the same empty check
        // and visibility handling.
        setTitle(getContext().getText(titleId));
    }
}
