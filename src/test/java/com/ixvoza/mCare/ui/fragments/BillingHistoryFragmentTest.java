package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The billing history from its deep link: the account's movements on a timeline, narrowed by a range picked in its date picker. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingHistoryFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void showsTheMovementsAndNarrowsThemToTheChosenRange() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Bill_LastMovements_Overview");
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, BillingHistoryFragment.class) != null, 10));
        BillingHistoryFragment history = PaymentsApp.find(activity, BillingHistoryFragment.class);
        RecyclerView timeline = history.requireView().findViewById(R.id.mva10_my_plan_usage_recyclerview);
        // the date picker, then a date and a movement for each of the account's 4 bills and 3 payments
        assertEquals(15, timeline.getAdapter().getItemCount());
        // a date row shows its date alone, one line high
        android.widget.TextView date = (android.widget.TextView) ScreenFlow.shownView(timeline, R.id.billing_history_date_separator_item_title);
        assertEquals(1, date.getLineCount());
        assertEquals(date.getHeight(), timeline.findContainingItemView(date).getHeight());
        // the rows read on the page
        assertTrue(ScreenFlow.readable(date) && ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(timeline, R.id.billing_history_item_title)));

        // the range picker from the date field: today alone, saved
        ScreenFlow.tapShown(history.requireView(), R.id.billing_history_date_picker_tiet);
        com.google.android.material.datepicker.MaterialDatePicker<?> picker = PaymentsApp.find(activity, com.google.android.material.datepicker.MaterialDatePicker.class);
        View calendar = picker.requireView();
        String today = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        ScreenFlow.tapShown(calendar, today);
        ScreenFlow.tapShown(calendar, today);
        ScreenFlow.tapShown(calendar, "OK");
        AppStart.runFor(1);
        // today's range, shown in the field, holds none of the account's movements: the empty row tells so
        String range = today + " " + new java.text.SimpleDateFormat("MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date()) + " - " + today + " ";
        assertTrue(ScreenFlow.texts(timeline), ScreenFlow.texts(timeline).startsWith(range));
        assertTrue(timeline.getAdapter().getItemCount() < 15);
        assertTrue(ScreenFlow.texts(timeline), ScreenFlow.shownView(timeline, "No movements in these dates") != null);
    }
}
