package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.ge.pp.engine.dto.PKeyType;

import java.io.Serializable;

/**
 * @param <T> Type of the transfer identifiers.
 */
public abstract class AbstractValueMarshaller<T> {

	/**
	 * Converts a model value to its transfer form according to its key type.
	 */
	protected abstract T marshallDelegate(Object value, PKeyType type);

	/**
	 * Converts a transfer value back into a model value of the given key type.
	 */
	protected abstract Serializable unMarshallDelegate(T value, PKeyType type);
}
