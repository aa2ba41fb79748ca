package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.react.ReactScreen;
import com.ixvoza.mCare.ui.custom.confirmationdialog.ConfirmationDialogFragment;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The loyalty club: the points the backend counts and the club's menu, whose Help opens the club's help page; its banner
 * and card open the club's offers. A prepaid member whom the club hasn't identified is asked for the personal data.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ClubeVivaFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @org.junit.Before
    public void decodeImagesOnly() {
        // an answer that is no image shows none, as on a phone (the host's default decodes any bytes)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void showsPointsAndMenu() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/ClubeViva_Home");
        View screen = ScreenFlow.fragment(activity, ClubeVivaFragment.class).requireView();
        assertTrue(((android.widget.TextView) screen.findViewById(R.id.clubeviva_points_container_card_points)).getText().toString().startsWith("1540"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clubeviva_menus_container).getVisibility());
        // no blank line where the expiring points go: the backend counts none
        assertEquals(null, ScreenFlow.shownView(screen, view -> view instanceof android.widget.TextView && ((android.widget.TextView) view).length() == 0));
        // the menu's row shows its icon
        assertTrue(AppStart.runUntil(() -> ScreenFlow.shownView(screen, view -> view.getId()
                == R.id.widget_mva12_menu_item_basic_icon && ScreenFlow.showsPicture(view)) != null, 10));
        // the points and the menu's rows read on the page
        assertTrue(ScreenFlow.readable(screen.findViewById(R.id.clubeviva_points_container_card_points)));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(screen, "Help")));
        // the menu's Help opens the club's help page in the app's browser
        ScreenFlow.tapShown(screen, "Help");
        assertTrue(AppStart.runUntil(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null, 10));
        assertEquals("http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/clubeviva/help.html", org.robolectric.Shadows
                .shadowOf(activity).getNextStartedActivity().getStringExtra(com.ixvoza.mCare.ui.BrowserActivity.urlKey));
        // the banner and the "know more" card open the club's offers
        String offers = "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/clubeviva/offers.html";
        ScreenFlow.tapShown(screen, R.id.clubeviva_header_image);
        assertEquals(offers, SupportPopupFragmentTest.browsed(activity));
        ScreenFlow.tap(ScreenFlow.scrollToShown(screen, R.id.clubeviva_know_more_card));
        assertEquals(offers, SupportPopupFragmentTest.browsed(activity));
    }

    @org.junit.After
    public void identifiedPostpaidMember() {
        backend.area(OffersArea.class).setPrepaid(false);
        backend.area(ScreensArea.class).loyaltyIdentified = true;
    }

    /** A prepaid member whom the club hasn't identified is asked for the personal data, whose page the dialog opens. */
    @Test
    public void unidentifiedPrepaidMemberIsAskedForThePersonalData() throws Exception {
        backend.area(OffersArea.class).setPrepaid(true);
        backend.area(ScreensArea.class).loyaltyIdentified = false;
        ScreenFlow.signIn();
        Activity prepaid = ScreenFlow.open("mcare://page/ClubeViva_Home");
        View dialog = ScreenFlow.await(prepaid, ConfirmationDialogFragment.class).requireView();
        assertNotNull(ScreenFlow.texts(dialog), ScreenFlow.shownView(dialog, "Tell us who you are"));
        ScreenFlow.tapShown(dialog, "Add my data");
        assertEquals(ReactScreen.PERSONAL_DATA.toString(),
                org.robolectric.Shadows.shadowOf(prepaid).getNextStartedActivity().getStringExtra("JourneyModuleName"));
    }
}
