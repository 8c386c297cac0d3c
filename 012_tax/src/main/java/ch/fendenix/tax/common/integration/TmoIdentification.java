package ch.fendenix.tax.common.integration;

import java.io.Serializable;

/**
 * Identifies the case (tax year and the canton's case numbers) a session works on; each canton
 * has its own DTO.
 */
public interface TmoIdentification extends Serializable {

	public int getSteuerjahr();

	/**
	 * Declared here so a copy can be made through the interface, because Object.clone is
	 * protected.
	 */
	public Object clone() throws CloneNotSupportedException;
}
