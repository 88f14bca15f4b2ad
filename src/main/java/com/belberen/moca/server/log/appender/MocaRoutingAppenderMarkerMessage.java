package com.belberen.moca.server.log.appender;

import org.apache.logging.log4j.message.Message;

/**
 * This Message class provides a mechanism to send a marker message to
 * various thread pool queues to indicate that all messages sent prior to this
 * marker message have been processed.
 */
class MocaRoutingAppenderMarkerMessage implements Message {

    private static final long serialVersionUID = 5958785634221829650L;

    public MocaRoutingAppenderMarkerMessage(String filename, boolean wait) {
        _filename = filename;
        _wait = wait;
    }

    @Override
    public String getFormattedMessage() {
        // Marker messages carry no text; the filename travels only inside the parameters payload.
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public Object[] getParameters() {
        // A new payload is built on each call, wrapping the same filename.
        return new Object[] {new MocaRoutingAppenderMarkerMessagePayload(_filename)};
    }

    @Override
    public Throwable getThrowable() {
        return null;
    }
    
    /**
     * Tells the receiving side whether a caller is waiting on this marker.
     */
    public boolean shouldWait() {
        return _wait;
    }
    
    public String getFilename() {
        return _filename;
    }

    private final String _filename;
    private final boolean _wait;
}
