package com.tm.util;

import com.tm.tracing.facetime.AppUsageEvent;

import java.util.ArrayList;
import java.util.List;

public class FaceTimeFilter {

    /**
     * Provides all {@link AppUsageEvent.AppEventType events} from the list that
     * match the event type
     *
     * @param events The list of {@link AppUsageEvent events} that should be filtered
     * @param eventTypes A list of {@link AppUsageEvent.AppEventType eventTypes} to filter events
     * @return A list of {@link AppUsageEvent events} matching the {@link AppUsageEvent.AppEventType eventTypes}
     */
    public static List<AppUsageEvent> filterByType(List<AppUsageEvent> events, List<AppUsageEvent.AppEventType> eventTypes) {

        List<AppUsageEvent> listForType = new ArrayList<AppUsageEvent>();

        if (events == null) {
            return listForType;
        }

        for (AppUsageEvent event : events) {

            AppUsageEvent.AppEventType type = event.getEventType();

            if (eventTypes.contains(type)) {
                listForType.add(event);
            }
        }

        return listForType;
    }
}
