package ch.fendenix.tax.ju.engine.util;

import ch.fendenix.tax.common.engine.FileData;

import java.util.Date;

/**
 * Typ eines Persistence-Keys mit dem erwarteten Java-Datentyp des Werts
 */
public enum PKeyType {
	/** Alphanumerischer Text */
	A(String.class),

	/** Boolean; ankreuzfelder */
	B(Boolean.class),

	/** Zahl */
	N(Number.class),

	/** Zahl */
	F2(Number.class),

	/** Zahl */
	F4(Number.class),

	/** Datum */
	D(Date.class),

	/** arithmetischer Wert */
	DA(Number.class),

	DM(Date.class),

	/** file data */
	FD(FileData.class);

	private final Class<?> targetType;

	PKeyType(Class<?> targetType) {
		this.targetType = targetType;
	}

	public Class<?> getTargetType() {
		return targetType;
	}
}
