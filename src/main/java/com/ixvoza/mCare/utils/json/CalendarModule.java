package com.ixvoza.mCare.utils.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Jackson deserialization module for instances of {@link java.util.Calendar}. A calendar is read from the
 * {@code timeInMillis} field of its JSON object:
 * <code>
 * "calendar": {
 * ...
 * "timeInMillis": 1497343352815,
 * ...
 * }
 * </code>
 */
final class CalendarModule {
    /**
     * Type key that createModule registers the deserializer under. It replaces Jackson's default
     * Calendar handling for any mapper this module is added to.
     */
    public static final Class<Calendar> calendarType = Calendar.class;

    /**
     * Private module constructor.
     */
    private CalendarModule() {
    }

    /**
     * Deserializer capable of parsing the <code>timeInMillis</code> field into java.util.Calendar object instances.
     */
    public static class CalendarDeserializer extends JsonDeserializer<Calendar> {
        
        @Override
        public Calendar deserialize( JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // The whole value is read as a tree, so other fields of the calendar object are
            // consumed and ignored. A non-object value, such as a bare number, has no fields, so
            // get returns null and the result is null.
            JsonNode root = p.getCodec().readTree(p);
            JsonNode node = root.get("timeInMillis");
            Calendar calendar = null;
            if (node != null) {
                // longValue gives 0 for a non-numeric node, so a textual timeInMillis becomes the
                // epoch rather than an error.
                long val = node.longValue();
                // Built in the device's default time zone and locale. Only the instant comes from
                // the JSON.
                calendar = new GregorianCalendar();
                calendar.setTimeInMillis(val);
            }
            return calendar ;
        }
    }

    /**
     * Returns new Calendar deserialization module. It registers the JSON deserializer to be used in Jackson.
     *
     * @return Calendar module instance.
     */
    public static Module createModule() {
        SimpleModule calendarModule = new SimpleModule(CalendarModule.class.getSimpleName(), new Version(1, 0, 0, null, null, null));
        calendarModule.addDeserializer(calendarType, new CalendarDeserializer());
        return calendarModule;
    }
}
