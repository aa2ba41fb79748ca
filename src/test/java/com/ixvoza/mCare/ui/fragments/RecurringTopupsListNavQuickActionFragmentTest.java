package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;
import stubs.backend.PaymentsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The recurring top-ups from their deep link: one is created through its screens, listed, and deleted; a prepaid plan's are refused. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class RecurringTopupsListNavQuickActionFragmentTest {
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

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    @Test
    public void createsARecurringTopupThroughItsScreensListsItAndDeletesIt() throws Exception {
        android.app.Activity home = PaymentsApp.signIn();
        FragmentActivity activity = PaymentsApp.follow(home, "mcare://page/Payments_Recharge_List");
        // none yet: the list tells so under its warning icon and offers to add one
        View none = PaymentsApp.find(activity, RecurringTopupsListNavQuickActionFragment.class).requireView();
        assertNotNull(ScreenFlow.shownView(none, "You have no recurring top-ups yet"));
        assertTrue(ScreenFlow.showsPicture(ScreenFlow.shownView(none, R.id.recurring_topups_list_warning_icon)));
        none.findViewById(R.id.recurring_topups_add_btn).performClick();
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, RecurringTopupNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        View sheet = PaymentsApp.find(activity, RecurringTopupNavQuickActionFragment.class).requireView();
        // a number that no mobile number starts with shows the field's error
        ((EditText) sheet.findViewById(R.id.recurring_topup_number_edittext)).setText("12345");
        AppStart.runFor(1);
        assertTrue(PaymentsApp.texts(sheet), PaymentsApp.texts(sheet).contains("Enter a valid mobile number."));
        ((EditText) sheet.findViewById(R.id.recurring_topup_number_edittext)).setText("912345678");
        ViewPager amounts = sheet.findViewById(R.id.recurring_topup_amounts_viewpager);
        assertTrue(AppStart.runUntil(() -> amounts.getAdapter() != null, 10));
        sheet.findViewById(R.id.recurring_topup_continue_btn).performClick();
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, RecurringTopupConfirmationNavQuickActionFragment.class) != null, 10));
        AppStart.runFor(1);
        PaymentsApp.find(activity, RecurringTopupConfirmationNavQuickActionFragment.class).requireView()
                .findViewById(R.id.recurring_topup_confirmation_continue_btn).performClick();
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) != null, 10));
        assertEquals(1, backend.area(PaymentsArea.class).recurringTopupCount());
        // the result's button closes the sheet
        RecyclerView buttons = PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class).requireView()
                .findViewById(R.id.navQuickActionOperationResultButtonRecyclerview);
        layOut(buttons);
        buttons.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.runFor(1);

        // the link's receiver has finished: the system resumes the screen below it, which takes the next link
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        FragmentActivity again = PaymentsApp.follow(activity, "mcare://page/Payments_Recharge_List");
        View listed = PaymentsApp.find(again, RecurringTopupsListNavQuickActionFragment.class).requireView();
        RecyclerView list = listed.findViewById(R.id.recurring_topups_list_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(ScreenFlow.shownView(listed, "Your recurring top-ups"));
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recurring_topups_item_delete).performClick();
        AppStart.runFor(2);
        PaymentsApp.find(again, RecurringTopupDeleteNavQuickActionFragment.class).requireView()
                .findViewById(R.id.recurring_topup_delete_confirm_btn).performClick();
        assertTrue(AppStart.runUntil(() -> backend.area(PaymentsArea.class).recurringTopupCount() == 0, 10));

        // once the plan is prepaid, the list is refused with its screen
        backend.area(OffersArea.class).setPrepaid(true);
        FragmentActivity refused = PaymentsApp.follow(again, "mcare://page/Payments_Recharge_List");
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(refused, OperationResultNavQuickActionFragment.class)
                .contains("Recurring top-ups are charged on a postpaid account's bill."), 10));
    }
}
