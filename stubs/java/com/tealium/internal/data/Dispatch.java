// Stand-in for the Tealium SDK's Dispatch (see com.tealium.library.Tealium): the data of one event.
package com.tealium.internal.data;

import java.util.HashMap;
import java.util.Map;

public class Dispatch {
    private final Map<String, Object> data = new HashMap<>();

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void putAll(Map<String, ?> values) {
        data.putAll(values);
    }

    public Object get(String key) {
        return data.get(key);
    }
}
