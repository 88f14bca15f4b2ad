// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.remote.protocol;

/**
 * Handles the custom messages of one custom type.
 */
public interface CustomMessageHandler<T extends MadMessageCustom> {
    void handle(T message);
}
