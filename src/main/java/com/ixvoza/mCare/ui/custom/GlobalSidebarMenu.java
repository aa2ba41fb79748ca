/*
 * A navigation drawer whose menu holds a Home row, then the entries of the active home's
 * "Main_Home" menu, then Settings and Log out rows. Building the view inflates the layout, adds
 * the three fixed rows and then merges the user menu. updateUserMenus compares the new entries
 * with the cached ones by destination URL and inserts, removes or rebinds rows in place. Each
 * change is applied at the same index both in the on-screen list and in mAllMenuEntryRows, and
 * filterMenuEntriesOnOpen later rebuilds the screen list from that second list. Row clicks record
 * analytics and then relaunch HomeActivity with an extra that names the target, through
 * HomeActivityLauncher.
 */
package com.ixvoza.mCare.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.analytics.AnalyticsEvent;
import com.ixvoza.mCare.analytics.AnalyticsEventBuilder;
import com.ixvoza.mCare.analytics.AnalyticsParams;
import com.ixvoza.mCare.analytics.AnalyticsTracker;
import com.ixvoza.mCare.analytics.LogoutTracker;
import com.ixvoza.mCare.analytics.TealiumTracker;
import com.ixvoza.mCare.analytics.TrackingState;
import com.ixvoza.mCare.ActiveHomeHolder;
import com.ixvoza.mCare.navigation.Destination;
import com.ixvoza.mCare.model.MenuEntry;
import com.ixvoza.mCare.model.UserMenu;
import com.ixvoza.mCare.model.types.MenuLinkType;
import com.ixvoza.mCare.utils.AppVersion;
import com.ixvoza.mCare.utils.FeatureFlags;
import com.ixvoza.mCare.utils.ListDiff;
import com.ixvoza.mCare.utils.OperationIds;
import com.ixvoza.mCare.utils.StringUtils;
import com.ixvoza.mCare.utils.CollectionUtils;
import com.ixvoza.mCare.utils.logging.AppLogger;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.base.AppDialog;
import com.ixvoza.mCare.ui.base.BaseActivity;
import com.ixvoza.mCare.ui.base.BaseCaller;
import com.ixvoza.mCare.ui.base.MCareDrawerLayout;
import com.ixvoza.mCare.ui.rows.MenuEntryRow;
import com.ixvoza.mCare.ui.rows.RecyclerScrollView;
import com.ixvoza.mCare.ui.rows.Row;
import com.ixvoza.mCare.ui.rows.RowView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseCaller so that tracking calls can read this view's page name and ask it for
 * operation ids.
 */
public class GlobalSidebarMenu extends NavigationView implements BaseCaller
{
    /**
     * Page name sent with every Tealium interaction raised from this menu.
     */
    protected String mPageName = "mcare:home:sidemenu";

    // Widgets
    protected ImageView mCloseButton;
    protected TextView mAppVersionTextView;
    protected RecyclerScrollView mMenuListView;
    /**
     * Position of the first user-supplied row, just below Home. It stays -1 until
     * updateStaticMenus adds the Home row.
     */
    protected int mUserMenuStartIndex;
    /**
     * Filtered user entries currently shown. updateUserMenus diffs against this list, so it must
     * match the user rows in both lists, entry for entry and in the same order.
     */
    protected List<MenuEntry> mUserMenuEntries;
    /**
     * Every row the menu knows about, in menu order. It stays complete when rows are hidden, and
     * filterMenuEntriesOnOpen rebuilds the visible list from it.
     */
    private List<Row> mAllMenuEntryRows;

    // Row parameters
    private String mRowMenuSettingsTag = "Settings";
    private String mRowMenuLogOutTag = "LogOut";

    public GlobalSidebarMenu( Context context )
    {
        super( context );

        initializeLayout( context, null, 0, 0 );
    }

    public GlobalSidebarMenu( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        initializeLayout( context, attrs, 0, 0 );

    }

    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public GlobalSidebarMenu( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr  );

        initializeLayout( context, attrs, defStyleAttr, 0 );
    }

    /**
     * All constructors end here. Static rows must come before the user menu because
     * mUserMenuStartIndex is only set when the Home row is added.
     */
    private void initializeLayout( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes )
    {
        // Initialization
        mUserMenuStartIndex = -1;
        mUserMenuEntries = new ArrayList<>( 64 );
        mAllMenuEntryRows = new ArrayList<>();

        // Inflate the basic layout
        LayoutInflater.from( context ).inflate( R.layout.view_global_sidebar_menu, this);

        // Bind the layout elements
        mAppVersionTextView = ( TextView ) findViewById( R.id.view_home_sidebar_menu_app_versiopn );
        mCloseButton        = ( ImageView ) findViewById( R.id.view_home_sidebar_menu_close_icon );
        mMenuListView       = ( RecyclerScrollView ) findViewById( R.id.view_home_sidebar_menu_entries_list );

        // Allow to show the application version only in the development builds
        if ( ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 )
        {
            mAppVersionTextView.setText( AppVersion.getVersionText() );
        }

        // Setup the event listeners
        mCloseButton.setOnClickListener( mOnCloseButtonClicked );

        // Setup the basic menu
        updateStaticMenus();

        // Setup the rest of the menu
        updateUserMenus( ActiveHomeHolder.getInstance().getMenu( "Main_Home" ) );
    }

    /**
     * Safe to call again, for example after the language changes. Missing rows are created and
     * existing Settings and Log out rows only get their localized labels refreshed. It is
     * synchronized with updateUserMenus, so the two never interleave their row edits.
     */
    public synchronized void updateStaticMenus()
    {
        ActiveHomeHolder activeHome = ActiveHomeHolder.getInstance();

        // Setup the home menu entry
        if ( mMenuListView.getRowCount() <= 0 )
        {
            Drawable homeEntryIcon = getResources().getDrawable( R.drawable.ic_home_white );
            MenuEntryRow homeMenuRow = new MenuEntryRow( activeHome.getLocalizedString( "texts.inapp.screen.dashboard.menu.home", R.string.txt_inapp_screen_dashboard_menu_home ), "texts.inapp.screen.dashboard.menu.home", homeEntryIcon );
            homeMenuRow.setOnRowClickListener( mOnHomeMenuRowClickListener );
            mMenuListView.addRow( homeMenuRow );

            mAllMenuEntryRows.add( homeMenuRow );

            // Settings and Log out are appended after this point. User rows inserted from index 1
            // therefore land between Home and Settings, e.g. Home, A, B, Settings, Log out.
            mUserMenuStartIndex = mMenuListView.getRowCount();
        }

        // findRowByTag with the fixed tag decides whether this is the first run or a refresh.
        MenuEntryRow rowSettings = ( MenuEntryRow ) mMenuListView.findRowByTag( mRowMenuSettingsTag );
        if ( rowSettings == null )
        {
            Drawable menuEntryIcon = getResources().getDrawable( R.drawable.ic_settings_cog_wheel_white );
            MenuEntryRow menuRowSettings = new MenuEntryRow( activeHome.getLocalizedString( "texts.inapp.screen.dashboard.menu.settings", R.string.txt_inapp_screen_dashboard_menu_settings ), "texts.inapp.screen.dashboard.menu.settings", menuEntryIcon );
            menuRowSettings.setLinkDestination( Destination.SETTINGS_HOME.getUrl() );
            menuRowSettings.setLinkType( MenuLinkType.PAGE.toString() );
            menuRowSettings.setOnRowClickListener( mOnSettingsMenuRowClickListener );
            menuRowSettings.setTag( mRowMenuSettingsTag );
            mMenuListView.addRow( menuRowSettings );

            mAllMenuEntryRows.add( menuRowSettings );
        }
        else
        {
            rowSettings.setStaticEntryName( activeHome.getLocalizedString( "texts.inapp.screen.dashboard.menu.settings", R.string.txt_inapp_screen_dashboard_menu_settings ), "texts.inapp.screen.dashboard.menu.settings" );
        }

        MenuEntryRow rowLogOut = ( MenuEntryRow ) mMenuListView.findRowByTag( mRowMenuLogOutTag );
        if ( rowLogOut == null )
        {
            Drawable menuEntryIcon = getResources().getDrawable( R.drawable.ic_log_out_exit_white );
            MenuEntryRow menuRowLogOut = new MenuEntryRow( activeHome.getLocalizedString( "texts.inapp.screen.dashboard.menu.logout", R.string.txt_inapp_screen_dashboard_menu_logout ), "texts.inapp.screen.dashboard.menu.logout", menuEntryIcon );
            menuRowLogOut.setOnRowClickListener( mOnLogoutRowClickListener );
            menuRowLogOut.setTag( mRowMenuLogOutTag );
            mMenuListView.addRow( menuRowLogOut );

            mAllMenuEntryRows.add( menuRowLogOut );

        }
        else
        {
            rowLogOut.setStaticEntryName( activeHome.getLocalizedString( "texts.inapp.screen.dashboard.menu.logout", R.string.txt_inapp_screen_dashboard_menu_logout ), "texts.inapp.screen.dashboard.menu.logout" );
        }
    }

    /**
     * A null menu removes all user rows. Otherwise the entries are filtered, diffed against
     * mUserMenuEntries and applied as a walk over the change set. A running index starts at
     * mUserMenuStartIndex.
     */
    public synchronized void updateUserMenus( @Nullable UserMenu userMenu )
    {
        ActiveHomeHolder activeHome = ActiveHomeHolder.getInstance();

        // Get the position where to start adding menu entry rows
        int menuItemIndex = mUserMenuStartIndex;

        // Setup if the menu was actually specified
        if ( userMenu != null )
        {
            // Read the new user menu entries
            List<MenuEntry> newMenuEntries = userMenu.getMenuEntrys();
            List<MenuEntry> filteredMenuEntries = new ArrayList<>();

            // Filter out qualtrics entries and, when not available, the bill entries
            String qualtricsTypeUrl = String.valueOf( MenuLinkType.QUALTRICS.toInt() );
            String homeBillOverviewUrl = Destination.BILL_HOME.getUrl();
            String homeBillMovementsUrl = Destination.BILL_LAST_MOVEMENTS.getUrl();

            // A null or empty entry list leaves filteredMenuEntries empty, and the diff then
            // removes every current user row.
            if ( !CollectionUtils.isEmpty( newMenuEntries ) )
            {
                for ( MenuEntry newMenuEntry : newMenuEntries )
                {
                    String newMenuEntryDestinationUrl = newMenuEntry.getDestinationUrl();

                    if(qualtricsTypeUrl.equals( newMenuEntry.getType() )
                            ||
                            (
                                    (
                                            homeBillOverviewUrl.equals( newMenuEntryDestinationUrl )
                                                ||
                                            homeBillMovementsUrl.equals( newMenuEntryDestinationUrl )
                                    ) && !activeHome.isBillAvailable())
                      )
                    {
                        continue;
                    }

                    filteredMenuEntries.add( newMenuEntry );
                }
            }

            // Compare each new element with the current ones
            ListDiff<MenuEntry> menuEntriesEntryDiff = new ListDiff<>( mUserMenuEntries, filteredMenuEntries, new ListDiff.EqualityChecker<MenuEntry>()
            {
                @Override
                public boolean isEqualTo( MenuEntry object1, MenuEntry object2 )
                {
                    // Two entries count as the same row when their destination URLs match,
                    // ignoring case. A changed title or type with the same URL therefore rebinds
                    // the existing row rather than replacing it.
                    return
                            object1.getDestinationUrl().equalsIgnoreCase( object2.getDestinationUrl() );
                }
            } );

            List<ListDiff.ListDiffEntry<MenuEntry,MenuEntry>> menuEntriesChangeSet = menuEntriesEntryDiff.compute();

            // The walk depends on the change set following display order. Inserts and updates move
            // the index forward by one. Removals leave it in place because the next row shifts
            // down into that position.
            for ( ListDiff.ListDiffEntry<MenuEntry,MenuEntry> menuEntryChange : menuEntriesChangeSet )
            {
                // A change with no old item is an insert. With start index 1 and an empty cache,
                // two new entries go to indices 1 and 2.
                if ( menuEntryChange.getOldItem() == null )
                {
                    MenuEntry menuEntry = menuEntryChange.getNewItem();

                    // New entry
                    MenuEntryRow menuEntryRow = new MenuEntryRow( userMenu, menuEntry );
                    menuEntryRow.setLinkDestination( menuEntry.getDestinationUrl() );
                    menuEntryRow.setLinkType( menuEntry.getType() );
                    menuEntryRow.setOnRowClickListener( mOnMenuRowClickListener );
                    // The tag is the destination URL, which lets setNotificationCount and
                    // findRowByTag locate this row.
                    menuEntryRow.setTag( menuEntry.getDestinationUrl() );
                    // Only the notifications center row shows a counter. It is seeded from the
                    // notification center's new-item count when the row is created or rebound.
                    if(menuEntry.getDestinationUrl().equals( Destination.NOTIFICATIONS_CENTER_HOME.getUrl() ))
                    {
                        menuEntryRow.setNotificationCount( ActiveHomeHolder.getInstance().getNotificationCenter().getNewCount( getContext() ));
                    }
                    mMenuListView.addRow( menuEntryRow, menuItemIndex );
                    // The same index is used in the backing list so both lists stay in the same
                    // order.
                    mAllMenuEntryRows.add( menuItemIndex, menuEntryRow );

                    menuItemIndex++;
                }
                else
                {
                    if ( menuEntryChange.getNewItem() == null )
                    {
                        // An entry has been removed
                        mMenuListView.removeRow( menuItemIndex );
                        // Mirrors the screen removal. Without it, mAllMenuEntryRows would bring
                        // the row back on the next filterMenuEntriesOnOpen.
                        mAllMenuEntryRows.remove( menuItemIndex );
                    }
                    else
                    {
                        MenuEntry menuEntry = menuEntryChange.getNewItem();

                        // An entry has been updated
                        MenuEntryRow menuEntryRow = ( MenuEntryRow ) mMenuListView.getRow( menuItemIndex );

                        menuEntryRow.setMenu( userMenu );
                        menuEntryRow.setMenuEntry( menuEntry );
                        menuEntryRow.setLinkDestination( menuEntry.getDestinationUrl() );
                        menuEntryRow.setLinkType( menuEntry.getType() );
                        menuEntryRow.setOnRowClickListener( mOnMenuRowClickListener );
                        menuEntryRow.setTag( menuEntry.getDestinationUrl() );
                        if(menuEntry.getDestinationUrl().equals( Destination.NOTIFICATIONS_CENTER_HOME.getUrl() ))
                        {
                            menuEntryRow.setNotificationCount( ActiveHomeHolder.getInstance().getNotificationCenter().getNewCount( getContext() ));
                        }

                        menuItemIndex++;
                    }
                }
            }

            // Update the cached user menu entries
            mUserMenuEntries = filteredMenuEntries;
        }
        else
        {
            // The menu was not found, so clear all the user related menu items
            for ( int menuEntryIndex = 0; menuEntryIndex < mUserMenuEntries.size(); menuEntryIndex++ )
            {
                // Removing at the start index once per cached entry deletes every user row in
                // turn. Each removal pulls the next one down into the same slot, and Settings and
                // Log out stay put.
                mMenuListView.removeRow( mUserMenuStartIndex );
                mAllMenuEntryRows.remove( mUserMenuStartIndex );
            }

            mUserMenuEntries.clear();

        }

        // Self-refresh
        mMenuListView.invalidate();
    }

    /**
     * Rebuilds the visible rows from mAllMenuEntryRows. When the Netperform feature flag is on,
     * rows whose destination starts with "netperform" are hidden, ignoring case.
     */
    public void filterMenuEntriesOnOpen()
    {
        List<Row> filteredEntries = new ArrayList<>();
        boolean shouldFilter = FeatureFlags.isNetperformHidden();

        if(shouldFilter)
        {
            for ( Row menuRow : mAllMenuEntryRows )
            {
                if ( shouldFilter && menuRow instanceof MenuEntryRow)
                {
                    MenuEntryRow entryRow = ( MenuEntryRow ) menuRow;

                    // Rows without a destination, such as Home and Log out, are never hidden by
                    // this check.
                    if (entryRow.getLinkDestination() != null && entryRow.getLinkDestination().toLowerCase().startsWith("netperform"))
                    {
                        continue;
                    }
                }

                filteredEntries.add( menuRow );
            }
        }
        else
        {
            // With the flag off the backing list itself is passed on, so every row becomes visible
            // again.
            filteredEntries = mAllMenuEntryRows;
        }

        // The list is rebuilt only when the visible rows differ in count or in order. Opening the
        // drawer with nothing changed leaves it untouched.
        if ( mMenuListView.getAllRows() == null || filteredEntries.size() != mMenuListView.getAllRows().size() || !filteredEntries.equals( mMenuListView.getAllRows() ) )
        {
            mMenuListView.removeAllRows();
            mMenuListView.addRows( filteredEntries, 0 );
        }

    }

    /**
     * Matches entryTag against two destinations on each visible row. The view-side value updates
     * the counter on screen, and the row-side value keeps the count on the row for later binds.
     */
    public void setNotificationCount(String entryTag, int notificationCount) {
        for(Row rowItem: mMenuListView.getAllRows()) {
            // Every visible row is cast to MenuEntryRow, which holds as long as only MenuEntryRow
            // instances are added, as this class does.
            MenuEntryRow rowEntry = (MenuEntryRow) rowItem;
            if(rowEntry != null){
                if(rowEntry.getRowViewLinkDestination() != null && rowEntry.getRowViewLinkDestination().equals(entryTag)){
                    rowEntry.setViewNotificationCount(notificationCount);
                }
                if(rowEntry.getLinkDestination() != null && rowEntry.getLinkDestination().equals(entryTag)){
                    rowEntry.setRowNotificationCount(notificationCount);
                }
            }
        }
    }

    // Navigation knowledge
    protected Row.RowClickListener mOnHomeMenuRowClickListener = new Row.RowClickListener()
    {
        @Override
        public void onRowClicked( RowView rowView, Row row )
        {
            AnalyticsTracker.trackEvent( AnalyticsEvent.EVENT_CLICK_HOME_ENTRY );

            new HomeActivityLauncher()
            {
                @Override
                protected void redefineIntent( Intent intent )
                {
                    AppLogger.debug( AppLogger.LogCategory.LINKS, "User has clicked on option Home" );

                    // This extra tells HomeActivity to show its home screen rather than a menu
                    // target.
                    intent.putExtra( "goToHomeScreen", "goToHomeScreen" );
                }
            }.run();

            TealiumTracker.trackInteraction( getPageName(), "homepage" );
        }
    };

    protected Row.RowClickListener mOnMenuRowClickListener = new Row.RowClickListener()
    {
        @Override
        public void onRowClicked( RowView rowView, Row row )
        {
            if ( row instanceof MenuEntryRow )
            {
               final MenuEntryRow entry = ( MenuEntryRow ) row;

                AppLogger.info( AppLogger.LogCategory.LINKS, "User has clicked on option " + entry.getMenuEntry() );

                // Rows without a link type, destination or menu entry do nothing. No tracking is
                // sent and no navigation happens.
                if ( StringUtils.isEmpty( entry.getLinkType() ) ||
                     StringUtils.isEmpty( entry.getLinkDestination() ) ||
                     entry.getMenuEntry() == null )
                {
                    return;
                }

                // Send the tealium interaction
                TealiumTracker.trackInteraction( getPageName(), StringUtils.formatForTracking( entry.getLinkDestination() ) );

                //Track click event on menu item & custom dimension
                final String menuEntryTrackingValue = entry.getMenuEntry().getTrackingValue();
                // Sends the entry's tracking value both as the event label and as the name of the
                // next page.
                AnalyticsTracker.trackCustomEvent( new AnalyticsEventBuilder(AnalyticsEvent.EVENT_CLICK_MENU_ENTRY).withParams(new AnalyticsParams.Builder().forKey("event_label").withLabel(menuEntryTrackingValue).forKey("page_name_next").withValue(menuEntryTrackingValue).build()));
                //End of Tracking code

                new HomeActivityLauncher()
                {
                    @Override
                    protected void redefineIntent( Intent intent )
                    {
                        // HomeActivity receives the whole MenuEntry and decides where to go from
                        // its type and destination.
                        intent.putExtra( "menu_entry", entry.getMenuEntry() );
                    }
                }
                .run();
            }
        }
    };

    protected Row.RowClickListener mOnSettingsMenuRowClickListener = new Row.RowClickListener()
    {
        @Override
        public void onRowClicked( RowView rowView, Row row )
        {
            if ( row instanceof MenuEntryRow )
            {
                final MenuEntryRow entry = ( MenuEntryRow ) row;

                // The Settings row gets its destination and type in updateStaticMenus, so this
                // check passes for the row built there.
                if ( StringUtils.isEmpty( entry.getLinkType() ) ||
                     StringUtils.isEmpty( entry.getLinkDestination() ) )
                {
                    return;
                }

                // Send the tealium interaction
                TealiumTracker.trackInteraction( getPageName(), StringUtils.formatForTracking( entry.getLinkDestination() ) );

                // Send the GA interaction
                AnalyticsTracker.trackEvent( AnalyticsEvent.EVENT_CLICK_SETTINGS_ENTRY );

                new HomeActivityLauncher()
                {
                    @Override
                    protected void redefineIntent( Intent intent )
                    {
                        // HomeActivity reads the presence of "settings" as a request to open the
                        // settings screen.
                        intent.putExtra( "settings", 1 );
                    }
                }
                .run();
            }
        }
    };

    protected Row.RowClickListener mOnLogoutRowClickListener = new Row.RowClickListener()
    {
        @Override
        public void onRowClicked( RowView rowView, Row row )
        {
            AnalyticsTracker.trackEvent( AnalyticsEvent.EVENT_CLICK_LOGOUT );

            // The drawer's context must be a BaseActivity. Both the dialog and the localized texts
            // come from it.
            final BaseActivity activity = ( BaseActivity ) getContext();

            AppDialog.AppDialogBuilder dialogBuilder = new AppDialog.AppDialogBuilder( activity )
                .setCancelable( true )
                .setTitle( activity.getLocalizedString( "texts.inapp.dialog.logout.title", R.string.txt_texts_inapp_dialog_logout_title ) )
                .setMessage( activity.getLocalizedString( "texts.inapp.dialog.logout.description", R.string.txt_texts_inapp_dialog_logout_description ) )
                .setPositiveButton( activity.getLocalizedString( "texts.inapp.dialog.logout.button.confirm", R.string.txt_texts_inapp_dialog_logout_button_confirm ), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        AppLogger.info( AppLogger.LogCategory.LINKS, "User has clicked on option logout" );

                        AnalyticsTracker.trackEvent( AnalyticsEvent.EVENT_LOGOUT_CLICK_CONFIRM );
                        // Logout tracking
                        LogoutTracker.trackLogout( activity, ActiveHomeHolder.getInstance(), new ArrayList<Pair<TrackingState.TrackingParameter, String>>()
                        {
                            {
                                add( new Pair<TrackingState.TrackingParameter, String>( TrackingState.TrackingParameter.TRACK_STATE, "logout" ) );
                            }
                        } );

                        new HomeActivityLauncher()
                        {
                            @Override
                            protected void redefineIntent( Intent intent )
                            {
                                // Logout itself is left to HomeActivity, which gets it as the
                                // "logout" extra.
                                intent.putExtra( "logout", 1 );
                            }
                        }
                        .run();

                        dialog.dismiss();
                    }
                } )
                .setNegativeButton( activity.getLocalizedString( "texts.inapp.dialog.logout.button.cancel", R.string.txt_texts_inapp_dialog_logout_button_cancel ), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        AppLogger.info( AppLogger.LogCategory.LINKS, "User has clicked on cancel logout" );

                        AnalyticsTracker.trackEvent( AnalyticsEvent.EVENT_LOGOUT_CLICK_CANCEL );

                        dialog.dismiss();
                    }
                } );

            AppDialog dialog = dialogBuilder.build();
            // The dialog is not modal for this code. The Tealium and page-view calls below run as
            // soon as it is shown, whether the user later confirms or cancels.
            dialog.show();

            //logout dialog
            TealiumTracker.trackInteraction( getPageName(), "logout" );
            AnalyticsTracker.trackPageView( AnalyticsEvent.PAGE_VIEW_LOGOUT );
            //end of logout dialog

        }
    };

    protected View.OnClickListener mOnCloseButtonClicked = new View.OnClickListener()
    {
        // Assumes the direct parent is an MCareDrawerLayout and closes this view as its drawer.
        @Override
        public void onClick( View v )
        {
           ( ( MCareDrawerLayout ) getParent() ).closeDrawer( GlobalSidebarMenu.this );
        }
    };

    @Override
    public String getPageName()
    {
        return mPageName;
    }

    @Override
    public String getOperationUniqueId()
    {
        // Returns a fresh id on every call, so each operation started through this caller gets its
        // own id.
        return OperationIds.newId();
    }

    /**
     * Template for going back to HomeActivity. run creates the intent, lets a subclass add its
     * extras, then sets the flags, starts the activity and plays the slide animation.
     */
    private abstract class HomeActivityLauncher
    {
        public void run()
        {
            BaseActivity baseActivity = ( ( BaseActivity ) getContext() );
            Intent launchIntent = ( new Intent( baseActivity, HomeActivity.class ) );
            redefineIntent( launchIntent );

            // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity in the task forward and
            // finishes the activities above it. That instance then receives the new intent instead
            // of being recreated.
            launchIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            baseActivity.startActivity( launchIntent );
            baseActivity.overridePendingTransition( R.anim.slide_from_left, R.anim.slide_to_right );
        }

        /**
         * Subclasses only add extras here. run sets the flags afterwards, so flags set in this
         * method are overwritten.
         */
        protected abstract void redefineIntent( Intent intent );
    }
}
