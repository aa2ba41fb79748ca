package com.ixvoza.mCare.utils.json;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixvoza.mCare.utils.DateUtils2;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;

/**
 * Process-wide wrapper around one configured ObjectMapper, so every caller shares its modules and
 * settings.
 */
public final class JsonMapper {

    /**
     * Single instance of {@link JsonMapper}
     */
    private static volatile JsonMapper instance = null;
    
    /**
     * Private object mapper instance, used to serialize and deserialize json data.
     */
    private ObjectMapper mapper;


    /*************************************************
     * static methods
     */

    /**
     * Returns single instance of json mapper.
     *
     * @return json mapper instance.
     */
    public static JsonMapper getInstance() {
        // The lock ensures only one mapper is built even when several threads make the first call
        // together. The volatile field publishes the finished instance.
        synchronized (JsonMapper.class) {
            if (instance == null) {
                instance = new JsonMapper();
            }
        }
        return instance;
    }


    /*************************************************
     * private methods
     */

    /**
     * Private constructor for json mapper. Initializes json deserialization/serialization configuration.
     * See {@link DateModule}, {@link CalendarModule} and {@link NullKeyModule}.
     */
    private JsonMapper() {
        final DateFormat format = DateUtils2.dateTimeFormat;
        mapper = new ObjectMapper();
        // A single JSON value where a collection is expected becomes a one-element collection
        // instead of failing.
        mapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        // Fields without a matching POJO property are skipped, so extra fields in the input don't
        // break parsing.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        // Dates are written as text in this format. Reading Dates goes through DateModule instead,
        // which expects an object with a "time" field.
        mapper.setDateFormat(format);   
        // Null properties are left out of written JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.registerModule(DateModule.createModule());
        mapper.registerModule(CalendarModule.createModule());
        // Keys of the map types listed in NullKeyModule are then written as "" and read back as
        // null.
        mapper.registerModule(NullKeyModule.createModule());
        // Jackson treats a null map key as an error when writing; here it is written as ""
        // instead.
        mapper.getSerializerProvider().setNullKeySerializer(new NullKeyModule.NullKeySerializer());
    }


    /*************************************************
     * public methods
     */

    /**
     * Deserialize json string into POJO object of given type.
     *
     * @param json  json string to be deserialized.
     * @param dtype POJO dtype.
     * @param <O>   POJO dtype parameter.
     * @return deserialized POJO.
     * @throws IOException if there is an error deserializing json.
     */
    public <O> O fromJson(@NonNull String json, @NonNull Class<O> dtype) throws IOException {
        return mapper.readValue(json, dtype);
    }

    /**
     * Serialize POJO into a json string.
     *
     * @param value POJO object to serialize.
     * @return json string.
     * @throws IOException if there is an error writing json.
     */
    public String toJson(final @NonNull Object value) throws IOException {
        StringWriter stringWriter = new StringWriter();
        writeJson(value, stringWriter);
        String json = stringWriter.toString();
        stringWriter.close();
        return json;
    }

    /**
     * Method used to serialize POJO into a given json writer.
     *
     * @param value  POJO object to be serialized.
     * @param writer writer to write the json output.
     * @throws IOException if there is an error writing json.
     */
    public void writeJson(final @NonNull Object value, final @NonNull Writer writer) throws IOException {
        mapper.writeValue(writer, value);
    }
}
