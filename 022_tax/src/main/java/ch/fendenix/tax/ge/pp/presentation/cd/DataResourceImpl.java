/*
 * Serves data resources by delegating to DataResourceUtil, which reads its files back through
 * getReader. Files come from a configuration directory on the file system, relative to the working
 * directory, not from the JAR. Both lookup methods log any exception and return null. translate
 * ignores its locale.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.engine.DataResource;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pp.utils.DataResourceReader;
import ch.fendenix.tax.ge.pp.utils.DataResourceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Implementation sucht die Files nicht im JAR
 */
public class DataResourceImpl implements DataResource, DataResourceReader
{
	private static final Logger LOG = LoggerFactory.getLogger(DataResourceImpl.class);

	private static final String FILE_DIR = "config/cd/resources/";
	private static final String FILE_EXTENSION_TXT = ".txt";
	private static final String FILE_EXTENSION_PROPS = ".properties";

	public Map get(String code, Object firstArg, Object secondArg)
	{
		// A new util is made for each call, with this object as its file reader.
		DataResourceUtil util = new DataResourceUtil(this);
		try
		{
			return util.get(code, firstArg, secondArg);
		}
		catch (Exception e)
		{
			// Only the exception text is logged, and the caller gets null instead of an exception.
			LOG.error(e.toString());
		}
		return null;
	}

	public Map getLocalized(String code, Object firstArg, Object secondArg)
	{
		DataResourceUtil util = new DataResourceUtil(this);
		try
		{
			return util.getLocalized(code, firstArg, secondArg);
		}
		catch (Exception e)
		{
			LOG.error(e.toString());
		}
		return null;
	}

	public String translate(Locale locale, String key)
	{
		// The locale argument is not used.
		return Messages.getStringWithoutTranslation(key);
	}

	public BufferedReader getReader(String fileName) throws IOException
	{
		// fileName is without extension

		InputStream fis;
		// For "x" this tries config/cd/resources/x.txt, then x.properties; if neither exists,
		// FileInputStream throws FileNotFoundException.
		File f = new File(FILE_DIR + fileName + FILE_EXTENSION_TXT);
		if (!f.exists())
		{
			// try again with property extension
			f = new File(FILE_DIR + fileName + FILE_EXTENSION_PROPS);
		}
		fis = new BufferedInputStream(new FileInputStream(f));
		// The content is decoded as UTF-8, and closing the returned reader is up to the caller.
		InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
		return new BufferedReader(isr);
	}

}
