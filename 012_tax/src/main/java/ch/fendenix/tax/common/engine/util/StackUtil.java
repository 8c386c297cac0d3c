package ch.fendenix.tax.common.engine.util;

/**
 * This utility class provides static methods to facilitate reading from the working stack that
 * is used to make computation and use functions.
 * <p>
 * The class provides methods to read the value according to their expected type.
 */
public final class StackUtil {
	/**
	 * Shared default for null numbers, so getInteger and friends return 0 for a null element.
	 */
	private static final Number ZERO = Integer.valueOf(0);
	
	private StackUtil() {}
	
	/**
	 * Retrieve a {@link String} from the stack.
	 * @return the popped string, or {@code null} if the popped element was {@code null}.
	 * @throws IllegalArgumentException if the popped element is not a {@link String}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #get(FastStack, Class, Object)
	 */
	public static String getString(FastStack stack) {
		return get(stack, String.class, null);
	}
	
	/**
	 * Retrieve a boolean from the stack; a {@code null} element yields {@code false}.
	 * @throws IllegalArgumentException if the popped element is not a {@link Boolean}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #get(FastStack, Class, Object)
	 */
	public static boolean getBoolean(FastStack stack) {
		// A null element reads as false rather than failing.
		return get(stack, Boolean.class, Boolean.FALSE).booleanValue();
	}
	
	/**
	 * Retrieve an int from the stack; a {@code null} element yields zero.
	 * @throws IllegalArgumentException if the popped element is not a {@link Number}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #getNumber(FastStack)
	 */
	public static int getInteger(FastStack stack) {
		return getNumber(stack).intValue();
	}
	
	/**
	 * Retrieve a long from the stack; a {@code null} element yields zero.
	 * @throws IllegalArgumentException if the popped element is not a {@link Number}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #getNumber(FastStack)
	 */
	public static long getLong(FastStack stack) {
		return getNumber(stack).longValue();
	}
	
	/**
	 * Retrieve a double from the stack; a {@code null} element yields zero.
	 * @throws IllegalArgumentException if the popped element is not a {@link Number}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #getNumber(FastStack)
	 */
	public static double getDouble(FastStack stack) {
		return getNumber(stack).doubleValue();
	}
	
	/**
	 * Retrieve a float from the stack; a {@code null} element yields zero.
	 * @throws IllegalArgumentException if the popped element is not a {@link Number}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #getNumber(FastStack)
	 */
	public static float getFloat(FastStack stack) {
		return getNumber(stack).floatValue();
	}
	
	/**
	 * Retrieve a {@link Number} from the stack.
	 * <p>
	 * If {@code null} is popped from the stack, {@link Integer} zero is returned.
	 * @throws IllegalArgumentException if the popped element is not a {@link Number}.
	 * @throws NullPointerException if the passed stack instance is {@code null}.
	 * @see #get(FastStack, Class, Object)
	 */
	public static Number getNumber(FastStack stack) {
		return get(stack, Number.class, ZERO);
	}
	
	/**
	 * Generic method to pop a value of the given type from the stack.
	 * @param stack    the stack from which the variable must be read.
	 * @param type     expected type of the variable.
	 * @param defaultValue the value returned if the popped stack element was null
	 * @return the popped value cast to the requested type, or {@code defaultValue}.
	 * @throws IllegalArgumentException if the popped element is not of the expected type. The removed
	 * element is discarded.
	 * @throws NullPointerException if the passed stack or type is {@code null}.
	 */
	public static <T> T get(FastStack stack, Class<T> type, T defaultValue) {
		if (stack == null || type == null) {
			throw new NullPointerException();
		}
		// The element is popped before the type check, so it is gone from the stack even when the
		// check throws.
		Object obj = stack.pop();
		if (obj == null) {
			return defaultValue;
		}
		if (type.isInstance(obj)) {
			return type.cast(obj);
		}
		// Any Number subtype passes for Number, so a Double read through getInteger is truncated,
		// e.g. 2.9 becomes 2.
		throw new IllegalArgumentException("Wrong element type, expected: " + type.getCanonicalName()  + " got: " + obj.getClass().getCanonicalName());
	}
}
