// Stand-in for Google Analytics v3's MapBuilder (com.google.analytics.tracking.android): builds the parameter map of one hit (screen view or event).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    private MapBuilder() {
    }

    /** A screen view hit. */
    public static MapBuilder createAppView() {
        return new MapBuilder().put("&t", "appview");
    }

    /** An event hit; a null label or value is left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action);
        if (label != null) {
            builder.put("&el", label);
        }
        if (value != null) {
            builder.put("&ev", value.toString());
        }
        return builder;
    }

    private MapBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
