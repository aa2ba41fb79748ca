package com.ixvoza.mCare.utils.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.KeyDeserializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson serializer/deserializer module for map keys: keys are written as empty strings and read back as
 * {@code null}.
 */
final class NullKeyModule {

  /**
   * Private module constructor.
   */
  private NullKeyModule() {
  }

  /**
   * Returns new NullKey module. It registers the JSON serializer/deserializer to be used in Jackson.
   *
   * @return NullKeyModule instance.
   */
  public static Module createModule() {
    // Every key of these declared key types is written as "" and read back as null. On reading, a
    // map with several entries therefore collapses to one null key holding the last value.
    SimpleModule nullKeyModule = new SimpleModule(NullKeyModule.class.getSimpleName(), new Version(1, 0, 0, null, null, null));
    nullKeyModule.addKeySerializer(Map.class, new NullKeySerializer());
    nullKeyModule.addKeyDeserializer(Map.class, new NullKeyDeserializer());
    nullKeyModule.addKeySerializer(HashMap.class, new NullKeySerializer());
    nullKeyModule.addKeyDeserializer(HashMap.class, new NullKeyDeserializer());
    nullKeyModule.addKeySerializer(Class.class, new NullKeySerializer());
    nullKeyModule.addKeyDeserializer(Class.class, new NullKeyDeserializer());
    return nullKeyModule;
  }

  /**
   * Serializer writing keys as empty field names on JSON maps.
   */
  public static class NullKeySerializer extends JsonSerializer<Object> {

    @Override
    public void serialize(Object nul, JsonGenerator jg, SerializerProvider sp) throws IOException, JsonProcessingException {
      // The key value is ignored, so several keys give repeated "" field names.
      jg.writeFieldName("");
    }

  }
  
  /**
   * Dummy deserializer that deserializes every key into a {@code null} key.
   */
  public static class NullKeyDeserializer extends KeyDeserializer {

    @Override
    public Object deserializeKey(String string, DeserializationContext dc) throws IOException, JsonProcessingException {
      // Every key string, "" included, is discarded.
      return null;
    }
    
  }
}
