package ch.fendenix.tax.ge.pp.engine.expertdisplay;

import ch.fendenix.tax.ge.pp.engine.dto.PKeyTuple;
import ch.fendenix.tax.ge.pp.utils.InternalFailureException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;

/**
 * Dispatch information used for barcode generation, read from the bundled resource barcodeDispatch.txt.
 * Each line has the form {@code pkTuple=dispatchKey-inverseDispatchKey}.
 */
public class BarcodeDispatchInfo {
    private static final Map<PKeyTuple, BarcodeDispatchInfo> DISPATCH_MAP = new HashMap<PKeyTuple, BarcodeDispatchInfo>();
    /**
     * The lazy first group stops at the first '='; both keys must be word characters only, so a
     * line like "x=ab-cd" gives dispatch "ab" and inverse "cd".
     */
    private static final Pattern DISPATCH_PTN = Pattern.compile("(.*?)=(\\w+)-(\\w+)");
    private final String dispatchKey;
    private final String inverseDispatchKey;

    static {
        BufferedReader reader = null;
        try {
            reader =
                new BufferedReader(new InputStreamReader(GePPBarcodeGenerator.class.getResourceAsStream(
                    "barcodeDispatch.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = DISPATCH_PTN.matcher(line);
                if (!m.matches()) {
                    throw new InternalFailureException("Incorrect syntax for dispatch line: " + line);
                }
                // A repeated tuple silently replaces the earlier entry; the last line wins.
                DISPATCH_MAP.put(PKeyTuple.parse(m.group(1)), new BarcodeDispatchInfo(m.group(2), m.group(3)));
            }
        } catch (IOException e) {
            throw new InternalFailureException("Failed to read bundled resource.", e);
        } finally {
            // Runs on both success and failure so the resource stream is released even when a line
            // is rejected.
            IOUtils.closeQuietly(reader);
        }
    }

    private BarcodeDispatchInfo(String dispatchKey, String inverseDispatchKey) {
        assert dispatchKey != null && inverseDispatchKey != null;
        this.dispatchKey = dispatchKey;
        this.inverseDispatchKey = inverseDispatchKey;
    }

    private String getDispatchKey() {
        return dispatchKey;
    }

    private String getInverseDispatchKey() {
        return inverseDispatchKey;
    }

    /**
     * @param pkTuple not null
     * @return a dispatch key for the tuple or null if no such dispatch key exists
     */
    @Nullable
    public static String getDispatchKey(@Nonnull PKeyTuple pkTuple) {
        if (pkTuple == null) {
            throw new NullPointerException("PKey tuple cannot be null.");
        }
        BarcodeDispatchInfo info = DISPATCH_MAP.get(pkTuple);
        return info != null ? info.getDispatchKey() : null;
    }

    /**
     * @param pkTuple not null
     * @return an inverse dispatch key for the tuple or null if no such dispatch key exists
     */
    @Nullable
    public static String getInverseDispatchKey(@Nonnull PKeyTuple pkTuple) {
        if (pkTuple == null) {
            throw new NullPointerException("PKey tuple cannot be null.");
        }
        BarcodeDispatchInfo info = DISPATCH_MAP.get(pkTuple);
        return info != null ? info.getInverseDispatchKey() : null;
    }
}
