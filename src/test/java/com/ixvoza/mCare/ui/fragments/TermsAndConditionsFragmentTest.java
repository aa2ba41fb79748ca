package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.net.Uri;

import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings' terms page: the terms of the user's version, downloaded from the server, shown from the local copy. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class TermsAndConditionsFragmentTest {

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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void termsPageShowsTheDownloadedTermsOfTheUsersVersion() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/Settings_TermsAndConditions");
        TermsAndConditionsFragment terms = ScreenFlow.fragment(activity, TermsAndConditionsFragment.class);
        // its version line reads on the wallpaper
        assertTrue(ScreenFlow.readable(activity.findViewById(com.ixvoza.mCare.R.id.fragment_menu_settings_terms_and_conditions_header)));
        String url = shadowOf(terms.bodyWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://"));
        String page = new String(Files.readAllBytes(Paths.get(Uri.parse(url).getPath())), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Version 2"));
    }
}
