package com.lorrania.foundation.localization;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Localizer: the app's formatter (the language table) first, then a string resource of the key's name, then
 * the key itself; arguments fill the text's format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalizerTest {

    /** The app's start sets its formatter, which stays in the sandbox that this test shares with the app's tests. */
    @Before
    @After
    public void withoutFormatter() {
        Localizer.INSTANCE.setFormatter(null);
    }

    @Test
    public void textsComeFromTheTableThenTheResourcesThenTheKey() {
        Localizer.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertEquals("Close", Localizer.INSTANCE.translate("mva10_close", null));
        assertEquals("texts.unknown", Localizer.INSTANCE.translate("texts.unknown", null));

        Map<String, String> table = new HashMap<>();
        table.put("texts.balance", "Balance: %1$s EUR");
        Localizer.INSTANCE.setFormatter((key, values, context, fallback) ->
                table.containsKey(key) ? String.format(table.get(key), (Object[]) values) : fallback.invoke(key, values));
        assertEquals("Balance: 12 EUR", Localizer.INSTANCE.translate("texts.balance", new String[] {"12"}));
        assertEquals("Close", Localizer.INSTANCE.translate("mva10_close", null));
    }

    @Test
    public void aTextWhoseFormatDoesNotFitItsArgumentsStaysAsItIs() {
        Localizer.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertEquals("%d days", Localizer.INSTANCE.translate("%d days", new String[] {"three"}));
        assertEquals("3 days", Localizer.INSTANCE.translate("%s days", new String[] {"3"}));
    }
}
