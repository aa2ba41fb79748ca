package com.lorrania.foundation.ui.dialog;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.lorrania.foundation.DrawableIds;
import com.lorrania.foundation.R;
import com.lorrania.foundation.databinding.DialogItemBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * An overlay's view model answers from the content and type it was made with, and its buttons' triggers fire.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogViewModelTest {

    @Test
    public void aNewModelTriggersAndFallsBackToItsTypesImage() {
        DialogViewModel model = new DialogViewModel(new OverlayContent("New plan", "More data", "See it",
                DialogContentStyle.LIGHT_CONTENT_STYLE, 0, null), DialogOverlayType.UPGRADE_OVERLAY);
        model.triggerPrimary();
        model.triggerSecondary();
        assertEquals(DrawableIds.upgradeOverlayDefault, model.getIconResId());
    }

    @Test
    public void aBoundOverlayShowsItsTitleAndMessage() {
        DialogItemBindingImpl binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                R.layout.layout_general_full_overlay, null, false);
        binding.setDialog(new DialogViewModel(new OverlayContent("New plan", "More data", "See it",
                DialogContentStyle.LIGHT_CONTENT_STYLE, 0, null), DialogOverlayType.FULL_OVERLAY));
        binding.executePendingBindings();
        assertEquals("New plan", binding.title.getText().toString());
        assertEquals("More data", binding.message.getText().toString());
    }
}
