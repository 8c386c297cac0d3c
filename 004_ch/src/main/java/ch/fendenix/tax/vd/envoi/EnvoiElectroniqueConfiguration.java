/*
 * Builds the submission service for a tax year: a mocked service when the configured environment
 * is MOCKED, and otherwise an HTTP service for that environment's year-dependent host.
 */
package ch.fendenix.tax.vd.envoi;

import ch.fendenix.tax.vd.envoi.http.EnvoiElectroniqueServiceHttp;
import ch.fendenix.tax.vd.envoi.mocked.EnvoiElectroniqueServiceMocked;

public final class EnvoiElectroniqueConfiguration {

    public static final String TAX_YEAR_DMK = "Stammdaten.Declaration.PeriodeTaxation";

    private EnvoiElectroniqueConfiguration() {
        // Intentionally blank
    }

    public static EnvoiElectroniqueService getService(int year) {
        Environment env = Environment.getCurrentEnvironment();
        if (env == Environment.MOCKED) {
            return new EnvoiElectroniqueServiceMocked();
        }

        // LOCAL also takes this branch, using its configured host and port.
        return new EnvoiElectroniqueServiceHttp(env.hostName(year));
    }
}
