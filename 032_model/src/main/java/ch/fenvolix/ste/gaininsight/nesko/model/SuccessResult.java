package ch.fenvolix.ste.gaininsight.nesko.model;

/**
 * Result of {@link WrappingUtils#wrapCallableForSuccessResult(GIMonitor, Callable, String)}
 */
public final class SuccessResult<T> {

	/**
	 * Immutable. The result is returned even when success is false.
	 */
	private final boolean mSuccess;
	private final String mText;
	private final T mResult;

	/**
	 * Note the argument order: result first, then success, then text.
	 */
	public SuccessResult(final T result, final boolean success, final String text) {
		mSuccess = success;
		mText = text;
		mResult = result;
	}

	/**
	 * The success value
	 */
	public boolean isSuccess() {
		return mSuccess;
	}

	/**
	 * Used as error text if not successful and not blank.
	 * If blank, a default error text is used instead.
	 *
	 * @return may be null, blank or empty
	 */
	public String getText() {
		return mText;
	}

	public T getResult() {
		return mResult;
	}
}
