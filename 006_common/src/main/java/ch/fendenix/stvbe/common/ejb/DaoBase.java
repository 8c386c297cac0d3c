/*
 * Abstract DAO base whose generateId returns a fresh random UUID string.
 */
package ch.fendenix.stvbe.common.ejb;

import java.util.UUID;

/**
 * Basis-Klasse fuer DAOs
 */
public abstract class DaoBase extends EjbBase {

	protected String generateId() {
		return UUID.randomUUID().toString();
	}

}
