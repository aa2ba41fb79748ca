package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.AutomaticTopupEditDialog;
import com.ixvoza.mCare.databinding.AutomaticTopupItemBinding2;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.requests.TopupAutomaticRequest;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The automatic top-ups from their deep link: one is created through the frequency and data screens, listed, and edited
 * through its row (its saved threshold and card shown), each step's result shown, and its card's removal from the
 * stored cards leads to the list instead (from the one-click tab, the backend refuses it); each row is bound to its top-up, its
 * switch suspends it after the confirmation sheet (the list opened again shows it so), and its data's remove button
 * removes it once its confirmation's Confirm is tapped by its word; its charges' history, from my plan's top-ups tab,
 * narrowed by a range picked from its date field.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class AutomaticTopupListFragmentTest {
    private static BackendServer backend;

    /** A backend of its own for each test: each starts from an account without automatic top-ups. */
    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static <T extends Fragment> View step(FragmentActivity activity, Class<T> type) {
        assertTrue(type.getSimpleName(), AppStart.runUntil(() -> PaymentsApp.find(activity, type) != null
                && PaymentsApp.find(activity, type).getView() != null, 10));
        AppStart.runFor(1);
        return PaymentsApp.find(activity, type).requireView();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void createsAThresholdTopupThroughItsScreensListsItAndEditsIt() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Automatic_Topup_List");
        // the list screen, with its create button in its header, may open after the link's first seconds
        assertTrue(AppStart.runUntil(() -> activity.findViewById(R.id.automatic_topup_create_button) != null, 10));
        // none yet: the list's row tells so
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(activity.getWindow().getDecorView(), "You have no automatic top-ups yet") != null, 10));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(activity.getWindow().getDecorView(), "You have no automatic top-ups yet")));
        ScreenFlow.tapShown(activity.getWindow().getDecorView(), R.id.automatic_topup_create_button);

        View frequency = step(activity, CreateAutomaticTopupFrequencyNavQuickActionFragment.class);
        // "When the balance is low": the reference data's thresholds side by side, then the custom cell's word; its
        // amount left empty tells what to enter; then 5€
        ScreenFlow.tapShown(frequency, "When the balance is low");
        RecyclerView triggers = frequency.findViewById(R.id.automatic_topup_triggers_rv);
        assertTrue(ScreenFlow.texts(triggers), ScreenFlow.shownView(triggers, "2€") != null
                && ScreenFlow.shownView(triggers, "5€") != null && ScreenFlow.shownView(triggers, "10€") != null);
        ScreenFlow.tap(ScreenFlow.scrollToShown(triggers, "Other amount"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(frequency, R.id.automatic_topup_continue));
        assertTrue(ScreenFlow.texts(frequency), AppStart.runUntil(() ->
                ScreenFlow.scrollToShown(frequency, "Enter an amount above 0,00€ in steps of 0,50€.") != null, 5));
        ScreenFlow.tap(ScreenFlow.scrollToShown(triggers, "5€"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(frequency, R.id.automatic_topup_continue));

        // the number, the amount the pager offers first (its middle one, 15.00) and the first stored card
        View data = step(activity, CreateAutomaticTopupDataNavQuickActionFragment.class);
        ((EditText) data.findViewById(R.id.automatic_topup_number_edittext)).setText("12345");
        AppStart.runFor(1);
        assertTrue(PaymentsApp.texts(data), PaymentsApp.texts(data).contains("Enter a valid mobile number."));
        ((EditText) data.findViewById(R.id.automatic_topup_number_edittext)).setText("912345678");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(data, "**** 4242") != null, 10));
        ScreenFlow.tapShown(data, "**** 4242");
        // the cards swiped to their end offer to add one
        RecyclerView cards = data.findViewById(R.id.automatic_topup_cards_rv);
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        AppStart.runFor(1);
        assertTrue(ScreenFlow.texts(cards), ScreenFlow.shownView(cards, "Add a card") != null);
        ScreenFlow.tap(ScreenFlow.scrollToShown(data, R.id.automatic_topup_continue_btn));
        String result = PaymentsApp.texts(step(activity, OperationResultNavQuickActionFragment.class));
        assertTrue(result, result.contains("Automatic top-up created"));
        Map<String, Object> created = backend.area(PaymentsArea.class).automaticTopups().get(0);
        assertEquals("THRESHOLD 500 1500 T2", created.get("frequency") + " " + created.get("thresholdBalance") + " "
                + created.get("amount") + " " + created.get("paymentMethodToken"));

        FragmentActivity list = PaymentsApp.follow(activity, "mcare://page/Automatic_Topup_List");
        RecyclerView rows = PaymentsApp.find(list, AutomaticTopupListFragment.class).requireView()
                .findViewById(R.id.mva10_automatic_topup_recyclerview);
        assertTrue(AppStart.runUntil(() -> rows.getAdapter().getItemCount() == 1, 10));

        // the row's edit, then its data: the saved threshold shown as the custom amount, 10€ picked instead
        View edit = edit(list, rows, "Change frequency and amount", EditAutomaticTopupDataNavQuickActionFragment.class);
        // once its amounts show, no loading layer stays over the sheet
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(edit, "15€") != null, 10));
        assertNull(list.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
        assertTrue(ScreenFlow.texts(edit), ScreenFlow.scrollToShown(edit, "5,00") != null);
        ScreenFlow.tap(ScreenFlow.scrollToShown(edit.findViewById(R.id.automatic_topup_triggers_rv), "10€"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(edit, R.id.automatic_topup_submit_btn));
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(list, OperationResultNavQuickActionFragment.class)
                .contains("Automatic top-up changed"), 10));
        assertEquals(1000, backend.area(PaymentsArea.class).automaticTopups().get(0).get("thresholdBalance"));

        // the row's card edit marks its card
        FragmentActivity again = PaymentsApp.follow(list, "mcare://page/Automatic_Topup_List");
        RecyclerView listed = step(again, AutomaticTopupListFragment.class).findViewById(R.id.mva10_automatic_topup_recyclerview);
        View cardEdit = edit(again, listed, "Change card", EditAutomaticTopupCardNavQuickActionFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.scrollToShown(cardEdit, "**** 4242") != null, 10));
        assertTrue(((View) ScreenFlow.shownView(cardEdit, "**** 4242").getParent()).isSelected());

        // that card's removal from the automatic top-ups' cards shows the alert, which leads to the top-ups instead
        FragmentActivity stored = PaymentsApp.follow(again, "mcare://page/AutomaticTopup_CreditCards");
        View page = step(stored, AutomaticTopUpFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(page, "**** 4242") != null, 10));
        // a top-up exists: its card offers to create another
        assertTrue(PaymentsApp.texts(page), ScreenFlow.shownView(page, "Create an automatic top-up") != null);
        ScreenFlow.tapShown(page, R.id.cc_item_remove_icon);
        ScreenFlow.tapShown(step(stored, ConfirmationDialogFragment.class).getRootView(), "Go to automatic top-ups");
        assertTrue(AppStart.runUntil(() -> shadowOf(stored).peekNextStartedActivity() != null, 10));
        step((FragmentActivity) AppStart.follow(shadowOf(stored).getNextStartedActivity()), AutomaticTopupListFragment.class);
        assertEquals(2, backend.area(PaymentsArea.class).cardCount());

        // its removal from the one-click tab, which shows no alert, is refused by the backend
        FragmentActivity oneClick = PaymentsApp.follow(stored, "mcare://page/MemorizeCreditCards");
        View oneClickCards = step(oneClick, StoredCardsFragment.class);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(oneClickCards, "**** 4242") != null, 10));
        View row = ScreenFlow.shownView(oneClickCards, "**** 4242");
        while (row.findViewById(R.id.cc_item_remove_icon) == null) {
            row = (View) row.getParent();
        }
        ScreenFlow.tap(row.findViewById(R.id.cc_item_remove_icon));
        ScreenFlow.tapShown(step(oneClick, ConfirmationDialogFragment.class).getRootView(), "Remove");
        String refused = PaymentsApp.texts(step(oneClick, OperationResultNavQuickActionFragment.class));
        assertTrue(refused, refused.contains("The card could not be removed"));
    }

    @Test
    public void listsTheCreatedTopupItsSwitchSuspendsItAndItIsRemoved() throws Exception {
        android.app.Activity home = signInWithATopup();

        FragmentActivity activity = PaymentsApp.follow(home, "mcare://page/Automatic_Topup_List");
        RecyclerView list = PaymentsApp.find(activity, AutomaticTopupListFragment.class).requireView()
                .findViewById(R.id.mva10_automatic_topup_recyclerview);
        assertTrue(AppStart.runUntil(() -> list.getAdapter().getItemCount() == 1, 10));

        AutomaticTopupItemBinding2 row = firstRow(list);
        assertEquals("912345678", row.msisdnText.getText().toString());
        assertEquals(StringUtils.getText("texts.mva10.payments.automatic.topup.list.state.active.title"),
                row.amountText.getText().toString());
        assertTrue(row.statusSwitch.isChecked());

        ScreenFlow.tap(row.statusSwitch);
        AppStart.runFor(1);
        ConfirmationDialogFragment sheet = PaymentsApp.find(activity, ConfirmationDialogFragment.class);
        ScreenFlow.tap(DataBindingUtil.<ConfirmationBottomSheetDialogFragmentBinding>getBinding(sheet.requireView()).positiveButton);
        assertTrue(AppStart.runUntil(() -> !firstRow(list).statusSwitch.isChecked(), 10));
        assertEquals("SUSPENDED", backend.area(PaymentsArea.class).automaticTopups().get(0).get("status"));

        // the list opened again shows it suspended; its data's remove button removes it
        FragmentActivity again = PaymentsApp.follow(activity, "mcare://page/Automatic_Topup_List");
        RecyclerView rows = step(again, AutomaticTopupListFragment.class).findViewById(R.id.mva10_automatic_topup_recyclerview);
        assertTrue(AppStart.runUntil(() -> rows.getAdapter().getItemCount() == 1, 10));
        assertFalse(firstRow(rows).statusSwitch.isChecked());
        ScreenFlow.tap(ScreenFlow.scrollToShown(edit(again, rows, "Change frequency and amount",
                EditAutomaticTopupDataNavQuickActionFragment.class), R.id.automatic_topup_delete_btn));
        // the confirmation's Confirm, told from its Cancel by the words shown
        View confirmation = step(again, RemoveAutomaticTopupConfirmationNavQuickActionFragment.class);
        assertTrue(ScreenFlow.texts(confirmation), ScreenFlow.shownView(confirmation, "Cancel") != null);
        ScreenFlow.tapShown(confirmation, "Confirm");
        boolean removed = AppStart.runUntil(() -> PaymentsApp.texts(again, OperationResultNavQuickActionFragment.class)
                .contains("The automatic top-up of 912345678 is removed"), 30);
        assertTrue(again.getSupportFragmentManager().getFragments() + "\n" + ScreenFlow.texts(again.getWindow().getDecorView()), removed);
        assertEquals(0, backend.area(PaymentsArea.class).automaticTopupCount());
    }

    @Test
    public void historysDateFieldPicksARangeThatNarrowsTheCharges() throws Exception {
        signInWithATopup();
        // charged 40 days ago and today
        backend.area(PaymentsArea.class).chargeAutomaticTopups(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        backend.area(PaymentsArea.class).chargeAutomaticTopups(System.currentTimeMillis());
        // my plan's top-ups tab: the automatic top-ups' card and its history
        android.app.Activity plan = ScreenFlow.open("mcare://page/My_Plan");
        ScreenFlow.tap(ScreenFlow.scrollToShown(plan.getWindow().getDecorView(), "Top-ups"));
        ScreenFlow.frames(plan.getWindow().getDecorView());
        View page = ScreenFlow.await(plan, com.ixvoza.mCare.ui.fragments.myplan.MyPlanTopupsPageFragment.class).requireView();
        ScreenFlow.tap(ScreenFlow.scrollToShown(page, "History"));
        AutomaticTopupHistoryFragment history = ScreenFlow.await(plan, AutomaticTopupHistoryFragment.class);
        assertTrue(ScreenFlow.texts(page), history != null);
        RecyclerView rows = history.requireView().findViewById(R.id.recycler_view);
        // the date field, then the two charges
        assertTrue(AppStart.runUntil(() -> rows.getAdapter().getItemCount() == 3, 10));

        // the range picker from the date field: this month's first day to today, saved
        ScreenFlow.tapShown(history.requireView(), R.id.billing_history_date_picker_tiet);
        View calendar = PaymentsApp.find(history.requireActivity(), com.google.android.material.datepicker.MaterialDatePicker.class).requireView();
        ScreenFlow.tapShown(calendar, "1");
        ScreenFlow.tapShown(calendar, String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)));
        ScreenFlow.tapShown(calendar, "OK");
        assertTrue(AppStart.runUntil(() -> rows.getAdapter().getItemCount() == 2, 10));
        AppStart.runFor(1);
        assertTrue(ScreenFlow.texts(rows), ScreenFlow.texts(rows).contains(String.valueOf(new java.sql.Date(System.currentTimeMillis()))));
    }

    /** Signs in and creates a monthly automatic top-up of 912345678 by the request the create step's last screen sends; returns the home screen. */
    private static android.app.Activity signInWithATopup() throws Exception {
        android.app.Activity home = PaymentsApp.signIn();
        TopupAutomaticRequest create = new TopupAutomaticRequest(new ScreenInfo());
        create.setTargetMsisdn("912345678");
        create.setFrequency("MONTHLY");
        create.setAmount(1000);
        create.setDay(5);
        TaskExecutor.getDefault().submitRequest(create).get();
        return home;
    }

    /** Taps the first row's Edit where the list shows it, then the edit sheet's option with this word; returns its screen. */
    private static <T extends Fragment> View edit(FragmentActivity activity, RecyclerView rows, String option, Class<T> screen) {
        View window = activity.getWindow().getDecorView();
        firstRow(rows);
        ScreenFlow.tap(ScreenFlow.scrollToShown(window, "Edit"));
        ScreenFlow.tapShown(step(activity, AutomaticTopupEditDialog.class), option);
        return step(activity, screen);
    }

    /** Waits for the list's first row to show in the window with its top-up; returns the row's binding. */
    private static AutomaticTopupItemBinding2 firstRow(RecyclerView list) {
        assertTrue(AppStart.runUntil(() -> list.getChildCount() > 0 && ScreenFlow.isShownInWindow(list.getChildAt(0))
                && ScreenFlow.shownView(list, "912345678") != null, 10));
        return DataBindingUtil.getBinding(list.getChildAt(0));
    }
}
