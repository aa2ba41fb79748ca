package com.ixvoza.mCare.ui.custom.confirmationdialog;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The confirmation dialog as its builder makes it: the buttons it shows, and the dialog over a recreated screen. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class ConfirmationDialogFragmentTest {

    @Test
    public void secondaryButtonAskedHiddenIsNotShown() {
        ConfirmationDialogFragment dialog = new ConfirmationDialogBuilder().setTitle("Remove the card?")
                .setPrimaryButton("Remove").setSecondaryButton("Keep it").setShowSecondaryButton(false).build();
        ConfirmationDialogViewModel model = new ConfirmationDialogViewModel(
                dialog.requireArguments().getParcelable("CONFIRMATION_DIALOG_CONTENT_KEY"));
        assertEquals(View.VISIBLE, model.getPrimaryButtonVisibility());
        assertEquals(View.GONE, model.getSecondaryButtonVisibility());
    }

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
