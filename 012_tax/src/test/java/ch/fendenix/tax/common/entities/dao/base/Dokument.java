package ch.fendenix.tax.common.entities.dao.base;

import ch.fendenix.tax.common.entities.base.EntityUuidAbstract;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An entity of the DAO base test, keyed by the UUID of EntityUuidAbstract.
 */
@Entity
@Table(name = "TEST_DOKUMENT")
public class Dokument extends EntityUuidAbstract {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Left unset, as for beleg, this stays 0 and is stored as 0.
	 */
	private int seiten;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSeiten() {
		return seiten;
	}

	public void setSeiten(int seiten) {
		this.seiten = seiten;
	}
}
