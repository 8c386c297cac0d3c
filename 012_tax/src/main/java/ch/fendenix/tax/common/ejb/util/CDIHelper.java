/*
 * Looks up a bean by type and optional qualifier annotations, using a strategy chosen once at
 * class load by probing the classpath. With the CDI class present it uses CDI.current(). With only
 * BeanManager present it fetches the manager from JNDI at java:comp/BeanManager. With neither, it
 * takes the first ServiceLoader provider. The get method dispatches on the detected level, and
 * getResourceBundleManager is a shortcut for one type.
 */
package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.transfer.dto.ResourceBundleManager;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.ServiceLoader;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to lookup CDI beans in EE6 and EE7 (interalize) as well as EE7 beans outside of CDI context.
 */
public class CDIHelper {

    /**
     * logger instance
     */
    private static final Logger LOG = LoggerFactory.getLogger(CDIHelper.class);

    /**
     * CDI support flag.
     */
    private static CDISupport CDI_SUPPORT;
    static {
        // The check order matters, because the CDI class appears only in API versions that also
        // contain BeanManager; testing BeanManager first would never select FULL.
        if (isClassAvailable("javax.enterprise.inject.spi.CDI")) {
            CDI_SUPPORT = CDISupport.FULL;
        } else if (isClassAvailable("javax.enterprise.inject.spi.BeanManager")) {
            CDI_SUPPORT = CDISupport.CDI_1_0;
        } else {
            CDI_SUPPORT = CDISupport.NO_CDI;
        }
        LOG.info("CDI support level: {}.", CDI_SUPPORT);
    }

    private enum CDISupport {
        FULL,
        CDI_1_0,
        NO_CDI
    }

    /**
     * Returns {@code true} iff the given class is available for loading (ie. on the classpart. All {@link ClassNotFoundException}s are just swallowed here.
     * @param name
     * @return
     */
    private static boolean isClassAvailable(String name) {
        assert name != null;

        try {
            // Passing false loads the class without running its static initializers. The context
            // class loader is used so that classes visible to the deployed application are found.
            Class.forName(name, false, Thread.currentThread().getContextClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolves the bean of the given type and the given annotations (if any)
     * @param target
     * @param annotations
     * @param <T>
     * @return
     * @throws IllegalArgumentException to indicate that resolution was not possible.
     */
    @Nonnull
    public static <T> T get(@Nonnull Class<T> target, @Nullable Annotation... annotations) {
        // This explicit check is needed because the Nonnull annotation is not enforced at runtime.
        if (target == null) {
            throw new NullPointerException("Bean target class cannot be null.");
        }

        switch (CDI_SUPPORT) {
            case FULL:
                return CDIResolver.resolve(target, annotations);
            case CDI_1_0:
                return CDI10Resolver.resolve(target, annotations);
            // Without CDI the annotations are ignored. The first provider found by ServiceLoader
            // wins, and if there is none an IllegalStateException is thrown.
            case NO_CDI:
                ServiceLoader<T> loader = ServiceLoader.load(target);
                try {
                    return loader.iterator().next();
                } catch (NoSuchElementException e) {
                    throw new IllegalStateException(String.format("No CDI available and no service provider matching %s found.", target), e);
                }
            default:
                throw new AssertionError("Unknown enum member: " + CDI_SUPPORT);
        }
    }

    public static ResourceBundleManager getResourceBundleManager() {
        return CDIHelper.get(ResourceBundleManager.class);
    }

    private static class CDIResolver {

        static <T> T resolve(@Nonnull Class<T> target, @Nullable Annotation... annotations) {
            // Instance.get throws if no bean or more than one bean matches the type and
            // qualifiers.
            return CDI.current().select(target, annotations).get();
        }

    }

    private static class CDI10Resolver {

        static <T> T resolve(@Nonnull Class<T> target, @Nullable Annotation... annotations) {
            // Get BeanManager
            BeanManager beanManager;
            try {
                beanManager = (BeanManager) new InitialContext().lookup("java:comp/BeanManager");
            } catch (NamingException e) {
                throw new IllegalStateException("Cannot retrieve ");
            }

            Set<Bean<?>> beans = beanManager.getBeans(target, annotations);
            // BeanManager.resolve narrows the candidates to a single bean; it returns null for an
            // empty set, and that case is handled just below.
            Bean<?> bean = beanManager.resolve(beans);
            if (bean == null) {
                throw new IllegalArgumentException(
                        String.format("Failed to resolve bean for target type %s and annotations %s.", target,
                                      Arrays.toString(annotations)));
            }

            // The unchecked cast holds because the reference is requested with target as the bean
            // type.
            return (T) beanManager.getReference(bean, target, beanManager.createCreationalContext(bean));
        }

    }

}
