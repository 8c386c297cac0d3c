package ch.fendenix.tax.common.integration.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Utility fuer Modell Handling
 *
 */
public final class ModelUtil {

	/**
	 * private constructor
	 */
	private ModelUtil() {
	}

	public static final Charset DEFAULT_MODEL_CHARSET = Charset.forName("UTF-8");

	/**
	 * Liefert den Inhalt eine Gepackten Modells ueber einen InputStream. Wird der content nicht gepackt uebergeben liefert er
	 * diesen 1:1 zurueck.
	 *
	 * @param modelInputStream Stream des Modells
	 * @param gzipped Ist der Inhalt gepackt?
	 * @param charset Zeichensatz des Inhalts
	 * @return Inhalt des uebergebenen Modells als String
	 */
	public static String getModelContent(InputStream modelInputStream, boolean gzipped, Charset charset) throws IOException {
		InputStream input = null;
		ByteArrayOutputStream baos = null;
		try {
			if (gzipped) {
				// Buffering sits below the GZIP stream, so decompression reads compressed bytes in
				// blocks.
				input = new GZIPInputStream(new BufferedInputStream(modelInputStream));
			} else {
				input = new BufferedInputStream(modelInputStream);
			}

			baos = new ByteArrayOutputStream();

			byte[] buf = new byte[8192];
			int rd = input.read(buf);
			// A read returning zero keeps the loop going; only -1 ends it.
			while (rd >= 0) {
				baos.write(buf, 0, rd);
				rd = input.read(buf);
			}

			// The whole content is kept in memory, so the size of the decompressed model limits
			// memory use.
			return new String(baos.toByteArray(), charset);

		} finally {
			// The caller's stream is closed too, because closing the wrapper closes what it wraps.
			IOUtils.closeQuietly(baos);
			IOUtils.closeQuietly(input);
		}
	}
}
