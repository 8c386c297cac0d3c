/*
 * Holds an optional date range as two java.sql.Date bounds, either of which may be null.
 */
package ch.fendenix.tax.be.common.ejb.dto;

import java.sql.Date;

import javax.annotation.Nullable;

public class ZeitSpanne{
	@Nullable
	private Date zeitraumVon = null;
	
	@Nullable
	private Date zeitraumBis = null;

	/**
	 * True only when the two-argument constructor ran, even if both bounds passed to it were null.
	 * The setters never change this flag, so a span filled only through setters still reports
	 * false.
	 */
	private boolean valueExists = false;
	
	public ZeitSpanne(@Nullable Date von,@Nullable Date bis){
		this.zeitraumVon = von;
		this.zeitraumBis = bis;
		this.valueExists = true;
	}
	
	public boolean isValueExists() {
		return valueExists;
	}

	public ZeitSpanne() {
	}
	@Nullable
	public Date getZeitraumVon() {
		return zeitraumVon;
	}
	@Nullable
	public Date getZeitraumBis() {
		return zeitraumBis;
	}

	public void setZeitraumVon(@Nullable Date zeitraumVon) {
		this.zeitraumVon = zeitraumVon;
	}

	public void setZeitraumBis(@Nullable Date zeitraumBis) {
		this.zeitraumBis = zeitraumBis;
	}
}
