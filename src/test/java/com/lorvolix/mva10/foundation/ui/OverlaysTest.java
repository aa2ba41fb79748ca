package com.lorvolix.mva10.foundation.ui;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.ixvoza.mCare.ui.models.SpinnerOverlayFactory;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationCallback;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionBuilder;
import com.lorvolix.mva10.foundation.ui.confirmationquickaction.ConfirmationQuickActionSheet;
import com.lorvolix.mva10.foundation.ui.resultoverlay.ButtonClickListener;
import com.lorvolix.mva10.foundation.ui.resultoverlay.ResultOverlayBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MVA10 overlays through their builders: each bound layout shows what its model holds, and each button
 * reaches the action it was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverlaysTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private final List<String> actions = new ArrayList<>();

    private ConfirmationCallback action(String name) {
        return dialog -> {
            actions.add(name);
            dialog.dismiss();
        };
    }

    private ButtonClickListener button(String name) {
        return dialog -> {
            actions.add(name);
            dialog.dismiss();
        };
    }

    private View show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "overlay");
        idle();
        return dialog.requireView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
        idle();
    }

    private ConfirmationQuickActionSheet confirmationSheet() {
        return new ConfirmationQuickActionBuilder()
                .setTitle("Remove the card?")
                .setSubTitle("It will no longer be offered")
                .setConfirmationButtonText("Remove")
                .setCancelButtonText("Keep")
                .setPositiveAction(action("confirm"))
                .setNegativeAction(action("cancel"))
                .build();
    }

    @Test
    public void confirmationSheetShowsItsTextsAndConfirmsOrCancels() {
        ConfirmationQuickActionSheet sheet = confirmationSheet();
        View root = show(sheet);
        assertEquals(Arrays.asList("Remove the card?", "It will no longer be offered", "Remove", "Keep"), texts(root));
        click(root, "Remove");
        assertEquals(Arrays.asList("confirm"), actions);
        assertFalse(sheet.isAdded());

        ConfirmationQuickActionSheet second = confirmationSheet();
        click(show(second), "Keep");
        assertEquals(Arrays.asList("confirm", "cancel"), actions);
        assertFalse(second.isAdded());
    }

    @Test
    public void confirmationSheetWithoutCancelTextHidesTheSecondButton() {
        View root = show(new ConfirmationQuickActionBuilder().setTitle("Done").setConfirmationButtonText("OK").build());
        assertEquals(Arrays.asList("Done", "", "OK"), texts(root));
    }

    @Test
    public void confirmationSheetShownWhenTheScreenIsRecreatedCloses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        confirmationSheet().show(controller.get().getSupportFragmentManager(), "overlay");
        idle();
        controller.recreate();
        idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("overlay"));
    }

    @Test
    public void spinnerOverlayShowsItsMessageAndCloses() {
        DialogFragment spinner = SpinnerOverlayFactory.INSTANCE.invoke("Loading your bill");
        View root = show(spinner);
        assertEquals(Arrays.asList("Loading your bill"), texts(root));
        assertFalse(spinner.isCancelable());
        spinner.dismiss();
        idle();
        assertFalse(spinner.isAdded());
    }

    @Test
    public void spinnerOverlayIsRecreatedWithItsActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        SpinnerOverlayFactory.INSTANCE.invoke("Loading your bill").show(controller.get().getSupportFragmentManager(), "overlay");
        idle();
        controller.recreate();
        idle();
        DialogFragment spinner = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("overlay");
        assertEquals(Arrays.asList("Loading your bill"), texts(spinner.requireView()));
    }

    @Test
    public void resultOverlayShowsItsResultAndItsButtonReachesItsAction() {
        DialogFragment overlay = new ResultOverlayBuilder()
                .setTitle("Top-up done")
                .setSubtitle("Your balance is 15 EUR")
                .setPositiveButtonText("Back to home")
                .setPositiveAction(button("positive"))
                .build();
        View root = show(overlay);
        assertEquals(Arrays.asList("Top-up done", "Your balance is 15 EUR", "Back to home"), texts(root));
        click(root, "Back to home");
        assertEquals(Arrays.asList("positive"), actions);
        assertFalse(overlay.isAdded());
    }
}
