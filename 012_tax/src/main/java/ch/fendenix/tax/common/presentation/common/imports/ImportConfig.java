package ch.fendenix.tax.common.presentation.common.imports;

import java.io.Serializable;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable configuration that holds the importer class, which ImportUtil later creates through
 * reflection with an ImportContext.
 */
public class ImportConfig implements Serializable {

    private static final long serialVersionUID = -2329422972168180899L;

    private static final Logger LOG = LoggerFactory.getLogger(ImportConfig.class);

    /**
     * Root class for the importer chain (must implement Importer).
     */
    private final Class<? extends Importer> mainImporter;

    /**
     * Simple string values to configure importers. The keys can be chosen by the importer implementation.
     */
    private final Properties importSettings;

    /**
     * Dummy importer class used as default for mainImporter if not defined in the properties.
     */
    private static class FailImporter implements Importer {
        /**
         * @throws RuntimeException Throws always
         */
        public FailImporter() {
            throw new RuntimeException("Internal error: using FailImporter");
        }

        @Override
        public void doImport(String password) throws ImportException {
            throw new RuntimeException("Internal error: using FailImporter");
        }
    }

    /**
     * Constructs a new ImportConfig.
     *
     * @param config         properties naming the main importer class
     * @param importSettings additional importer parameters
     */
    public ImportConfig(final Properties config, final Properties importSettings) {
        this.importSettings = importSettings;
        try {
            // Reads the single setting "mainImporter"; other keys in this Properties object are
            // ignored.
            final String clazzName = config.getProperty("mainImporter");
            if (clazzName == null) {
                LOG.error("mainImporter is not set in the import configuration");
                mainImporter = FailImporter.class;
            } else {
                // Loading through the context class loader lets importer classes come from the
                // deploying application rather than from this library's own loader.
                final Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(clazzName);
                // Rejects loaded classes that do not implement Importer, so the asSubclass call
                // below cannot fail.
                if (!Importer.class.isAssignableFrom(clazz)) {
                    throw new RuntimeException("mainImporter is not a subclass of AbstractImporter");
                }
                mainImporter = clazz.asSubclass(Importer.class);
            }
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException("mainImporter is not a valid class", e);
        }
    }

    public Class<? extends Importer> getMainImporter() {
        return mainImporter;
    }

    /**
     * Returns a property object containing the importer settings.
     *
     * @return configuration keys/values
     */
    public Properties getImportSettings() {
        // Returns the live Properties object; TaxFileImporter treats its keys as stripped old
        // model keys and their values as new keys.
        return importSettings;
    }

}
