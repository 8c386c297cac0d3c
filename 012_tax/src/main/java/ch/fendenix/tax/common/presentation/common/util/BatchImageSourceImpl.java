/*
 * Loads image bytes from the classpath at /images/<path>/<name>, where path is fixed per instance,
 * and supplies them to CachedImageSource through loadImageInternal.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BatchImageSourceImpl extends CachedImageSource {
    private final String path;

    public BatchImageSourceImpl(String thePath) {
        this.path = thePath;
    }

    @Override
    public byte[] loadImageInternal(final String name) throws IOException {
        final InputStream is = getClass().getResourceAsStream("/images/" + this.path + "/" + name);
        try {
            final byte[] buffer = new byte[8192];
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int len = 0;
            // read returns -1 only at end of stream and each pass copies at most 8192 bytes, so a
            // 10000-byte image takes two passes of 8192 and 1808 bytes.
            while ((len = is.read(buffer)) > -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
