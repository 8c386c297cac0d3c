/*
 * Contract for opening a text resource by path as a BufferedReader, with ENCODING naming the
 * charset.
 */
package ch.fendenix.tax.ge.pp.utils;

import java.io.BufferedReader;
import java.io.IOException;

public interface DataResourceReader {
	String ENCODING = "UTF-8";

	BufferedReader getReader(String path) throws IOException;
}
