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

/**
 * The automatic top-ups from their deep link: one is created through the frequency and data screens, listed, and edited
 * through its row, each step's result shown; each row is bound to its top-up, its switch suspends it after the
 * confirmation sheet (the list opened again shows it so), and its data's remove button removes it.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class AutomaticTopupListFragmentTest {
    private static BackendServer backend;

    /** A backend of its own for each test: each starts from an account without automatic top-ups. */
    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static <T extends Fragment> View step(FragmentActivity activity, Class<T> type) {
        assertTrue(type.getSimpleName(), AppStart.runUntil(() -> PaymentsApp.find(activity, type) != null
                && PaymentsApp.find(activity, type).getView() != null, 10));
        AppStart.runFor(1);
        return PaymentsApp.find(activity, type).requireView();
    }

    @Test
    public void createsAMonthlyTopupThroughItsScreensListsItAndEditsIt() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Automatic_Topup_List");
        // the list screen, with its create button in its header, may open after the link's first seconds
        assertTrue(AppStart.runUntil(() -> activity.findViewById(R.id.automatic_topup_create_button) != null, 10));
        ScreenFlow.tap(activity.findViewById(R.id.automatic_topup_create_button));

        // the 1st of each month (day 0)
        View frequency = step(activity, CreateAutomaticTopupFrequencyNavQuickActionFragment.class);
        ScreenFlow.tap(frequency.findViewById(R.id.automatic_topup_frequency_monthly));
        RecyclerView days = frequency.findViewById(R.id.automatic_topup_triggers_rv);
        layOut(days);
        ScreenFlow.tap(days.findViewHolderForAdapterPosition(0).itemView);
        ScreenFlow.tap(frequency.findViewById(R.id.automatic_topup_continue));

        // the number, the amount the pager offers first (its middle one, 15.00) and the first stored card
        View data = step(activity, CreateAutomaticTopupDataNavQuickActionFragment.class);
        ((EditText) data.findViewById(R.id.automatic_topup_number_edittext)).setText("912345678");
        ViewPager amounts = data.findViewById(R.id.automatic_topup_amounts_viewpager);
        RecyclerView cards = data.findViewById(R.id.automatic_topup_cards_rv);
        assertTrue(AppStart.runUntil(() -> amounts.getAdapter() != null && cards.getAdapter() != null, 10));
        layOut(cards);
        ScreenFlow.tap(cards.findViewHolderForAdapterPosition(0).itemView);
        ScreenFlow.tap(data.findViewById(R.id.automatic_topup_continue_btn));
        String result = PaymentsApp.texts(step(activity, OperationResultNavQuickActionFragment.class));
        assertTrue(result, result.contains("texts.mva10.payments.automatic.topup.create.result.success"));
        Map<String, Object> created = backend.area(PaymentsArea.class).automaticTopups().get(0);
        assertEquals("MONTHLY 0 1500 C1", created.get("frequency") + " " + created.get("day") + " " + created.get("amount")
                + " " + created.get("card"));

        FragmentActivity list = PaymentsApp.follow(activity, "mcare://page/Automatic_Topup_List");
        RecyclerView rows = PaymentsApp.find(list, AutomaticTopupListFragment.class).requireView()
                .findViewById(R.id.mva10_automatic_topup_recyclerview);
        assertTrue(AppStart.runUntil(() -> rows.getAdapter().getItemCount() == 1, 10));

        // the row's edit, then its data: weekly, on Mondays (day 0)
        View edit = editData(list, rows);
        ScreenFlow.tap(edit.findViewById(R.id.automatic_topup_frequency_weekly));
        RecyclerView weekdays = edit.findViewById(R.id.automatic_topup_triggers_rv);
        layOut(weekdays);
        ScreenFlow.tap(weekdays.findViewHolderForAdapterPosition(0).itemView);
        ViewPager editAmounts = edit.findViewById(R.id.automatic_topup_amounts_viewpager);
        assertTrue(AppStart.runUntil(() -> editAmounts.getAdapter() != null, 10));
        ScreenFlow.tap(edit.findViewById(R.id.automatic_topup_submit_btn));
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(list, OperationResultNavQuickActionFragment.class)
                .contains("texts.mva10.payments.automatic.topup.edit.result.success"), 10));
        assertEquals("WEEKLY", backend.area(PaymentsArea.class).automaticTopups().get(0).get("frequency"));
    }

    @Test
    public void listsTheCreatedTopupItsSwitchSuspendsItAndItIsRemoved() throws Exception {
        android.app.Activity home = PaymentsApp.signIn();
        // the request the create step's last screen sends
        TopupAutomaticRequest create = new TopupAutomaticRequest(new ScreenInfo());
        create.setTargetMsisdn("912345678");
        create.setFrequency("MONTHLY");
        create.setAmount(1000);
        create.setDay(5);
        TaskExecutor.getDefault().submitRequest(create).get();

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
        ScreenFlow.tap(editData(again, rows).findViewById(R.id.automatic_topup_delete_btn));
        ScreenFlow.tap(step(again, RemoveAutomaticTopupConfirmationNavQuickActionFragment.class).findViewById(R.id.remove_confirmation_confirm_button));
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(again, OperationResultNavQuickActionFragment.class)
                .contains("The automatic top-up of 912345678 is removed"), 10));
        assertEquals(0, backend.area(PaymentsArea.class).automaticTopupCount());
    }

    /** Taps the first row's edit text where the list shows it, then the edit sheet's data option; returns the data screen. */
    private static View editData(FragmentActivity activity, RecyclerView rows) {
        View window = activity.getWindow().getDecorView();
        firstRow(rows);
        ScreenFlow.scrollToShown(window, view -> view.getId() == R.id.automatic_topup_item_edit);
        ScreenFlow.tapShown(window, R.id.automatic_topup_item_edit);
        ScreenFlow.tap(step(activity, AutomaticTopupEditDialog.class).findViewById(R.id.automatic_topup_edit_data));
        return step(activity, EditAutomaticTopupDataNavQuickActionFragment.class);
    }

    /** Lays the list out as a screen does, so that its rows are created and bound; returns the first row's binding. */
    private static AutomaticTopupItemBinding2 firstRow(RecyclerView list) {
        layOut(list);
        // the rows' bindings run on the looper
        AppStart.runFor(1);
        layOut(list);
        return DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(0).itemView);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }
}
