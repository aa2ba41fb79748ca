package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Happy programme: without the rewards consent its page lists the partners' offers; accepting gives the consent, then
 * the permissions sheet asks for the partners' one, and accepting that opens the partners' page in the browser,
 * where the programme's link then goes straight.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class HappyProgramFragmentTest {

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

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void showsThePartnersOffersAndAcceptingGivesTheRewardsConsent() throws Exception {
        // an answer that is no image shows none, as on a phone (the host's default decodes any bytes)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Happy_Program");
        HappyProgramFragment happy = ScreenFlow.await(activity, HappyProgramFragment.class);
        assertNotNull(happy);
        View screen = happy.requireView();
        AppStart.runUntil(() -> ScreenFlow.texts(screen).contains("Books"), 20);
        assertNotNull(ScreenFlow.texts(screen), ScreenFlow.shownView(screen, "A free coffee a week"));
        // its description reads on the page (once the frames are drawn: the scroll bar over its right end fades)
        ScreenFlow.frames(screen.getRootView());
        assertTrue(ScreenFlow.readable(screen.findViewById(R.id.happy_program_short_description)));
        // the partner's card shows its image
        View coffee = (View) ScreenFlow.shownView(screen, "Coffee").getParent();
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(coffee, ScreenFlow::showsPicture) != null, 10));

        // the consent's description opens the programme's terms, whose close button goes back
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, R.id.happy_program_privacy));
        HappyTermsFragment terms = ScreenFlow.await(activity, HappyTermsFragment.class);
        AppStart.runFor(1);
        // (the host's web view measures no size, so it counts as shown when it and its parents are)
        android.webkit.WebView page = terms.requireView().findViewById(R.id.happy_program_terms_and_conditions_header_content);
        assertTrue(page.isShown() && org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl().endsWith("html/happy_terms.html"));
        ScreenFlow.tapShown(terms.requireView(), R.id.fragment_menu_close_button);
        AppStart.runFor(1);

        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, R.id.happy_program_checkbox));
        android.widget.TextView accept = (android.widget.TextView) ScreenFlow.scrollToShown(screen, R.id.happy_program_button);
        assertEquals("See all offers", accept.getText().toString());
        ScreenFlow.tap(accept);
        ScreensArea area = backend.area(ScreensArea.class);
        AppStart.runUntil(() -> area.received.contains("mva/permissions/partners"), 20);
        assertTrue(area.consents.contains("rewards"));

        // the partners' consent is asked for on the permissions sheet, whose privacy link opens the privacy settings
        HappyPermissionsBottomSheet sheet = ScreenFlow.await(activity, HappyPermissionsBottomSheet.class);
        AppStart.runFor(1);
        // its background lies behind its texts, over the page under it
        assertTrue(ScreenFlow.covers(sheet.requireView(), ScreenFlow.shownView(sheet.requireView(), R.id.happy_program_overlay_description))
                && ScreenFlow.covers(sheet.requireView(), ScreenFlow.shownView(sheet.requireView(), "Read the privacy policy")));
        ScreenFlow.tapShown(sheet.requireDialog().getWindow().getDecorView(), "Read the privacy policy");
        Activity host = sheet.requireActivity();
        assertTrue(AppStart.runUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null, 10));
        assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/privacy.html", org.robolectric.Shadows
                .shadowOf(host).getNextStartedActivity().getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));

        // Accept gives the partners' consent, and the browser opens at the partners' page
        ScreenFlow.tapShown(sheet.requireDialog().getWindow().getDecorView(), "Accept");
        assertTrue(AppStart.runUntil(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null, 20));
        Activity browser = AppStart.follow(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
        android.webkit.WebView partners = browser.findViewById(R.id.webView);
        assertTrue(partners.isShown() && org.robolectric.Shadows.shadowOf(partners).getLastLoadedUrl().startsWith("https://www.example.com/happy?"));

        // with both consents given, the programme's link goes straight to the partners' page
        browser.onBackPressed();
        AppStart.runFor(1);
        Activity again = ScreenFlow.open("mcare://page/Happy_Program");
        android.webkit.WebView page2 = again.findViewById(R.id.webView);
        assertTrue(again != browser && page2 != null && page2.isShown()
                && org.robolectric.Shadows.shadowOf(page2).getLastLoadedUrl().startsWith("https://www.example.com/happy?"));
    }
}
