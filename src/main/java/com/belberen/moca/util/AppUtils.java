package com.belberen.moca.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Banners printed by the command-line programs.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * @return "program version" and the copyright line, each ending with a line break
     */
    public static String getVersionBanner(String program) {
        // getPackage can return null, and the implementation version comes from the jar manifest,
        // so a run outside a packaged jar shows the development label.
        String version = AppUtils.class.getPackage() != null
                ? AppUtils.class.getPackage().getImplementationVersion() : null;
        return program + " " + (version != null ? version : "(development version)") + "\n"
                + "Copyright (c) BelbeRen Corporation. All rights reserved.\n";
    }

    /**
     * @return the version banner followed by the start time
     */
    public static String getStartBanner(String program) {
        // The start time is formatted in the default time zone with a new formatter on each call.
        return getVersionBanner(program) + "Started "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n";
    }
}
