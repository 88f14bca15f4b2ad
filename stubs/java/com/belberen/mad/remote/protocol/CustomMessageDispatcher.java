// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.remote.protocol;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands each custom message to the handler registered for its custom type.
 */
public class CustomMessageDispatcher {
    private final Map<Integer, CustomMessageHandler<?>> _handlers = new ConcurrentHashMap<>();

    public void registerCustomHandler(int customType, CustomMessageHandler<?> handler) {
        _handlers.put(customType, handler);
    }

    /**
     * @return false when no handler is registered for the message's type
     */
    @SuppressWarnings("unchecked")
    public boolean dispatch(MadMessageCustom message) {
        CustomMessageHandler<MadMessageCustom> handler =
                (CustomMessageHandler<MadMessageCustom>) _handlers.get(message.getCustomType());
        if (handler == null) {
            return false;
        }
        handler.handle(message);
        return true;
    }
}
