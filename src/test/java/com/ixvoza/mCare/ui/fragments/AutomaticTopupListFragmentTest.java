package com.ixvoza.mCare.ui.fragments;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.databinding.AutomaticTopupItemBinding2;
import com.ixvoza.mCare.databinding.ConfirmationBottomSheetDialogFragmentBinding;
import com.ixvoza.mCare.executors.TaskExecutor;
import com.ixvoza.mCare.model.requests.TopupAutomaticRequest;
import com.ixvoza.mCare.ui.base.ScreenInfo;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.utils.StringUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The automatic top-ups list from its deep link shows those the account has, as the create step leaves them; each
 * row is bound to its top-up, and its switch suspends it after the confirmation sheet.
 */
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
