package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.fragments.myplan.MyPlanUsagePageFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.BoltOnArea;
import stubs.backend.OffersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The bolt-on sheet from its deep link (the plan's counters offer the data bolt-ons): buying one charges the balance and adds its data to the plan's counters; Browse all extras lists the add-ons. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class AddonsBoltOnNavQuickActionFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        // a collection runs while each answer is awaited, as on a phone: the requests' callbacks outlive it
        backend.collectBeforeAnswering = true;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void awaitRequests() throws InterruptedException {
        PaymentsApp.awaitRequests();
    }

    /** Signs in, opens the sheet, taps the bolt-on of this row and subscribes; returns the result step. */
    private static OperationResultNavQuickActionFragment buy(int row, String shown) throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Addons_Bolt_On");
        AddonsBoltOnNavQuickActionFragment sheet = ScreenFlow.await(activity, AddonsBoltOnNavQuickActionFragment.class);
        assertNotNull(sheet);
        View view = sheet.requireView();
        RecyclerView list = view.findViewById(R.id.addonBoltOnRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(3, list.getAdapter().getItemCount());
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        assertTrue(ScreenFlow.texts(item), ScreenFlow.texts(item).contains(shown));
        item.performClick();
        view.findViewById(R.id.addonBoltOnSubscribeButton).performClick();
        OperationResultNavQuickActionFragment[] result = new OperationResultNavQuickActionFragment[1];
        assertTrue(AppStart.runUntil(() -> (result[0] = ScreenFlow.fragment(activity,
                OperationResultNavQuickActionFragment.class)) != null && result[0].getView() != null, 30));
        AppStart.runFor(1);
        return result[0];
    }

    private static String euro(int cents) {
        return String.format(java.util.Locale.ROOT, "%d.%02d €", cents / 100, cents % 100);
    }

    @Test
    public void boughtBoltOnIsChargedToTheBalance() throws Exception {
        int before = backend.area(OffersArea.class).balance();
        OperationResultNavQuickActionFragment shown = buy(0, "1 GB\n3.00 €");
        String result = ScreenFlow.texts(shown.requireView());
        assertTrue(result, result.contains("1 GB added to your data; your balance is " + euro(before - 300)));
        assertEquals(before - 300, backend.area(OffersArea.class).balance());
        assertEquals(List.of("BOLTON-1GB"), backend.area(BoltOnArea.class).bought);
        // the result's button closes the sheet
        ScreenFlow.tapShown(shown.requireView(), "Close");
        assertTrue(AppStart.runUntil(() -> !shown.isAdded(), 10));
        // My plan's usage counts the gigabyte bought in the plan's 10 GB
        View usage = ScreenFlow.await(ScreenFlow.open("mcare://page/My_Plan_Usage"), MyPlanUsagePageFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.texts(usage).contains("2.5 of 11 GB used"), 10));
        // and lists it among the plan's add-ons
        assertNotNull(ScreenFlow.scrollToShown(usage, "Bolt-on 1 GB"));
        // the sheet's Browse all extras lists the add-ons (the subscription journey, on the add-ons' category)
        Activity activity = ScreenFlow.open("mcare://page/Addons_Bolt_On");
        ScreenFlow.tapShown(ScreenFlow.await(activity, AddonsBoltOnNavQuickActionFragment.class).requireView(), "Browse all extras");
        android.os.Bundle journey = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals(List.of("SubscriptionProducts", "addons", "category", "ADDONS"), List.of(journey.getString("JourneyModuleName"),
                journey.getString("productType"), journey.getString("productModel"), journey.getString("productId")));
    }

    @Test
    public void boltOnDearerThanTheBalanceIsRefused() throws Exception {
        int before = backend.area(OffersArea.class).balance();
        String result = ScreenFlow.texts(buy(2, "20 GB\n20.00 €").requireView());
        assertTrue(result, result.contains("Your balance is short of " + euro(2000 - before)) && result.endsWith("Close\n"));
        assertEquals(before, backend.area(OffersArea.class).balance());
        assertFalse(backend.area(BoltOnArea.class).bought.contains("BOLTON-20GB"));
    }
}
