/*
 * Stand-in for the web admin's TmoAdmin business delegate (the host hands it to
 * ActionHelper.getTmoAdmin(), registered in META-INF/services), which is not in the repository:
 * it works on the store of the TmoAdminFacade stand-in running in this process (see
 * TmoAdminStandIn), as the delegate reached the facade's configuration table in the server.
 */
package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.presentation.bd.TmoAdmin;
import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.ApplicationException;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class TmoAdminDelegate implements TmoAdmin {

    /** the store of the stand-in started in this process */
    private static TmoAdminStore store;

    static void setStore(final TmoAdminStore aStore) {
        store = aStore;
    }

    public void uploadTmoModel(final String aTmoModelXml) throws InvalidTmoModelException {
        try {
            store.uploadModel(aTmoModelXml, null);
        } catch (final IOException e) {
            throw new ApplicationException("can't store model", e);
        }
    }

    public String getConfigurationFilename(final String filenameWithoutVersion) {
        try {
            return store.getConfigurationFilename(filenameWithoutVersion);
        } catch (final IOException e) {
            throw new ApplicationException("can't read configuration", e);
        }
    }

    public Properties getResources(final Locale locale) {
        try {
            return store.getResources(locale);
        } catch (final IOException e) {
            throw new ApplicationException("can't read resources", e);
        }
    }

    public void setResources(final Locale locale, final Properties res) {
        try {
            store.setResources(locale, res);
        } catch (final IOException e) {
            throw new ApplicationException("can't store resources", e);
        }
    }

    public void setValoren(final Integer periode, final List valoren) {
        store.setValoren(periode, valoren);
    }

    public void setFile(final Locale locale, final String filename, final String base64Content) {
        try {
            store.setFile(locale, filename, base64Content);
        } catch (final IOException e) {
            throw new ApplicationException("can't store file", e);
        }
    }

    public SystemStateDTO getSystemState() {
        return store.getSystemState();
    }

    public void setSystemState(final SystemStateDTO systemState) {
        store.setSystemState(systemState);
    }
}
