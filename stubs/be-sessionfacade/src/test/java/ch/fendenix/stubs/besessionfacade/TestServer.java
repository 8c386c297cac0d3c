package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.tax.be.np.integration.util.BeOnlineApplicationConfig;

/**
 * The server stand-in, started once for the tests of this JVM.
 */
final class TestServer {

    private static BeOnlineApplicationConfig config;

    private TestServer() {
    }

    static synchronized BeOnlineApplicationConfig start() throws Exception {
        if (config == null) {
            config = BeSessionFacadeServer.start();
        }
        return config;
    }
}
