/*
 * Wraps the filename carried by a routing marker message as a serializable parameter, so the
 * marker's parameters can be read back to find which file it targets.
 */
package com.belberen.moca.server.log.appender;

import java.io.Serializable;

/**
 * MocaRoutingAppenderMarkerMessagePayload is used with the MarkerMessage class.
 * {@link MocaRoutingAppenderMarkerMessage}
 */
class MocaRoutingAppenderMarkerMessagePayload implements Serializable {

    private static final long serialVersionUID = -8613233934678426249L;

    public MocaRoutingAppenderMarkerMessagePayload(String filename) {
        _filename = filename;
    }

    public String getFilename() {
        return _filename;
    }

    private final String _filename;
}
