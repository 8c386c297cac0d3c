/*
 * Chooses the runtime environment from the configuration and, from it, the public key resource
 * used for uploads.
 */
package ch.fendenix.tax.ge.pp.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.CryptoSession;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Environment {
    PROD, DEV, MOCKED;

    private static final Logger LOG = LoggerFactory.getLogger(Environment.class);

    public static final String ENV_KEY = "env";

    public static final Environment DEFAULT_ENVIRONMENT = PROD;

    /**
     * Resolved afresh on each call. If the configuration check throws, the result is MOCKED; a
     * missing env key yields PROD, and so does an unknown name, which is also logged as an error.
     * valueOf matches constant names exactly, so a lowercase dev also falls back to PROD.
     */
    public static Environment getCurrentEnvironment() {
        try {
            TaxmeConfig.check();
        } catch (RuntimeException e) {
            LOG.info("TaxmeConfig not initialized, assume mocked environment");
            return Environment.MOCKED;
        }
        String envName = TaxmeConfig.getString(ENV_KEY);
        if (envName == null) {
            return Environment.DEFAULT_ENVIRONMENT;
        }
        try {
            return Environment.valueOf(envName);
        } catch (IllegalArgumentException e) {
            LOG.error("Unknown environment specified in configuration: {}, assume default", envName);
            return Environment.DEFAULT_ENVIRONMENT;
        }
    }

    /**
     * PROD and DEV share one key. The resource name resolves relative to CryptoSession's package,
     * the result is null if the resource is absent, and the caller must close the stream.
     */
    public static InputStream getUploadPublicKeyStream() {
        InputStream result;
        switch (getCurrentEnvironment()) {
            case PROD:
            case DEV:
                result = CryptoSession.class.getResourceAsStream("afc-key.public");
                break;
            case MOCKED:
                result = CryptoSession.class.getResourceAsStream("test-key.public");
                break;
            default:
                assert false : "Unreachable code path";
                result = null;
                break;
        }
        return result;
    }
}
