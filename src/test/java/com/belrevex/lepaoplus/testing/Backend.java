/*
 * Keeps one backend server per JVM in a static field and routes the app's HTTP and HTTPS traffic
 * to it by setting the JVM proxy properties. Tests call start() before using the network and
 * stop() in teardown, so the next test gets a fresh server and no leftover proxy.
 */
package com.belrevex.lepaoplus.testing;

import java.io.IOException;
import java.io.UncheckedIOException;

import server.BackendServer;

/**
 * Starts the backend stand-in (stubs/server) in-process on a free port and points the app's
 * HttpURLConnection at it through the JVM's HTTP and HTTPS proxy settings (the pom makes the test
 * JVM trust the stand-in's certificate).
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    /** The running stand-in; starts it and sets the http(s).proxyHost/proxyPort settings. */
    public static synchronized BackendServer start() {
        if (server == null) {
            try {
                // Port 0 lets the server take a free port; a failure to bind comes out unchecked,
                // so callers need not declare IOException.
                server = BackendServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Set on every call, so repeated calls such as WelcomeFixture.smsCode makes keep pointing
        // at the running server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        // HTTPS goes to a second port of the same server.
        System.setProperty("https.proxyPort", String.valueOf(server.getTlsProxyPort()));
        return server;
    }

    /** Stops the stand-in (its state goes with it) and clears the proxy settings. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            // Dropping the reference makes the next start() launch a new server with empty state.
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }
}
