// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * Entry points for probe configurations.
 */
public final class Configurations {

    private Configurations() {
    }

    public static TimerConfiguration.Builder forTimer() {
        return new TimerConfiguration.Builder();
    }
}
