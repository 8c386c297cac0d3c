package ch.fendenix.tax.ge.pp.transfer.utils;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.Normalizer;

/**
 * Writer for the UTF-8 barcode XML: writes the text in Unicode normal form C (composed accents, as
 * typed on a French keyboard) and drops the characters that XML 1.0 does not allow (control
 * characters other than tab, line feed and carriage return, U+FFFE and U+FFFF).
 */
public class UTF8NormalizingWriter extends FilterWriter {

	public UTF8NormalizingWriter(Writer out) {
		super(out);
	}

	@Override
	public void write(int c) throws IOException {
		// A lone char has no neighbours to compose with, so it is only filtered, not normalized.
		if (isAllowed((char) c)) {
			out.write(c);
		}
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		// Both array and substring writes go through write(String), so they are normalized and
		// filtered as well.
		write(new String(cbuf, off, len));
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		write(str.substring(off, off + len));
	}

	@Override
	public void write(String str) throws IOException {
		// For example "e" followed by U+0301 becomes the single char "é" (U+00E9).
		String normalized = Normalizer.normalize(str, Normalizer.Form.NFC);
		StringBuilder sb = new StringBuilder(normalized.length());
		for (int i = 0; i < normalized.length(); i++) {
			char c = normalized.charAt(i);
			if (isAllowed(c)) {
				sb.append(c);
			}
		}
		out.write(sb.toString());
	}

	private static boolean isAllowed(char c) {
		// Surrogates are above 0x20 and pass, so characters outside the BMP are written as whole
		// pairs.
		return c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF);
	}
}
