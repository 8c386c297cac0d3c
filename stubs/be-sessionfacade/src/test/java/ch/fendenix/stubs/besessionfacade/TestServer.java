package ch.fendenix.stubs.besessionfacade;

import ch.fendenix.tax.be.np.integration.util.BeOnlineApplicationConfig;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;

import java.net.ServerSocket;

/**
 * The server stand-in, started once for the tests of this JVM, its ICTax address on a free port
 * (the valor lookups of this JVM keep the address they first used).
 */
final class TestServer {

    private static BeOnlineApplicationConfig config;

    private TestServer() {
    }

    static synchronized BeOnlineApplicationConfig start() throws Exception {
        if (config == null) {
            config = BeSessionFacadeServer.start();
            try (ServerSocket free = new ServerSocket(0)) {
                config.setProperty(ApplicationConfig.URL_ICTAX_SERVICE,
                        "http://localhost:" + free.getLocalPort() + "/ictax/ICTaxAdapterService");
            }
        }
        return config;
    }
}
