/*
 * Static shortcuts that get the injector from EJBBeanInjectorFactory and delegate to it. Any
 * exception, whether from creating the injector or from the injection itself, is wrapped in the
 * unchecked ApplicationException, so callers need no checked-exception handling.
 */
package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

/**
 * Super-simplified wrapper for the the EJBBeanInjectorFactory
 */
public final class EJBeanInjection {
    private EJBeanInjection() {
    }

    public static void instrumentEJBRelations(Object o) {
        try {
            EJBBeanInjectorFactory.getInjector().instrumentEJBRelations(o);
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }

    public static void instrumentEJBRelationsFor(Object o, String field) {
        try {
            EJBBeanInjectorFactory.getInjector().instrumentEJBRelations(o, field);
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }
}
