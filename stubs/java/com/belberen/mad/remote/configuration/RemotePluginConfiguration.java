// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.remote.configuration;

import com.belberen.mad.remote.protocol.CustomMessageDispatcher;

/**
 * Settings of the remote plugin: its port and the dispatcher of custom messages. The stand-in
 * opens no remote server.
 */
public class RemotePluginConfiguration {
    private final CustomMessageDispatcher _dispatcher;
    private final int _serverPort;

    private RemotePluginConfiguration(CustomMessageDispatcher dispatcher, int serverPort) {
        _dispatcher = dispatcher;
        _serverPort = serverPort;
    }

    public static Builder builder() {
        return new Builder();
    }

    public CustomMessageDispatcher getCustomMessageDispatcher() {
        return _dispatcher;
    }

    public int getServerPort() {
        return _serverPort;
    }

    public static class Builder {
        private CustomMessageDispatcher _dispatcher = new CustomMessageDispatcher();
        private int _serverPort;

        public Builder customMessageDispatcher(CustomMessageDispatcher dispatcher) {
            _dispatcher = dispatcher;
            return this;
        }

        public Builder serverPort(int port) {
            _serverPort = port;
            return this;
        }

        public RemotePluginConfiguration build() {
            return new RemotePluginConfiguration(_dispatcher, _serverPort);
        }
    }
}
