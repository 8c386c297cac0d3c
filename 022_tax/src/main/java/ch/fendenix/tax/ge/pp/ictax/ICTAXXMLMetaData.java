/*
 * Holds the year and creation date of a kursliste and persists them as the info.properties file in
 * a database folder. store writes both values as text, using UnmarshallHelper's date format. The
 * load overloads read them back from a folder path or a URL through one shared stream parser, so
 * both sides must agree on keys and date format. Instances are immutable and checked in the
 * constructor, so a loaded object always has a positive year and a non-null date.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.fendenix.tax.ge.pp.online.integration.xml.ictax.UnmarshallHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

/**
 * Meta-data stored along a XML file containing a valor reference from ESTV (i.e. kursliste).
 */
class ICTAXXMLMetaData {

	private static final String YEAR_PROP = "year";

	private static final String CREATION_DATE_PROP = "creationDate";

	private static final String INFO_FILE_NAME = "info.properties";

	// Year for which this valor database is valid (e.g. 2013 or 2014)
	private final int year;

	// Kursliste creation date
	private final LocalDate creationDate;

	/**
	 * Default constructor. All arguments are mandatory.
	 */
	ICTAXXMLMetaData(int year, @Nonnull final LocalDate creationDate) {
		if (year <= 0) {
			throw new IllegalArgumentException("Year must be strictly greater than zero.");
		}
		if (creationDate == null) {
			throw new NullPointerException("Creation date cannot ben null.");
		}
		this.year = year;
		this.creationDate = creationDate;
	}

	/**
	 * Load meta-data from the database URL.
	 */
	@Nonnull
	static ICTAXXMLMetaData load(@Nonnull final URL databaseURL) throws IOException {
		if (databaseURL == null) {
			throw new NullPointerException("Database URL cannot be null.");
		}
		// The file name is resolved relative to the URL, so the base must end with a slash to
		// point inside the folder; without it the last path segment is replaced and
		// info.properties is looked up in the parent.
		try (InputStream is = new BufferedInputStream(new URL(databaseURL, INFO_FILE_NAME).openStream())) {
			return load(is);
		}
	}

	/**
	 * Load meta-data from the database path.
	 */
	@Nonnull
	static ICTAXXMLMetaData load(@Nonnull final Path databasePath) throws IOException {
		if (databasePath == null) {
			throw new NullPointerException("Database path cannot be null.");
		}
		try (InputStream is = new BufferedInputStream(Files.newInputStream(databasePath.resolve(INFO_FILE_NAME)))) {
			return load(is);
		}
	}

	/**
	 * Load meta-data from input stream.
	 */
	private static ICTAXXMLMetaData load(@Nonnull final InputStream is) throws IOException {
		if (is == null) {
			throw new NullPointerException("Input stream cannot be null.");
		}
		Properties infoProps = new Properties();
		infoProps.load(is);

		// Get properties (both mandatory)
		String yearProp = getRequiredProperty(infoProps, YEAR_PROP);
		String creationDateProp = getRequiredProperty(infoProps, CREATION_DATE_PROP);

		// Parse properties
		int year = Integer.parseInt(yearProp);
		LocalDate creationDate = UnmarshallHelper.parseDate(creationDateProp);

		return new ICTAXXMLMetaData(year, creationDate);
	}

	private static String getRequiredProperty(Properties props, String key) {
		assert props != null && key != null;
		String value = props.getProperty(key);
		if (value == null) {
			throw new IllegalArgumentException("Missing required property in meta-data file: " + key);
		}
		return value;
	}

	void store(Path databasePath) throws IOException {
		if (databasePath == null) {
			throw new NullPointerException("Database directory cannot be null.");
		}
		Properties infoProps = new Properties();
		infoProps.setProperty(YEAR_PROP, String.valueOf(year));
		infoProps.setProperty(CREATION_DATE_PROP, UnmarshallHelper.printDate(creationDate));
		// Overwrites any existing info.properties; even with a null comment, Properties.store
		// writes its timestamp header line.
		try (OutputStream os = new BufferedOutputStream(Files.newOutputStream(databasePath.resolve(INFO_FILE_NAME)))) {
			infoProps.store(os, null);
		}
	}

	int getYear() {
		return year;
	}

	@Nonnull
	LocalDate getCreationDate() {
		return creationDate;
	}

	@Override
	public String toString() {
		return String.format("[year=%d, creationDate=%s]", year, creationDate);
	}
}
