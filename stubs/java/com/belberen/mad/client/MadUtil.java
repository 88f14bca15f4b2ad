// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

/**
 * Entry points for building factories and names.
 */
public final class MadUtil {

    private MadUtil() {
    }

    public static MadFactory.Builder factory() {
        return new MadFactory.Builder();
    }

    public static MadName name(String group, String type, String name) {
        return new MadName(group, type, null, name);
    }
}
