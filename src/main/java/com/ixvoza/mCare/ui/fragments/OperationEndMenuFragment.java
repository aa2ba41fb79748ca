package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.analytics.AnalyticsTracker2.DynamicKey;
import com.ixvoza.mCare.analytics.AnalyticsTracker2.ScreenEvent;
import com.ixvoza.mCare.analytics.AnalyticsTracker2.TrackingKey;
import com.ixvoza.mCare.callables.LoginCallable;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.requests.ServiceSwitcherRequest;
import com.ixvoza.mCare.model.types.MenuType;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.ActivityBase;
import com.ixvoza.mCare.ui.base.MCareButton;
import com.ixvoza.mCare.ui.base.MCareTextView;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.debug.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment presenting the end of an operation with a title, a message and action buttons.
 */
public abstract class OperationEndMenuFragment extends BaseFragment {

    //////////////////// ENUMS SECTION ////////////////////

    /**
     * Actions that can be taken on different clicks
     */
    public enum OperationEndAction {
        /**
         * The integer actions in the extras are ordinals of this enum, read through
         * values()[index]. Reordering or inserting constants changes what existing callers
         * request. An index past the last constant throws ArrayIndexOutOfBoundsException.
         */
        NONE,
        CLOSE_ACTIVITY,
        GO_TO_HOME_ACTIVITY,
        GO_TO_WTAI,
        GO_TO_MENU,
        GO_TO_URL,
        GO_TO_ELIGIBILITY_HOME,
        POP_FRAGMENT,
        LOGOUT
    }


    //////////////////// MEMBER SECTION ////////////////////


    /**
     * Click listener for the first column of the third line
     */
    protected OnClickListener firstColumnClickListener = new OnClickListener() {

        // Clicks on the first column are deliberately ignored.
        @Override
        public void onClick(View v) {
            // clicks on the first column are not handled
        }
    };
    /**
     * Click listener for the second column of the third line
     */
    protected OnClickListener secondColumnClickListener = new OnClickListener() {

        public void onClick(View v) {

            try {

                // A null tag makes the enum switch throw NullPointerException, which the catch
                // below logs. Columns with no click action never get this listener anyway.
                OperationEndAction operationEndAction = (OperationEndAction) v.getTag();

                switch (operationEndAction) {

                    case GO_TO_WTAI: {

                        eventTracker.trackScreenEvent(getScreenName(), "call");

                        // This is the fragment's own arguments bundle, so the values put here stay
                        // in its arguments after navigation.
                        Bundle extras = getArguments();

                        if (titleView != null && titleView.getText() != null)
                            extras.putString("fragmentSubtitle", titleView.getText().toString());


                        // The number shown in this column is passed to the support call screen as
                        // the IVR number.
                        if ((thirdLineSecondColumn != null) & (thirdLineSecondColumn.getText() != null))
                            extras.putString("ivrPhoneNumber", thirdLineSecondColumn.getText().toString());

                        // The campaign comes from the "acdServiceCampaign" extra and may be null.
                        extras.putString("acdService", acdServiceCampaign);

                        Link.fromLinkDescriptor(LinkDestination.SUPPORT_CALL).navigateWithBundle((ActivityBase) getActivity(), extras);

                        break;
                    }
                    default: {
                        //No Op
                    }
                }
            } catch (Exception e) {
                // Every failure here, including a host activity that is not an ActivityBase, is
                // only logged, so a click never crashes the screen.
                AppLogger.logErrorWithThrowable(AppLogger.LogCategory.UI, "mOnClickThirdLineSecondColumn", e);
            }

        }
    };
    /**
     * Header image
     */
    protected ImageView imageView;
    /**
     * Title
     */
    protected MCareTextView titleView;
    /**
     * Message
     */
    protected MCareTextView messageView;
    /**
     * Details
     */
    protected MCareTextView detailsView;
    /**
     * Primary button
     */
    protected MCareButton primaryButton;
    /**
     * Secondary button
     */
    protected MCareButton secondaryButton;
    /**
     * First column of the third line
     */
    protected MCareTextView thirdLineFirstColumn;
    /**
     * Second column of the third line
     */
    protected MCareTextView thirdLineSecondColumn;
    /**
     * Content View
     */
    protected RecyclerScrollView contentView;

    /**
     * Default primary action
     */
    public static final OperationEndAction defaultPrimaryAction = OperationEndAction.CLOSE_ACTIVITY;

    /**
     * Default secondary action
     */
    public static final OperationEndAction defaultSecondaryAction = OperationEndAction.GO_TO_HOME_ACTIVITY;
    /**
     * Default back action
     */
    public static final OperationEndAction defaultBackAction = defaultPrimaryAction;

    /**
     * ACD service campaign
     */
    protected String acdServiceCampaign;

    /**
     * Service switch id to switch the current user to
     */
    @Nullable
    protected String serviceSwitchId;

    /**
     * Dynamic UDL to append on primary action button click
     */
    protected String dynamicUDLPrimaryButtonAction;

    /**
     * Dynamic UDL to append on secondary action button click
     */
    protected String dynamicUDLSecondaryButtonAction;

    /**
     * Replacer for event category dynamic key
     */
    protected String dynamicUDLReplacer;

    /**
     * Assigned to the back icon and to the primary and secondary buttons
     */
    protected OnClickListener actionClickListener = new OnClickListener() {

        @SuppressWarnings("unchecked")
        public void onClick(View v) {

            //Tags are set in inflateFooter method, be careful with Override (set new tags and save tag List)

            ArrayList<Pair<?, ?>> tag = (ArrayList<Pair<?, ?>>) v.getTag();

            // Index 0 always holds the action and its value. Index 1, present only on the two
            // buttons, holds the dynamic UDL in the first slot of the pair. The back icon list has
            // one entry, so _udl stays null there.
            Pair<OperationEndAction, String> _pair = (Pair<OperationEndAction, String>) tag.get(0);

            Pair<String, Void> _udl = null;

            if (tag.size() > 1) {
                _udl = (Pair<String, Void>) tag.get(1);
            }

            final Activity activity = getActivity();

            OperationEndAction action = _pair.first;

            String url;

            switch (action) {

                case CLOSE_ACTIVITY: {

                    eventTracker.trackScreenEvent(getScreenName(), "go back");

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        // The capacity fits the two possible keys. Each key is added only when its
                        // source is set, so the map may be empty.
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }


                    activity.finish();
                    // The transition override is called right after finish() so the exit uses
                    // these slide animations.
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    break;
                }

                case GO_TO_HOME_ACTIVITY: {

                    eventTracker.trackScreenEvent(getScreenName(), "homepage");

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }

                    Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP removes the activities above an existing
                    // HomeActivity and hands it this intent, rather than stacking a new instance.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    homeIntent.putExtra("goToHomeScreen", "goToHomeScreen");
                    getActivity().startActivity(homeIntent);

                    // The switch request runs after the home intent is sent. It does nothing when
                    // serviceSwitchId is null or empty.
                    requestServiceSwitch();

                    break;
                }

                case LOGOUT: {
                    eventTracker.trackScreenEvent(getScreenName(), "homepage");

                    // no UDL appending

                    Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    homeIntent.putExtra("logout", "logout");
                    getActivity().startActivity(homeIntent);

                    break;
                }

                case GO_TO_WTAI: {

                    eventTracker.trackScreenEvent(getScreenName(), "call");

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }

                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    // Button values default to "" in inflateFooter, so without a configured value
                    // the activity closes and no navigation follows.
                    url = _pair.second;

                    if (!StringUtils.isEmpty(url))
                        Link.fromPageTypeAndUrl(MenuType.WTAI, url).navigateFragment(OperationEndMenuFragment.this);

                    break;
                }

                case GO_TO_MENU: {

                    eventTracker.trackScreenEventWithReplace(getScreenName(), "<destination url>", "<destination url>", _pair.second);

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }


                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    url = _pair.second;

                    if (!StringUtils.isEmpty(url))
                        Link.fromPageTypeAndUrl(MenuType.SUB_MENU, url).navigateFragment(OperationEndMenuFragment.this);

                    break;
                }

                case GO_TO_URL: {

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }

                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                    url = _pair.second;

                    if (!StringUtils.isEmpty(url))
                        Link.fromPageTypeAndUrl(MenuType.URL, url).navigateFragment(OperationEndMenuFragment.this);

                    break;
                }

                case GO_TO_ELIGIBILITY_HOME: {

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }

                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // menu entry opening the Eligibility Home page
                    MenuEntry menuEntry = new MenuEntry(MenuType.PAGE.toString(), LinkDestination.ELIGIBILITY_HOME.getLabel());
                    intent.putExtra("menu_entry", menuEntry);

                    // The flag is set before startActivity, so it is already true when the home
                    // activity handles the menu entry.
                    EligibilityHomeFragment.transitionPending = true;
                    activity.startActivity(intent);

                    break;
                }

                case POP_FRAGMENT: {

                    // append dynamic UDL
                    if ((_udl != null) && (_udl.first != null)) {
                        HashMap<Object, String> dataMap = new HashMap<>(2);

                        if (screenData != null) {
                            dataMap.put(DynamicKey.PAGE_NAME, analyticsTracker.getScreenField(screenData, TrackingKey.PAGE_NAME.getValue()));
                        }
                        if (dynamicUDLReplacer != null) {
                            dataMap.put(DynamicKey.EVENT_CATEGORY, dynamicUDLReplacer);
                        }
                        analyticsTracker.trackClick(analyticsTracker.createClickContextWithData(_udl.first, dataMap), OperationEndMenuFragment.this);
                    }

                    popFragment();

                    break;
                }

                default: {
                    // NONE also lands here and is logged as not implemented.
                    AppLogger.logError(AppLogger.LogCategory.MCARE, "Action " + _pair.first + " not implemented.");
                }
            }
        }
    };

    /**
     * Sends the switch only for a non-empty id, submitted in the home activity task group.
     */
    private void requestServiceSwitch() {
        if (!TextUtils.isEmpty(serviceSwitchId)) {
            ServiceSwitcherRequest serviceSwitcherRequest = new ServiceSwitcherRequest(this);
            serviceSwitcherRequest.setSelectService(serviceSwitchId);

            LoginCallable callable = new LoginCallable(this, serviceSwitcherRequest, true, false);
            TaskExecutor.getDefault().submitRequestInGroup(callable, TaskGroup.ACTIVITY_HOME_GROUP);
        }
    }

    @Override
    public void inflateFooter(LayoutInflater inflater, RecyclerScrollView rootVew, @Nullable Bundle savedInstanceState) {

        // get extras
        Bundle extras = getArguments();

        // All configuration comes from the arguments, so the screen cannot be built without them.
        if (extras == null) {
            throw new IllegalArgumentException("Missing fragment extras");
        }

        String title = extras.getString("title", null);
        String dynamicUDLFromScreenContext = extras.getString("dynamicUDLFromScreenContext", null);
        String message = extras.getString("message", null);
        String details = extras.getString("details", null);
        String primaryButtonText = extras.getString("primaryButtonText", resolveText("texts.inapp.ok", R.string.texts_inapp_ok));
        int primaryButtonBackgroundResourceId = extras.getInt("primaryButtonBgResId", R.drawable.btn_rect_solid_darker_grey);
        int primaryButtonClickAction = extras.getInt("primaryClickAction", -1);
        String primaryButtonClickActionValue = extras.getString("primaryClickActionValue", "");
        String secondaryButtonText = extras.getString("secondaryButtonText", null);
        int secondaryButtonBackgroundResourceId = extras.getInt("secondaryButtonBgResId", R.drawable.btn_rect_solid_darker_grey);
        int secondaryButtonClickAction = extras.getInt("secondaryButtonAction", -1);
        String secondaryButtonClickActionValue = extras.getString("secondaryButtonActionValue", "");
        String thirdLineLeftText = extras.getString("thirdfirstText", null);
        int thirdLineLefClickAction = extras.getInt("thirdfirstAction", -1);
        String thirdLineRightText = extras.getString("thirdsecondText", null);
        int thirdLineRightClickAction = extras.getInt("thirdsecondAction", -1);
        acdServiceCampaign = extras.getString("acdServiceCampaign");
        // The back action ordinal; -1 selects defaultBackAction, which closes the activity.
        int backIconClickAction = getArguments().getInt("backButtonAction", -1);
        serviceSwitchId = extras.getString("serviceSwitchIdOnClose");
        // Tracked on click only when non-null; stored as the first item of the button's second tag
        // pair.
        dynamicUDLPrimaryButtonAction = extras.getString("dynamicUDLPrimaryButtonAction");
        dynamicUDLSecondaryButtonAction = extras.getString("dynamicUDLSecondaryButtonAction");
        // Used as PAGE_NAME for the screen event and as EVENT_CATEGORY for click events.
        dynamicUDLReplacer = extras.getString("dynamicUDLReplacer", null);

        //Check if mandatory data fields are valid
        if (title == null) {
            throw new IllegalArgumentException("No title specified!");
        }
        if (StringUtils.isEmpty(title)) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Empty title");
        }

        // One of message or details is enough. Each view below is hidden when its own text is
        // empty.
        if (message == null && details == null) {
            throw new IllegalArgumentException("No message specified!");
        }
        if (StringUtils.isEmpty(message) && StringUtils.isEmpty(details)) {
            AppLogger.logWarning(AppLogger.LogCategory.UI, "Empty message");
        }

        // inflate content layout
        contentView = (RecyclerScrollView) inflater.inflate(R.layout.fragment_menu_operation_end, rootVew, true);

        // find views
        imageView = (ImageView) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_image);
        titleView = (MCareTextView) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_title);
        messageView = (MCareTextView) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_message);
        detailsView = (MCareTextView) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_details);
        primaryButton = (MCareButton) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_button_primary);
        secondaryButton = (MCareButton) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_button_secondary);
        LinearLayout thirdLineContainer = (LinearLayout) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_third_line);
        thirdLineFirstColumn = (MCareTextView) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_third_line_first_column);
        thirdLineSecondColumn = (MCareTextView) contentView.findViewByRowViewId(R.id.fragment_menu_operation_end_third_line_second_column);


        // set click listeners
        if (StringUtils.isEmpty(primaryButtonText) && !StringUtils.isEmpty(secondaryButtonText)) {
            // only the secondary button is configured
        } else {
            // A negative or missing value (-1) selects the default primary action.
            OperationEndAction action = primaryButtonClickAction >= 0 ? OperationEndAction.values()[primaryButtonClickAction] : defaultPrimaryAction;
            primaryButton.setText(primaryButtonText);

            ArrayList<Pair<?, ?>> tag = new ArrayList<>();
            tag.add(new Pair<>(action, primaryButtonClickActionValue));
            tag.add(new Pair<>(dynamicUDLPrimaryButtonAction, null));

            primaryButton.setTag(tag);
            primaryButton.setOnClickListener(actionClickListener);
            primaryButton.setBackgroundResource(primaryButtonBackgroundResourceId);

            // With the back icon hidden, onBackPressed2 falls through to the primary button, so
            // back leads to the same home or logout action.
            if (OperationEndAction.GO_TO_HOME_ACTIVITY.equals(action) || OperationEndAction.LOGOUT.equals(action)) {
                backIcon.setVisibility(View.INVISIBLE);
            }
        }


        if (!StringUtils.isEmpty(secondaryButtonText)) {
            // A negative or missing value selects the default secondary action, which is going
            // home.
            OperationEndAction action = secondaryButtonClickAction >= 0 ? OperationEndAction.values()[secondaryButtonClickAction] : defaultSecondaryAction;
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(secondaryButtonText);

            ArrayList<Pair<?, ?>> tag = new ArrayList<>();
            tag.add(new Pair<>(action, secondaryButtonClickActionValue));
            tag.add(new Pair<>(dynamicUDLSecondaryButtonAction, null));

            secondaryButton.setTag(tag);
            secondaryButton.setOnClickListener(actionClickListener);
            secondaryButton.setBackgroundResource(secondaryButtonBackgroundResourceId);
        }


        // third line fields
        if (StringUtils.isEmpty(thirdLineLeftText) && (StringUtils.isEmpty(thirdLineRightText)) && thirdLineContainer != null) {
            thirdLineContainer.setVisibility(View.GONE);
        } else {
            // first column
            if (!StringUtils.isEmpty(thirdLineLeftText)) {
                // The left text is a translation key, looked up with the "texts." prefix. The
                // right text below is shown as given.
                String translatedTabName = Session.getInstance().getStringOrKey("texts." + thirdLineLeftText);
                thirdLineFirstColumn.setText(translatedTabName);
                if (thirdLineLefClickAction != -1) {
                    // -1 means no listener at all. Other negative values map to NONE.
                    OperationEndAction action = thirdLineLefClickAction >= 0 ? OperationEndAction.values()[thirdLineLefClickAction] : OperationEndAction.NONE;
                    thirdLineFirstColumn.setTag(action);
                    // This listener ignores clicks, so the tag set here has no effect on
                    // behaviour.
                    thirdLineFirstColumn.setOnClickListener(firstColumnClickListener);
                }
            } else {
                thirdLineFirstColumn.setVisibility(View.GONE);
            }

            // second column
            if (!StringUtils.isEmpty(thirdLineRightText)) {
                thirdLineSecondColumn.setText(thirdLineRightText);
                if (thirdLineRightClickAction != -1) {
                    OperationEndAction action = thirdLineRightClickAction >= 0 ? OperationEndAction.values()[thirdLineRightClickAction] : OperationEndAction.NONE;
                    thirdLineSecondColumn.setTag(action);
                    // Only GO_TO_WTAI does anything in this listener. Every other action is a
                    // no-op.
                    thirdLineSecondColumn.setOnClickListener(secondColumnClickListener);
                }
            } else {
                thirdLineSecondColumn.setVisibility(View.GONE);
            }
        }

        // back button
        OperationEndAction backAction = backIconClickAction >= 0 ? OperationEndAction.values()[backIconClickAction] : defaultBackAction;
        backIcon.setTag(backAction);

        ArrayList<Pair<?, ?>> tag = new ArrayList<>();
        tag.add(new Pair<OperationEndAction, String>(backAction, null));

        // This list replaces the tag set just above and is the form actionClickListener reads. It
        // has a single pair with a null value, so the back icon never tracks a dynamic UDL and
        // never navigates to a URL.
        backIcon.setTag(tag);
        backIcon.setOnClickListener(actionClickListener);


        // set title
        titleView.setText(title);

        // set image
        imageView.setImageResource(getHeaderIconResId());

        // set message
        if (!StringUtils.isEmpty(message)) {
            messageView.setText(StringUtils.toDisplayText(message));
        } else {
            messageView.setVisibility(View.GONE);
        }

        // set details
        if (!StringUtils.isEmpty(details)) {
            detailsView.setText(StringUtils.toDisplayText(details));
        } else {
            detailsView.setVisibility(View.GONE);
        }

        // sending view event
        if (!StringUtils.isEmpty(dynamicUDLFromScreenContext) && (ScreenEvent.fromValue(dynamicUDLFromScreenContext) != ScreenEvent.UNKNOWN)) {

            if (!StringUtils.isEmpty(dynamicUDLReplacer)) {

                HashMap<Object, String> dataMap = new HashMap<>(1);
                dataMap.put(DynamicKey.PAGE_NAME, dynamicUDLReplacer);

                this.screenData = analyticsTracker.createScreenContextWithData(ScreenEvent.fromValue(dynamicUDLFromScreenContext), dataMap);

            } else {
                // predefined
                this.screenData = analyticsTracker.createScreenContextFromEvent(ScreenEvent.fromValue(dynamicUDLFromScreenContext));
            }
        }
    }

    /**
     * Drawable shown in the header image; each subclass supplies its own.
     */
    @DrawableRes
    public abstract int getHeaderIconResId();

    /**
     * Back is routed to the first visible control, in the order back icon, primary button, then
     * secondary button. It therefore runs that control's action, including its tracking.
     */
    @Override
    public void onBackPressed2() {

        // check if back Icon is visible
        if (backIcon.getVisibility() == View.VISIBLE) {
            backIcon.performClick();
        }
        // check if primary button is visible
        else if (primaryButton.getVisibility() == View.VISIBLE) {
            primaryButton.performClick();
        }
        // check if secondary button is visible
        else if (secondaryButton.getVisibility() == View.VISIBLE) {
            secondaryButton.performClick();
        }
        // unknown visibility state
        else {
            AppLogger.logError(AppLogger.LogCategory.UI, "No button is visible");
        }

        // switch to the requested service, if any
        requestServiceSwitch();
    }
}
