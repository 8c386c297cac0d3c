/*
 * Sorts principal names of the form user@domain by matching them against fixed regular
 * expressions, and takes numeric identifiers out of the user part. The is* checks first require a
 * non-empty name with exactly one '@' and then test one pattern, returning false instead of
 * throwing. getUsername, getDomain, getZpvNummer and getFallId throw IllegalArgumentException
 * instead when no pattern fits.
 */
package ch.fendenix.stvbe.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util Klasse um spezielle Informationen aus dem Principalnamen zu gewinnen
 */
public class PrincipalUtil {

	private static Pattern patternPrincipal = Pattern.compile("([^@]+)@([^@]+)");

	private static Pattern patternKantonsuser = Pattern.compile("([^@]+)@ad\\.bedag\\.ch");

	/**
	 * Eight or nine digits come before '@'; a nine-digit value is at most 999999999, so it always
	 * fits in an int.
	 */
	private static Pattern patternTaxmeVertrag = Pattern.compile("([0-9]{8,9})@taxme-vertrag\\.sv\\.fin\\.be\\.ch");

	private static Pattern patternTaxmeOnlineUser = Pattern.compile("([0-9]{8,9})\\.([0-9]+)@taxme-online\\.sv\\.fin\\.be\\.ch");

	/**
	 * One to four digits, so a number of five to seven digits fits neither this pattern nor the
	 * eight-to-nine-digit online pattern; for example, '12345.7@' at that domain is rejected by
	 * both.
	 */
	private static Pattern patternTaxmeOnlineLoadTestUser = Pattern.compile("([0-9]{1,4})\\.([0-9]+)@taxme-online\\.sv\\.fin\\.be\\.ch");

	private static Pattern patternBatchUser = Pattern.compile("([^@]+)@batch-user\\.sv\\.fin\\.be\\.ch");

	private static Pattern patternZpvMini = Pattern.compile("([^@]+)@zpv-mini\\.fin\\.be\\.ch");
	
	private PrincipalUtil() {
		// Keine Instanzen
	}

	/**
	 * @return liefert username eines Principal, also (user@domain.example -> user)
	 */
	public static String getUsername(String principalName) {
		// Unlike the is* checks, this does not filter a null name, and Pattern.matcher fails on it
		// with a NullPointerException.
		Matcher m = patternPrincipal.matcher(principalName);
		if (m.matches() == false) {
			throw new IllegalArgumentException("Principalname must contain exactly one '@'");
		}
		return m.group(1); // username
	}

	/**
	 * @return liefert den Domain-Namen eines Principal, also (user@domain.example -> domain.example)
	 */
	public static String getDomain(String principalName) {
		Matcher m = patternPrincipal.matcher(principalName);
		if (m.matches() == false) {
			throw new IllegalArgumentException("Principalname must contain exactly one '@'");
		}
		return m.group(2); // domain
	}

	public static boolean isKantonsUser(String principalName) {
		if (!validatePrincipalname(principalName)) {
			return false;
		}
		Matcher m = patternKantonsuser.matcher(principalName);
		return m.matches();
	}

	public static boolean isTaxMeVertragUser(String principalName) {
		if (!validatePrincipalname(principalName)) {
			return false;
		}
		Matcher m = patternTaxmeVertrag.matcher(principalName);
		return m.matches();
	}
	
	public static boolean isTaxMeOnlineUser(String principalName) {
		if (!validatePrincipalname(principalName)) {
			return false;
		}
		Matcher m = patternTaxmeOnlineUser.matcher(principalName);
		return m.matches();
	}
	
	public static boolean isTaxMeOnlineLoadTestUser(String principalName) {
		if (!validatePrincipalname(principalName)) {
			return false;
		}
		Matcher m = patternTaxmeOnlineLoadTestUser.matcher(principalName);
		return m.matches();
	}

	public static boolean isTaxmeZpvMiniUser(String principalName) {
		if (!validatePrincipalname(principalName)) {
			return false;
		}
		Matcher m = patternZpvMini.matcher(principalName);
		return m.matches();
	}

	public static boolean isBatchUser(String principalName) {
		if (!validatePrincipalname(principalName)) {
			return false;
		}
		Matcher m = patternBatchUser.matcher(principalName);
		return m.matches();
	}

	/** @return Liefert die ZPV-Nummer wenn es sich um einen Nicht-Kantons-User handelt */
	public static int getZpvNummer(String principal) {
		// The patterns are tried in a fixed order; for '12345678.42' at the online domain the
		// result is 12345678, and getFallId returns 42 for the same name.
		Matcher m1 = patternTaxmeOnlineUser.matcher(principal);
		if (m1.matches()) {
			return Integer.parseInt(m1.group(1));
		}
		Matcher m2 = patternTaxmeVertrag.matcher(principal);
		if (m2.matches()) {
			return Integer.parseInt(m2.group(1));
		}

		Matcher m3 = patternTaxmeOnlineLoadTestUser.matcher(principal);
		if (m3.matches()) {
			return Integer.parseInt(m3.group(1));
		}
		
		// This pattern accepts any user part, so a non-numeric one passes the match but makes
		// Integer.parseInt throw NumberFormatException; batch and Kantons users reach the
		// IllegalArgumentException below.
		Matcher m4 = patternZpvMini.matcher(principal);
		if (m4.matches()) {
			return Integer.parseInt(m4.group(1));
		}
		
		throw new IllegalArgumentException("Principalname not valid");
	}

	public static int getFallId(String principal) {
		Matcher m1 = patternTaxmeOnlineUser.matcher(principal);
		if (m1.matches()) {
			// The case number can have any count of digits, so a value above 2147483647 throws
			// NumberFormatException.
			return Integer.parseInt(m1.group(2));
		}

		Matcher m2 = patternTaxmeOnlineLoadTestUser.matcher(principal);
		if (m2.matches()) {
			return Integer.parseInt(m2.group(2));
		}

		throw new IllegalArgumentException("Principalname not valid");
	}

	private static boolean validatePrincipalname(String principalName) {
		if ((principalName == null) || principalName.length() <= 0) {
			return false;
		}
		Matcher m = patternPrincipal.matcher(principalName);
		return m.matches();
	}
}
