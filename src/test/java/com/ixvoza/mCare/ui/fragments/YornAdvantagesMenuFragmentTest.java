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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Youth-brand advantages: the partners the backend lists; a partner's detail generates its promotion code. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class YornAdvantagesMenuFragmentTest {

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
    public void partnerDetailGeneratesItsCode() throws Exception {
        ScreenFlow.signIn();
        Activity activity = ScreenFlow.open("mcare://page/YornPromotion_Home");
        YornAdvantagesMenuFragment menu = ScreenFlow.fragment(activity, YornAdvantagesMenuFragment.class);
        android.view.ViewGroup list = (android.view.ViewGroup) menu.scrollView.findViewByRowViewId(R.id.fragment_yorn_add_advantages_section);
        assertEquals(2, list.getChildCount());
        assertTrue(ScreenFlow.allTexts(list).contains("2 tickets for the price of 1"));
        list.getChildAt(0).performClick();
        YornAdvantageDetailFragment detail = ScreenFlow.await(activity, YornAdvantageDetailFragment.class);
        assertEquals("Cinema", ((android.widget.TextView) detail.recyclerView.findViewByRowViewId(
                R.id.fragment_yorn_advantage_detail_title)).getText().toString());
        detail.recyclerView.findViewByRowViewId(R.id.fragment_yorn_advantage_detail_ask_for_code_button).performClick();
        android.widget.TextView code = (android.widget.TextView) detail.recyclerView.findViewByRowViewId(
                R.id.fragment_yorn_advantage_detail_code);
        assertTrue(AppStart.runUntil(() -> "CINEMA-1001".contentEquals(code.getText()), 10));
    }
}
