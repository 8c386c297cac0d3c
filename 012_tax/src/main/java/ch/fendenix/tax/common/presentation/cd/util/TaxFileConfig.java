/*
 * Holds one process-wide instance that supplies file naming, autosave naming and version checks
 * for tax files. setInstance must be called exactly once, before any getInstance call. The base
 * methods return the constants or true, and a subclass instance passed to setInstance can override
 * them because neither the class nor its methods are final.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Map;

import javax.annotation.Nonnull;

public class TaxFileConfig {

    public static final String AUTOSAFE_SUFFIX = ".tta";

    public static final String AUTOSAVE_PREFIX = "autosave";

    public static final String EXTENSION = ".tax"; // $NON-NLS-1$

    public static final String FILENAME = "";

    /**
     * volatile so that a getInstance call on another thread sees the value written by setInstance.
     */
    private static volatile TaxFileConfig INSTANCE;

    @SuppressWarnings("AssignmentToNull")
    public static void setInstance(@Nonnull TaxFileConfig instance)
    {
        if (instance == null) {
            throw new NullPointerException("Config instance cannot be null.");
        }

        // Allows only one assignment; a second call fails even when it passes the same instance.
        if (INSTANCE != null) {
            throw new IllegalStateException("Instance already set.");
        }
        INSTANCE = instance;
    }

    @Nonnull
    public static TaxFileConfig getInstance()
    {
        // Fails fast when it is called before setInstance.
        if (INSTANCE == null) {
            throw new IllegalStateException("Config instance not set.");
        }
        return INSTANCE;
    }

    public String getFileName(Map<String, ModelItemDTO> datamodel)
    {
        // Ignores the data model and returns the empty FILENAME constant.
        return FILENAME;
    }

    public String getFileNameExtension()
    {
        return EXTENSION;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean checkVersion(Map<String, ModelItemDTO> dataModel) throws OpenException
    {
        // Accepts every data model.
        return true;
    }

    /**
     * Checks the year of a declaration; with previousYear the declaration of the year before, as
     * it is imported into a new one.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean checkVersion(Map<String, ModelItemDTO> dataModel, boolean previousYear) throws OpenException
    {
        return true;
    }

    public String getAutosavePrefix(Map<String, ModelItemDTO> dataModel)
    {
        return AUTOSAVE_PREFIX;
    }

    public String getAutosaveSuffix()
    {
        return AUTOSAFE_SUFFIX;
    }
}
