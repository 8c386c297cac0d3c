/*
 * Contract for fetching a named image either as a whole byte array or as a stream.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.IOException;
import java.io.InputStream;

public interface ImageSource {
    byte[] getImage(final String name) throws IOException;

    InputStream getImageAsStream(final String name) throws IOException;
}
