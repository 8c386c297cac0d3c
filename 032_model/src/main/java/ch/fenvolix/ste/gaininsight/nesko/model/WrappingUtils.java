package ch.fenvolix.ste.gaininsight.nesko.model;

import ch.fenvolix.ste.gaininsight.agent.GIMonitor;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;

final class WrappingUtils {

	/**
	 * Wraps a simple Callable so that the monitor will get started before and done after
	 * executing the delegating callable
	 */
	public static <T> Callable<T> wrapCallable(final GIMonitor monitor, final Callable<T> callable) {
		return new SimpleCallableWrapper<T>(monitor, callable);
	}

	/**
	 * Holds one already created monitor, so each wrapper instance must be called only once.
	 */
	private static class SimpleCallableWrapper<R> implements Callable<R> {

		private final Callable<R> mWrapped;
		private final GIMonitor mMonitor;

		public SimpleCallableWrapper(final GIMonitor monitor, final Callable<R> wrapped) {
			mWrapped = wrapped;
			mMonitor = monitor;
		}

		@Override
		public R call() throws Exception {
			// Start happens inside call() and done happens in finally, so the monitor is finished
			// whether the call returns or throws.
			mMonitor.start();
			try {
				return mWrapped.call();
			}
			finally {
				mMonitor.done();
			}
		}
	}

	/**
	 * Wraps a simple Callable but also creating a new monitor when calling the returned callable.
	 * Then it will get started before and done after executing the delegating callable.
	 *
	 * If there is a possible RunTime error when creating the monitor so this can be done during
	 * executing the callable.
	 */
	public static <T> Callable<T> wrapCallable(final GIMonitorCreator monitorCreator, final Callable<T> callable) {
		return new CreateMonitorLaterCallableWrapper<T>(monitorCreator, callable);
	}

	/**
	 * Creates a new monitor on every call, so one wrapper can be called repeatedly and from
	 * different threads.
	 */
	private static class CreateMonitorLaterCallableWrapper<R> implements Callable<R> {

		private final Callable<R> mWrapped;
		private final GIMonitorCreator mMonitorCreator;

		public CreateMonitorLaterCallableWrapper(final GIMonitorCreator monitorCreator, final Callable<R> wrapped) {
			mWrapped = wrapped;
			mMonitorCreator = monitorCreator;
		}

		@Override
		public R call() throws Exception {
			// If creation or start throws, the wrapped callable never runs and no done is
			// attempted.
			final GIMonitor monitor = mMonitorCreator.createMonitor();
			monitor.start();
			try {
				return mWrapped.call();
			}
			finally {
				monitor.done();
			}
		}
	}

	/**
	 * Wraps a simple Runnable but also creating a new monitor when calling the returned runnable.
	 * Then it will get started before and done after executing the delegating runnable.
	 *
	 * If there is a possible RunTime error when creating the monitor so this can be done during
	 * executing the callable.
	 */
	public static Runnable wrapRunnable(final GIMonitorCreator monitorCreator, final Runnable runnable) {
		return new CreateMonitorLaterRunnableWrapper(monitorCreator, runnable);
	}

	private static class CreateMonitorLaterRunnableWrapper implements Runnable {

		private final Runnable mWrapped;
		private final GIMonitorCreator mMonitorCreator;

		public CreateMonitorLaterRunnableWrapper(final GIMonitorCreator monitorCreator, final Runnable wrapped) {
			mWrapped = wrapped;
			mMonitorCreator = monitorCreator;
		}

		@Override
		public void run() {
			// If creation or start throws, the runnable never runs.
			final GIMonitor monitor = mMonitorCreator.createMonitor();
			monitor.start();
			try {
				mWrapped.run();
			}
			finally {
				monitor.done();
			}
		}
	}

	/**
	 * Wraps a simple Callable but also creating a new monitor when calling the returned callable.
	 * Then it will get started before and done after executing the delegating callable.
	 *
	 * If there is a possible RunTime error when creating the monitor so this can be done during
	 * executing the callable.
	 *
	 * If an Exception occurs, the properties will be set as regular error propert ans then the
	 * exception will be thrown
	 */
	public static <T> Callable<T> wrapCallableWithExceptionHandler(final GIMonitorCreator monitorCreator,
			final Callable<T> callable, final String errorProperty) {

		return new MonitorExceptionHandlerCallableWrapper<T>(monitorCreator, callable, errorProperty);
	}

	/**
	 * Like CreateMonitorLaterCallableWrapper, but it also records exceptions under the given
	 * property.
	 */
	private static class MonitorExceptionHandlerCallableWrapper<R> implements Callable<R> {

		private final Callable<R> mWrapped;
		private final GIMonitorCreator mMonitorCreator;
		private final String mErrorProperty;

		public MonitorExceptionHandlerCallableWrapper(final GIMonitorCreator monitorCreator,
				final Callable<R> wrapped, final String errorProperty) {

			mWrapped = wrapped;
			mMonitorCreator = monitorCreator;
			mErrorProperty = errorProperty;
		}

		@Override
		public R call() throws Exception {
			final GIMonitor monitor = mMonitorCreator.createMonitor();
			monitor.start();
			try {
				return mWrapped.call();
			}
			catch (Exception e) {
				monitor.setValue(mErrorProperty, Utils.makeErrorFromException(e));
				// The exception is rethrown after the value is set, and done still runs in finally
				// after that.
				throw e;
			}
			finally {
				monitor.done();
			}
		}
	}

	/**
	 * Wraps a simple Callable so that the monitor will get started before and done after
	 * executing the delegating callable.
	 *
	 * If an Exception occurs, the properties will be set as regular error propert ans then the
	 * exception will be thrown
	 */
	public static <T> Callable<T> wrapCallableWithExceptionHandler(final GIMonitor monitor,
			final Callable<T> callable, final String errorProperty) {

		return new ExceptionHandlerCallableWrapper<T>(monitor, callable, errorProperty);
	}

	/**
	 * Uses a single pre-created monitor, so each instance should be called only once.
	 */
	private static class ExceptionHandlerCallableWrapper<R> implements Callable<R> {

		private final Callable<R> mWrapped;
		private final String mErrorProperty;
		private GIMonitor mMonitor;

		public ExceptionHandlerCallableWrapper(final GIMonitor monitor,
				final Callable<R> wrapped, final String errorProperty) {

			mMonitor = monitor;
			mWrapped = wrapped;
			mErrorProperty = errorProperty;
		}

		@Override
		public R call() throws Exception {
			mMonitor.start();
			try {
				return mWrapped.call();
			}
			catch (Exception e) {
				mMonitor.setValue(mErrorProperty, Utils.makeErrorFromException(e));
				throw e;
			}
			finally {
				mMonitor.done();
			}
		}
	}

	public static interface GIMonitorCreator {
		public GIMonitor createMonitor();
	}

	private WrappingUtils() {
		//Prevent instances
	}

	/**
	 * Wraps a Callable returning a {@link SuccessResult} so that the monitor will get started before
	 * and done after executing the delegating callable. The returned callable yields the wrapped result.
	 *
	 * If the result is not successful, its text (or a default text if blank) is set as error property.<br>
	 *
	 * If an Exception occurs, the properties will be set as regular error property and then the
	 * exception will be thrown.<br>
	 */
	public static <T> Callable<T> wrapCallableForSuccessResult(final GIMonitor monitor,
				final Callable<SuccessResult<T>> callable, final String errorProperty) {

		return new SuccessResultCallableWrapper<T>(monitor, callable, errorProperty);
	}

	/**
	 * Turns a SuccessResult into a plain result, recording any failure on the monitor without
	 * throwing.
	 */
	private static class SuccessResultCallableWrapper<R> implements Callable<R> {

		private final Callable<SuccessResult<R>> mWrapped;
		private final String mErrorProperty;
		private GIMonitor mMonitor;

		public SuccessResultCallableWrapper(final GIMonitor monitor,
				final Callable<SuccessResult<R>> wrapped, final String errorProperty) {

			mMonitor = monitor;
			mWrapped = wrapped;
			mErrorProperty = errorProperty;
		}

		@Override
		public R call() throws Exception {
			mMonitor.start();
			try {
				// A null SuccessResult makes getErrorText throw a NullPointerException. That
				// exception is then recorded and rethrown like any other.
				SuccessResult<R> result = mWrapped.call();
				String error = getErrorText(result);
				// The error value is always written: null on success, otherwise the text.
				mMonitor.setValue(mErrorProperty, error);
				return result.getResult();
			}
			catch (Exception e) {
				mMonitor.setValue(mErrorProperty, Utils.makeErrorFromException(e));
				throw e;
			}
			finally {
				mMonitor.done();
			}
		}

		private String getErrorText(final SuccessResult<R> result) {
			final String error;
			// On failure with null, empty or blank text (for example "  "), "Error" is recorded
			// instead.
			if (result.isSuccess()) {
				error = null;
			}
			else {
				final String text = result.getText();
				if (StringUtils.isNotBlank(text)) {
					error = text;
				}
				else {
					error = "Error";
				}
			}
			return error;
		}
	}
}
