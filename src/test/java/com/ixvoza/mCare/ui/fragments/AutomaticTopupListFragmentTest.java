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
 * through its row; each row is bound to its top-up, and its switch suspends it after the confirmation sheet.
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
        activity.findViewById(R.id.automatic_topup_create_button).performClick();

        // the 1st of each month (day 0)
        View frequency = step(activity, CreateAutomaticTopupFrequencyNavQuickActionFragment.class);
        frequency.findViewById(R.id.automatic_topup_frequency_monthly).performClick();
        RecyclerView days = frequency.findViewById(R.id.automatic_topup_triggers_rv);
        layOut(days);
        days.findViewHolderForAdapterPosition(0).itemView.performClick();
        frequency.findViewById(R.id.automatic_topup_continue).performClick();

        // the number, the amount the pager offers first (its middle one, 15.00) and the first stored card
        View data = step(activity, CreateAutomaticTopupDataNavQuickActionFragment.class);
        ((EditText) data.findViewById(R.id.automatic_topup_number_edittext)).setText("912345678");
        ViewPager amounts = data.findViewById(R.id.automatic_topup_amounts_viewpager);
        RecyclerView cards = data.findViewById(R.id.automatic_topup_cards_rv);
        assertTrue(AppStart.runUntil(() -> amounts.getAdapter() != null && cards.getAdapter() != null, 10));
        layOut(cards);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        data.findViewById(R.id.automatic_topup_continue_btn).performClick();
        step(activity, OperationResultNavQuickActionFragment.class);
        Map<String, Object> created = backend.area(PaymentsArea.class).automaticTopups().get(0);
        assertEquals("MONTHLY 0 1500 C1", created.get("frequency") + " " + created.get("day") + " " + created.get("amount")
                + " " + created.get("card"));

        FragmentActivity list = PaymentsApp.follow(activity, "mcare://page/Automatic_Topup_List");
        RecyclerView rows = PaymentsApp.find(list, AutomaticTopupListFragment.class).requireView()
                .findViewById(R.id.mva10_automatic_topup_recyclerview);
        assertTrue(AppStart.runUntil(() -> rows.getAdapter().getItemCount() == 1, 10));

        // the row's edit tap, then its data: weekly, on Mondays (day 0)
        View listWindow = list.getWindow().getDecorView();
        ScreenFlow.scrollToShown(listWindow, view -> view.getId() == R.id.automatic_topup_item_edit);
        ScreenFlow.tapShown(listWindow, R.id.automatic_topup_item_edit);
        step(list, AutomaticTopupEditDialog.class).findViewById(R.id.automatic_topup_edit_data).performClick();
        View edit = step(list, EditAutomaticTopupDataNavQuickActionFragment.class);
        edit.findViewById(R.id.automatic_topup_frequency_weekly).performClick();
        RecyclerView weekdays = edit.findViewById(R.id.automatic_topup_triggers_rv);
        layOut(weekdays);
        weekdays.findViewHolderForAdapterPosition(0).itemView.performClick();
        ViewPager editAmounts = edit.findViewById(R.id.automatic_topup_amounts_viewpager);
        assertTrue(AppStart.runUntil(() -> editAmounts.getAdapter() != null, 10));
        edit.findViewById(R.id.automatic_topup_submit_btn).performClick();
        assertTrue(AppStart.runUntil(() -> "WEEKLY".equals(backend.area(PaymentsArea.class).automaticTopups().get(0).get("frequency")), 10));
    }

    @Test
    public void listsTheCreatedTopupAndItsSwitchSuspendsIt() throws Exception {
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

        row.statusSwitch.performClick();
        AppStart.runFor(1);
        ConfirmationDialogFragment sheet = PaymentsApp.find(activity, ConfirmationDialogFragment.class);
        DataBindingUtil.<ConfirmationBottomSheetDialogFragmentBinding>getBinding(sheet.requireView()).positiveButton.performClick();
        assertTrue(AppStart.runUntil(() -> !firstRow(list).statusSwitch.isChecked(), 10));
        assertTrue(backend.area(PaymentsArea.class).requests().contains("topup/automatic/status/disable"));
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
