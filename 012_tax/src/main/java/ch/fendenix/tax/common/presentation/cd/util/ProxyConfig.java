/*
 * A mutable holder for proxy settings with plain accessors; it checks nothing, so a null host or a
 * port of 0 is kept as given.
 */
package ch.fendenix.tax.common.presentation.cd.util;

/**
 * Proxy-Einstellungen (update.proxy.* in der Konfiguration), siehe {@link ConnectionUtil}.
 */
public class ProxyConfig
{
    /**
     * False by default, so a new instance reports the proxy as off until it is set.
     */
    private boolean proxyEnabled;

    private String host;

    private int port;

    public boolean isProxyEnabled()
    {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled)
    {
        this.proxyEnabled = proxyEnabled;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }
}
