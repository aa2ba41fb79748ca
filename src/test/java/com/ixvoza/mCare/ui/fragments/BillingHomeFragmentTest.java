package com.ixvoza.mCare.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.storage.AppPreferences;
import com.ixvoza.mCare.ui.AppLinkReceiverActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class BillingHomeFragmentTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("demo", "demo123");
        backend.start(BackendServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test public void bill() throws Exception { explore("mcare://page/Bill_Home"); }
    @Test public void topup() throws Exception { explore("mcare://page/Topup_Home"); }
    @Test public void auto() throws Exception { explore("mcare://page/Automatic_Topup_List"); }
    @Test public void cards() throws Exception { explore("mcare://page/MemorizeCreditCards"); }
    @Test public void dd() throws Exception { explore("mcare://page/DirectDebit_Home"); }
    @Test public void recurring() throws Exception { explore("mcare://page/Payments_Recharge_List"); }

    void explore(String uri) throws Exception {
        System.out.println("=== " + uri);
        AppPreferences.walkthroughViewedPref.writeValue(true);
        AppPreferences.tcVersionLocalPref.writeValue(2);
        AppStart.launchAndSignIn("demo", "demo123");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClass(RuntimeEnvironment.getApplication(), AppLinkReceiverActivity.class);
        Activity a = AppStart.follow(link);
        AppStart.runFor(5);
        Intent next;
        System.out.println("ACT " + a);
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            System.out.println("NEXT " + next);
            a = AppStart.follow(next);
        }
        Activity cur = com.ixvoza.mCare.MCareApplication.getInstance().getCurrentActivity();
        System.out.println("CUR " + cur);
        if (cur != null) a = cur;
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                System.out.println("FRAG " + f);
                for (Fragment c : f.getChildFragmentManager().getFragments()) System.out.println(" CHILD " + c);
            }
        }
        dump(a.getWindow().getDecorView(), "");
        System.out.println("REQ " + backend.area(stubs.backend.BillsArea.class).requests() + backend.area(stubs.backend.PaymentsArea.class).requests());
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + " " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
