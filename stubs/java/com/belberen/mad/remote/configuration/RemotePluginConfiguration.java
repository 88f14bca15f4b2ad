// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.remote.configuration;

import com.belberen.mad.remote.protocol.CustomMessageDispatcher;

/**
 * Settings of the remote plugin: its port and the dispatcher of custom messages. The stand-in
 * opens no remote server, so it keeps neither.
 */
public class RemotePluginConfiguration {
    private RemotePluginConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder customMessageDispatcher(CustomMessageDispatcher dispatcher) {
            return this;
        }

        public Builder serverPort(int port) {
            return this;
        }

        public RemotePluginConfiguration build() {
            return new RemotePluginConfiguration();
        }
    }
}
