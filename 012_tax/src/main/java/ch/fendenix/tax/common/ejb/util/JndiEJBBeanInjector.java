/*
 * Fills a still-null field of an object with an object looked up through JNDI. The type to look up
 * is the field's declared type, unless a @DVEJB annotation on the field names a bean interface
 * other than Object. That type is turned into a binding name by JNDIBindingUtil against a fresh
 * InitialContext, and the result is set reflectively. If the looked-up object cannot be assigned
 * to the field, the error is rethrown with a message naming the object's class, or its interfaces
 * for a proxy, and the target field.
 */
package ch.fendenix.tax.common.ejb.util;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.lang3.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JndiEJBBeanInjector extends AbstractEJBBeanInjector {
	// -------- Constants -------------------------------------------------------------------------------------------//
	private static final Logger LOG = LoggerFactory.getLogger(JndiEJBBeanInjector.class);

	// -------- Updater Methods Implementation ----------------------------------------------------------------------//

	@Override
	public void instrumentField(Object o, Field field) throws NamingException, IllegalArgumentException, IllegalAccessException {
		if (o == null) {
			throw new NullPointerException("Target instance 'o' cannot be null.");
		}
		if (field == null) {
			throw new NullPointerException("Target field cannot be null.");
		}

		// FIXME: Find the 'type' to inject from the annotations in the field
		//        For the moment only @DVEJB annotations are handled, the rest
		//        will be analysed and handled when it became necessary
		Class<?> typeToInject = field.getType();
		// The labeled block exits early for the usual case, so typeToInject keeps the field's
		// declared type unless the annotation names a concrete interface.
		essentialTypeHandling:
		{
			final DVEJB annotation = field.getAnnotation(DVEJB.class);
			if (annotation == null
					|| annotation.beanInterface() == null
					|| Object.class.equals(annotation.beanInterface())) {
				// Usual case
				break essentialTypeHandling;
			}
			typeToInject = annotation.beanInterface();
		}

		// This is needed for both the read and the write below, since injected fields are often
		// private.
		field.setAccessible(true);
		// A field that already holds a value is left unchanged and no lookup is done, so repeated
		// calls on the same object inject only once.
		if (field.get(o) != null) {
			// FIXME: maybe an exception will be better fit
			return;
		}
		final Context ctx = new InitialContext();
		final String name = JNDIBindingUtil.getBindingName(ctx, typeToInject);
		LOG.debug("Perform injection with resolved JNDI binding " + name);
		final Object toInject = ctx.lookup(name);
		// A null binding is reported as a NamingException rather than leaving the field null
		// without notice.
		if (toInject == null) {
			throw new NamingException("JNDI name bound to null value: " + name);
		}
		try {
			field.set(o, toInject);
		} catch (IllegalArgumentException e) {
			StringBuilder sb = new StringBuilder("Cannot inject object ")
					.append(toInject)
					.append(" (");
			// A proxy's class has a generated name, so the interfaces it implements are listed
			// instead to show what it can be assigned to.
			if(toInject instanceof Proxy) {
				sb.append("proxy of: ");
				for (Object implInterface : ClassUtils.getAllInterfaces(toInject.getClass())) {
					sb.append(((Class<?>)implInterface).getCanonicalName()).append(" ");
				}
			} else {
				sb.append(toInject.getClass().getCanonicalName());
			}
			sb.append(") to field ")
					.append(typeToInject.getCanonicalName())
					.append('.')
					.append(field.getName());
			sb.append(" (").append(field.getType().getCanonicalName()).append(")");
			throw new IllegalArgumentException(sb.toString(), e);
		}
	}

}
