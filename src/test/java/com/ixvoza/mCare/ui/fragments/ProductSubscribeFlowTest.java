package com.ixvoza.mCare.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.executors.TaskFuture;
import com.ixvoza.mCare.executors.TaskGroup;
import com.ixvoza.mCare.model.requests.MgmInviteRequest;
import com.ixvoza.mCare.model.Product;
import com.ixvoza.mCare.model.responses.ShortProductsResponse;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;
import stubs.backend.ScreensArea;
import stubs.backend.SubscribeArea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscribing from a product's detail, opened by its link (mcare://product/...): the conflict with an active product
 * and its solver, an add-on's checkout, its cancellation and its pending payment, each activation route (call me, a free
 * call, an address, the mobile site, a deep link, a ring-back tone), and a member-get-member campaign's invite form.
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
    public void theSolverOnAnActiveProductCancelsItAndMarksItSo() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        // one of the two weekend offers is active, whichever the swap above left
        String activeId = offers.isActive("IOT-DATA-10") ? "IOT-DATA-10" : "IOT-DATA-20";
        ScreenFlow.signIn();
        OffersAndExtrasDetailFragment detail = ScreenFlow.await(ScreenFlow.open("mcare://product/0%24%247%24%24" + activeId),
                OffersAndExtrasDetailFragment.class);
        assertTrue(AppStart.runUntil(() -> detail.getProduct() != null && detail.getProduct().isSubscribed(), 20));
        Product product = detail.getProduct();
        // opened as a highlight (parent class id "0"), with its short products cached from an answer that listed none
        product.setParentClassId("0");
        ShortProductsResponse none = new ShortProductsResponse();
        none.setShortProducts(new ArrayList<>());
        Session.getInstance().updateProductList(product.getTypeEnum(), product.getProductID(), product.getParentClassId(), none);
        boolean[] delivered = {false};
        ConflictSolverFragment solver = ConflictSolverFragment.newInstance(product, new ArrayList<>(), new ArrayList<>());
        solver.setCallback(new AbstractOverlayFragment.ResultCallback2<Object>() {
            @Override
            public void onResult(CallbackStatus status, Object result) {
                delivered[0] = status == CallbackStatus.success;
            }
        });
        detail.showFragment(solver);
        assertTrue(AppStart.runUntil(() -> solver.getView() != null && ScreenFlow.shownView(solver.getView(), "Swap offers") != null, 10));
        ScreenFlow.tapShown(solver.requireView(), "Swap offers");
        assertTrue(AppStart.runUntil(() -> delivered[0], 20));
        assertFalse(offers.isActive(activeId));
        assertFalse(product.isSubscribed());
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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)  // draws the window as a user sees it
    public void anAddOnBeyondTheBalanceStaysPendingPayment() throws Exception {
        Activity detail = subscribe("0%24%247%24%24IOT-ROAM-WORLD", "Subscribe");
        AddonPendingPaymentFragment pending = ScreenFlow.await(detail, AddonPendingPaymentFragment.class);
        assertNotNull(pending);
        assertTrue(AppStart.runUntil(() -> shows(pending.getView(), "Roaming World"), 10));
        // no blank line among its amounts, and its buttons' words stand out from their colours
        assertEquals(null, ScreenFlow.scrollToShown(pending.requireView(), line -> line instanceof android.widget.TextView
                && ((android.widget.TextView) line).length() == 0));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.scrollToShown(pending.requireView(), R.id.cancelButton)));
        assertTrue(backend.area(SubscribeArea.class).isPendingPayment("IOT-ROAM-WORLD"));
        assertFalse(backend.area(OffersArea.class).isActive("IOT-ROAM-WORLD"));
    }

    @Test
    public void eachActivationRouteTakesItsWay() throws Exception {
        // call me, legacy and BySide: once confirmed, the backend is asked to call the account's number
        Activity detail = subscribe("0%24%247%24%24IOT-ALARM", "Call me");
        confirm();
        assertNotNull(ScreenFlow.await(detail, CallMeFinalFragment.class));
        assertEquals(List.of("912345678 IOT-ALARM"), backend.area(SubscribeArea.class).calls);
        detail = tapOnDetail("0%24%247%24%24IOT-CAMERAS", "Ask for a call");
        confirm();
        assertNotNull(ScreenFlow.await(detail, CallMeFinalFragment.class));
        assertEquals(List.of("912345678 now"), backend.area(ScreensArea.class).requestedCalls);
        // the free call dials its number once the phone's permissions are given
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG);
        assertEquals("tel:16912", started(tapOnDetail("0%24%247%24%24IOT-PET", "Free call:16912")).getDataString());
        // an address and the mobile site open in the browser, a deep link opens its page
        assertEquals("https://www.example.com/offers/bike-tracker",
                started(tapOnDetail("0%24%247%24%24IOT-BIKE", "See the offer")).getStringExtra("url"));
        assertEquals("https://www.example.com/offers/tablet-data",
                started(tapOnDetail("0%24%247%24%24IOT-TABLET", "Subscribe on our site")).getStringExtra("url"));
        assertNotNull(ScreenFlow.await(tapOnDetail("0%24%247%24%24IOT-BOOST", "Add data"), AddonsBoltOnNavQuickActionFragment.class));
        // the ring-back tone asks for a confirmation, then is charged and active
        OffersArea offers = backend.area(OffersArea.class);
        int balance = offers.balance();
        tapOnDetail("0%24%247%24%24RBT-SUMMER", "Get this tone");
        assertFalse(offers.isActive("RBT-SUMMER"));
        confirm();
        assertTrue(AppStart.runUntil(() -> offers.isActive("RBT-SUMMER"), 20));
        assertEquals(balance - 100, offers.balance());
    }

    /** Taps Confirm on the confirmation dialog shown last. */
    private static void confirm() {
        AppStart.runFor(1);
        ScreenFlow.tapShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
    }

    /** The intent that the activity starts next (at most 20 s). */
    private static Intent started(Activity activity) {
        assertTrue(AppStart.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20));
        return shadowOf(activity).getNextStartedActivity();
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
        // both names typed key by key, as a user's keyboard does: the client's own replaced with another
        ScreenFlow.type(((ValidatedEditText) ScreenFlow.scrollToShown(view, R.id.ownNameEditText)).getEditText(), "Ana Sousa");
        ScreenFlow.type(((ValidatedEditText) ScreenFlow.scrollToShown(view, R.id.friendNameEditText)).getEditText(), "Rui Costa");
        ((ValidatedEditText) view.findViewById(R.id.friendNumberEditText)).setText("913333444");
        ((android.widget.CompoundButton) view.findViewById(R.id.termsCheckBox)).setChecked(true);
        ScreenFlow.tap(ScreenFlow.scrollToShown(view.getRootView(), R.id.inviteButton));
        // the loading cover goes up while the request is out; the request's answer then reaches the screen
        assertTrue(AppStart.runUntil(() -> backend.area(SubscribeArea.class).invite("913333444") != null, 20));
        assertArrayEquals(new String[] {"42", "Rui Costa", "912345678", "Ana Sousa"}, backend.area(SubscribeArea.class).invite("913333444"));
        OperationResultFragment2 result = ScreenFlow.await(detail, OperationResultFragment2.class);
        assertNotNull(result);
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(result.getView(), "Invite sent") != null
                && shows(result.getView(), "Invite sent to Rui Costa"), 10));
    }

    @Test
    public void leavingTheFormCancelsTheInviteStillOut() throws Exception {
        InviteMemberFragment form = ScreenFlow.await(subscribe("0%24%245%24%2442", "Invite a friend"), InviteMemberFragment.class);
        View view = form.requireView();
        ((ValidatedEditText) view.findViewById(R.id.ownAccountEditText)).setText("300123456");
        ((ValidatedEditText) view.findViewById(R.id.friendNameEditText)).setText("Rui Costa");
        ((ValidatedEditText) view.findViewById(R.id.friendNumberEditText)).setText("913333555");
        ((android.widget.CompoundButton) view.findViewById(R.id.termsCheckBox)).setChecked(true);
        synchronized (backend.area(SubscribeArea.class)) {  // the backend holds its answers meanwhile
            ScreenFlow.tap(ScreenFlow.scrollToShown(view.getRootView(), R.id.inviteButton));
            TaskFuture invite = TaskGroup.DEFAULT_GROUP.getTasks(MgmInviteRequest.class).get(0);
            form.requireActivity().onBackPressed();  // the user leaves the form while the invite is out
            assertTrue(AppStart.runUntil(() -> !form.isAdded(), 10));
            assertTrue(invite.isCancelled());
        }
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
