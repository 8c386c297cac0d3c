/*
 * Lists the deposit-service targets and picks the active one from the application configuration
 * key envoi.env, falling back to PRODUCTION. Each constant carries a host pattern whose {0}
 * placeholder hostName fills according to the tax year. LOCAL reads its host from configuration,
 * and MOCKED has no host.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum Environment {

    PRODUCTION("www.portal{0}.example"), //
    PRE_PRODUCTION("pp.portal{0}.example"), //
    VALIDATION("valid.portal{0}.example"), //
    INTEGRATION("int.portal{0}.example"), //
    /** a deposit service on this machine (stubs/vd-envoi): its host and port are configured, see LOCAL_HOST_KEY */
    LOCAL(null), //
    MOCKED(null);

    //
    // STATIC ASPECTS
    //

    private static final Logger LOG = LoggerFactory.getLogger(Environment.class);

    public static final String ENV_KEY = "envoi.env";

    /** host[:port] of the LOCAL environment */
    public static final String LOCAL_HOST_KEY = "envoi.local.host";

    public static final Environment DEFAULT_ENVIRONMENT = PRODUCTION;

    /**
     * Returns PRODUCTION in three cases: the configuration check throws, the key is missing or
     * empty, or the value names no constant. Matching ignores case, so "validation" selects
     * VALIDATION.
     */
    public static Environment getCurrentEnvironment() {
        Environment env = null;
        boolean taxmeConfigSet;
        try {
            TaxmeConfig.check();
            taxmeConfigSet = true;
        } catch (RuntimeException e) {
            taxmeConfigSet = false;
        }
        if (taxmeConfigSet) {
            String envString = TaxmeConfig.getString(ENV_KEY);
            if (envString == null || envString.isEmpty()) {
                LOG.debug("No environment defined in application config.");
            } else {
                try {
                    env = valueOf(envString.toUpperCase());
                } catch (IllegalArgumentException e) {
                    LOG.error("Unrecognized environment string: " + envString + ". Assume default.", e);
                }
            }
        }
        if (env == null) {
            env = DEFAULT_ENVIRONMENT;
        }
        return env;
    }

    //
    // INSTANCE ASPECTS
    //

    private final String hostName;

    Environment(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Even years fill the placeholder with 1 and odd years with 2, so 2024 gives "1" and 2023
     * gives "2". LOCAL returns envoi.local.host or else localhost:8443, and MOCKED returns null.
     */
    public String hostName(int year) {
        if (this == LOCAL) {
            return TaxmeConfig.getString(LOCAL_HOST_KEY, "localhost:8443");
        }
        if (hostName == null) {
            return null;
        }
        return MessageFormat.format(hostName, year % 2 == 0 ? "1" : "2");
    }
}
