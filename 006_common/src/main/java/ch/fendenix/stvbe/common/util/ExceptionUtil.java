package ch.fendenix.stvbe.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texte zu Exceptions (fuer die technische Meldung der Faults).
 */
public final class ExceptionUtil {

	/**
	 * Static methods only; the class is not instantiable.
	 */
	private ExceptionUtil() {
	}

	/**
	 * Liefert den Stacktrace (inkl. Causes) als Text
	 */
	public static String getStacktrace(Throwable t) {
		StringWriter out = new StringWriter();
		t.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/**
	 * Liefert die Meldung, gefolgt vom Stacktrace
	 */
	public static String getMessageAndStacktrace(Throwable t) {
		// A null message appears as the text "null" before the newline.
		return t.getMessage() + "\n" + getStacktrace(t);
	}
}
