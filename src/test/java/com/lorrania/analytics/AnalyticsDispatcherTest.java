package com.lorrania.analytics;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The UI libraries' plain dispatcher, which a web campaign reports its success through. */
public class AnalyticsDispatcherTest {

    @Test
    public void dispatchReachesAnAddedListener() {
        List<String> events = new ArrayList<>();
        AnalyticsDispatcher.addListener((eventName, payload) -> events.add(eventName));

        AnalyticsDispatcher.dispatch("campaign_success", null);

        assertEquals(List.of("campaign_success"), events);
    }
}
