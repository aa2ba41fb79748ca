package com.lorvolix.mva10.framework.tray;

import android.app.Application;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrania.foundation.interfaces.MapReadyListener;
import com.lorvolix.mva10.framework.tray.vo.SubTrayConfig;
import com.lorvolix.mva10.framework.tray.vo.TrayConfig;
import com.lorvolix.mva10.framework.tray.vo.TrayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tray as the app configures it through TrayManager: the bar lists the configured items, a tap hands the
 * item to the app's tray action, and an item with a sub-tray opens it and hands the chosen sub-item to the
 * app's sub-tray action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrayFragmentTest {

    private final List<String> clicks = new ArrayList<>();

    private MapReadyListener action(String name) {
        return (view, params) -> clicks.add(name + " " + params.get("title") + " " + params.get("action") + " " + params.get("msisdn"));
    }

    /** A portfolio entry; like the app's items, its deeplink getter carries the text the tray shows as title. */
    private static SubTrayConfig.SubTrayItem line(String name, String msisdn) {
        return new SubTrayConfig.SubTrayItem() {
            public String getTitle() { return null; }
            public String getSubtitle() { return msisdn; }
            public ArrayList<SubTrayConfig.SubSubItemConfig> getSubItems() { return null; }
            public boolean isCurrentUser() { return false; }
            public boolean isSelected() { return false; }
            public boolean isVisible() { return true; }
            public HashMap<String, String> getExtraData() {
                HashMap<String, String> extras = new HashMap<>();
                extras.put("msisdn", msisdn);
                return extras;
            }
            public String getDeeplink() { return name; }
        };
    }

    private void configure() {
        TrayManager.INSTANCE.configure(Arrays.asList(
                new TrayManager.Action("tr_portfolio", action("tray"), action("portfolio")),
                new TrayManager.Action("tr_settings", action("tray"), null)), action("default"));
        TrayManager.INSTANCE.setVfTrayInterface(new TrayManager.VfTrayInterface() {
            public Map<String, SubTrayConfig> getTrayItemMap() {
                Map<String, SubTrayConfig> map = new HashMap<>();
                map.put("tr_portfolio", new SubTrayConfig("My lines", "Choose a line", null, (Spanned) null, null, null,
                        false, new ArrayList<>(Arrays.asList(line("Main line", "911111111"), line("Second line", "922222222")))));
                return map;
            }
            public String getString(String key) { return ""; }
            public TrayConfig getTrayConfig() {
                return new TrayConfig(new ArrayList<>(Arrays.asList(
                        new TrayConfig.TrayItemConfig("tr_portfolio", "Portfolio", null, null),
                        new TrayConfig.TrayItemConfig("tr_settings", "Settings", null, "mcare://page/Settings"))), null);
            }
            public void logError(String description, Throwable throwable) { }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<TextView> shown(View view) {
        List<TextView> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(root)) {
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Clicks the row (the view the adapter or binding made clickable) that holds the text. */
    private static void tap(View root, String text) {
        for (TextView view : shown(root)) {
            if (text.contentEquals(view.getText())) {
                View target = view;
                while (!target.hasOnClickListeners()) {
                    target = (View) target.getParent();
                }
                target.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(root));
    }

    @Test
    public void trayListsItsItemsAndHandsClicksToTheApp() {
        configure();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TrayFragment tray = new TrayFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tray).commitNow();
        idle();
        View root = tray.requireView();
        assertEquals(Arrays.asList("Portfolio", "Main menu", "Settings"), texts(root));

        tap(root, "Settings");
        assertEquals(Arrays.asList("tray Settings null null"), clicks);

        tap(root, "Portfolio");
        assertTrue(tray.hasSelection());
        assertEquals(Arrays.asList("My lines", "Choose a line", "Main line", "911111111", "…", "Second line", "922222222",
                "…", "Portfolio", "Main menu", "Settings"), texts(root));

        tap(root, "Second line");
        assertEquals(Arrays.asList("tray Settings null null", "tray Portfolio null null",
                "portfolio null ITEM_ROOT_ACTION 922222222"), clicks);
        assertTrue(!tray.hasSelection());
    }
}
