/*
 * Moves the numeric y attributes on a 1-based line range of an XML layout file by a fixed offset
 * and saves the result over the original. After a confirmation dialog, main reads every line with
 * readFile, rebuilds the list in changeLines and hands it to writeChangedFile. Each line goes
 * through getMatcher for its pattern, and sysoutLine echoes it to the console with its number,
 * coloured when its value changed.
 */
package ch.fendenix.tax.ge.pm.utils.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.jetbrains.annotations.NotNull;

public final class DisplayModelLayouter {

	static final String DIR = "getax-pm-cd/src/main/resources/config/common/model/expert/sa";

	static final String FILE = "declaration_SA.xml";

	static final String X_Y = "y";

	/**
	 * Zero here, so lines in range keep their value but are rewritten in Double format: y="5"
	 * becomes y="5.0".
	 */
	static final Double OFFSET = 0.0;

	static final Long FROM_LINE = 195L;
	static final Long TO_LINE = 272L;

	static final Double FROM_X = 0.0;
	static final Double TO_X = 999.9;

	/**
	 * Splits a line into prefix, number and suffix so changeLines can rebuild it with only the
	 * number replaced.
	 */
	static final Pattern X_PATTERN = Pattern.compile("^(.*x=\")(\\d*\\.?\\d*)(\".*)$");
	static final Pattern Y_PATTERN = Pattern.compile("^(.*y=\")(\\d*\\.?\\d*)(\".*)$");


	static final String ANSI_RESET = "\u001b[0m";
    static final String ANSI_RED = "\u001b[31m";
    static final String ANSI_BLUE = "\u001b[34m";
    static final String ANSI_GREEN = "\u001b[32m";


	public static void main(String[] args) {

		int answer = JOptionPane.showConfirmDialog(
			null,
			"Willst du wirklich die Felder im DisplayModel verschieben?\nOffset y = " + OFFSET + " von Zeile " + FROM_LINE + " bis " + TO_LINE,
			"DisplayModel " + FILE,
			JOptionPane.OK_CANCEL_OPTION);

		// Only the OK button continues; any other answer prints a notice and leaves the file
		// untouched.
		if (answer != JOptionPane.OK_OPTION) {
			System.out.println("... (noch) Nichts ge\u00e4ndert :-)");
			return;
		}

		Path path = Paths.get(DIR, FILE);

		List<String> lines = readFile(path);
		// An empty list means the file was empty or could not be read; either way nothing is
		// written.
		if (lines.isEmpty()) {
			System.out.println("... (noch) Nichts ge\u00e4ndert :-)");
			return;
		}
		List<String> newLines = changeLines(lines);

		writeChangedFile(path, newLines);
	}

	private static @NonNull List<String> readFile(Path path) {

		List<String> lines = new ArrayList<>();
		try {
			// Reads the whole file as UTF-8; on failure the exception is printed and the empty
			// list stays in place.
			lines = Files.readAllLines(path);
		} catch (IOException ioe) {
			System.out.print(ioe);
		}
		return lines;
	}

	private static void writeChangedFile(Path path, List<String> newLines) {

		try {
			// CREATE together with TRUNCATE_EXISTING replaces the old content completely rather
			// than appending to it.
			Files.write(path, newLines, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException ioe) {
			System.out.print(ioe);
		}
	}

	private static @NonNull List<String> changeLines(@NonNull List<String> lines) {

		List<String> newLines = new ArrayList<>();
		int z = 0;
		for (String line : lines) {

			z++;

			Matcher matcher = getMatcher(line);

			// Stays at zero for lines that do not match or lie outside the range, and is then
			// passed unused to sysoutLine.
			double oldValue = 0;
			double newValue = 0;
			String newLine = line;
			boolean isChanged = false;
			if (matcher.matches()) {

				oldValue = Double.valueOf(matcher.group(2));

				// Since X_Y holds "y", the whole right-hand part is true and only the line range
				// decides.
				boolean isInAreaToChange = z >= FROM_LINE && z <= TO_LINE
					&& ((X_Y.equals("y")) || (oldValue >= FROM_X && oldValue <= TO_X));

				if (isInAreaToChange) {

					newValue = oldValue + OFFSET;
					newLine = matcher.group(1) + newValue + matcher.group(3);
					isChanged = true;
				}
			}
			newLines.add(newLine);

			sysoutLine(z, line, matcher, oldValue, newValue, isChanged);
		}
		return newLines;
	}

	private static void sysoutLine(int z, String line, Matcher matcher, double oldValue, double newValue, boolean isChanged) {

		if (isChanged) {
		    // The old value is shown in red, the arrow in blue and the new value in green, and the
		    // colour is reset before the suffix.
		    System.out.println(String.format("%04d : ", z) + matcher.group(1) + ANSI_RED + oldValue + ANSI_BLUE + " --> " + ANSI_GREEN + newValue + ANSI_RESET
		    		+ matcher.group(3));
		} else {
			System.out.println(String.format("%04d : ", z) + line);
		}
	}

	@NotNull private static Matcher getMatcher(String line) {
		Matcher matcher;
		// Compares two different literals, so Y_PATTERN is the one used for every line.
		if ("x".equals("y")) {
			matcher = X_PATTERN.matcher(line);
		} else {
			matcher = Y_PATTERN.matcher(line);
		}
		return matcher;
	}
}
