package com.ixvoza.mCare.utils.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Jackson deserialization module for instances of {@link Date}, read from objects with format
 * <code>{ "time": 1511872482000 }</code>.
 */
final class DateModule {
    /**
     * Type key for registration. The module takes over deserialization of every java.util.Date the
     * mapper reads.
     */
    public static final Class<Date> dateType = Date.class;

    /**
     * Private module constructor.
     */
    private DateModule() {
    }


    /**
     * Deserializer capable of parsing Date format <code>{ "time": 1511872482000 }</code> into java.util.Date object instances.
     */
    public static class DateDeserializer extends JsonDeserializer<Date> {
        
        @Override
        public Date deserialize( JsonParser p, DeserializationContext ctxt) throws IOException {
            // Reading the tree consumes the whole value. Only an object carrying "time" yields a
            // Date. A missing field or a non-object value, such as a bare number or a formatted
            // string, returns null.
            JsonNode root = p.getCodec().readTree(p);
            JsonNode timeInMillisNode = root.get("time");          
            Date date = null;
            if (timeInMillisNode != null) {
                // A non-numeric "time" node reads as 0, which gives the epoch.
                long val = timeInMillisNode.longValue();              
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(val);
                calendar.setTimeZone(TimeZone.getTimeZone("Europe/Lisbon"));
                date = calendar.getTime();
            }
            return date;
        }
    }

    /**
     * Returns new Date module. It registers the JSON deserializer to be used in Jackson.
     *
     * @return date module instance.
     */
    public static Module createModule() {
        // The module is named after its class, and the version is only metadata.
        SimpleModule calendarModule = new SimpleModule(DateModule.class.getSimpleName(), new Version(1, 0, 0, null, null, null));
        calendarModule.addDeserializer(dateType, new DateDeserializer());
        return calendarModule;
    }
}
