package com.belberen.moca.util;

import java.util.Locale;

/**
 * Custom (customer-added) columns and properties are named with the prefix "uc_" or "vc_".
 */
public class CustomizableUtils {

    private CustomizableUtils() {
    }

    /**
     * @return true if the name starts with "uc_" or "vc_" (any case) and has more after it
     */
    public static boolean isCustom(String name) {
        // Requiring more than three characters means "uc_" or "vc_" alone is not custom, and null
        // is never custom.
        if (name == null || name.length() <= 3) {
            return false;
        }
        String prefix = name.substring(0, 3).toLowerCase(Locale.ENGLISH);
        return prefix.equals("uc_") || prefix.equals("vc_");
    }
}
