/*
 * Injects into fields marked with DVEJB. It walks the object's runtime class and each superclass
 * up to but not including Object, and passes every matching declared field to the subclass's
 * instrumentField. The first exception from that call is wrapped in ApplicationException, which
 * ends the walk.
 */
package ch.fendenix.tax.common.ejb.util;

import ch.fendenix.tax.common.transfer.failure.ApplicationException;

import java.lang.reflect.Field;

/**
 * Base helper class to instrument relations on daos, controllers, facades using the @DVEJB annotation.
 */
public abstract class AbstractEJBBeanInjector implements EJBBeanInjector {

	@Override
	public void instrumentEJBRelations(Object o) {
		// The loop visits each class because getDeclaredFields returns only the fields declared by
		// that one class; annotated fields inherited from a superclass are reached only this way.
		for (Class<?> c = o.getClass(); !c.equals(Object.class); c = c.getSuperclass()) {
			instrumentEJBRelations(c, o);
		}
	}

	@Override
	public void instrumentEJBRelations(Object o, String field) {
		for (Class<?> c = o.getClass(); !c.equals(Object.class); c = c.getSuperclass()) {
			instrumentEJBRelations(c, o, field);
		}
	}

	private void instrumentEJBRelations(Class<?> c, Object o) {
		Field[] fields = c.getDeclaredFields();
		for (Field field : fields) {
			if (field.getAnnotation(DVEJB.class) != null) {
				try {
					instrumentField(o, field);
				} catch (Exception e) {
					throw new ApplicationException(e);
				}
			}
		}
	}

	private void instrumentEJBRelations(Class<?> c, Object o, String fieldToInstrument) {
		Field[] fields = c.getDeclaredFields();
		for (Field field : fields) {
			// The name must match exactly, so a field name declared in both a class and its
			// superclass is instrumented once in each.
			if (fieldToInstrument.equals(field.getName()) && field.getAnnotation(DVEJB.class) != null) {
				try {
					instrumentField(o, field);
				} catch (Exception e) {
					throw new ApplicationException(e);
				}
			}
		}
	}

	public abstract void instrumentField(Object target, Field field) throws Exception;

}
