package ch.fendenix.tax.common.util;

import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The outcome of a step: either a value (ok) or an error.
 *
 * @param <E> type of the error
 * @param <T> type of the value
 */
public final class Result<E, T> {

	private final E error;
	private final T value;
	private final boolean ok;

	/**
	 * The ok flag is kept apart because value or error may be null themselves, so null can't tell
	 * the two states apart.
	 */
	private Result(E error, T value, boolean ok) {
		this.error = error;
		this.value = value;
		this.ok = ok;
	}

	public static <E, T> Result<E, T> ok(T value) {
		return new Result<>(null, value, true);
	}

	public static <E, T> Result<E, T> error(E error) {
		return new Result<>(error, null, false);
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * @return the value, null for an error
	 */
	public T getValue() {
		return value;
	}

	/**
	 * @return the error, null when ok
	 */
	public E getError() {
		return error;
	}

	/**
	 * Hands the value to the consumer when ok.
	 */
	public Result<E, T> ifOk(Consumer<? super T> consumer) {
		if (ok) {
			// The consumer runs only when ok; returning this lets calls be chained.
			consumer.accept(value);
		}
		return this;
	}

	/**
	 * @return the result of the function on the value when ok, the same error otherwise
	 */
	public <U> Result<E, U> map(Function<? super T, ? extends U> function) {
		// On an error the function is never called and the error is carried over under the new
		// value type. A null from the function still gives an ok result.
		return ok ? Result.<E, U>ok(function.apply(value)) : Result.<E, U>error(error);
	}

	/**
	 * @return the value when ok, the given one otherwise
	 */
	public T orElse(T other) {
		return ok ? value : other;
	}
}
