package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the importers of the line-keyed export files of earlier Taxme versions. Such a file
 * (ISO-8859-1) holds one entry per line:
 * <pre>
 *   &lt;key&gt;=&lt;value&gt;   a field of the current subsystem
 *   &lt;key&gt;           a module (or bean marker) of the current subsystem
 *   {               begins the subsystem of the module on the line before
 *   }               ends the current subsystem
 * </pre>
 * Keys are numbers. The importer of a subsystem gets each field through
 * {@link #importField(int, String)} and each module through {@link #importModule(int)}; there it
 * hands the module's subsystem to another importer ({@link #importSubsystem()}), skips it
 * ({@link #overReadNext()}) or does nothing (a module without subsystem). All importers of one
 * import share the ImportContext and read the same stream.
 * <p>
 * The import settings (imports.properties) name the data model key of each field:
 * <code>&lt;module keys from the top, dot-separated&gt;.&lt;field key&gt;=&lt;data model key&gt;[,&lt;type&gt;]</code>,
 * e.g. <code>100001.125=Stammdaten.Declaration.PeriodeTaxation,2</code>. Each <code>#</code> of
 * the key is replaced by a table index (doImport with cell/document index). Fields without an
 * entry are not imported. Types: 1 text (default), 2 whole number, 3 decimal number, 4 yes/no
 * (true/1), 5 date (dd.MM.yyyy).
 */
public abstract class AbstractImporter implements Importer {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractImporter.class);

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_LONG = 2;
    public static final int TYPE_DOUBLE = 3;
    public static final int TYPE_BOOLEAN = 4;
    public static final int TYPE_DATE = 5;

    private static final String BEGIN = "{";
    private static final String END = "}";

    private final ImportContext ctx;

    /**
     * One field to import: data model key, the value as text and its type. Subclasses may change
     * all three before they {@link AbstractImporter#save(ImportDTO) save} it.
     */
    public static class ImportDTO {
        public String dmk;
        public String value;
        public int type;

        public ImportDTO(final String dmk, final String value, final int type) {
            this.dmk = dmk;
            this.value = value;
            this.type = type;
        }
    }

    /**
     * The lines of the import file, shared by all importers of one import (held by the context).
     */
    static class LineInput {
        private final BufferedReader reader;
        private String pushedBack;
        private int lineNumber;

        LineInput(final ImportContext ctx) {
            this.reader = new BufferedReader(new InputStreamReader(ctx.getInputStream(), StandardCharsets.ISO_8859_1));
        }

        /** The next line that is not empty (trimmed), null at the end of the file. */
        String next() throws IOException {
            // A pushed-back line was already trimmed and counted, so it is returned as it is.
            if (pushedBack != null) {
                String line = pushedBack;
                pushedBack = null;
                return line;
            }
            String line;
            // Blank lines are skipped but still counted, so lineNumber matches the file's line in
            // warnings.
            do {
                line = reader.readLine();
                lineNumber++;
            } while (line != null && line.trim().length() == 0);
            return line == null ? null : line.trim();
        }

        /**
         * Holds one line only, and a second pushBack before next replaces the first. Pushing back
         * null at end of file is harmless because readLine then gives null again.
         */
        void pushBack(final String line) {
            pushedBack = line;
        }
    }

    public AbstractImporter(final ImportContext ctx) {
        this.ctx = ctx;
    }

    /**
     * A field of the current subsystem.
     *
     * @param key  the field's key
     * @param line the whole line (<code>key=value</code>)
     */
    protected abstract void importField(int key, String line) throws ImportException, IOException;

    /**
     * A module of the current subsystem; its subsystem (if any) follows.
     *
     * @param key the module's key
     */
    protected abstract void importModule(int key) throws ImportException, IOException;

    /**
     * Reads the whole file as the top subsystem. The file is not encrypted: the password is not
     * used.
     */
    public void doImport(final String password) throws ImportException, IOException {
        // The password is ignored; the whole file is read as the top subsystem, so a '}' there is
        // an error.
        readEntries(false);
    }

    /**
     * Reads the subsystem of the module just read, up to its end.
     */
    public void importSubsystem() throws ImportException, IOException {
        String line = getLineInput().next();
        // At end of file line is null; it is pushed back and reads as end of file again.
        if (!BEGIN.equals(line)) {
            // the module has no subsystem
            getLineInput().pushBack(line);
            return;
        }
        readEntries(true);
    }

    /**
     * Skips the subsystem of the module just read (nothing of it is imported).
     */
    protected void overReadNext() throws ImportException, IOException {
        String line = getLineInput().next();
        // A module without a subsystem: its next entry is left for the caller to read.
        if (!BEGIN.equals(line)) {
            getLineInput().pushBack(line);
            return;
        }
        // depth counts the open braces, and the loop ends at the '}' matching the first '{'. Lines
        // inside aren't parsed, so bad keys there raise no error.
        int depth = 1;
        while (depth > 0) {
            line = getLineInput().next();
            if (line == null) {
                throw formatError("end of file inside a subsystem");
            } else if (BEGIN.equals(line)) {
                depth++;
            } else if (END.equals(line)) {
                depth--;
            }
        }
    }

    private void readEntries(final boolean subsystem) throws ImportException, IOException {
        for (String line = getLineInput().next(); line != null; line = getLineInput().next()) {
            // A '}' closes the subsystem being read; at the top level there is none to close.
            if (END.equals(line)) {
                if (!subsystem) {
                    throw formatError("'}' without subsystem");
                }
                return;
            } else if (BEGIN.equals(line)) {
                // a subsystem that the importer of its module did not read
                getLineInput().pushBack(line);
                overReadNext();
            } else {
                int pos = line.indexOf('=');
                // The key is the text before the first '=', or the whole line for a module;
                // '125=7' gives key 125.
                int key = parseKey(pos < 0 ? line : line.substring(0, pos));
                if (pos < 0) {
                    // the fields of the module's subsystem are found under the module's path
                    String path = ctx.getPath();
                    // For example, path '100001' and module 200 give '100001.200'. The finally
                    // restores the path even when importModule throws, so later entries are read
                    // under the parent's path.
                    ctx.setPath(path.length() == 0 ? String.valueOf(key) : path + "." + key);
                    try {
                        importModule(key);
                    } finally {
                        ctx.setPath(path);
                    }
                } else {
                    importField(key, line);
                }
            }
        }
        // Reaching end of file without the closing '}' means the subsystem was cut off.
        if (subsystem) {
            throw formatError("end of file inside a subsystem");
        }
    }

    private int parseKey(final String key) throws ImportException {
        try {
            return Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            throw formatError("invalid key '" + key + "'");
        }
    }

    private ImportException formatError(final String reason) {
        // lineNumber is that of the last line read, including blank lines before it.
        LOG.warn("import file refused, line {}: {}", getLineInput().lineNumber, reason);
        // Every format error gives the same message key; the reason only goes to the log.
        return new ImportException("error.import.unbekannt");
    }

    private LineInput getLineInput() {
        return ctx.getLineInput();
    }

    /**
     * Imports the field without table index.
     */
    protected void doImport(final int key, final String line) throws ImportException {
        save(createImportDTO(key, line));
    }

    /**
     * Imports the field into the table row zelleIndex.
     */
    protected void doImport(final int key, final String line, final int zelleIndex) throws ImportException {
        save(createImportDTO(key, line, zelleIndex));
    }

    /**
     * Imports the field into the table row zelleIndex of the document (outer table row)
     * dokumentIndex.
     */
    protected void doImport(final int key, final String line, final int dokumentIndex, final int zelleIndex)
        throws ImportException {
        save(createImportDTO(key, line, dokumentIndex, zelleIndex));
    }

    /**
     * The field as the settings name it, null if it is not imported.
     *
     * @param indices table indices for the <code>#</code> of the data model key, outer first
     */
    protected ImportDTO createImportDTO(final int key, final String line, final int... indices) {
        String path = ctx.getPath();
        // For example, field 125 under path '100001' is looked up as '100001.125'.
        String setting = getImportSettings().getProperty(path.length() == 0 ? String.valueOf(key) : path + "." + key);
        if (setting == null) {
            return null;
        }
        int type = TYPE_TEXT;
        int comma = setting.indexOf(',');
        // 'Stammdaten.Declaration.PeriodeTaxation,2' gives type 2 and that key; without a comma
        // the type stays text.
        if (comma >= 0) {
            type = Integer.parseInt(setting.substring(comma + 1).trim());
            setting = setting.substring(0, comma);
        }
        String dmk = setting.trim();
        // Indices 3 and 1 are joined as '3.1', outer first, for the key's '#'s.
        if (indices.length > 0) {
            StringBuffer rows = new StringBuffer();
            for (int i = 0; i < indices.length; i++) {
                rows.append(i > 0 ? "." : "").append(indices[i]);
            }
            dmk = EngineUtil.convertPersistenceKey(dmk, rows.toString());
        }
        // The value is everything after the first '=', trimmed: '125= a=b ' gives 'a=b'.
        return new ImportDTO(dmk, line.substring(line.indexOf('=') + 1).trim(), type);
    }

    /**
     * Stores the field in the imported data model, its value converted to its type (an empty
     * value as null). A value that does not convert is left out.
     */
    protected void save(final ImportDTO dto) {
        // null means the settings have no entry for the field, so nothing is stored.
        if (dto == null) {
            return;
        }
        Object value = null;
        try {
            value = convert(dto.value, dto.type);
        } catch (Exception e) {
            // The field is left out; whatever the data model held under dmk stays.
            LOG.warn("value '{}' of {} not imported: not of type {}", new Object[] {dto.value, dto.dmk, Integer.valueOf(dto.type)});
            return;
        }
        // put replaces an earlier entry under the same key, and an empty value is stored as a null
        // value.
        ctx.getDataModel().put(dto.dmk, new ModelItemDTO(value));
    }

    private static Object convert(final String value, final int type) throws ParseException {
        // Empty text becomes null for every type.
        if (value == null || value.length() == 0) {
            return null;
        }
        switch (type) {
        case TYPE_LONG:
            // A value with a fraction such as '1.5' throws, and the field is left out.
            return Long.valueOf(value);
        case TYPE_DOUBLE:
            return Double.valueOf(value);
        case TYPE_BOOLEAN:
            // Anything but 'true' (in any case) or '1' gives false, e.g. 'ja' or 'yes'.
            return Boolean.valueOf("true".equalsIgnoreCase(value) || "1".equals(value));
        case TYPE_DATE:
            // A new formatter per call, because SimpleDateFormat is not thread-safe. Non-lenient,
            // so a day beyond the month's end is refused instead of rolled over.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            sdf.setLenient(false);
            return sdf.parse(value);
        default:
            // Type numbers other than 2 to 5 keep the value as text.
            return value;
        }
    }

    protected ImportContext getImportContext() {
        return this.ctx;
    }

    protected Properties getImportSettings() {
        return this.ctx.getConfig().getImportSettings();
    }

}
