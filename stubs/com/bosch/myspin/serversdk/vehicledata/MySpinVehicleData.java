// Stand-in for the myspin head-unit SDK, which no registry serves: one vehicle value as the head
// unit sends it, a set of named fields ("value" holds the value itself).
package com.bosch.myspin.serversdk.vehicledata;

import java.util.HashMap;
import java.util.Map;

/**
 * Named fields of one vehicle value, e.g. "value" -> "true" for night mode (key 3).
 */
public class MySpinVehicleData {

    private final Map<String, Object> fields;

    public MySpinVehicleData(Map<String, ?> fields) {
        this.fields = new HashMap<>(fields);
    }

    /**
     * @return the field with this name, or null if the head unit did not send it
     */
    public Object get(String name) {
        return fields.get(name);
    }
}
