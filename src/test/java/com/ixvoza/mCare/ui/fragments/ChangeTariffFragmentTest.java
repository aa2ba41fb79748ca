package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.react.ReactActivity;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.custom.MCareComboBox;
import com.ixvoza.mCare.ui.custom.ValidatedEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import stubs.backend.BackendServer;
import stubs.backend.DocumentsArea;
import stubs.backend.OffersArea;
import stubs.backend.TariffArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The change of tariff from a tariff product's detail (its product link): the confirmation overlay, the checkout
 * (its terms link to the plan's information sheet) and the change the backend makes, a change the balance can't pay left pending, and the swap to the youth brand
 * with the photo of the ID card.
 */
@RunWith(AppTestRunner.class)
public class ChangeTariffFragmentTest {

    private static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
        backend.area(OffersArea.class).setPrepaid(true); // the detail offers a change of tariff to prepaid plans only
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void theCheckoutConfirmedMakesTheTariffThePlan() throws Exception {
        OffersArea offers = backend.area(OffersArea.class);
        int balance = offers.balance();
        Activity screen = changeTo("PLAN_S");
        // the first box's terms link to the plan's information sheet, which opens as a PDF
        // (the device's public Download folder, where it is saved, lies in its external storage, as on a phone)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        assertTrue(AppStart.runUntil(() -> shown(screen, TariffChangeCheckoutOverlayFragment.class).contains("Current balance"), 20));
        TextView terms = (TextView) ScreenFlow.scrollToShown(ScreenFlow.fragment(screen, TariffChangeCheckoutOverlayFragment.class)
                .requireView(), "I accept the terms of the new plan");
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertTrue(AppStart.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20));
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // saved under the name the reference data gives the information sheet (FIS_PDF_NAME; the file's spaces are _)
        assertEquals("Plan_information_sheet.pdf", pdf.getData().getLastPathSegment());
        assertEquals(java.util.List.of("PLAN_S"), backend.area(DocumentsArea.class).served);
        confirmCheckout(screen, "Current balance");
        assertTrue(AppStart.runUntil(() -> "PLAN_S".equals(offers.plan()), 20));
        assertEquals(balance - 800, offers.balance());
        assertTrue(AppStart.runUntil(() -> shown(screen, OperationResultFragment2.class).contains("Your plan was changed"), 20));
        assertTrue(shown(screen, OperationResultFragment2.class).contains("Your new plan\n"));
    }

    @Test
    public void aChangeTheBalanceCannotPayStaysPendingUntilATopUp() throws Exception {
        Activity screen = changeTo("PLAN_L");
        confirmCheckout(screen, "Top-up needed");
        assertTrue(AppStart.runUntil(() -> shown(screen, TariffChangeFragment.class).contains("Top up"), 20));
        assertTrue(shown(screen, TariffChangeFragment.class).startsWith("Your new plan\n"));
        assertEquals("PLAN_L", backend.area(TariffArea.class).pending());
        assertEquals("PLAN_M", backend.area(OffersArea.class).plan());
    }

    @Test
    public void theSwapToTheYouthBrandTakesThePhotoOfTheIdCard() throws Exception {
        Activity screen = changeTo("PLAN_YORN");
        TariffChangeSwapYornFormOverlayFragment form = ScreenFlow.await(screen, TariffChangeSwapYornFormOverlayFragment.class);
        assertNotNull(form);
        View view = form.requireView();
        assertTrue(ScreenFlow.texts(view).contains("I accept the youth plan's terms and conditions."));
        view.findViewById(R.id.firstCheckbox).performClick();
        view.findViewById(R.id.secondCheckbox).performClick();
        // confirmed with no year picked, the form asks for it
        view.findViewById(R.id.confirmButton).performClick();
        assertTrue(ScreenFlow.texts(view).contains("This field is required."));
        // the year picked from its box's list, scrolled to as a user does
        ScreenFlow.tap(ScreenFlow.scrollToShown(view, R.id.yearComboBox));
        View years = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String birthYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 20);
        View row = null;
        for (int swipes = 0; row == null && swipes < 5; swipes++) {
            row = ScreenFlow.scrollToShown(years, birthYear);
        }
        ScreenFlow.tap(row);
        assertEquals(birthYear, String.valueOf(((MCareComboBox) view.findViewById(R.id.yearComboBox)).getValue()));
        // the full name and the check digits typed key by key, as a user's keyboard does
        ScreenFlow.type(((ValidatedEditText) ScreenFlow.scrollToShown(view, R.id.nameEditText)).getEditText(), "Rita Costa");
        ((ValidatedEditText) view.findViewById(R.id.cardIdNumberEditText)).setText("12");
        ScreenFlow.type(((ValidatedEditText) ScreenFlow.scrollToShown(view, R.id.cardIdControlCodeEditText)).getEditText(), "0ZZ4");
        view.findViewById(R.id.confirmButton).performClick();
        assertTrue(ScreenFlow.texts(view).contains("Enter a valid ID card number and check digits."));
        ((ValidatedEditText) view.findViewById(R.id.cardIdNumberEditText)).setText("12345678");
        view.findViewById(R.id.confirmButton).performClick();

        // the backend asks for the ID card's photo: the proof screen's photo sheet picks one from the gallery
        TariffChangeProofIdFragment proof = ScreenFlow.await(screen, TariffChangeProofIdFragment.class);
        assertNotNull(proof);
        assertTrue(AppStart.runUntil(() -> shown(screen, TariffChangeProofIdFragment.class)
                .contains("Front of the ID card"), 20));
        ScreenFlow.tap(ScreenFlow.scrollToShown(proof.requireView(), R.id.frontImageContainer));
        AppStart.runFor(1);
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("proof_id_photo_dialog_fragment");
        assertNotNull(sheet);
        ScreenFlow.tapShown(sheet.requireView(), "Pick a picture");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 25, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View confirm = proof.requireView().findViewById(R.id.confirmButton);
        assertTrue(AppStart.runUntil(confirm::isEnabled, 20));
        confirm.performClick();

        TariffArea tariffs = backend.area(TariffArea.class);
        assertTrue(AppStart.runUntil(() -> tariffs.document("12345678") != null, 20));
        Map<String, String> document = tariffs.document("12345678");
        assertEquals("Rita Costa", document.get("clientName"));
        assertEquals("0ZZ4", document.get("nationalIdCheckDigit"));
        byte[] image = android.util.Base64.decode(document.get("nationalIdFrontImage"), android.util.Base64.DEFAULT);
        assertEquals((byte) 0xFF, image[0]);
        assertEquals((byte) 0xD8, image[1]);
        assertEquals("PLAN_YORN", backend.area(OffersArea.class).plan());
        // the swap's result screen is what the user sees in the window
        View window = screen.getWindow().getDecorView();
        assertTrue(ScreenFlow.texts(window), AppStart.runUntil(() -> ScreenFlow.fragment(screen, OperationResultFragment2.class) != null
                && ScreenFlow.shownView(window, "You are now on the youth plan.") != null, 20));
    }

    @Test
    public void theYouthSwapFormPrefillsTheFirstNameAloneWhenTheLastNameIsMissing() throws Exception {
        ScreenFlow.signIn();
        com.ixvoza.mCare.Session.getInstance().getLoginDetails().setLastName(null);
        Activity screen = openChange("PLAN_YORN");
        TariffChangeSwapYornFormOverlayFragment form = ScreenFlow.await(screen, TariffChangeSwapYornFormOverlayFragment.class);
        assertNotNull(form);
        assertEquals("Ana", ((ValidatedEditText) form.requireView().findViewById(R.id.nameEditText)).getEditText().getText().toString());
    }

    @Test
    public void aPendingOrderRefusesTheChange() throws Exception {
        backend.area(TariffArea.class).setPending("PLAN_L");
        ScreenFlow.signIn();
        Activity screen = startChange("PLAN_S");
        assertTrue(AppStart.runUntil(() -> shown(screen, OperationResultFragment2.class).contains("Your plan could not be changed"), 20));
        assertNull(ScreenFlow.fragment(screen, ChangeTariffFragment.class));
        assertEquals("PLAN_M", backend.area(OffersArea.class).plan());
    }

    @Test
    public void aTariffLinkUnderItsParentOpensThePrepaidChangeOfPlanJourney() throws Exception {
        ScreenFlow.signIn();
        Activity screen = ScreenFlow.open("mcare://product/TARIFFS$$3$$PLAN_S");
        assertTrue(String.valueOf(screen), screen instanceof ReactActivity);
        assertEquals(ReactScreen.CHANGE_PLAN_PREPAID.toString(), screen.getIntent().getStringExtra("JourneyModuleName"));
        assertEquals("PLAN_S", screen.getIntent().getStringExtra("targetPlanId"));
    }

    /** Waits for the checkout showing this text under its title and the words beside its two boxes, ticks both and confirms it. */
    private static void confirmCheckout(Activity screen, String text) {
        assertTrue(AppStart.runUntil(() -> shown(screen, TariffChangeCheckoutOverlayFragment.class).contains(text), 20));
        assertTrue(shown(screen, TariffChangeCheckoutOverlayFragment.class).startsWith("Your new plan\n"));
        View checkout = ScreenFlow.fragment(screen, TariffChangeCheckoutOverlayFragment.class).requireView();
        assertNotNull(ScreenFlow.scrollToShown(checkout, "I accept the terms of the new plan"));
        assertNotNull(ScreenFlow.scrollToShown(checkout, "I accept that the new plan's price is taken from my balance"));
        // no blank line on it (the discount rows are a flash offer's)
        assertNull(ScreenFlow.shownView(checkout, v -> v instanceof TextView && !(v instanceof android.widget.CompoundButton) && ((TextView) v).length() == 0));
        checkout.findViewById(R.id.first_checkbox).performClick();
        checkout.findViewById(R.id.second_checkbox).performClick();
        checkout.findViewById(R.id.executeButton).performClick();
    }

    /**
     * The shown texts of the last fragment of this type, or "".
     */
    private static String shown(Activity screen, Class<? extends androidx.fragment.app.Fragment> type) {
        String texts = "";
        for (androidx.fragment.app.Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() instanceof android.view.ViewGroup) {
                android.view.ViewGroup root = (android.view.ViewGroup) fragment.getView();
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < root.getChildCount(); i++) {
                    out.append(ScreenFlow.texts(root.getChildAt(i)));
                }
                texts = out.toString();
            }
        }
        return texts;
    }

    private static void clickWhenShown(Activity screen, int id) {
        assertTrue(AppStart.runUntil(() -> screen.findViewById(id) != null && screen.findViewById(id).isShown(), 20));
        screen.findViewById(id).performClick();
    }

    /** Opens the tariff's product link and, on its detail, starts the change (the pending orders are checked first). */
    private static Activity startChange(String tariff) {
        OffersAndExtrasDetailFragment page = ScreenFlow.await(ScreenFlow.open("mcare://product/0$$3$$" + tariff), OffersAndExtrasDetailFragment.class);
        assertNotNull(page);
        Activity screen = page.requireActivity();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(screen.getWindow().getDecorView(), "Change plan") != null, 20));
        clickWhenShown(screen, R.id.view_offers_and_extras_sticky_button);
        return screen;
    }

    /** Signs in and opens the change of tariff (see openChange). */
    private static Activity changeTo(String tariff) throws Exception {
        ScreenFlow.signIn();
        return openChange(tariff);
    }

    /** Opens the tariff's product link and, on its detail, the change; confirms the change's overlay (new and old plan). */
    private static Activity openChange(String tariff) {
        Activity screen = startChange(tariff);
        assertTrue(AppStart.runUntil(() -> shown(screen, ChangeTariffFragment.class).contains("New plan\n"), 20));
        assertTrue(shown(screen, ChangeTariffFragment.class).contains("Current plan\n"));
        ScreenFlow.fragment(screen, ChangeTariffFragment.class).requireView()
                .findViewById(R.id.fragment_overlay_conflict_solver_execute_button).performClick();
        return screen;
    }
}
