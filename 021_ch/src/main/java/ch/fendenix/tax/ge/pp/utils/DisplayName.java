package ch.fendenix.tax.ge.pp.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is meant to override the name of the annotated class when displaying that class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DisplayName {

	/**
	 * A non-null name to use instead of the actual displayed one.
	 *
	 * @return A non-null name to use instead of the actual displayed one.
	 */
	String value();
}
