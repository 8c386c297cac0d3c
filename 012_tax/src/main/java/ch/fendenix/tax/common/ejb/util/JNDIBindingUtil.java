package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.integration.conf.AbstractOnlineApplicationConfig;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilitaetsklasse fuer JNDI.
 */
public final class JNDIBindingUtil {

    /**
     * JBoss SFSB are interesting.. (like a lot of malaria mosquito .. )
     */
    private static final String JBOSS_SFSB_FACTORY_NAME = "org.jboss.ejb3.stateful.StatefulLocalProxyFactory";

    /**
     * a cache for speedup on using same variable often..
     */
    private static Map<String, String> bindingNames = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Logger LOG = LoggerFactory.getLogger(JNDIBindingUtil.class);

    /**
     * Unbenutzter Konstruktor.
     */
    private JNDIBindingUtil() {
    }

    /**
     * Gibt den Pfad zu einem Service im JNDI-Tree zurueck.
     * 
     * @param context
     *            Kontext
     * @param serviceClass
     *            Service-Klasse
     * @return Pfad im JNDI-Tree zum EJB
     */
    @Nonnull
    public static String getBindingName(@Nonnull Context context, @Nonnull Class<?> serviceClass) {
        // The cache is keyed by the service class name. Failed lookups throw before put, so only
        // successful results are cached.
        String bindingName = bindingNames.get(serviceClass.getName());
        if (bindingName == null) {
            try {
                String earName = AbstractOnlineApplicationConfig.getInstance().getEarName();
                NamingException ne = null;
                // The java:global EAR path is tried first; its NamingException is kept and
                // preferred over a later one.
                if (earName != null) {
                    try {
                        bindingName = getBindingName(context, "java:global/" + earName, serviceClass);
                    } catch (NamingException e) {
                        ne = e;
                    }
                }

                if (bindingName == null) {
                    try {
                        // Fallback lookup directly under the EAR name; if earName is null, the
                        // name is the string "null".
                        bindingName = getBindingName(context, String.valueOf(earName), serviceClass);
                    } catch (NamingException e) {
                        if (ne == null) {
                            ne = e;
                        }
                    }
                }

                if (bindingName == null) {
                    if (ne != null) {
                        // Rethrows the first recorded naming error, falling back to a generic one
                        // if none was recorded. The outer catch wraps either in
                        // ApplicationException.
                        throw ne;
                    }

                    throw new NamingException("No object bound for class " + serviceClass.getName());
                }
            } catch (Exception e) {
                throw new ApplicationException(e);
            }
            bindingNames.put(serviceClass.getName(), bindingName);
        }
        return bindingName;
    }

    /**
     * sucht nach einer Bindung einer bestimmten Klasse
     * 
     * @param ctx
     *            der InitialContext
     * @param path
     *            der Pfad, ab dem gesucht werden soll
     * @param fieldClass
     *            der Name der Klasse
     * @return Das Binding oder null, wenn kein passendes gefunden wurde
     * @throws NamingException
     *             bei Naming-Exceptions beim Suchen in ctx
     * @throws IllegalArgumentException
     *             wenn die Klasse null ist
     */
    @Nullable
    private static String getBindingName(@Nonnull Context ctx, @Nonnull String path, @Nonnull Class<?> fieldClass)
            throws NamingException, IllegalArgumentException {
        StringBuilder sb = new StringBuilder(path);
        // Depth-first search over the bindings; the first match in enumeration order wins.
        NamingEnumeration<Binding> bindings = ctx.listBindings(sb.toString());
        while (bindings.hasMore()) {
            Binding binding = bindings.next();
            String n = path + '/' + binding.getName();
            Object boundObject = binding.getObject();
            if (fieldClass.isInstance(boundObject)) {
                return n;
            }
            // The JBoss stateful factory is matched by class name and read by reflection, so no
            // JBoss dependency is needed at compile time.
            if (JBOSS_SFSB_FACTORY_NAME.equals(boundObject.getClass().getName())) {
                try {
                    Object container = getField(boundObject, "container");
                    Object sfsbName = getField(container, "beanClassName");
                    if (fieldClass.isAssignableFrom(Class.forName(sfsbName.toString()))) {
                        return getField(boundObject, "jndiName").toString();
                    }
                } catch (Exception t) {
                    // the JBoss SFSB lookup must not abort the whole traversal here
                    LOG.warn("error binding JBoss SFSB", t);
                }
                // A factory object is never descended into or matched by name, whatever its
                // inspection found.
                continue;
            }

            // Naming errors from a sub-context are swallowed, so one unreadable branch does not
            // stop the search of its siblings.
            if (boundObject instanceof Context) {
                try {
                    String p = getBindingName(ctx, n, fieldClass);
                    if (p != null) {
                        return p;
                    }
                } catch (NamingException e) {
                    // do not care..
                }
                continue;
            }

            // Last resort: a binding whose name is "local-" plus the class name counts as a match
            // even if the bound object is not an instance of the class.
            if (binding.getName().equals("local-" + fieldClass.getName())) {
                // von hier kommen wir rein, wenn der SessionContext.getEjbLocalObject() aufgerufen wird.
                return n;
            }
        }
        return null;
    }

    /**
     * Gibt den Wert eines Felds zurueck.
     * 
     * @param o
     *            das Objekt mit dem Feld
     * @param name
     *            der Feldname (in Foo.this$sub wird ein "this$sub" Feld gesucht)
     * @return Das Objekt mit dem Wert (oder null)
     * @throws IllegalArgumentException
     *             falls o null ist
     * @throws IllegalAccessException
     *             falls das Feld nicht zugegriffen werden darf
     * @throws NoSuchFieldException
     *             falls das Feld nicht gefunden wurde
     */
    @Nullable
    private static Object getField(@Nonnull Object o, @Nonnull String name) throws IllegalArgumentException,
            IllegalAccessException, NoSuchFieldException {
        return getField(o, o.getClass(), name);
    }

    /**
     * include recursion
     */
    @Nullable
    private static Object getField(@Nonnull Object o, @Nonnull Class<?> c, @Nonnull String name) throws IllegalArgumentException,
            IllegalAccessException, NoSuchFieldException {
        try {
            Field f = c.getDeclaredField(name);
            // setAccessible is needed to read private fields of container classes.
            f.setAccessible(true);
            return f.get(o);
        } catch (NoSuchFieldException nsfe) {
            // Walks up the superclasses until Object; if no class declares the field,
            // NoSuchFieldException is thrown.
            if (!c.equals(Object.class)) {
                return getField(o, c.getSuperclass(), name);
            }
            throw nsfe;
        }
    }
}
