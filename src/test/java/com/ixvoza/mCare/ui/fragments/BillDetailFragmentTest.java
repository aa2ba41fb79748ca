package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.storage.cache.FileCache;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A movement of the billing home opens its detail: a bill with its totals, parcels, MB reference, PDF and e-bill card, a payment with its method, IBAN and bank. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillDetailFragmentTest {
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

    /** Clicks the billing home's movement at this position (newest first) and follows the screen it opens; returns its window. */
    private static View openMovement(int position, Class<? extends androidx.fragment.app.Fragment> detail) throws Exception {
        FragmentActivity home = PaymentsApp.open("mcare://page/Bill_Home", BillingHomeFragment.class);
        RecyclerView movements = PaymentsApp.find(home, BillingHomeFragment.class).requireView()
                .findViewById(R.id.fragment_bills_home_movements_rv);
        movements.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        movements.layout(0, 0, 1080, movements.getMeasuredHeight());
        movements.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertTrue(AppStart.runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10));
        Activity screen = AppStart.follow(shadowOf(home).getNextStartedActivity());
        View view = PaymentsApp.find((FragmentActivity) screen, detail).requireView().getRootView();
        for (int id : new int[]{R.id.bill_detail_totals_rv, R.id.bill_detail_partials_rv}) {
            View list = view.findViewById(id);
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                list.layout(0, 0, 1080, list.getMeasuredHeight());
            }
        }
        return view;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theLastBillShowsItsTotalsParcelsAndReferenceAndOpensItsPdfAndItsFormatCard() throws Exception {
        // the last bill, 26.00: 21.14 and 4.86 of VAT; the plan's 20.33 and 0.81 of extras
        View bill = openMovement(0, BillDetailFragment.class);
        String texts = PaymentsApp.texts(bill);
        assertTrue(texts, texts.contains("B1\n"));
        // its header and its payment card read on the page
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(bill, R.id.bill_detail_header_title)) && ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(bill, R.id.bill_detail_payment_card_mbreference_entity)));
        assertTrue(texts, texts.contains("Subtotal\n21.14 €\nVAT\n4.86 €"));
        assertTrue(texts, texts.contains("Total\n26.00 €"));
        assertTrue(texts, texts.contains("Monthly plan"));
        assertTrue(texts, texts.contains("20.33 €"));
        assertTrue(texts, texts.contains("0.81 €"));
        // each parcel's amount carries its footnote mark
        assertNotNull(texts, ScreenFlow.scrollToShown(bill, "¹"));
        // unpaid: the first screen, unscrolled, shows the bill's amount, then its MB reference, each value on its caption's line
        View amount = ScreenFlow.shownView(bill, R.id.bill_detail_header_value);
        assertNotNull("the amount on the first screen", amount);
        assertTrue(texts, texts.contains("MB reference\nEntity\n21098\nReference\n500026001\nPay by\n"));
        String[] captions = {"Entity", "Reference", "Pay by"};
        int[] values = {R.id.bill_detail_payment_card_mbreference_entity, R.id.bill_detail_payment_card_mbreference_reference,
                R.id.bill_detail_payment_card_mbreference_date};
        for (int i = 0; i < captions.length; i++) {
            View caption = ScreenFlow.shownView(bill, captions[i]);
            View value = ScreenFlow.shownView(bill, values[i]);
            assertNotNull(captions[i], caption);
            assertNotNull(captions[i], value);
            assertEquals(captions[i], top(caption), top(value));
            assertTrue(captions[i], top(caption) > top(amount));
        }
        // the footnote under the parcels tells what their mark means
        assertNotNull(texts, ScreenFlow.scrollToShown(bill, "¹ Before VAT, which the totals add"));
        // a post-paid bill: its graphic link, in words
        assertNotNull(ScreenFlow.scrollToShown(bill, "See your bill in a graphic"));

        // its PDF opens in the phone's viewer (the public Download folder lies in its external storage, as on a phone)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ScreenFlow.tap(ScreenFlow.scrollToShown(bill, R.id.bill_detail_pdf_first_page_button));
        Activity screen = com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity();
        assertTrue(AppStart.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("Open with", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent viewer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", viewer.getType());
        assertTrue(new String(java.nio.file.Files.readAllBytes(FileCache.getInstance().getCachedFile("B1_first_page.pdf").toPath())).contains("BILL B1"));
        // on a phone with no app to open it, the detailed PDF's notice tells so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ScreenFlow.tap(ScreenFlow.scrollToShown(bill, R.id.bill_detail_pdf_details_page_button));
        assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() != null && ScreenFlow.shownView(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "No app on this phone opens PDF files. Install a PDF viewer and try again.") != null, 10));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // a paper bill: the e-bill card, whose button opens the invoice settings
        ScreenFlow.tap(ScreenFlow.scrollToShown(bill, R.id.bill_detail_format_update_card_btn));
        assertNotNull(ScreenFlow.await(screen, BillingSettingsInvoiceFragment.class));
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPaymentShowsItsMethod() throws Exception {
        // the bank tells the account it paid from
        backend.area(stubs.backend.BillsArea.class).paidFrom("P2", "PT50 0035 0000 1234 5678 9012 3", "Caixa Geral de Depositos");
        View payment = openMovement(1, BillingDetailFragment.class);
        String texts = PaymentsApp.texts(payment);
        // its method under its caption
        assertTrue(texts, ScreenFlow.shownView(payment, "Payment method") != null && texts.contains("Payment method\nMB reference"));
        // its IBAN and bank under theirs
        assertTrue(texts, texts.contains("IBAN\nPT50 0035 0000 1234 5678 9012 3\nBank\nCaixa Geral de Depositos"));
        assertTrue(texts, texts.contains("27.00 €"));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(payment, R.id.bill_detail_payment_method)));
    }
}
