/*
 * Uses the same load-once, cache and write-back scheme for helpMapping.properties in the
 * short-help directory, and adds key enumeration and removal. The first call to any accessor loads
 * the file through getConfig. setValue and removeValue act on the cached Properties only, and
 * saveMapping overwrites the file with the full current set.
 */
package ch.fendenix.tax.common.presentation.cd.help.util;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

/**
 * Class to load the Shortemapping
 */
public class ShortHelpMapping
{
	private static Properties config = null;


	private static Properties getConfig()
	{
		try
		{
			if (config == null)
			{
				// load Properties
				config = new Properties();
				String file_name = TaxmeConfig.getShorthelpDir() + "helpMapping.properties";
				File file = new File(file_name);
				// create the file if not exist
				if (!file.exists())
				{
					// A missing file is first created empty, so a new directory yields an empty
					// mapping rather than a load error.
					file.createNewFile();
				}
				config.load(new BufferedInputStream(new FileInputStream(file_name)));
			}
			return config;
		}
		catch (FileNotFoundException e)
		{
			// The partly loaded instance is dropped so the next call reloads from scratch instead
			// of serving partial data.
			config = null;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			config = null;
			e.printStackTrace();
		}
		return null;
	}


	public static Set keySet()
	{
		return getConfig().keySet();
	}

	public static String getString(String key)
	{
		return getConfig().getProperty(key);
	}

	public static void setValue(String key, String value)
	{
		getConfig().setProperty(key, value);
	}

	public static void removeValue(String key)
	{
		getConfig().remove(key);
	}

	public static void saveMapping()
	{
		try
		{
			String file_name = TaxmeConfig.getShorthelpDir() + "helpMapping.properties";
			getConfig().store(new BufferedOutputStream(new FileOutputStream(file_name)), "Help Mapping");
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static int getInt(String key)

	{
		return Integer.parseInt(getConfig().getProperty(key));
	}

}
