package com.ixvoza.mCare.ui.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.adyen.checkout.dropin.DropIn;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.Session;
import com.ixvoza.mCare.model.CreditCard;
import com.ixvoza.mCare.model.responses.CountryInfoResponse;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.CardType;
import com.ixvoza.mCare.ui.custom.StoredCardListItem;
import com.ixvoza.mCare.ui.custom.StoredCardsAdapter;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.PaymentsArea;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stored cards from their deep links: the account's cards are listed and removed one by one, each with its result
 * shown, and gone from the automatic top-up's tab once it shows; then one is stored for one-click payments and listed
 * as handed in; a card is stored for automatic top-ups.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class StoredCardsFragmentTest {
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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void listsTheCardsRemovesThemAndStoresOneForOneClick() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/MemorizeCreditCards", StoredCardsFragment.class);
        View cards = PaymentsApp.find(activity, StoredCardsFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(cards, "**** 1111") != null, 10));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(cards.getRootView(), "One-click payment")));

        // each card's remove mark, confirmed in the sheet it opens
        for (int left = backend.area(PaymentsArea.class).cardCount(); left > 0; left--) {
            ScreenFlow.tapShown(cards, R.id.cc_item_remove_icon);
            AppStart.runFor(1);
            View sheet = PaymentsApp.find(activity, ConfirmationDialogFragment.class).requireView().getRootView();
            ScreenFlow.tapShown(sheet, "Remove");
            int expected = left - 1;
            assertTrue(AppStart.runUntil(() -> backend.area(PaymentsArea.class).cardCount() == expected, 10));
            PaymentsApp.awaitRequests();
            AppStart.runFor(2);
            assertTrue(PaymentsApp.texts(activity, OperationResultNavQuickActionFragment.class).contains(" is removed"));
            dismissResult(activity);
        }

        // the automatic top-up tab, once shown, loads the cards again: the removed ones are gone from it too
        View window = activity.getWindow().getDecorView();
        View automatic = PaymentsApp.find(activity, AutomaticTopUpFragment.class).requireView();
        showTab(window, "Automatic top-up");
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(automatic, R.id.warning_view_button) != null
                && ScreenFlow.shownView(automatic, "**** 4242") == null, 10));
        // with no card left, its notice reads in words
        android.widget.TextView empty = (android.widget.TextView) ScreenFlow.shownView(automatic, R.id.warning_view_text);
        assertTrue(empty.getText().toString(), empty.getText().toString().equals("You have no card for automatic top-ups.") && ScreenFlow.readable(empty));
        showTab(window, "One-click payment");

        // with none left, the screen offers to store one for one-click payments; the payment service takes it
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(cards, R.id.warning_view_button) != null, 10));
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\",\"number\":\"5555444433334444\","
                + "\"expiryMonth\":\"03\",\"expiryYear\":\"2028\"}}"), null);
        ScreenFlow.tapShown(cards, R.id.warning_view_button);
        assertTrue(backend.area(PaymentsArea.class).requests().toString(),
                AppStart.runUntil(() -> backend.area(PaymentsArea.class).cardCount() == 1, 30));
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(cards, "**** 4444") != null, 10));
        assertTrue(PaymentsApp.texts(cards), PaymentsApp.texts(cards).contains("03/28"));
    }

    @Test
    public void savesACardForAutomaticTopups() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/AutomaticTopup_CreditCards", AutomaticTopUpFragment.class);
        View page = PaymentsApp.find(activity, AutomaticTopUpFragment.class).requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(page, "**** 4242") != null, 10));
        int before = backend.area(PaymentsArea.class).cardCount();

        // the add row below the cards, scrolled into the window
        View add = ScreenFlow.scrollToShown(page, "Add a card");
        DropIn.setPaymentComponentData(new JSONObject("{\"paymentMethod\":{\"type\":\"scheme\",\"number\":\"4000123412345678\","
                + "\"expiryMonth\":\"07\",\"expiryYear\":\"2029\"}}"), null);
        ScreenFlow.tap(add);
        assertTrue(backend.area(PaymentsArea.class).requests().toString(),
                AppStart.runUntil(() -> backend.area(PaymentsArea.class).cardCount() == before + 1, 30));
        String result = ScreenFlow.resultOverlay(activity);
        assertTrue(result, result.contains("Your card was saved."));
    }

    @Test
    public void removingACardShowsItsResultOnceNotAgainWhenTheListIsBuiltAnew() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/MemorizeCreditCards", StoredCardsFragment.class);
        StoredCardsFragment list = PaymentsApp.find(activity, StoredCardsFragment.class);
        View cards = list.requireView();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(cards, R.id.cc_item_remove_icon) != null, 10));
        int expected = backend.area(PaymentsArea.class).cardCount() - 1;
        ScreenFlow.tapShown(cards, R.id.cc_item_remove_icon);
        AppStart.runFor(1);
        ScreenFlow.tapShown(PaymentsApp.find(activity, ConfirmationDialogFragment.class).requireView().getRootView(), "Remove");
        assertTrue(AppStart.runUntil(() -> backend.area(PaymentsArea.class).cardCount() == expected, 10));
        PaymentsApp.awaitRequests();
        AppStart.runFor(2);
        dismissResult(activity);
        AppStart.runFor(2);
        // the list's view is built anew, as when the user comes back to the page
        list.getParentFragmentManager().beginTransaction().detach(list).commitNow();
        list.getParentFragmentManager().beginTransaction().attach(list).commitNow();
        AppStart.runFor(2);
        assertNull(PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class));
    }

    /** A card's validity whose translated text ends in the date's placeholder shows the date there. */
    @Test
    public void aCardsValidityShowsItsDateAtTheEndOfItsText() {
        CountryInfoResponse texts = new CountryInfoResponse();
        texts.setCountryCode(AppPreferences.getLocale().toString());
        texts.setDictionary(new HashMap<>(Map.of("texts.mva10.memorizecreditcard.home.card.detail.validity",
                "Valid until {{monthYearString}}")));
        Session.getInstance().updateReferenceData(texts);
        CreditCard card = new CreditCard();
        card.setExpirationDate("03/28");
        card.setState("ACTIVE");
        StoredCardsAdapter adapter = new StoredCardsAdapter(List.of(new StoredCardListItem(CardType.CARD, card, null)), null, null);
        StoredCardsAdapter.BaseViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);
        assertEquals("Valid until 03/28", ((TextView) row.itemView.findViewById(R.id.cc_item_date)).getText().toString());
    }

    /** Taps the tab of this title and draws the frames that bring its page into the window. */
    private static void showTab(View window, String title) {
        ScreenFlow.tapShown(window, title);
        ScreenFlow.frames(window);
    }

    /** Closes the operation's result sheet with its close mark. */
    private static void dismissResult(FragmentActivity activity) {
        assertTrue(AppStart.runUntil(() -> PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class) != null, 10));
        View sheet = PaymentsApp.find(activity, OperationResultNavQuickActionFragment.class).requireView().getRootView();
        ScreenFlow.tapShown(sheet, R.id.closeButton);
    }
}
