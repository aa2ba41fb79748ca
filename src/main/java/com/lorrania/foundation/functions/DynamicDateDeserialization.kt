/*
 * A Gson deserializer that reads a JSON primitive as a string and runs it through
 * DynamicDateProcessor. Date placeholders become formatted dates, and other strings pass through
 * unchanged.
 */
package com.lorrania.foundation.functions

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type

/**
 * Custom deserializer that manipulates the moved date
 * by the given offset value
 */
class DynamicDateDeserialization : JsonDeserializer<String?> {

    /**
     * The processor is created on first use; null or non-primitive elements return null without
     * touching it.
     */
    private val formatter by lazy { DynamicDateProcessor() }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): String? = (json as? JsonPrimitive)
        ?.asString
        ?.let(formatter)
}
