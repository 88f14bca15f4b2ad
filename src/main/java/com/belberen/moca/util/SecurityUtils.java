package com.belberen.moca.util;

import com.belberen.moca.server.exec.SystemContext;

/**
 * Size limits that guard against oversized input, read from the registry.
 */
public class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * @return the longest identifier text (characters) the string identifier search bridge
     *         reads: security.string-identifier-bridge-size-limit, default 4096
     */
    public static int getStringIdentifierBridgeSizeLimit(SystemContext sys) {
        return getLimit(sys, "security.string-identifier-bridge-size-limit", 4096);
    }

    /**
     * @return the longest line of dbupgrade output that is logged:
     *         security.dbupgrade-output-line-length-limit, default 4096
     */
    public static int getDbUpgradeOutputLineLengthLimit(SystemContext sys) {
        return getLimit(sys, "security.dbupgrade-output-line-length-limit", 4096);
    }

    private static int getLimit(SystemContext sys, String key, int defaultValue) {
        try {
            // The registry text is trimmed and parsed; zero, negative or non-numeric values fall
            // back to the default, so the result is always positive.
            int value = Integer.parseInt(sys.getConfigurationElement(key, String.valueOf(defaultValue)).trim());
            return value > 0 ? value : defaultValue;
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
