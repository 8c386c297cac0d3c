/*
 * Supplies fixed settings for tax declaration files: the file name, the `.tax` extension, and the
 * autosave prefix and suffix. Every method returns a constant and ignores the data-model map, and
 * checkVersion accepts every data model.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import java.util.Map;

/**
 * Default Implementation
 */
public class DefaultTaxFileConfig extends TaxFileConfig implements ITaxFileConfig
{
	public static final String FILENAME = "";
	public static final String EXTENSION = ".tax";
	public static final String AUTOSAVE_PREFIX = "autosave";
	public static final String AUTOSAFE_SUFFIX = ".tta";

	@Override
	public String getFileName(Map datamodel)
	{
		return FILENAME;
	}

	@Override
	public String getFileNameExtension()
	{
		return EXTENSION;
	}

	@Override
	public boolean checkVersion(Map dataModel)
	{
		return true;
	}

	@Override
	public String getAutosavePrefix(Map dataModel)
	{
		return AUTOSAVE_PREFIX;
	}

	@Override
	public String getAutosaveSuffix()
	{
		return AUTOSAFE_SUFFIX;
	}

}
