/*
 * Finds, opens, caches and updates per-year valor databases. Each is a directory with metadata
 * plus a "db" subdirectory holding a Lucene index and a year-end exchange-rate properties file.
 * findAvailableDatabases checks a bundled location and a user directory under the user home, keeps
 * those whose metadata matches the year and sorts them newest first. getICTAXDataBase opens the
 * first candidate that loads and caches it in a static map shared by all instances.
 * performURLUpdate downloads a newer archive into the user directory and evicts the cached
 * database for that year, so the next lookup reopens from disk.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.ge.pp.online.integration.xml.ictax.UnmarshallHelper;
import ch.fendenix.tax.ge.pp.presentation.cd.util.ZipHelper;
import ch.fendenix.tax.ge.pp.utils.InvalidConfigurationException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates the access to ICTAX XML files.
 */
public class ICTAXXMLDatabaseProvider extends ICTAXDataBaseProvider {

    static final String INDEX_DIR_NAME = "db";

    static final String EXCHANGE_RATES_FILE_NAME = "exchangeRate.properties";

    static final String ZIP_FILE_NAME = "ictax.zip";

    private static final Logger LOG = LoggerFactory.getLogger(ICTAXXMLDatabaseProvider.class);

    private static final Path BUNDLED_INDEX_DIR = Paths.get("config/cd/valor_idx");

    /**
     * Keyed by tax year and shared across instances; performURLUpdate removes and closes an entry
     * before replacing the user directory.
     */
    private static final Map<Integer, ICTAXXMLDataBase> databases = new ConcurrentHashMap<>();

    @Nullable
    @Override
    public ICTAXDataBase getICTAXDataBase(int year) {
        ICTAXXMLDataBase db = databases.get(year);
        if (db != null) {
            return db;
        }
        // Candidates come newest first, so an older one is opened only when every newer one fails
        // to load its rates or index.
        List<DBInfo> availableDBs = findAvailableDatabases(year);

        DBInfo dbInfo = null;
        ICTAXXMLDataBase database = null;
        for (DBInfo candidate : availableDBs) {
            LOG.debug("Loading valor index database from: {}", candidate.dbPath);

            // Null means the rates file is missing or unparseable, and the candidate is skipped
            // rather than failing the lookup.
            Map<String, BigDecimal> exchangeRates = loadExchangeRates(candidate.dbPath);
            if (exchangeRates == null) {
                continue;
            }

            Directory directory = loadDirectory(candidate.dbPath);
            if (directory == null) {
                continue;
            }
            assert candidate.metaData.getYear() == year;

            try {
                database = new ICTAXXMLDataBase(year, directory, exchangeRates);
                dbInfo = candidate;
            } catch (IOException e) {
                LOG.error("Failed to open Lucene index for: {}", candidate, e);
                continue;
            }

            // Reached only after a database opened successfully, so the loop stops at the newest
            // usable candidate.
            break;
        }

        // A failed lookup is not cached, so a later call searches the disk again, for example
        // after an update.
        if (database == null) {
            LOG.info("No XML database available.");
        } else {
            assert dbInfo != null;

            LOG.info("Selected database: {}", dbInfo);
            databases.put(year, database);
        }

        return database;
    }

    /**
     * @return true if a database has been updated
     */
    boolean performURLUpdate(IProgressMonitor monitor, int year) throws IOException, InterruptedException {
        assert monitor != null && year > 0;

        URL updateURL;
        try {
            // A trailing slash is added so that resolving ZIP_FILE_NAME against this URL stays
            // inside the directory: ".../valor" would resolve to ".../ictax.zip", while
            // ".../valor/" resolves to ".../valor/ictax.zip".
            String urlString = TaxmeConfig.getString("user.valor.updateURL");
            if (urlString != null && !urlString.endsWith("/")) {
                urlString = urlString + '/';
            }

            updateURL = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new InvalidConfigurationException("Invalid valor update URL.", e);
        }

        Path userDatabaseDir;
        try {
            userDatabaseDir = Paths.get(TaxmeConfig.getUserHome()).resolve((TaxmeConfig.getString("user.valor")));
        } catch (InvalidPathException e) {
            throw new InvalidConfigurationException("Invalid valor database update directory.", e);
        }

        monitor.setTaskName(Messages.translate("valorUpdate.task.check"));

        // Only the remote metadata is fetched first; a remote year other than the requested one
        // ends the update without downloading.
        ICTAXXMLMetaData md = ICTAXXMLMetaData.load(updateURL);
        if (md.getYear() != year) {
            LOG.info("Ignoring available update {} (not in expected year: {})", md, year);
            return false;
        }

        checkCancel(monitor);

        List<DBInfo> availableDBs = findAvailableDatabases(year);
        // Downloads only if the newest local candidate, bundled or user, is strictly older than
        // the remote one; equal creation dates count as up to date, and no local candidate at all
        // means the download proceeds.
        if (!availableDBs.isEmpty() && !availableDBs.get(0).metaData.getCreationDate().isBefore(md.getCreationDate())) {
            return false;
        }

        LOG.info("Update available: {}", md);

        URL archiveURL = new URL(updateURL, ZIP_FILE_NAME);

        String dateStr = UnmarshallHelper.printDate(md.getCreationDate());

        Path tmpArchiveFile = Files.createTempFile("getax_valor_update_", ".zip");

        LOG.debug("Starting download from {}", updateURL);
        URLConnection connection = archiveURL.openConnection();
        try (OutputStream os = Files.newOutputStream(tmpArchiveFile)) {
            try (InputStream is = connection.getInputStream()) {
                // The content length is -1 when the server does not send it, so the monitor gets
                // UNKNOWN; otherwise progress units are bytes, matching worked(readCount).
                int fileSize = connection.getContentLength();
                monitor.beginTask(Messages.translate("valorUpdate.task.download", dateStr),
                        fileSize > 0 ? fileSize : IProgressMonitor.UNKNOWN);

                byte[] buffer = new byte[8 * 1024];
                int readCount;
                while ((readCount = is.read(buffer)) != -1) {
                    // Cancellation is checked once per 8 KB buffer; the resulting
                    // InterruptedException leaves the user directory untouched, because it is
                    // replaced only after the download completes.
                    checkCancel(monitor);
                    os.write(buffer, 0, readCount);
                    monitor.worked(readCount);
                }
            }

            // The cached database for this year is closed and evicted before its files may be
            // deleted, so the next getICTAXDataBase call reopens from the new files.
            ICTAXXMLDataBase db = databases.remove(year);
            if (db != null) {
                db.close();
            }

            // The whole user directory is replaced. The metadata is written after unpacking, and
            // loadMetaData needs that metadata before it considers the directory.
            FileUtils.deleteQuietly(userDatabaseDir.toFile());
            Files.createDirectory(userDatabaseDir);

            ZipHelper.unzip(tmpArchiveFile, userDatabaseDir);
            md.store(userDatabaseDir);

            LOG.info("Valor database successfully updated.");

            return true;
        } finally {
            try {
                Files.delete(tmpArchiveFile);
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Cancellation is reported as InterruptedException, which performURLUpdate declares and passes
     * to its caller.
     */
    private void checkCancel(IProgressMonitor monitor) throws InterruptedException {
        if (monitor.isCanceled()) {
            throw new InterruptedException("Operation cancelled.");
        }
    }

    /**
     * Yields at most two candidates, the bundled one and the user one, each only if its directory
     * exists and its metadata year matches.
     */
    private List<DBInfo> findAvailableDatabases(int year) {
        assert year > 0;

        List<DBInfo> availableDBs = new ArrayList<>();

        ICTAXXMLMetaData bundledMetaData = loadMetaData(BUNDLED_INDEX_DIR, year);
        if (bundledMetaData != null) {
            availableDBs.add(new DBInfo(BUNDLED_INDEX_DIR, bundledMetaData));
        }

        try {
            // An invalid configured path is logged, and only the bundled candidate remains.
            Path userIndexDir = Paths.get(TaxmeConfig.getUserHome()).resolve(TaxmeConfig.getString("user.valor"));
            ICTAXXMLMetaData md = loadMetaData(userIndexDir, year);
            if (md != null) {
                availableDBs.add(new DBInfo(userIndexDir, md));
            }
        } catch (InvalidPathException e) {
            LOG.error("Ignoring invalid user valor index directory path.", e);
        }

        // Sorted by descending creation date, so callers can take index 0 as the newest.
        Collections.sort(availableDBs, (db1, db2) -> {
            // Sort in descending order
            return db2.metaData.getCreationDate().compareTo(db1.metaData.getCreationDate());
        });

        return availableDBs;
    }

    private Map<String, BigDecimal> loadExchangeRates(Path dbPath) {
        assert dbPath != null;

        Path exchangeRateFile = dbPath.resolve(INDEX_DIR_NAME).resolve(EXCHANGE_RATES_FILE_NAME);
        // The capacity of 160 is only a sizing hint; the map grows if there are more rates.
        Map<String, BigDecimal> exchangeRateYearEndMap = new HashMap<String, BigDecimal>(160);

        try (InputStream is = new BufferedInputStream(Files.newInputStream(exchangeRateFile))) {
            Properties exchangeRateProps = new Properties();
            exchangeRateProps.load(is);

            for (Map.Entry<Object, Object> entry : exchangeRateProps.entrySet()) {
                // A malformed number throws NumberFormatException, an IllegalArgumentException
                // caught below, so one bad value rejects the whole file with null.
                exchangeRateYearEndMap.put((String) entry.getKey(), new BigDecimal((String) entry.getValue()));
            }
        } catch (IOException | IllegalArgumentException e) {
            LOG.error("Failed to parse year-end exchange rates: {}", exchangeRateFile, e);
            return null;
        }

        return exchangeRateYearEndMap;
    }

    private Directory loadDirectory(Path dbPath) {
        assert dbPath != null;

        try {
            // The index is expected in the same "db" subdirectory as the exchange-rate file.
            return new SimpleFSDirectory(dbPath.resolve(INDEX_DIR_NAME).toFile());
        } catch (IOException e) {
            LOG.error("Failed to load Lucene index from: {}", dbPath, e);
            return null;
        }
    }

    private ICTAXXMLMetaData loadMetaData(Path valorDir, int year) {
        assert valorDir != null && year > 0;
        // A missing directory is a normal case, such as no user update yet, so it is logged only
        // at debug level.
        if (!Files.isDirectory(valorDir)) {
            LOG.debug("Ignoring non-existing location: {}", valorDir);
            return null;
        }

        try {
            ICTAXXMLMetaData md = ICTAXXMLMetaData.load(valorDir);
            if (md.getYear() != year) {
                LOG.debug("Ignoring database {} (expected year: {}).", md, year);
                return null;
            }

            LOG.debug("Found available database: {}", md);
            return md;
        } catch (IOException | IllegalArgumentException e) {
            LOG.error("Failed to parse meta-data file.", e);
            return null;
        }
    }

    /**
     * Pairs a candidate root directory with its parsed metadata; toString feeds the log messages
     * that report the candidate and the selected database.
     */
    private static class DBInfo {

        final Path dbPath;

        final ICTAXXMLMetaData metaData;

        DBInfo(Path dbPath, ICTAXXMLMetaData metaData) {
            assert dbPath != null && metaData != null;
            this.dbPath = dbPath;
            this.metaData = metaData;
        }

        @Override
        public String toString() {
            return dbPath + " => " + metaData;
        }
    }
}
