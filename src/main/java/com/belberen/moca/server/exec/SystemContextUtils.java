package com.belberen.moca.server.exec;

import com.belberen.moca.server.SystemConfigurationRuntimeException;

/**
 * Typed access to registry settings.
 */
public class SystemContextUtils {

    /**
     * @return the registry value of the key as an integer
     * @throws SystemConfigurationRuntimeException if the key is unset or not an
     *         integer
     */
    public static int getIntegerSetting(SystemContext context, String key) {
        String value = context.getConfigurationElement(key);
        try {
            // An unset key yields null, and trim then throws, so unset and non-numeric values both
            // give the configuration error. A value of " 42 " parses as 42.
            return Integer.parseInt(value.trim());
        }
        catch (NullPointerException | NumberFormatException e) {
            // The message shows "null" when the key is unset.
            throw new SystemConfigurationRuntimeException("The registry key " + key
                    + " must be set to an integer, not " + value);
        }
    }
}
