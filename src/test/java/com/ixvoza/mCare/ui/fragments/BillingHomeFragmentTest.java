package com.ixvoza.mCare.ui.fragments;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.BrowserActivity;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionSheet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.BillsArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The billing home from its deep link: the account's status and rows, its last movements, the e-bill entry and the history card. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingHomeFragmentTest {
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
    public void showsTheUnpaidBillTheRowsTheMovementsTheEbillEntryWhichChangesTheInvoiceFormatAndTheHistoryCard() throws Exception {
        BillsArea bills = backend.area(BillsArea.class);
        // an account that never gave an e-mail: the e-bill's form asks for one
        bills.clearEmail();
        FragmentActivity activity = PaymentsApp.open("mcare://page/Bill_Home", BillingHomeFragment.class);
        View home = PaymentsApp.find(activity, BillingHomeFragment.class).requireView();
        String texts = PaymentsApp.texts(home);
        // the one unpaid bill (26.00) is the status; the paid one (27.00) and its payment are among the movements
        assertTrue(texts, texts.contains("Amount to pay\n26.00 €"));
        assertTrue(texts, texts.contains("Not paid"));
        assertTrue(texts, texts.contains("\nPayment\n"));
        assertNotNull(ScreenFlow.shownView(home, "26.00 €"));
        // the automatic payments' row (none yet), then the payment agreement's
        assertNotNull(ScreenFlow.shownView(home, "Pay your bills with no effort"));
        assertTrue(texts, texts.contains("Your bills paid in parts"));
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(home, "Your bills paid in parts")));

        // the e-bill card at the bottom opens the invoice settings: a summary invoice, national calls apart, by
        // destination, the terms ticked, a bad address refused by the form's sign, then a right one, confirmed
        ScreenFlow.tapShown(home.getRootView(), "Activate the e-bill");
        AppStart.runFor(1);
        View form = PaymentsApp.find(activity, BillingSettingsInvoiceUpdateFragment.class).requireView();
        for (int id : new int[]{R.id.ebill_settings_update_format_resumed_switch, R.id.ebill_settings_update_split_national_switch,
                R.id.ebill_settings_update_order_destination_switch, R.id.ebill_settings_update_terms_checkbox}) {
            ScreenFlow.tap(ScreenFlow.scrollToShown(form, id));
        }
        EditText email = (EditText) ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_email_textinputedittext);
        assertEquals("E-mail", String.valueOf(((TextInputLayout) form.findViewById(R.id.ebill_settings_update_email_textinputlayout)).getHint()));
        email.setText("ana@example");
        ScreenFlow.tap(ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_confirm_btn));
        assertEquals("Enter a valid e-mail address.", String.valueOf(((TextInputLayout) form.findViewById(R.id.ebill_settings_update_email_textinputlayout)).getError()));
        email.setText("ana@example.com");
        ScreenFlow.tap(ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_confirm_btn));
        assertTrue(AppStart.runUntil(() -> bills.requests().contains("billing/settings/invoice"), 10));
        PaymentsApp.awaitRequests();
        assertEquals("ana@example.com", bills.email());

        // the settings show them; their form again keeps split and order, and its terms link opens the terms
        FragmentActivity ebill = PaymentsApp.follow(activity, "mcare://page/Ebill_Home");
        View settings = PaymentsApp.find(ebill, BillingSettingsInvoiceFragment.class).requireView();
        assertNotNull(PaymentsApp.texts(settings), ScreenFlow.shownView(settings, "Summary bill"));
        ScreenFlow.tap(ScreenFlow.scrollToShown(settings, "Change format"));
        AppStart.runFor(1);
        form = PaymentsApp.find(ebill, BillingSettingsInvoiceUpdateFragment.class).requireView();
        assertTrue(((Checkable) form.findViewById(R.id.ebill_settings_update_split_national_switch)).isChecked());
        assertTrue(((Checkable) form.findViewById(R.id.ebill_settings_update_order_destination_switch)).isChecked());
        tapLink((TextView) ScreenFlow.scrollToShown(form, R.id.ebill_settings_update_terms_label));
        assertEquals("https://www.example.com/ebill-terms", shadowOf(ebill).getNextStartedActivity().getStringExtra(BrowserActivity.urlKey));

        // the rows open their pages: the agreement; the automatic payments' creation, or a sheet while an order is open
        assertNotNull(ScreenFlow.await(tapOnHome(activity, "Your bills paid in parts"), PaymentAgreementFragment.class));
        bills.setOpenOrder(true);
        FragmentActivity pending = tapOnHome(activity, "Pay your bills with no effort");
        assertTrue(AppStart.runUntil(() -> PaymentsApp.texts(pending, ConfirmationQuickActionSheet.class).contains("An order is pending"), 10));
        bills.setOpenOrder(false);
        AutomaticPaymentCreateFragment create = ScreenFlow.await(tapOnHome(activity, "Pay your bills with no effort"), AutomaticPaymentCreateFragment.class);
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.shownView(create.requireView(), R.id.automatic_payment_create_direct_debit)));

        // the movements follow the rows under their heading, each ending in its arrow, the other options have their title
        // and description, and the history card, shown in the window, opens the bill history
        FragmentActivity again = PaymentsApp.follow(activity, "mcare://page/Bill_Home");
        home = PaymentsApp.find(again, BillingHomeFragment.class).requireView();
        // what is owed is due 30 days after its bill: the status card's footer and the unpaid bill's row tell by when
        TextView footer = (TextView) ScreenFlow.shownView(home, R.id.billing_state_item_footer);
        assertTrue(footer != null && footer.getText().toString().matches("Pay by \\d{4}-\\d{2}-\\d{2}"));
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(home, "Latest movements")));
        // the movements' statuses read on their coloured badges
        assertTrue(ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(home, "Not paid")) && ScreenFlow.readable((TextView) ScreenFlow.scrollToShown(home, "Paid")));
        assertNotNull(ScreenFlow.scrollToShown(home, view -> view.getId() == R.id.billing_home_movements_item_duedate
                && footer.getText().toString().contentEquals(((TextView) view).getText())));
        assertTrue(ScreenFlow.showsPicture(ScreenFlow.scrollToShown(home, R.id.billing_home_movements_item_arrow)));
        assertTrue(ScreenFlow.scrollToShown(home, "Choose how your bills reach you") != null && ScreenFlow.shownView(home, "Other options") != null);
        ScreenFlow.tap(ScreenFlow.scrollToShown(home, "Bill history"));
        assertNotNull(ScreenFlow.await(again, BillingHistoryFragment.class));
    }

    /** Follows the bills home's link and taps the view that shows this text, scrolled into the window; returns the home's activity. */
    private static FragmentActivity tapOnHome(FragmentActivity from, String text) {
        FragmentActivity bills = PaymentsApp.follow(from, "mcare://page/Bill_Home");
        ScreenFlow.tap(ScreenFlow.scrollToShown(PaymentsApp.find(bills, BillingHomeFragment.class).requireView(), text));
        return bills;
    }

    /** Touches the label's link where it is drawn, as a user does. */
    private static void tapLink(TextView label) {
        Spanned text = (Spanned) label.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        int at = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = label.getLayout();
        float x = layout.getPrimaryHorizontal(at) + label.getTotalPaddingLeft();
        float y = layout.getLineTop(layout.getLineForOffset(at)) + label.getTotalPaddingTop() + 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            label.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        AppStart.runFor(1);
    }
}
