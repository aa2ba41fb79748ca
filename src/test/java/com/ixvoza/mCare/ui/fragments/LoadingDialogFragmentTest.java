package com.ixvoza.mCare.ui.fragments;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoza.mCare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogFragmentTest {

    @Test
    public void showsTheLoadingLayerAndBackDoesNotDismissIt() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "loading");
        shadowOf(Looper.getMainLooper()).idle();

        View layer = dialog.getView();
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(layer.isShown());
        assertTrue(layer.hasFocus());
        assertTrue(layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(layer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
    }
}
