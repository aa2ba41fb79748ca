package com.ixvoza.mCare.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.models.MovementsTimelineViewModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import androidx.core.util.Pair;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** The billing history from its deep link: the account's movements on a timeline, narrowed by a date range. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingHistoryFragmentTest {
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

    @Test
    public void showsTheMovementsAndNarrowsThemToTheChosenRange() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Bill_LastMovements_Overview");
        BillingHistoryFragment history = PaymentsApp.find(activity, BillingHistoryFragment.class);
        RecyclerView timeline = history.requireView().findViewById(R.id.mva10_my_plan_usage_recyclerview);
        // the date picker, then a date and a movement for each of the account's 4 bills and 3 payments
        assertEquals(15, timeline.getAdapter().getItemCount());

        // what the range picker hands on: the last 45 days hold the last bill only
        long now = System.currentTimeMillis();
        ViewModelProviders.of(history).get(MovementsTimelineViewModel.class)
                .buildTimeline(new Pair<Long, Long>(now - 45L * 24 * 3600 * 1000, now));
        AppStart.runFor(1);
        assertEquals(3, timeline.getAdapter().getItemCount());
    }
}
