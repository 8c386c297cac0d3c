/*
 * Iterates over the meaningful lines of a character stream: each line loses everything from its
 * first '#' onward and is trimmed, and lines left empty are skipped. One line is read ahead, so
 * hasNext only checks the buffered line and next returns it while loading the following one.
 */
package ch.fendenix.tax.common.engine.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

public class ResourceLineIterator implements Iterator<String> {
	private static final Pattern COMMENT_PTN = Pattern.compile("#.*");

	private static final String DEFAULT_DELIMITER  = "\t";

	/**
	 * Counts physical lines read, skipped ones included; because of the read-ahead, after next()
	 * it gives the number of the buffered following line.
	 */
	private int lineNumber = 0;
	
	private String nextLine;
	
	private BufferedReader bufferedReader;
	
	public ResourceLineIterator(Reader reader) throws IOException {
		if (reader == null)
			throw new NullPointerException("Reader cannot be null.");
		
		if (!(reader instanceof BufferedReader))
			reader = new BufferedReader(reader);
		
		bufferedReader = (BufferedReader) reader;
		loadNext();
	}
	
	@Override
	public boolean hasNext() {
		return nextLine != null;
	}

	@Override
	@Nonnull
	public String next() {
		if (nextLine == null)
			throw new NoSuchElementException("No more line to read.");
		
		final String tmp = nextLine;
		try {
			loadNext();
			return tmp;
		}
		catch (IOException e) {
			// Iterator.next cannot throw checked exceptions, so a read failure is wrapped.
			throw new IllegalStateException("Cannot process resource.", e);
		}
	}
	
	public String[] splitNext(int expectedTokenCount) {
		return splitNext(DEFAULT_DELIMITER, expectedTokenCount);
	}
	
	public String[] splitNext(String delimiter, int expectedTokenCount) {
		// The delimiter is a regular expression, and String.split drops trailing empty tokens, so
		// a line "a", tab, "b", tab yields two tokens.
		final String[] tokens = next().split(delimiter);
		
		if (tokens.length != expectedTokenCount)
			throw new IllegalArgumentException(String.format("Wrong token count (expected %d, got %d): %s",
					expectedTokenCount, tokens.length, Arrays.toString(tokens)));
		
		return tokens;
	}
	
	private void loadNext() throws IOException {
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			++lineNumber;
			line = trimComments(line);
			
			if (!line.isEmpty())
				break;
		}
		
		nextLine = line;
	}
	
	private String trimComments(String line) {
		assert line != null;
		
		// Example: "x y # note" becomes "x y"; a '#' inside a value also cuts the line there.
		line = COMMENT_PTN.matcher(line).replaceFirst("");
		return line.trim();
	}
	
	public int getLineNumber() {
		return lineNumber;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("This iterator is read-only.");
	}
}
