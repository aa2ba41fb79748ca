package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.requests.RecurringTopupUpdateRequest;
import com.ixvoza.mCare.ui.base.ScreenInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The recurring top-ups from their deep link: the account's one is listed and deleting it removes it. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class RecurringTopupsListNavQuickActionFragmentTest {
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
    public void listsTheRecurringTopupAndDeletesIt() throws Exception {
        android.app.Activity home = PaymentsApp.signIn();
        // the request the confirmation step sends for a new recurring top-up
        RecurringTopupUpdateRequest create = new RecurringTopupUpdateRequest(new ScreenInfo());
        create.setTargetMsisdn("912345678");
        create.setOperation("create");
        create.setAmount(1000);
        TaskExecutor.getDefault().submitRequest(create).get();

        FragmentActivity activity = PaymentsApp.follow(home, "mcare://page/Payments_Recharge_List");
        RecyclerView list = PaymentsApp.find(activity, RecurringTopupsListNavQuickActionFragment.class).requireView()
                .findViewById(R.id.recurring_topups_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recurring_topups_item_delete).performClick();
        AppStart.runFor(2);
        PaymentsApp.find(activity, RecurringTopupDeleteNavQuickActionFragment.class).requireView()
                .findViewById(R.id.recurring_topup_delete_confirm_btn).performClick();
        assertTrue(AppStart.runUntil(() -> backend.area(PaymentsArea.class).recurringTopupCount() == 0, 10));
    }
}
