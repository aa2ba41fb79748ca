package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** In-app search: the pages and favourites that the home screen's SearchRequest stored, searched by their tags. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class SearchEngineFragmentTest {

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
    public void searchFindsTheStoredPagesByTagAndTellsWhenNothingMatches() throws Exception {
        com.ixvoza.mCare.ui.HomeActivity home = ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/In_App_Search_Home");
        View screen = ScreenFlow.fragment(activity, SearchEngineFragment.class).requireView();
        assertTrue(ScreenFlow.texts(screen).contains("Usage and details"));
        // no blank line under the field before a search; the top searches read on the page
        assertFalse(ScreenFlow.isShownInWindow(screen.findViewById(R.id.search_text_no_results)));
        assertTrue(ScreenFlow.readable((android.widget.TextView) ScreenFlow.shownView(screen, "Usage and details")));

        EditText search = screen.findViewById(R.id.search_text);
        search.setText("club points");
        AppStart.runFor(2);
        String shown = ScreenFlow.texts(screen.findViewById(R.id.search_engine_search_results_rv));
        assertTrue(shown, shown.contains("Loyalty club"));
        assertFalse(shown, shown.contains("Usage\n"));

        search.setText("roaming");
        AppStart.runFor(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_text_no_results).getVisibility());
        assertEquals("", ScreenFlow.texts(screen.findViewById(R.id.search_engine_search_results_rv)));

        // a found page's row opens it: the running home screen takes the link (single top) and opens the page
        search.setText("club points");
        AppStart.runFor(2);
        ScreenFlow.tapShown(screen, "Loyalty club");
        android.content.Intent toHome = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        AppStart.deliver(home, toHome);
        Activity page = AppStart.follow(org.robolectric.Shadows.shadowOf(home).getNextStartedActivity());
        assertNotNull(ScreenFlow.await(page, ClubeVivaFragment.class));
    }

    @Test
    public void textCutBelowThreeLettersBeforeItsSearchRunsShowsNothingForTheOldText() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/In_App_Search_Home");
        View screen = ScreenFlow.fragment(activity, SearchEngineFragment.class).requireView();
        EditText search = screen.findViewById(R.id.search_text);
        search.setText("roaming");
        search.setText("ro");
        AppStart.runFor(2);
        assertEquals(View.GONE, screen.findViewById(R.id.search_text_no_results).getVisibility());
    }
}
