package com.ixvoza.mCare.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ViewAttributes.Styleable;
import com.ixvoza.mCare.analytics.AnalyticsEvent;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.utils.log.AppLogger;
import com.ixvoza.mCare.utils.log.AppLogger.LogCategory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MCare customized & branded drawer layout.
 */
public class MCareDrawerLayout extends DrawerLayout {

    /**
     * Handles to DrawerLayout's private moveDrawerToOffset and LayoutParams.openState, resolved
     * once when the class loads. If a lookup fails, only an error is logged and the handle stays
     * null, so any use must check for null first.
     */
    protected static Method moveDrawerToOffsetMethod;
    protected static Field openStateField;
    static {
        try {
            // Both lookups share one try block, so a missing method also leaves openStateField
            // null.
            moveDrawerToOffsetMethod = DrawerLayout.class.getDeclaredMethod("moveDrawerToOffset", View.class, float.class);
            moveDrawerToOffsetMethod.setAccessible(true);
            openStateField = DrawerLayout.LayoutParams.class.getDeclaredField("openState");
            openStateField.setAccessible(true);
        } catch (NoSuchMethodException e) {
            AppLogger.error(LogCategory.UI, "Could not access method moveDrawerToOffset()", e);
        } catch (NoSuchFieldException x) {
            AppLogger.error(LogCategory.UI, "Could not access field LayoutParams.openState", x);
        }
    }

    /**
     * Static, so one flag is shared by every drawer instance. A false value set for one drawer is
     * consumed by whichever drawer closes next, and then it reverts to true.
     */
    protected static boolean implicitCloseEnabled = true;
    /**
     * The same screen tag labels both the open and the close tracking calls.
     */
    protected String sideMenuTag = "mcare:home:sidemenu";

    public MCareDrawerLayout(Context context) {
        super(context);
        configure(context, null, 0, 0);
    }

    public MCareDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context, attrs, 0, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MCareDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MCareDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only defStyleAttr reaches the superclass. defStyleRes is used just for the scrim
        // attribute lookup.
        super(context, attrs, defStyleAttr);
        configure(context, attrs, defStyleAttr, defStyleRes);
    }

    private void configure(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Loading default drawer scrim color
        int drawerScrimColorResId;
        // The default scrim color is used when there are no XML attributes and no default
        // style, or when attribute index 0 does not resolve to a resource.
        if (attrs == null && defStyleAttr <= 0 && defStyleRes <= 0) {

            drawerScrimColorResId = R.color.PALETTE_Local_Black_Transparent_B4;

        } else {

            // Loading custom drawer scrim color
            TypedArray styles = context.obtainStyledAttributes(attrs, Styleable.MCareDrawerLayout, defStyleAttr, defStyleRes);
            drawerScrimColorResId = styles.getResourceId(0, R.color.PALETTE_Local_Black_Transparent_B4);
            styles.recycle();
        }

        // Setting resolved drawer scrim overlay
        int drawerScrimColor = ContextCompat.getColor(getContext(), drawerScrimColorResId);
        setScrimColor(drawerScrimColor);

        // Registering side menu open & close events for analytics
        addDrawerListener(new DrawerListener() {

            // Opened
            @Override
            public void onDrawerOpened(View arg0) {
                TealiumTracker.trackScreen(sideMenuTag);
                AnalyticsTracker.track(AnalyticsEvent.EVENT_EXPAND_BURGER_MENU);
            }

            // Closed
            @Override
            public void onDrawerClosed(View arg0) {

                // Checks if closure was user-triggered or implicit
                if (implicitCloseEnabled) {
                    TealiumTracker.trackScreenAction(sideMenuTag, "close");
                    AnalyticsTracker.track(AnalyticsEvent.EVENT_CLOSE_BURGER_MENU);

                } else {

                    // If closure was implicit next one will be considered normal (user-triggered) again
                    implicitCloseEnabled = true;
                }
            }

            // Others
            @Override public void onDrawerSlide(View arg0, float arg1) {}
            @Override public void onDrawerStateChanged(int arg0) {}
        });
    }

    /**
     * @return <b>false</b> if the upcoming drawer close is marked as implicit (not tracked), <b>true</b> otherwise.
     *               Default is <b>true</b>.
     */
    public static boolean isImplicitCloseEnabled() {
        return implicitCloseEnabled;
    }

    /**
     * Set it to <b>false</b> if the upcoming drawer close is an implicit one that should not be tracked.
     *                 Drawer will automatically revert to <b>true</b> after that close is done.
     */
    public static void setDrawerMenuImplicitClose(boolean closeImplicit) {
        implicitCloseEnabled = closeImplicit;
    }
}
