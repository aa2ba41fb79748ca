package com.ixvoza.mCare.ui.models;


import com.adyen.checkout.dropin.DropInResult;
import com.ixvoza.mCare.model.types.OperationResultType;
import com.ixvoza.mCare.model.types.PaymentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the app shows once drop-in ends: a refused card payment is a failure with the flow's own texts. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class AdyenPaymentViewModelTest {

    private final List<AdyenPaymentViewModel.DropInResultPayload> results = new ArrayList<>();

    private AdyenPaymentViewModel observedViewModel() {
        AdyenPaymentViewModel viewModel = new AdyenPaymentViewModel();
        viewModel.getResult().observeForever(results::add);
        return viewModel;
    }

    @Test
    public void refusedTopupAndSavedCardShowTheirFailureResult() {
        AdyenPaymentViewModel viewModel = observedViewModel();
        // How drop-in (here its stand-in) ends a session that the shopper's bank refuses.
        DropInResult result = new DropInResult.Error("Refused");
        viewModel.handleDropInResult(result, new AdyenPaymentViewModel.DropInMCarePayload(1000, PaymentType.PAYMENT, "912345678", null));
        // Each result is posted; the looper delivers one before the next is posted.
        ShadowLooper.idleMainLooper();
        viewModel.handleDropInResult(result, new AdyenPaymentViewModel.DropInMCarePayload(0, PaymentType.SAVE_CARD, null, null));
        ShadowLooper.idleMainLooper();

        assertEquals(2, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals(OperationResultType.ERROR, results.get(0).getOperationResult().getType());
        assertEquals("texts.mva10.payments.topup.adyensdk.result.error.title",
                results.get(0).getOperationResult().getDescription().getKey());
        assertEquals("texts.mva10.payments.automatic.topup.card.adyensdk.result.error.title",
                results.get(1).getOperationResult().getDescription().getKey());
    }

    @Test
    public void cancelledSessionShowsNothing() {
        AdyenPaymentViewModel viewModel = observedViewModel();
        viewModel.handleDropInResult(new DropInResult.CancelledByUser(),
                new AdyenPaymentViewModel.DropInMCarePayload(1000, PaymentType.PAYMENT, null, null));
        ShadowLooper.idleMainLooper();

        assertTrue(results.isEmpty());
    }
}
