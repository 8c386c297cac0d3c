/*
 * Reads the proxy settings from TaxmeConfig into the JVM system properties http.proxyHost and
 * http.proxyPort, and installs a process-wide Authenticator that supplies the proxy credentials.
 * configure sets the properties first and then the authenticator, while setProxyConfig stores new
 * settings and applies them to the properties at once. User name and password are kept in the
 * configuration encrypted with a DESede key built once in the static initializer and stored as
 * Base64. The authenticator answers the first request with the saved credentials and after that
 * asks the user through a dialog on the UI thread.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.dialog.AuthenticationDialog;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Utility Klasse fuer die konfiguration der Connection Properties
 * 
 */
public class ConnectionUtil
{

    private static final String PROP_HTTP_PROXY_PORT = "http.proxyPort";

    private static final String PROP_PROXY_HOST = "http.proxyHost";

    private static final String CONFIG_PROXY_PORT = "update.proxy.port";

    private static final String CONFIG_PROXY_HOST = "update.proxy.host";

    private static final String CONFIG_PROXY_AVAILABLE = "update.proxy.available";

    private static final String CONFIG_PROXY_PASSWORD = "update.proxy.password";

    private static final String CONFIG_PROXY_USER = "update.proxy.user";

    private static final String CRYPTO_ENCODING = "ISO-8859-1";

    private static final String CRYPTO_ALGORITHM = "DESede";

    /**
     * Key material for DESedeKeySpec, which reads exactly the first 24 bytes; the array has 24.
     */
    private static final byte[] KEY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0 };

    /**
     * Stays null if the static initializer fails; encrypt and decrypt then fail in Cipher.init and
     * return "" from their catch blocks.
     */
    private static SecretKey secret = null;

    static
    {
        try
        {
            // Init Crypto
            SecretKeyFactory skf = SecretKeyFactory.getInstance(CRYPTO_ALGORITHM);
            secret = skf.generateSecret(new DESedeKeySpec(KEY));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Konfiguriert alle ConnectionsProperties
     */
    public static void configure()
    {
        // Zuerst ,immer die Properties setzen
        configureProxy();
        // Dann den Authenticator.
        configureAuthenticator();
    }

    /**
     * Konfiguriert die Proxy-Parameter
     */
    private static void configureProxy()
    {
        Properties props = System.getProperties();
        ProxyConfig conf = getProxyConfig();
        // Only an enabled proxy is written to the system properties; the stored host and port are
        // kept either way.
        if (conf != null && conf.isProxyEnabled())
        {
            // A missing host becomes "" because Properties, being a Hashtable, throws
            // NullPointerException on null values.
            props.put(PROP_PROXY_HOST, conf.getHost() == null ? "" : conf.getHost());
            // The int from the configuration is stored as text, so a port of 8080 becomes "8080".
            props.put(PROP_HTTP_PROXY_PORT, Integer.toString(conf.getPort()));
        }
        else
        {
            // Removing both properties means later connections no longer pick up a previously set
            // proxy.
            props.remove(PROP_PROXY_HOST);
            props.remove(PROP_HTTP_PROXY_PORT);
        }
    }

    /**
     * Holt das aktuelle {@link ProxyConfig} aus der Konfiguration
     * 
     * @return aktuelle Proxy-Konfiguration
     */
    public static ProxyConfig getProxyConfig()
    {
        ProxyConfig conf = new ProxyConfig();
        conf.setProxyEnabled(TaxmeConfig.getBoolean(CONFIG_PROXY_AVAILABLE));
        conf.setHost(TaxmeConfig.getString(CONFIG_PROXY_HOST));
        conf.setPort(TaxmeConfig.getInt(CONFIG_PROXY_PORT));
        return conf;
    }

    /**
     * Setzt das {@link ProxyConfig} in die Konfiguration
     * 
     * @param conf neue Proxy-Konfiguration
     */
    public static void setProxyConfig(ProxyConfig conf)
    {
        TaxmeConfig.setValue(CONFIG_PROXY_AVAILABLE, Boolean.toString(conf.isProxyEnabled()));
        TaxmeConfig.setValue(CONFIG_PROXY_HOST, conf.getHost());
        TaxmeConfig.setValue(CONFIG_PROXY_PORT, Integer.toString(conf.getPort()));
        // Reapplies the properties so the new settings take effect without a restart; the
        // authenticator is not replaced here.
        configureProxy();
    }

    /**
     * Konfiguriert den Authenticator
     */
    private static void configureAuthenticator()
    {
        // Each call installs a new MyAuthenticator, which loads the saved credentials again.
        Authenticator.setDefault(new MyAuthenticator());
    }

    private static void saveAuthentication(PasswordAuthentication auth)
    {
        TaxmeConfig.setValue(CONFIG_PROXY_USER, encrypt(auth.getUserName()));
        // The char array password is turned into a String so it can go through the same encrypt
        // path as the user name.
        TaxmeConfig.setValue(CONFIG_PROXY_PASSWORD, encrypt(new String(auth.getPassword())));
    }

    private static PasswordAuthentication loadAuthentication()
    {
        String user = decrypt(TaxmeConfig.getString(CONFIG_PROXY_USER));
        String pw = decrypt(TaxmeConfig.getString(CONFIG_PROXY_PASSWORD));
        // decrypt gives null only when nothing is stored; a failed decryption gives "", so a
        // credential object with an empty user name is still returned.
        if (user != null)
            return new PasswordAuthentication(user, (pw == null ? new char[0] : pw.toCharArray()));
        return null;
    }

    private static String encrypt(String pw)
    {
        if (pw == null)
            return null;
        try
        {
            Cipher c = Cipher.getInstance(CRYPTO_ALGORITHM);
            c.init(Cipher.ENCRYPT_MODE, secret);
            // Characters that ISO-8859-1 cannot represent are replaced by '?' before encryption.
            byte[] enc = c.doFinal(pw.getBytes(CRYPTO_ENCODING));
            // The MIME encoder may insert line breaks; the MIME decoder in decrypt ignores them.
            return Base64.getMimeEncoder().encodeToString(enc);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    private static String decrypt(String pw)
    {
        if (pw == null)
            return null;
        try
        {
            Cipher c = Cipher.getInstance(CRYPTO_ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, secret);
            byte[] data = Base64.getMimeDecoder().decode(pw);
            return new String(c.doFinal(data), CRYPTO_ENCODING);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Interne Implementation des MyAuthenticator. Es wird ein Fenster etsprechend angezeigt wenn notwendig. Es wird
     * dabei gespeichert.
     */
    private static class MyAuthenticator extends Authenticator
    {

        /**
         * Field initializers run at construction, so the saved credentials are read once per
         * authenticator.
         */
        private PasswordAuthentication authResult = loadAuthentication();

        /**
         * Preselects the save option in the dialog when credentials were already stored.
         */
        private boolean authSaved = (authResult != null);

        private boolean firstRun = true;

        public MyAuthenticator()
        {
        }

        protected PasswordAuthentication getPasswordAuthentication()
        {
            // Only the first request may be answered silently with the saved credentials; if the
            // proxy rejects them, the next request reaches the dialog.
            if (this.firstRun && authResult != null)
            {
                this.firstRun = false;
                return this.authResult;
            }
            this.firstRun = false;
            // syncExec runs the dialog on the UI thread and blocks the requesting thread until it
            // is closed.
            Display.getDefault().syncExec(new Runnable()
            {
                public void run()
                {
                    AuthenticationDialog dlg = new AuthenticationDialog(TaxmeController.getInstance().getShell());
                    if (MyAuthenticator.this.authResult != null)
                        dlg.setAuthentication(MyAuthenticator.this.authResult);
                    dlg.setSaveSelected(authSaved);
                    if (dlg.open() == Window.OK)
                    {
                        MyAuthenticator.this.authResult = dlg.getAuthentication();
                        if (dlg.isSaveSelected())
                        {
                            saveAuthentication(MyAuthenticator.this.authResult);
                            authSaved = true;
                        }
                        else
                        {
                            authSaved = false;
                        }
                    }
                    else
                    {
                        // Cancelling clears the credentials, so null is returned and the next
                        // request shows the dialog again.
                        MyAuthenticator.this.authResult = null;
                    }
                }
            });
            return this.authResult;
        }
    }

}
