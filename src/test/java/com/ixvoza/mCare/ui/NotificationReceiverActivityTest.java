package com.ixvoza.mCare.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.ixvoza.mCare.AppStart;
import com.ixvoza.mCare.ModelRegistry;
import com.ixvoza.mCare.model.PushNotification;
import com.ixvoza.mCare.utils.PendingFlag;
import com.ixvoza.mbe.sdk.NotificationDatabase;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap on a push notification: NotificationReceiverActivity opens its link for the signed-in number, else parks it. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class NotificationReceiverActivityTest {

    private static final String LINK = "mcare://page/SupportCallMenuFragment";
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = ScreenFlow.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The push as the messaging SDK stores it on receipt (its table in pnDatabase), and the tap's intent. */
    private static Intent tap(String id, String number) throws Exception {
        long now = System.currentTimeMillis();
        ContentValues row = new ContentValues();
        row.put("mBadge", -1);
        row.put("mReceivedDate", now);
        row.put("mSentDate", now);
        row.put("mId", id);
        row.put("mTitle", "Your bill is ready");
        row.put("mActionContent", new JSONObject().put("pnId", id).put("pnUserID", number)
                .put("pnClickAction", LINK).toString());
        row.put("mClientId", number);
        row.put("mClickAction", LINK);
        row.put("mStatus", 0);
        NotificationDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("pnDatabase", null, row);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))
                .setClass(RuntimeEnvironment.getApplication(), NotificationReceiverActivity.class)
                .putExtra("pnId", id);
    }

    @Test
    public void tapOpensTheLinkForTheSignedInNumberAndParksOneForAnotherNumber() throws Exception {
        HomeActivity home = ScreenFlow.signIn();
        shadowOf(home).clearNextStartedActivities();

        Robolectric.buildActivity(NotificationReceiverActivity.class, tap("pn-1", "912345678")).setup();
        AppStart.runFor(2);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("912345678", opened.getStringExtra("EXTRA_PUSH_TARGET_MSISDN"));
        assertNull(ModelRegistry.takeModel("NO_NUMBER"));

        Robolectric.buildActivity(NotificationReceiverActivity.class, tap("pn-2", "919999999")).setup();
        AppStart.runFor(2);
        assertEquals("pn-2", ((PushNotification) ModelRegistry.takeModel("NO_NUMBER")).getId());
        assertTrue(PendingFlag.isPending());
    }
}
