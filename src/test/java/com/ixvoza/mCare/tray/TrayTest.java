package com.ixvoza.mCare.tray;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.ui.fragments.BillingHomeFragment;
import com.ixvoza.mCare.ui.fragments.DynamicSubMenuFragment;
import com.ixvoza.mCare.ui.fragments.LoginFragment;
import com.ixvoza.mCare.utils.StringUtils;
import com.lorvolix.mva10.framework.tray.databinding.TrayItemBinding;
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig;
import com.lorvolix.mva10.framework.tray.vo.TrayManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.FixedArea;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard's navigation tray: the options the configuration names, the trays the app builds from the session and their actions. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class TrayTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * The tray lists the options that the dashboard configuration names and each tapped one does its action: "My
     * account" opens its sub-tray with the session's items (Settings opens the settings), "Bills" opens the bills, the
     * "Main menu" handle opens the Home menu, whose tapped entry opens its page.
     */
    @Test
    public void trayListsTheConfiguredOptionsAndATappedItemDoesItsAction() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        assertTrue(AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10));
        shadowOf(home).clearNextStartedActivities();
        // the session's portfolio is loaded: the portfolio tray offers its button, not the retry of a failed load
        assertNotEquals("RETRY", TrayManager.INSTANCE.getTrayItemMap().get("tr_portfolio").getButtonExtraData().get("action"));

        tap(home, "My account");
        tap(home, "Settings");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ReactActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ReactScreen.APP_SETTINGS.toString(), opened.getStringExtra("JourneyModuleName"));

        tap(home, "Bills");
        assertTrue(AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10));
        assertNotNull(ScreenFlow.fragment(AppStart.follow(shadowOf(home).getNextStartedActivity()), BillingHomeFragment.class));

        tap(home, "Main menu");
        Activity menu = AppStart.follow(shadowOf(home).getNextStartedActivity());
        assertNotNull(ScreenFlow.fragment(menu, DynamicSubMenuFragment.class));
        // the user scrolls down to the menu's entries
        RecyclerView rows = menu.findViewById(R.id.fragment_menu_recycler_view);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppStart.runFor(1);
        tap(menu, "Terms and conditions");
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra(BrowserActivity.urlKey).endsWith("terms/en/terms.html"));
    }

    /**
     * The portfolio tray's Edit of a service (the fibre service) opens the service's edit screen with its name and number;
     * a new name saved there reaches the backend, the success screen leads home, and the tray, opened again, shows it.
     */
    @Test
    public void portfolioEntryEditSavesANewNameThatTheTrayShows() throws Exception {
        backend.area(FixedArea.class).addFixedService();
        HomeActivity home = ScreenFlow.signIn();
        assertTrue(AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10));
        shadowOf(home).clearNextStartedActivities();
        View window = home.getWindow().getDecorView();
        ScreenFlow.tapShown(window, "Services");
        ScreenFlow.tapShown(ScreenFlow.shownView(window, view -> view instanceof android.view.ViewGroup
                && ScreenFlow.texts(view).startsWith("Fibra\n" + FixedArea.SERVICE + "\nEdit\n")), "Edit");
        Activity edit = AppStart.follow(shadowOf(home).getNextStartedActivity());
        AppStart.runFor(1);
        View screen = edit.getWindow().getDecorView();
        assertNotNull(ScreenFlow.shownView(screen, FixedArea.SERVICE));
        View name = ScreenFlow.shownView(screen, R.id.fragment_menu_portfolio_item_edit_name);
        ScreenFlow.tap(name);
        ((EditText) name).setText("Home fibre");
        ScreenFlow.tapShown(screen, "Save");
        assertTrue(AppStart.runUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 10));
        Activity done = AppStart.follow(shadowOf(edit).getNextStartedActivity());
        AppStart.runFor(1);
        ScreenFlow.tapShown(done.getWindow().getDecorView(), "Back to home");
        AppStart.follow(shadowOf(done).getNextStartedActivity());
        ScreenFlow.tapShown(window, "Services");
        ScreenFlow.tapShown(window, "Services");
        assertNotNull(ScreenFlow.shownView(window, "Home fibre"));
    }

    /**
     * The portfolio's other service made the favourite from its edit screen: confirmed, a code is texted; a short code
     * shows the field's error, the texted one makes the service the portfolio's default, which a new sign-in opens on.
     */
    @Test
    public void favouriteServiceTakesTheTextedCode() throws Exception {
        backend.setServices("912345678", "913000000");
        HomeActivity home = ScreenFlow.signIn();
        assertTrue(AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10));
        shadowOf(home).clearNextStartedActivities();
        View window = home.getWindow().getDecorView();
        ScreenFlow.tapShown(window, "Services");
        // the sheet marks the current line: a finger on the other switches to it, and back, and the mark moves
        for (String[] lines : new String[][] {{"912345678", "913000000"}, {"913000000", "912345678"}}) {
            assertTrue(mark(window, lines[0]) && !mark(window, lines[1]));
            ScreenFlow.tapShown(window, lines[1]);
            assertTrue(AppStart.runUntil(() -> lines[1].equals(Session.getInstance().getFixedId()), 10));
            AppStart.runFor(3);
            ScreenFlow.tapShown(window, "Services");
            assertTrue(mark(window, lines[1]) && !mark(window, lines[0]));
        }
        ScreenFlow.tapShown(ScreenFlow.shownView(window, view -> view instanceof android.view.ViewGroup
                && ScreenFlow.texts(view).startsWith("Mobile\n913000000\nEdit\n")), "Edit");
        Activity edit = AppStart.follow(shadowOf(home).getNextStartedActivity());
        AppStart.runFor(1);
        View screen = edit.getWindow().getDecorView();
        ScreenFlow.tapShown(screen, "Favourite");
        ScreenFlow.tapShown(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Make favourite");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(screen, R.id.fragment_menu_portfolio_add_sms_code_name) != null, 10));
        EditText code = ((ValidatedEditText) ScreenFlow.shownView(screen, R.id.fragment_menu_portfolio_add_sms_code_name)).getEditText();
        ScreenFlow.tap(code);
        code.setText("123");
        ScreenFlow.tapShown(screen, "Confirm");
        assertNotNull(ScreenFlow.shownView(screen, "Enter the six digit code we texted you"));
        code.setText(backend.favouriteSms().replace("913000000 ", ""));
        ScreenFlow.tapShown(screen, "Confirm");
        assertTrue(AppStart.runUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 10));
        Activity done = AppStart.follow(shadowOf(edit).getNextStartedActivity());
        AppStart.runFor(1);
        assertNotNull(ScreenFlow.shownView(done.getWindow().getDecorView(), "Your changes were saved."));
        assertEquals("913000000", backend.mobileServices().get(0));

        // signed out and in again, the session opens on the new favourite
        confirmLogout(home);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(home, LoginFragment.class) != null, 10));
        AppStart.signIn(home, "demo", "demo123");
        assertEquals("913000000", com.ixvoza.mCare.Session.getInstance().getFixedId());
        backend.setServices("912345678");
    }

    /** A business customer's tray lists its accounts; an account's row opens its entries, whose first switches to the account. */
    @Test
    public void businessCustomersTrayListsItsAccountsAndSwitchesBetweenThem() throws Exception {
        backend.business = true;
        try {
            HomeActivity home = ScreenFlow.signIn();
            assertTrue(AppStart.runUntil(() -> home.getStateMachine().getCurrentState() == 11, 10));
            View window = home.getWindow().getDecorView();
            for (String account : new String[] {"300123457", "300123456"}) {
                ScreenFlow.tapShown(window, "Services");
                ScreenFlow.tapShown(window, account);
                // the account's own entry, under its row
                View[] entry = {null};
                ScreenFlow.shownView(window, view -> {
                    entry[0] = view instanceof TextView && account.contentEquals(((TextView) view).getText()) && ScreenFlow.isShownInWindow(view) ? view : entry[0];
                    return false;
                });
                ScreenFlow.tap(entry[0]);
                assertTrue(AppStart.runUntil(() -> account.equals(Session.getInstance().getFixedId()), 10));
                assertTrue(Session.getInstance().isAccountContext());
                // the dashboard is built again for the account
                AppStart.runFor(3);
            }
            // my plan lists the account's numbers
            View usage = ScreenFlow.await(ScreenFlow.open("mcare://page/My_Plan_Usage"),
                    com.ixvoza.mCare.ui.fragments.myplan.MyPlanUsagePageFragment.class).requireView();
            assertTrue(ScreenFlow.texts(usage), AppStart.runUntil(() -> ScreenFlow.shownView(usage, "912345678") != null, 10));
        } finally {
            backend.business = false;
        }
    }

    /** Whether the tray's "Your services" sheet, open in the window, marks this line: its row's title red, its status icon shown. */
    public static boolean mark(View window, String line) {
        View row = ScreenFlow.shownView(window, view -> DataBindingUtil.getBinding(view) instanceof TrayItemBinding
                && ScreenFlow.texts(view).contains("\n" + line + "\n"));
        TextView title = ((TrayItemBinding) DataBindingUtil.getBinding(row)).label;
        android.view.ViewGroup texts = (android.view.ViewGroup) title.getParent();
        android.view.ViewGroup inLine = (android.view.ViewGroup) texts.getParent();
        return title.getCurrentTextColor() == 0xFFE60000 && ScreenFlow.isShownInWindow(inLine.getChildAt(inLine.indexOfChild(texts) + 1));
    }

    /** Taps the view shown in the activity's window that holds this text (or description), as a user does. */
    private static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View view = null;
        for (View candidate : views) {
            boolean named = text.equals(String.valueOf(candidate instanceof TextView ? ((TextView) candidate).getText()
                    : candidate.getContentDescription()));
            view = view == null && named && candidate.isShown() ? candidate : view;
        }
        assertNotNull(text + " is not shown", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        AppStart.runFor(1);
    }

    /** The my-account tray's logout asks in the confirmation sheet: cancel keeps the session, confirm logs out. */
    @Test
    public void logoutAsksInTheConfirmationSheetThenLogsOut() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();
        int logouts = backend.getLogoutCount();

        ConfirmationBottomSheetDialogFragmentBinding sheet = openLogoutSheet(home);
        assertTrue(ScreenFlow.texts(sheet.getRoot()).contains(StringUtils.getText("texts.mva10.logout.title")));
        sheet.negativeButton.performClick();
        AppStart.runFor(1);
        assertEquals(null, ScreenFlow.fragment(home, ConfirmationDialogFragment.class));

        confirmLogout(home);
        assertTrue(AppStart.runUntil(() -> backend.getLogoutCount() == logouts + 1, 10));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.fragment(home, LoginFragment.class) != null, 10));
    }

    /** Confirms the logout in the my-account tray's sheet and hands the home screen the intent that it starts. */
    private static void confirmLogout(HomeActivity home) {
        openLogoutSheet(home).positiveButton.performClick();
        AppStart.runFor(1);
        AppStart.deliver(home, shadowOf(home).getNextStartedActivity());
    }

    /** Clicks the my-account tray's LOGOUT item as the tray hands it on; returns the sheet's binding. */
    private static ConfirmationBottomSheetDialogFragmentBinding openLogoutSheet(HomeActivity home) {
        for (SubTrayConfig.SubTrayItem item : TrayManager.INSTANCE.getTrayItemMap().get("tr_myaccount").getSubTrayItems()) {
            if ("LOGOUT".equals(item.getExtraData().get("ACTION_DEEPLINK"))) {
                HashMap<String, String> click = new HashMap<>(item.getExtraData());
                click.put("action", "ITEM_ROOT_ACTION");
                for (TrayManager.Action action : TrayManager.INSTANCE.getActions()) {
                    if (action.getTrayItemId().equals("tr_myaccount")) {
                        action.getSubTrayAction().onMapReady(home.findViewById(R.id.activity_home_view_flipper_primary), click);
                    }
                }
            }
        }
        AppStart.runFor(1);
        ConfirmationDialogFragment dialog = ScreenFlow.fragment(home, ConfirmationDialogFragment.class);
        assertNotNull(dialog);
        return DataBindingUtil.getBinding(dialog.requireView());
    }
}
