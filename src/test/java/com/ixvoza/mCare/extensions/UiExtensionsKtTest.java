package com.ixvoza.mCare.extensions;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoza.mCare.ui.ScreenFlow;
import com.ixvoza.mCare.ui.base.MCareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dialog builder's text-key extensions: each text goes to its own place in the dialog. */
@RunWith(com.ixvoza.mCare.AppTestRunner.class)
public class UiExtensionsKtTest {

    @Test
    public void subtitleKeyShowsUnderTheTitle() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MCareDialog.MCareDialogBuilder builder = new MCareDialog.MCareDialogBuilder(activity);
        UiExtensionsKt.setTitleKey(builder, "Warning", 0);
        UiExtensionsKt.setSubtitleKey(builder, "Do you want to call 16912?", 0);
        MCareDialog dialog = builder.create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Warning\nDo you want to call 16912?\n", ScreenFlow.texts(dialog.getWindow().getDecorView()));
    }
}
