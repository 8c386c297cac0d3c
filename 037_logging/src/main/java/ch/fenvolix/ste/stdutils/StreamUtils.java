package ch.fenvolix.ste.stdutils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Hilfsmethoden fuer Streams.
 */
public class StreamUtils
{
	/**
	 * Liest den ganzen Stream in der angegebenen Zeichenkodierung; der Stream bleibt offen.
	 */
	public static String readStreamToString(InputStream stream, String encoding) throws IOException
	{
		// Reads to the end of the stream and holds the whole content in memory as one String.
		return IOUtils.toString(stream, encoding);
	}
}
