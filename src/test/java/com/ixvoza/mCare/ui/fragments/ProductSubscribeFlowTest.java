package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;
import stubs.backend.SubscribeArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Subscribing from a product's detail, opened by its link (mcare://product/...): the conflict with an active product
 * and its solver, an add-on's checkout, its cancellation and its pending payment, and a member-get-member campaign's
 * invite form.
 */
@RunWith(AppTestRunner.class)
public class ProductSubscribeFlowTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aConflictWithAnActiveProductIsSolvedBySwappingIt() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        Activity detail = subscribe("0%24%247%24%24IOT-DATA-20", "Subscribe");
        ConflictSolverFragment solver = ScreenFlow.await(detail, ConflictSolverFragment.class);
        assertNotNull(solver);
        assertTrue(AppStart.runUntil(() -> shows(solver.getView(), "Weekend Data 20 GB") && shows(solver.getView(), "Weekend Data 10 GB")
                && shows(solver.getView(), "To remove"), 10));
        ScreenFlow.tapShown(solver.requireView(), "Swap offers");
        assertTrue(AppStart.runUntil(() -> offers.isActive("IOT-DATA-20"), 20));
        assertFalse(offers.isActive("IOT-DATA-10"));
    }

    @Test
    public void anAddOnIsChargedOnceItsCheckoutIsConfirmed() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        Activity detail = subscribe("0%24%247%24%24IOT-ROAM-EU", "Subscribe");
        AddonSubscriptionFragment checkout = ScreenFlow.await(detail, AddonSubscriptionFragment.class);
        assertNotNull(checkout);
        assertTrue(AppStart.runUntil(() -> shows(checkout.getView(), "Roaming Europe") && shows(checkout.getView(), "The price of this add-on"), 10));
        assertFalse(offers.isActive("IOT-ROAM-EU"));
        // the checkout's button lies below its amounts: the user scrolls down to it
        ScreenFlow.tap(ScreenFlow.scrollToShown(checkout.requireView(), view -> view.getId() == R.id.executeButton));
        assertTrue(AppStart.runUntil(() -> offers.isActive("IOT-ROAM-EU"), 20));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(detail.getWindow().getDecorView(), "Your add-on is now active.") != null, 10));
        // the active add-on's detail offers its cancellation
        Activity active = tapOnDetail("0%24%247%24%24IOT-ROAM-EU", "Cancel the add-on");
        assertTrue(AppStart.runUntil(() -> !offers.isActive("IOT-ROAM-EU"), 20));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(active.getWindow().getDecorView(), "Your add-on was cancelled.") != null, 10));
    }

    @Test
    public void anAddOnBeyondTheBalanceStaysPendingPayment() throws Exception {
        Activity detail = subscribe("0%24%247%24%24IOT-ROAM-WORLD", "Subscribe");
        AddonPendingPaymentFragment pending = ScreenFlow.await(detail, AddonPendingPaymentFragment.class);
        assertNotNull(pending);
        assertTrue(AppStart.runUntil(() -> shows(pending.getView(), "Roaming World"), 10));
        assertTrue(backend.area(SubscribeArea.class).isPendingPayment("IOT-ROAM-WORLD"));
        assertFalse(backend.area(OffersArea.class).isActive("IOT-ROAM-WORLD"));
    }

    @Test
    public void aMemberGetMemberCampaignSendsTheInvite() throws Exception {
        Activity detail = subscribe("0%24%245%24%2442", "Invite a friend");
        InviteMemberFragment form = ScreenFlow.await(detail, InviteMemberFragment.class);
        assertNotNull(form);
        View view = form.requireView();
        // the client's own name and number come from the session: the account's default service
        assertEquals("Ana Silva", ((ValidatedEditText) view.findViewById(R.id.ownNameEditText)).getText());
        assertEquals("912345678", ((ValidatedEditText) view.findViewById(R.id.ownNumberEditText)).getText());
        ((ValidatedEditText) view.findViewById(R.id.ownAccountEditText)).setText("300123456");
        ((ValidatedEditText) view.findViewById(R.id.friendNameEditText)).setText("Rui Costa");
        ((ValidatedEditText) view.findViewById(R.id.friendNumberEditText)).setText("913333444");
        ((android.widget.CompoundButton) view.findViewById(R.id.termsCheckBox)).setChecked(true);
        ScreenFlow.tap(ScreenFlow.scrollToShown(view.getRootView(), R.id.inviteButton));
        // the loading cover goes up while the request is out; the request's answer then reaches the screen
        assertTrue(AppStart.runUntil(() -> backend.area(SubscribeArea.class).invite("913333444") != null, 20));
        assertArrayEquals(new String[] {"42", "Rui Costa", "912345678"}, backend.area(SubscribeArea.class).invite("913333444"));
        OperationResultFragment2 result = ScreenFlow.await(detail, OperationResultFragment2.class);
        assertNotNull(result);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(result.getView(), "Invite sent") != null
                && shows(result.getView(), "Invite sent to Rui Costa"), 10));
    }

    /** Signs in, opens the product's link and taps the detail screen's button with these words; returns the detail's activity. */
    private static Activity subscribe(String product, String button) throws Exception {
        ScreenFlow.signIn();
        return tapOnDetail(product, button);
    }

    /** Opens the product's link and taps the detail screen's button with these words; returns the detail's activity. */
    private static Activity tapOnDetail(String product, String button) {
        Activity opened = ScreenFlow.open("mcare://product/" + product);
        OffersAndExtrasDetailFragment detail = ScreenFlow.await(opened, OffersAndExtrasDetailFragment.class);
        assertNotNull(detail);
        Activity activity = detail.requireActivity();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(activity.getWindow().getDecorView(), button) != null, 20));
        ScreenFlow.tapShown(activity.getWindow().getDecorView(), button);
        return activity;
    }

    /** Whether the overlay's view holds this text. */
    private static boolean shows(View view, String text) {
        return view != null && ScreenFlow.allTexts(view).contains(text);
    }
}
