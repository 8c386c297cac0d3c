/*
 * Loads helpMapping.properties from the main-help directory once, caches it in a static field, and
 * serves lookups, updates and saves from that one instance. Every accessor goes through getConfig,
 * so the first call of any of them triggers the load. setValue changes only the cached copy;
 * saveMapping writes the whole set back to the same path.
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

/**
 * Class to load the Mainhelpmapping
 */
public class MainHelpMapping
{
	/**
	 * Stays null until a load succeeds, and is then shared by every caller for the life of the
	 * class.
	 */
	private static Properties config = null;


	private static Properties getConfig()
	{
		try
		{
			if (config == null)
			{
				// load Properties
				Properties loaded = new Properties();
				String file_name = TaxmeConfig.getMainhelpDir() + "helpMapping.properties";
				File file = new File(file_name);
				// create the file if not exist
				if (!file.exists())
				{
					file.createNewFile();
				}
				// config is assigned only after load returns, so a failed read leaves it null and
				// the next call tries the load again.
				loaded.load(new BufferedInputStream(new FileInputStream(file_name)));
				config = loaded;
			}
			return config;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	public static String getString(String key)
	{
		return getConfig().getProperty(key);
	}

	public static void setValue(String key, String value)
	{
		getConfig().setProperty(key, value);
	}

	public static void saveMapping()
	{
		try
		{
			String file_name = TaxmeConfig.getMainhelpDir() + "helpMapping.properties";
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
		// Integer.parseInt throws NumberFormatException when the key is absent or its value is not
		// a whole number.
		return Integer.parseInt(getConfig().getProperty(key));
	}

}
