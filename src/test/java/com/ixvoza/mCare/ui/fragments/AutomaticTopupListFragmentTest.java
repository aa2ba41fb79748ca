package com.ixvoza.mCare.ui.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.requests.TopupAutomaticRequest;
import com.ixvoza.mCare.ui.base.ScreenInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/** The automatic top-ups list from its deep link shows those the account has, as the create step leaves them. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class AutomaticTopupListFragmentTest {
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
    public void listsTheCreatedTopup() throws Exception {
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
    }
}
