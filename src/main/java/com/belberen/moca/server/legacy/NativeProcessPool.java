package com.belberen.moca.server.legacy;

import com.belberen.moca.server.SystemConfigurationRuntimeException;
import com.belberen.moca.server.exec.SystemContext;

/**
 * The pool of native processes that run native (C) component libraries, of at most registry
 * server.max-pool-size processes (20). No native library is available to this server, so the
 * pool starts no process.
 */
public class NativeProcessPool {

    public NativeProcessPool(SystemContext sys) {
        // Surrounding whitespace is trimmed. A value that is not a whole number fails when the
        // pool is made rather than later. A negative number is kept as given.
        String max = sys.getConfigurationElement("server.max-pool-size", "20");
        try {
            _maximumSize = Integer.parseInt(max.trim());
        }
        catch (NumberFormatException e) {
            throw new SystemConfigurationRuntimeException("The registry key server.max-pool-size must be a number, not "
                    + max);
        }
    }

    public int getMaximumSize() {
        return _maximumSize;
    }

    /**
     * @return the most processes running at once: none
     */
    public int getPeakSize() {
        // Always 0, since the pool starts no process.
        return 0;
    }

    private final int _maximumSize;
}
