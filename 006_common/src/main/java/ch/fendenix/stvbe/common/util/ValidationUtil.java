/*
 * Static argument checks that throw InvalidArgumentsException, with a text from the
 * ch.fendenix.stvbe.common.messages bundle, when a value is empty, null, outside a numeric range
 * or of the wrong trimmed length. All four range checks go through compare, which picks a long,
 * double, BigDecimal or BigInteger comparison based on the runtime types. Because compare treats
 * null as zero, a null argument passes checkArgumentMin with a negative min. The length checks
 * measure the trimmed string: the min and exact checks treat null as an empty string, and the max
 * check lets null pass.
 */
package ch.fendenix.stvbe.common.util;

import ch.fendenix.stvbe.common.transfer.failure.InvalidArgumentsException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility-Klasse fuer verschiedene nuetzliche Validation Dinge, bspw. Argument Checks, etc.
 */
public class ValidationUtil {


	/**
	 * differenz zum vergleichen von float/double werte. alles darunter wird als 0 angesehen
	 */
	private static final double MIN_FP_DIFF = 0.00000000001;


	private ValidationUtil() {
	}


	private static String getMessage(String key, Object... args) {
		// Every failure text comes from the same bundle name, with the argument name always passed
		// first and the limit second where the check has one.
		return Messages.getInstance("ch.fendenix.stvbe.common.messages").getMessage(key, args);
	}


	/**
	 * Prueft ob der Wert <code>null</code>, ein leerer String oder eine unbefuellte Collection/Map ist
	 *
	 * @param argValue Wert
	 * @return Boolean
	 */
	public static boolean isEmpty(Object argValue) {
		if(argValue == null) {
			return true;
		}
		// Whitespace-only strings count as empty because of the trim, while other CharSequences
		// such as a StringBuilder fall through to false.
		if(argValue instanceof String && argValue.toString().trim().length() == 0) {
			return true;
		}
		if(argValue instanceof Collection && ((Collection<?>) argValue).isEmpty()) {
			return true;
		}
		if(argValue instanceof Map && ((Map<?, ?>) argValue).isEmpty()) {
			return true;
		}
		// Any other object counts as not empty, including a zero number and an empty array.
		return false;
	}


	/**
	 * Prueft ob der gegebene Wert <code>null</code> oder leer ist und eine
	 * {@link InvalidArgumentsException} wird geworfen
	 *
	 * @param argName  Name des Arguments
	 * @param argValue Wert des Arguments
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentNotEmpty(String argName, Object argValue) {
		if(isEmpty(argValue)) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.empty", argName));
		}
	}


	/**
	 * Prueft ob der gegebene Wert <code>null</code> ist
	 *
	 * @param argName  Name des Arguments
	 * @param argValue Wert des Arguments
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentNotNull(String argName, Object argValue) {
		if(argValue == null) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.null", argName));
		}
	}


	/**
	 * Prueft ob der gegebene Wert <code>null</code>, 0 oder negativ ist
	 *
	 * @param argName  Name des Arguments
	 * @param argValue Wert des Arguments
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentGreaterZero(String argName, Number argValue) {
		// Passes an int 0, so compare uses the long or double path; a null value becomes 0 and
		// fails, because 0 is not greater than 0.
		checkArgumentMinExclusive(argName, argValue, 0);
	}


	/**
	 * Vergleicht 2 beliebige Zahlen. Gibt 1 zurueck, wenn n1 groesser als n2, -1 wenn kleiner, 0
	 * wenn gleich
	 * ist. null-Wert wird immer als 0 betrachtet
	 *
	 * @param n1
	 * @param n2
	 * @return int
	 */
	public static int compare(Number n1, Number n2) {
		// Null becomes Integer 0, so every range check treats a null value as zero instead of
		// rejecting it.
		if(n1 == null) {
			n1 = 0;
		}
		if(n2 == null) {
			n2 = 0;
		}
		// Integral wrappers and atomics are compared exactly as long: Long 5 against Integer 3
		// gives 1.
		if(isConvertableToLong(n1) && isConvertableToLong(n2)) {
			return compareLong(n1.longValue(), n2.longValue());
		}
		// Reached when one side is a Double or Float; the small integral types widen to double
		// exactly, so Integer 3 against Double 2.9999999999999 differs by 1e-13 and gives 0.
		if(isConvertableToDouble(n1) && isConvertableToDouble(n2)) {
			return compareDouble(n1.doubleValue(), n2.doubleValue());
		}
		if(n1 instanceof BigDecimal && n2 instanceof BigDecimal) {
			return ((BigDecimal) n1).compareTo((BigDecimal) n2);
		}
		if(n1 instanceof BigInteger && n2 instanceof BigInteger) {
			return ((BigInteger) n1).compareTo((BigInteger) n2);
		}
		// Mixed types that are left over, such as Long against Double, are compared through their
		// decimal strings: Long 10 against Double 10.0 becomes 10 against 10.0, and compareTo
		// ignores scale, so the result is 0.
		BigDecimal bd1 = new BigDecimal(n1.toString());
		BigDecimal bd2 = new BigDecimal(n2.toString());
		return bd1.compareTo(bd2);
	}


	private static boolean isConvertableToLong(Number n) {
		return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte || n instanceof AtomicLong || n instanceof AtomicInteger;
	}


	private static boolean isConvertableToDouble(Number n) {
		// Long and AtomicLong are not on this list, so a Long paired with a Double goes to the
		// BigDecimal fallback instead of being rounded to a double.
		return n instanceof Double || n instanceof Float || n instanceof Integer || n instanceof Short || n instanceof Byte || n instanceof AtomicInteger;
	}


	private static int compareDouble(double n1, double n2) {
		double diff = n1 - n2;
		// The tolerance is absolute, not relative to the size of the values.
		if(Math.abs(diff) < MIN_FP_DIFF) {
			diff = 0;
		}
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}


	private static int compareLong(long n1, long n2) {
		long diff = n1 - n2;
		return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
	}


	/**
	 * Prueft ob der gegebene Wert groesser oder gleich min ist
	 *
	 * @param argName
	 * @param argValue
	 * @param min
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentMin(String argName, Number argValue, Number min) {
		// A missing limit raises a plain IllegalArgumentException instead of
		// InvalidArgumentsException, and the other three range checks do the same.
		if(min == null) {
			throw new IllegalArgumentException("min darf nicht null sein");
		}
		// Equality passes: value 5 with min 5 gives compare 0, which is not below 0.
		if(compare(argValue, min) < 0) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.min.inkl", argName, min));
		}
	}


	/**
	 * Prueft ob der gegebene Wert streng groesser als min ist
	 *
	 * @param argName
	 * @param argValue
	 * @param min
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentMinExclusive(String argName, Number argValue, Number min) {
		if(min == null) {
			throw new IllegalArgumentException("min darf nicht null sein");
		}
		// Unlike checkArgumentMin, equality fails: value 5 with min 5 gives 0, which is not above
		// 0.
		if(compare(argValue, min) <= 0) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.min.exkl", argName, min));
		}
	}


	/**
	 * Prueft ob der gegebene Wert kleiner oder gleich max ist
	 *
	 * @param argName
	 * @param argValue
	 * @param max
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentMax(String argName, Number argValue, Number max) {
		if(max == null) {
			throw new IllegalArgumentException("max darf nicht null sein");
		}
		if(compare(argValue, max) > 0) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.max.inkl", argName, max));
		}
	}


	/**
	 * Prueft ob der gegebene Wert streng kleiner as max ist
	 *
	 * @param argName
	 * @param argValue
	 * @param max
	 * @throws InvalidArgumentsException
	 */
	public static void checkArgumentMaxExclusive(String argName, Number argValue, Number max) {
		if(max == null) {
			throw new IllegalArgumentException("max darf nicht null sein");
		}
		// A value equal to max fails here but passes checkArgumentMax.
		if(compare(argValue, max) >= 0) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.max.exkl", argName, max));
		}
	}


	/**
	 * Prueft ob String mindestens minLength lang ist
	 *
	 * @param argName
	 * @param argValue
	 * @param minLength
	 */
	public static void checkArgumentLengthMin(String argName, String argValue, int minLength) {
		if(argValue == null) {
			argValue = "";
		}
		// The length is counted after trim, so " a " has length 1 and fails for minLength 2; a
		// null value fails whenever minLength is above 0.
		if(argValue.trim().length() < minLength) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.toshort", argName, minLength));
		}
	}


	/**
	 * Prueft ob String exakt length lang ist
	 *
	 * @param argName
	 * @param argValue
	 * @param length
	 */
	public static void checkArgumentLengthExact(String argName, String argValue, int length) {
		if(argValue == null) {
			argValue = "";
		}
		// Null counts as length 0, so it passes only when length is 0.
		if(argValue.trim().length() != length) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.wronglength", argName, length));
		}
	}


	/**
	 * Prueft ob String maximal maxLength lang ist
	 *
	 * @param argName
	 * @param argValue
	 * @param maxLength
	 */
	public static void checkArgumentLengthMax(String argName, String argValue, int maxLength) {
		// Null always passes, and leading or trailing blanks do not count toward maxLength.
		if(argValue != null && argValue.trim().length() > maxLength) {
			throw new InvalidArgumentsException(argName, getMessage("error.argument.tolong", argName, maxLength));
		}
	}


}
