package com.ixvoza.mCare.ui.fragments.myplan;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvoza.mCare.R;
import com.ixvoza.mCare.ui.ScreenFlow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.BackendServer;
import stubs.backend.ScreensArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My plan's details tab, opened by its deep link: the tariff the backend describes. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class PlanDetailsFragmentTest {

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
    public void detailsTabShowsThePlan() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/My_Plan_Details");
        View page = ScreenFlow.fragment(activity, PlanDetailsFragment.class).requireView();
        assertTrue(backend.area(ScreensArea.class).received.contains("RESTv2/productinfo.json"));
        assertEquals("Red M", ((TextView) page.findViewById(R.id.planDetailsMainTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.planDetailsMainDescription).getVisibility());
    }
}
