package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.engine.LogicModelItemInfoDTO;
import ch.fendenix.tax.common.integration.DvbTaxIdentification;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Import context used during an import operation.
 */
public class ImportContext {

    /**
     * When importing from an old dataset, the items will be stored here.
     */
    @Nonnull
    private final Map<String, ModelItemDTO> newDataModel;

    /**
     * Holds the data to import.
     */
    @Nonnull
    private final Map<String, ModelItemDTO> oldDataModel;

    /**
     * Represents the prefix of the model key.
     */
    private int level;

    /**
     * Represents the actual path, normally the relative model key.
     */
    @Nonnull
    private String path;

    /**
     * Import configuration.
     */
    @Nonnull
    private final ImportConfig config;

    /**
     * Map for LogicModelItemInfos
     */
    @Nonnull
    private final Map<String, LogicModelItemInfoDTO> logicModelInfoMap;

    /**
     * May be null, for example when the session has no identification.
     */
    @Nullable
    private final DvbTaxIdentification id;

    /**
     * When true, items whose profile is IMPORT_EMPTY_CASE_ONLY are not imported; see
     * TaxFileImporter.isImportable.
     */
    private final boolean preInitializedFile;

    @Nullable
    private InputStream inputStream;

    @Nullable
    private DvbTaxSession session;

    /**
     * The lines of inputStream, read by the line importers (AbstractImporter).
     */
    @Nullable
    private AbstractImporter.LineInput lineInput;

    /**
     * Stays 0 until setYear is called; the constructor does not set it.
     */
    private int year;

    /**
     * Constructs a new ImportContext.
     *
     * @param newDataModel the destination dataset
     * @param oldDataModel the source dataset
     * @param config       the import configuration
     */
    public ImportContext(
        @Nonnull Map<String, ModelItemDTO> newDataModel,
        @Nonnull Map<String, ModelItemDTO> oldDataModel,
        @Nonnull ImportConfig config,
        @Nonnull Map<String, LogicModelItemInfoDTO> logicModelInfoMap,
        @Nullable DvbTaxIdentification id,
        boolean preInitializedFile
    ) {
        // Only this argument is checked at run time; the other @Nonnull parameters are stored
        // without a check.
        if (logicModelInfoMap == null) {
            throw new NullPointerException("Logic model info map cannot be null.");
        }
        this.newDataModel = newDataModel;
        this.oldDataModel = oldDataModel;
        this.config = config;
        // Each import starts at the root: empty path and level 0.
        this.path = "";
        this.level = 0;
        this.logicModelInfoMap = logicModelInfoMap;
        this.id = id;
        this.preInitializedFile = preInitializedFile;
    }

    /**
     * Desktop import of a file into a session: the importers read the file from in and write into
     * dataModel, which is the destination dataset.
     *
     * @param dataModel the destination dataset
     * @param in        the file to import
     * @param config    the import configuration
     * @param session   the session the import is for (its logic model tells what is importable)
     */
    public ImportContext(
        @Nonnull Map<String, ModelItemDTO> dataModel,
        @Nonnull InputStream in,
        @Nonnull ImportConfig config,
        @Nonnull DvbTaxSession session
    ) {
        this(dataModel, new HashMap<String, ModelItemDTO>(), config, session.getLogicModelItemsInfo(), session.getTmoIdentification(), false);
        this.inputStream = in;
        this.session = session;
    }

    /**
     * The destination dataset (the same as getNewDataModel).
     */
    @Nonnull
    public Map<String, ModelItemDTO> getDataModel() {
        return newDataModel;
    }

    /**
     * The file to import; null for an import from an old dataset.
     */
    @Nullable
    public InputStream getInputStream() {
        return inputStream;
    }

    @Nullable
    public DvbTaxSession getSession() {
        return session;
    }

    AbstractImporter.LineInput getLineInput() {
        if (lineInput == null) {
            lineInput = new AbstractImporter.LineInput(this);
        }
        return lineInput;
    }

    /**
     * Gets the nesting level.
     *
     * @return the level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets the nesting level. Affects the prefix of modelkeys that are generated.
     *
     * @param level the level to set
     */
    public void setLevel(final int level) {
        this.level = level;
    }

    /**
     * Gets the model key of the current item.
     *
     * @return the path
     */
    @Nonnull
    public String getPath() {
        return path;
    }

    /**
     * Sets the model key of the current item.
     *
     * @param path the path to set
     */
    public void setPath(@Nonnull final String path) {
        this.path = path;
    }

    /**
     * Returns the destination data model.
     *
     * @return the newDataModel
     */
    @Nonnull
    public Map<String, ModelItemDTO> getNewDataModel() {
        return newDataModel;
    }

    /**
     * Returns the source data model.
     *
     * @return the oldDataModel
     */
    @Nonnull
    public Map<String, ModelItemDTO> getOldDataModel() {
        return oldDataModel;
    }

    /**
     * Returns the import configuration.
     *
     * @return the config
     */
    @Nonnull
    public ImportConfig getConfig() {
        return config;
    }

    /**
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * @param year the year to set
     */
    public void setYear(final int year) {
        this.year = year;
    }

    @Nonnull
    public Map<String, LogicModelItemInfoDTO> getLogicModelInfoMap() {
        return logicModelInfoMap;
    }

    @Nullable
    public DvbTaxIdentification getId() {
        return id;
    }

    public boolean isPreInitializedFile() {
        return preInitializedFile;
    }

}
