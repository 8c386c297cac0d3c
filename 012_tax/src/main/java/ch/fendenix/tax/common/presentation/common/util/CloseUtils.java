/*
 * Closes a ZipFile, skipping null and swallowing any IOException from close, so it cannot throw.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class CloseUtils {

    private CloseUtils() {
        // cannot construct me
    }

    public static void closeQuietly(final ZipFile zf) {
        if (zf != null) {
            try {
                zf.close();
            } catch (final IOException e) {
                // ignore
            }
        }
    }

}
