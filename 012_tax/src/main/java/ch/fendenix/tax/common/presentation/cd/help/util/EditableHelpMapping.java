/*
 * Holds a Properties table of help keys mapped to paths, which can be built empty or read from a
 * stream, changed with set and remove, and written back with store. The same Properties object
 * goes to the superclass and into the config field, so edits made here change the table the
 * superclass was given.
 */
package ch.fendenix.tax.common.presentation.cd.help.util;

import ch.fendenix.tax.common.presentation.common.util.HelpMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class EditableHelpMapping extends HelpMapping
{
	private final Properties config;

	private EditableHelpMapping(Properties config, boolean fallbackOnParent)
	{
		super(config, fallbackOnParent, "kurzhilfeDefault.html");
		assert config != null;

		this.config = config;
	}

	public static EditableHelpMapping loadEmpty(boolean fallbackOnParent)
	{
		return new EditableHelpMapping(new Properties(), fallbackOnParent);
	}

	public static EditableHelpMapping load(InputStream input,
		boolean fallbackOnParent) throws IOException
	{
		if (input == null)
		{
			throw new NullPointerException("Input stream cannot be null");
		}

		Properties props = new Properties();
		// Properties.load does not close the stream, so the caller keeps ownership of it and must
		// close it.
		props.load(input);

		return new EditableHelpMapping(props, fallbackOnParent);
	}

	public void store(OutputStream output) throws IOException
	{
		if (output == null)
		{
			throw new NullPointerException("Output stream cannot be null");
		}

		this.config.store(output, "Help Mapping");
	}

	public String set(String key, String path)
	{
		if (key == null || path == null)
		{
			throw new NullPointerException("Invalid null in key-value pair ("
					+ key
					+ "="
					+ path
					+ ")");
		}
		// Null is checked first because Properties, being a Hashtable, rejects null keys and
		// values without saying which one was null. Returns the previous path for key, or null if
		// the key was new.
		return (String) this.config.put(key, path);
	}

	public String remove(String key)
	{
		if (key == null)
		{
			throw new NullPointerException();
		}
		// Returns the removed path, or null if key was not mapped.
		return (String) this.config.remove(key);
	}
}
