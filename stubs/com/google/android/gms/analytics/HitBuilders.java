// Stand-in for Google Analytics (play-services-analytics), which no registry serves: builders for
// the field maps of an event hit and a screen-view hit.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /** An event hit: "&t"="event" with category "&ec", action "&ea" and label "&el". */
    public static class EventBuilder {

        private final Map<String, String> fields = new LinkedHashMap<>();

        public EventBuilder() {
            fields.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    /** A screen-view hit: "&t"="screenview"; the tracker adds its screen name. */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("&t", "screenview");
            return fields;
        }
    }
}
