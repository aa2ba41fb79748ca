package com.ixvoza.mCare.ui.fragments;

import androidx.fragment.app.FragmentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/** The payment agreement from its deep link: what is still due and what is paid of the account's bills. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class PaymentAgreementFragmentTest {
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
    public void showsTheDueAndThePaidValues() throws Exception {
        FragmentActivity activity = PaymentsApp.open("mcare://page/Payment_Agreement");
        String texts = PaymentsApp.texts(PaymentsApp.find(activity, PaymentAgreementFragment.class).requireView());
        assertTrue(texts, texts.contains("26.00€\n84.00 €"));
    }
}
