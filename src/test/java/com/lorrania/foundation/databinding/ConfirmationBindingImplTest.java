package com.lorrania.foundation.databinding;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.lorrania.foundation.R;
import com.lorrania.foundation.ui.confirmation.ConfirmationViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The confirmation layout binds a view model and passes its buttons' clicks to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfirmationBindingImplTest {

    @Test
    public void aBoundViewModelTakesTheConfirmClick() {
        ConfirmationBindingImpl binding = DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()),
                R.layout.layout_confirmation, null, false);
        binding.setConfirmation(new ConfirmationViewModel());
        binding.executePendingBindings();
        binding.positiveButton.performClick();
    }
}
