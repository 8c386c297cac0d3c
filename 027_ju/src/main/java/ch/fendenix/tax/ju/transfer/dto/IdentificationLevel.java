/*
 * Maps the lowercase strings "verified" and "notverified" to enum constants through a lookup table
 * filled once at class load, and offers checks for each level that accept null.
 */
package ch.fendenix.tax.ju.transfer.dto;

import java.util.HashMap;
import java.util.Map;

public enum IdentificationLevel {

	VERIFIED("verified"),
	NOT_VERIFIED("notverified");
	
	private String value;
	
	private static final Map<String, IdentificationLevel> lookup = new HashMap<String, IdentificationLevel>();
	
	static {
		for (IdentificationLevel env : IdentificationLevel.values()) {
			lookup.put(env.getValue(), env);
		}
	}
	
	private IdentificationLevel(String value) {
		this.value = value;
	}
	
	/**
	 * Matching is exact and case-sensitive: get("notverified") gives NOT_VERIFIED and
	 * get("Verified") throws IllegalArgumentException, while null returns null instead of
	 * throwing.
	 */
	public static IdentificationLevel get(String value) {
		if (value == null) {
			return null;
		}
		IdentificationLevel element = lookup.get(value);
		if (element == null) {
			throw new IllegalArgumentException("Can't parse the value '" + value + "' to an IdentificationLevel enum"); 
		}
		return element;
	}
	
	/**
	 * Null yields false here and in isNotVerified, so an unset level counts as neither level.
	 */
	public static boolean isVerified(IdentificationLevel identificationLevel) {
		return VERIFIED.equals(identificationLevel) ? true : false;
	}
	
	public static boolean isNotVerified(IdentificationLevel identificationLevel) {
		return NOT_VERIFIED.equals(identificationLevel) ? true : false;
	}

	public String getValue() {
		return value;
	}

}
