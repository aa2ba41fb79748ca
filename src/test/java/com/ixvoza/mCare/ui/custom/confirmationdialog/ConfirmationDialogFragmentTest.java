package com.ixvoza.mCare.ui.custom.confirmationdialog;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The confirmation dialog as its builder makes it, over a recreated screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ConfirmationDialogFragmentTest {

    @Test
    public void dialogShownWhenTheScreenIsRecreatedCloses() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new ConfirmationDialogBuilder().setTitle("Remove the card?").setPrimaryButton("Remove").build()
                .show(screen.get().getSupportFragmentManager(), "confirm");
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("confirm"));
    }
}
