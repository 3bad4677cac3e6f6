// Stand-in for the myspin head-unit SDK, which no registry serves: the checked exception its
// vehicle-data listener calls declare.
package com.bosch.myspin.serversdk;

/**
 * Raised by the SDK when a vehicle-data listener cannot be registered or unregistered.
 */
public class MySpinException extends Exception {

    public MySpinException(String message) {
        super(message);
    }
}
