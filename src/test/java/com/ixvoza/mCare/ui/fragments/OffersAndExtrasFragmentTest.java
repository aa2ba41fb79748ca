package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.AppTestRunner;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.OffersArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class OffersAndExtrasFragmentTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        // the port is the one cfg_server_url names; another run on this machine may still hold it
        for (int tries = 0; ; tries++) {
            try {
                backend.start(BackendServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (tries == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void offersHomeShowsTheHighlights() throws Exception {
        Activity screen = open("mcare://page/OffersAndExtras_Home");
        System.out.println("SCREEN " + screen + " " + texts(screen.getWindow().getDecorView()));
        androidx.viewpager.widget.ViewPager pager = screen.findViewById(com.ixvoza.mCare.R.id.view_carousel_viewpager);
        System.out.println("PAGES " + (pager.getAdapter() == null ? null : ((com.ixvoza.mCare.ui.helpers.LoopPagerAdapter) pager.getAdapter()).getRealCount()));
        assertEquals(2, ((com.ixvoza.mCare.ui.helpers.LoopPagerAdapter) pager.getAdapter()).getRealCount());
        screen.findViewById(com.ixvoza.mCare.R.id.fragment_addons_offers_carousel_image_page_clicker).performClick();
        AppStart.runFor(3);
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("NEXT " + next);
        Activity detail = next == null ? screen : AppStart.follow(next);
        System.out.println("DETAIL " + detail + " " + texts(detail.getWindow().getDecorView()));
        for (String label : new String[] {"Subscribe", "Activate", "Aderir", "Ativar", "Confirm"}) {
            if (click(detail.getWindow().getDecorView(), label)) {
                AppStart.runFor(3);
                System.out.println("AFTER " + label + " " + texts(detail.getWindow().getDecorView()) + " " + backend.area(OffersArea.class).getActive());
            }
        }
    }

    static boolean click(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            View target = view;
            while (target != null && !target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target != null && target.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static Activity open(String link) throws Exception {
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        AppStart.launchAndSignIn("demo", "demo123");
        return AppStart.follow(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class));
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
