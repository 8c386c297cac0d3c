/*
 * Serializable pairing of a monnaie string with a Date-to-Double map that keeps its insertion
 * order.
 */
package ch.fendenix.tax.ge.pm.transfer.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;

public class ExchangeRatesDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String monnaie;

	private final LinkedHashMap<Date, Double> xchangeMap;

	/**
	 * The map is stored by reference, not copied, so later changes the caller makes to it show
	 * through getXchangeMap.
	 */
	public ExchangeRatesDTO(final String monnaie, final LinkedHashMap xchangeMap) {
		this.monnaie = monnaie;
		this.xchangeMap = xchangeMap;
	}

	public String getMonnaie() {
		return monnaie;
	}

	public LinkedHashMap<Date, Double> getXchangeMap() {
		return xchangeMap;
	}
}
