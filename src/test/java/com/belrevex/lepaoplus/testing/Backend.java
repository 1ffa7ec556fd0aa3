package com.belrevex.lepaoplus.testing;

import java.io.IOException;
import java.io.UncheckedIOException;

import server.BackendServer;

/**
 * Starts the backend stand-in (stubs/server) in-process on a free port and points the app's
 * HttpURLConnection at it through the JVM's HTTP proxy setting.
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    /** The running stand-in; starts it and sets http.proxyHost/http.proxyPort on the first call. */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** Stops the stand-in (its state goes with it) and clears the proxy setting. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
