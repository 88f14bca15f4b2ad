package com.belberen.moca.util;

import com.belberen.moca.MocaContext;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.util.StringReplacer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Helpers for components and server code.
 */
public class MocaUtils {

    /**
     * @return the MOCA context of the server context bound to this thread
     * @throws IllegalStateException if no context is bound
     */
    public static MocaContext currentContext() {
        return ServerUtils.getCurrentContext().getComponentContext();
    }

    /**
     * Replaces <code>$NAME</code>, <code>${NAME}</code> and <code>%NAME%</code> by
     * the context's system variable; unset variables stay as written.
     */
    public static String expandEnvironmentVariables(MocaContext context, String text) {
        return expand(text, context, null);
    }

    /**
     * Replaces <code>$NAME</code>, <code>${NAME}</code> and <code>%NAME%</code> by
     * the system context's environment variable; unset variables stay as written.
     */
    public static String expandEnvironmentVariables(SystemContext context, String text) {
        return expand(text, null, context);
    }

    /**
     * @return the text of the parts joined, null parts as "null"
     */
    public static String concat(Object... parts) {
        StringBuilder out = new StringBuilder();
        for (Object part : parts) {
            out.append(part);
        }
        return out.toString();
    }

    /**
     * @return the date in the MOCA date format, yyyyMMddHHmmss
     */
    public static String formatDate(Date date) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * @return the most rows a pipe may gather: the registry value
     *         server.row-accumulation-limit of the thread's context, else 1000000
     */
    public static long getRowAccumulationLimit() {
        // The nullable lookup lets this run on a thread with no bound context, which then gets the
        // default.
        ServerContext context = ServerUtils.getCurrentContextNullable();
        String value = context == null ? null
                : context.getRegistryValue("server.row-accumulation-limit", false);
        // Surrounding spaces are trimmed; a non-numeric registry value throws
        // NumberFormatException instead of falling back to the default.
        return value == null ? DEFAULT_ROW_ACCUMULATION_LIMIT : Long.parseLong(value.trim());
    }

    private static String expand(String text, final MocaContext moca, final SystemContext sys) {
        return new StringReplacer(VARIABLE, new StringReplacer.ReplacementStrategy() {
            public String lookup(String name) {
                // The MOCA context wins when given; otherwise the system context is used, so
                // callers pass exactly one.
                return moca != null ? moca.getSystemVariable(name) : sys.getVariable(name);
            }
        }).translate(text);
    }

    private static final long DEFAULT_ROW_ACCUMULATION_LIMIT = 1000000L;
    /**
     * The braced form is tried first; names are word characters only, so "$HOME/bin" expands just
     * HOME and "%A B%" is left as written.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}|\\$(\\w+)|%(\\w+)%");
}
