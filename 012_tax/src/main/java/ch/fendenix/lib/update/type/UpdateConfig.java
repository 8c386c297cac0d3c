package ch.fendenix.lib.update.type;

/**
 * Address of the update server: protocol, host, port and the path of the folder holding the
 * version file and the packages.
 */
public class UpdateConfig {
    private final String protocol;
    private final String server;
    /**
     * Not checked here; UpdateManager uses the default port for 0 or less.
     */
    private final int port;
    /**
     * May be null or lack slashes; UpdateManager adds the leading and trailing slash.
     */
    private final String path;

    /**
     * @param protocol e.g. "http" or "https"
     * @param server   host name
     * @param port     port, 0 or less for the protocol's default port
     * @param path     folder on the server, e.g. "/updates/be"
     */
    public UpdateConfig(String protocol, String server, int port, String path) {
        this.protocol = protocol;
        this.server = server;
        this.port = port;
        this.path = path;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }
}
