/*
 * Shifts one coordinate attribute of a range of lines in an XML layout file by a fixed offset and
 * writes the file back in place. main asks for confirmation in a Swing dialog, then passes the
 * file through readFile, changeLines and writeChangedFile in that order. changeLines handles one
 * line at a time: getMatcher picks the pattern, matching lines inside the range get the offset
 * added, and sysoutLine prints every line with its 1-based number.
 */
package ch.fendenix.tax.ge.pm.utils.config.model;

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
	 * Added to each matched value, so y="10" is written back as y="9.8", the text that
	 * Double.toString gives for the sum.
	 */
	static final Double OFFSET = -0.2;

	static final Long FROM_LINE = 193L;
	static final Long TO_LINE = 207L;

	static final Double FROM_X = 0.0;
	static final Double TO_X = 999.9;

	/**
	 * Group 1 is everything up to the opening quote of the value, group 2 the digits and group 3
	 * the rest of the line; the greedy prefix settles on the last attribute occurrence that is
	 * followed by a number.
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

		// Cancel, or closing the dialog, ends the run before the file is read.
		if (answer != JOptionPane.OK_OPTION) {
			System.out.println("... (noch) Nichts ge\u00e4ndert :-)");
			return;
		}

		Path path = Paths.get(DIR, FILE);

		List<String> lines = readFile(path);
		// readFile returns an empty list after an I/O error, so nothing is written and the file is
		// left as it was.
		if (lines.isEmpty()) {
			return;
		}
		List<String> newLines = changeLines(lines);

		writeChangedFile(path, newLines);
	}

	private static @NonNull List<String> readFile(Path path) {

		List<String> lines = new ArrayList<>();
		try {
			lines = Files.readAllLines(path);
		} catch (IOException ioe) {
			System.out.print(ioe);
		}
		return lines;
	}

	private static void writeChangedFile(Path path, List<String> newLines) {

		try {
			// Truncates and overwrites the source file, with every line ending in the platform
			// line separator.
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

			double oldValue = 0;
			double newValue = 0;
			String newLine = line;
			boolean isChanged = false;
			if (matcher.matches()) {

				oldValue = Double.valueOf(matcher.group(2));

				// The line counter is compared against the Long bounds by unboxing them; because
				// X_Y is "y", the FROM_X/TO_X value range is never tested.
				boolean isInAreaToChange = z >= FROM_LINE && z <= TO_LINE
					&& ((X_Y.equals("y")) || (oldValue >= FROM_X && oldValue <= TO_X));

				if (isInAreaToChange) {

					newValue = oldValue + OFFSET;
					newLine = matcher.group(1) + newValue + matcher.group(3);
					isChanged = true;
				}
			}
			newLines.add(newLine);

			// Gets the unchanged original line and the matcher, which sysoutLine reuses for the
			// coloured before/after output.
			sysoutLine(z, line, matcher, oldValue, newValue, isChanged);
		}
		return newLines;
	}

	private static void sysoutLine(int z, String line, Matcher matcher, double oldValue, double newValue, boolean isChanged) {

		if (isChanged) {
		    // Only reached when isChanged is set, which implies a successful matches() call, so
		    // the groups are available.
		    System.out.println(String.format("%04d : ", z) + matcher.group(1) + ANSI_RED + oldValue + ANSI_BLUE + " --> " + ANSI_GREEN + newValue + ANSI_RESET
		    		+ matcher.group(3));
		} else {
			System.out.println(String.format("%04d : ", z) + line);
		}
	}

	@NotNull private static Matcher getMatcher(String line) {
		Matcher matcher;
		// This condition is always false, so every line is matched against Y_PATTERN.
		if ("x".equals("y")) {
			matcher = X_PATTERN.matcher(line);
		} else {
			matcher = Y_PATTERN.matcher(line);
		}
		return matcher;
	}
}
