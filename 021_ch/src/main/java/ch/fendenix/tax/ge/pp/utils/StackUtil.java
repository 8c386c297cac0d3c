/*
 * Pops one value from a FastStack and returns it typed: every getter goes through the generic get,
 * where a null entry yields a default (false, zero or an empty string).
 */
package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.util.FastStack;

public final class StackUtil {
	
	private static final Number ZERO = Integer.valueOf(0);
	
	private StackUtil() {
		// utility
	}
	
	public static boolean getBoolean(FastStack stack) {
		return get(stack, Boolean.class, Boolean.FALSE).booleanValue();
	}
	
	public static long getLong(FastStack stack) {
	    // Narrowing follows Number.longValue; for example, a Double 2.9 yields 2.
	    return getNumber(stack).longValue();
	}
	
	public static float getFloat(FastStack stack) {
	    return getNumber(stack).floatValue();
	}
	
	public static Number getNumber(FastStack stack) {
	    return get(stack, Number.class, ZERO);
	}

	public static String getString(FastStack stack) {
		return get(stack, String.class, "");
	}
	
	public static <T> T get(FastStack stack, Class<T> type, T defaultValue) {
		if (stack == null || type == null) {
			throw new NullPointerException();
		}
		// The pop happens before the type check, so the element is consumed even when an
		// IllegalArgumentException follows.
		Object obj = stack.pop();
		if (obj == null) {
			return defaultValue;
		}
		if (!type.isInstance(obj)) {
			throw new IllegalArgumentException("Wrong element type, expected: " + type.getCanonicalName() + " got: " + obj.getClass().getCanonicalName());
		}
		return type.cast(obj);
	}

}
