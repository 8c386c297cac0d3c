package ch.fendenix.tax.common.ejb.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that an {@link EJBBeanInjector} fills with the bean looked up for its type, or
 * for beanInterface when that is given.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DVEJB {
	/**
	 * Kept at runtime so reflection can read it; Object.class means no interface was given.
	 */
	Class<?> beanInterface() default Object.class;
}
