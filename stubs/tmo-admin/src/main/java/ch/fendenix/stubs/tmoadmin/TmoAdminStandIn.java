/*
 * Stand-in for the JBoss server that hosts the TmoAdminFacade EJB (the admin facade the framework's
 * deploy tools ModelDeployer, ModelDeployerAntTaskEjb2 and ConfigurationDeployer upload models,
 * resource bundles and configuration files to), which cannot be had here. It starts the JBoss 4.2
 * naming service (JNP, the real jnpserver) on localhost, binds the facade's home there under
 * <prefix>/ejb/TmoAdminFacade as an RMI object, and keeps what the tools send in a store folder.
 * At its start it runs ConfigurationDeployer as the server's application did (with the web
 * admin's TmoAdmin delegate, see TmoAdminDelegate).
 */
package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.presentation.tools.ConfigurationDeployer;
import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeHome;

import java.io.File;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;

public class TmoAdminStandIn {

    private final Main naming = new Main();

    private final NamingBeanImpl namingBean = new NamingBeanImpl();

    private final TmoAdminStore store;

    private TmoAdminFacadeHomeImpl home;

    public TmoAdminStandIn(final File storeDir) {
        store = new TmoAdminStore(storeDir);
    }

    /**
     * Starts the naming service on localhost:port and binds the facade home as
     * "prefix/ejb/TmoAdminFacade" (the name the tools build from their JNDI prefix).
     */
    public void start(final int port, final String prefix) throws Exception {
        // the naming bean installs itself through a default InitialContext
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        System.setProperty(Context.URL_PKG_PREFIXES, "org.jboss.naming:org.jnp.interfaces");
        namingBean.start();
        naming.setNamingInfo(namingBean);
        naming.setBindAddress("localhost");
        naming.setRmiBindAddress("localhost");
        naming.setPort(port);
        naming.setRmiPort(0);
        naming.start();

        final Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
        env.put(Context.PROVIDER_URL, "jnp://localhost:" + port);
        final InitialContext ctx = new InitialContext(env);
        Context sub = ctx;
        final String[] parts = (prefix + "/ejb").split("/");
        for (int i = 0; i < parts.length; i++) {
            try {
                sub = sub.createSubcontext(parts[i]);
            } catch (final NameAlreadyBoundException e) {
                sub = (Context) sub.lookup(parts[i]);
            }
        }
        TmoAdminDelegate.setStore(store);
        home = new TmoAdminFacadeHomeImpl(store);
        final Remote stub = UnicastRemoteObject.exportObject(home, 0);
        home.setStub((TmoAdminFacadeHome) stub);
        ctx.rebind(prefix + "/ejb/TmoAdminFacade", stub);
        ctx.close();
    }

    public void stop() throws Exception {
        if (home != null) {
            UnicastRemoteObject.unexportObject(home, true);
        }
        naming.stop();
        namingBean.stop();
    }

    public TmoAdminStore getStore() {
        return store;
    }

    /**
     * args: [port (1099)] [store folder (target/store)] [JNDI prefix (tmo2007)]
     */
    public static void main(final String[] args) throws Exception {
        final int port = args.length > 0 && args[0].length() > 0 ? Integer.parseInt(args[0]) : 1099;
        final File storeDir = new File(args.length > 1 && args[1].length() > 0 ? args[1] : "target/store");
        final String prefix = args.length > 2 && args[2].length() > 0 ? args[2]
                : TmoAdminFacadeHome.JNDI_NAME.substring(0, TmoAdminFacadeHome.JNDI_NAME.indexOf("/ejb/"));
        final TmoAdminStandIn standIn = new TmoAdminStandIn(storeDir);
        standIn.start(port, prefix);
        System.out.println("TmoAdminFacade bound at jnp://localhost:" + port + "/" + prefix
                + "/ejb/TmoAdminFacade, store: " + storeDir.getAbsolutePath());
        // as the server's application at its start: the versioned configuration files on the
        // class path (/configuration/) that are newer than the deployed ones are deployed
        if (System.getProperty("ejb.jndi.prefix") == null) {
            System.setProperty("ejb.jndi.prefix", prefix);
        }
        ConfigurationDeployer.getInstance().checkFileVersions();
        // the naming service's threads keep the process running
    }
}
