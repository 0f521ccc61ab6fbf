package stubs.host;

import stubs.host.keystore.AndroidKeyStoreProvider;
import stubs.host.server.ReplacementServer;

/**
 * The host's part that the start and the tests share: the replacement server (started once for
 * the JVM, on a free port of 127.0.0.1, and pointed at by the app's server setting) and the
 * AndroidKeyStore stand-in.
 */
public final class Host {

    private static ReplacementServer server;

    private Host() { }

    /** Starts the server on first use and installs the keystore provider (again, for a new sandbox). */
    public static synchronized ReplacementServer server() {
        if (server == null) {
            try {
                server = new ReplacementServer();
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException("the replacement server did not start", e);
            }
        }
        AndroidKeyStoreProvider.install();
        return server;
    }
}
