package com.ixvoza.mCare.links.actions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.links.Link;
import com.ixvoza.mCare.links.LinkDestination;
import com.ixvoza.mCare.ui.HomeActivity;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hotline warning link of a signed-in postpaid user without bill access: the MVA10 result overlay shows the
 * texts of the language tables the backend serves, and its button returns home and closes it.
 */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class HotlineWarningActionTest {

    private static BackendServer backend;
    private HomeActivity home;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Ends the home screen, so its view models leave the process-wide event bus before the next test's app. */
    @After
    public void closeHome() {
        if (home != null) {
            AppStart.close(home);
        }
    }

    private static List<TextView> shown(View view, List<TextView> texts) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    @Test
    public void resultOverlayShowsTheLocalizedWarningAndItsButtonGoesHome() throws Exception {
        home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();

        Link.fromLinkDescriptor(LinkDestination.HOTLINE_WARNING).navigate(home);
        AppStart.runFor(1);
        DialogFragment overlay = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HotlineWarning");
        List<String> texts = new ArrayList<>();
        TextView button = null;
        for (TextView view : shown(overlay.requireView(), new ArrayList<>())) {
            texts.add(view.getText().toString());
            button = "Back to home".contentEquals(view.getText()) ? view : button;
        }
        assertTrue(texts.toString(), texts.contains("Service blocked"));
        assertTrue(texts.toString(), texts.contains("Your service is blocked. Contact us to find out how to unblock it."));

        button.performClick();
        AppStart.runFor(1);
        assertFalse(overlay.isAdded());
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
