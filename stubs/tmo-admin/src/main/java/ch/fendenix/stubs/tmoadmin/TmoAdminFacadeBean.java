/*
 * Stand-in for the TmoAdminFacade session bean (see TmoAdminStandIn): answers the tools' calls
 * from the stand-in's store.
 */
package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeHome;
import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeRemote;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;

import java.io.IOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

public class TmoAdminFacadeBean implements TmoAdminFacadeRemote {

    private final TmoAdminStore store;

    private final TmoAdminFacadeHome home;

    public TmoAdminFacadeBean(final TmoAdminStore store, final TmoAdminFacadeHome home) {
        this.store = store;
        this.home = home;
    }

    public void uploadTmoModel(final String aTmoModelXml) throws InvalidTmoModelException, RemoteException {
        uploadTmoModel(aTmoModelXml, null);
    }

    public void uploadTmoModel(final String aTmoModelXml, final String aFilename) throws InvalidTmoModelException, RemoteException {
        try {
            store.uploadModel(aTmoModelXml, aFilename);
        } catch (final IOException e) {
            throw new RemoteException("can't store model", e);
        }
    }

    public String getConfigurationFilename(final String aFilenameWithoutVersion) throws RemoteException {
        try {
            return store.getConfigurationFilename(aFilenameWithoutVersion);
        } catch (final IOException e) {
            throw new RemoteException("can't read configuration", e);
        }
    }

    public Properties getResources(final Locale aLocale) throws RemoteException {
        try {
            return store.getResources(aLocale);
        } catch (final IOException e) {
            throw new RemoteException("can't read resources", e);
        }
    }

    public void setResources(final Locale aLocale, final Properties someProperties) throws RemoteException {
        try {
            store.setResources(aLocale, someProperties);
        } catch (final IOException e) {
            throw new RemoteException("can't store resources", e);
        }
    }

    public void setResources(final String aKey, final Properties someProperties, final String aFilename) throws RemoteException {
        try {
            store.setResources(aKey, someProperties, aFilename);
        } catch (final IOException e) {
            throw new RemoteException("can't store resources", e);
        }
    }

    public void setValoren(final Integer bfsPeriod, final List valoren) throws RemoteException {
        store.setValoren(bfsPeriod, valoren);
    }

    public void setFile(final Locale locale, final String filename, final String base64Content) throws RemoteException {
        try {
            store.setFile(locale, filename, base64Content);
        } catch (final IOException e) {
            throw new RemoteException("can't store file", e);
        }
    }

    public void setFile(final String aKey, final String base64Content, final String aFilename) throws RemoteException {
        try {
            store.setFile(aKey, base64Content, aFilename);
        } catch (final IOException e) {
            throw new RemoteException("can't store file", e);
        }
    }

    public SystemStateDTO getSystemState() throws RemoteException {
        return store.getSystemState();
    }

    public void setSystemState(final SystemStateDTO aSystemStateDTO) throws RemoteException {
        store.setSystemState(aSystemStateDTO);
    }

    public EJBHome getEJBHome() throws RemoteException {
        return home;
    }

    public Object getPrimaryKey() throws RemoteException {
        throw new RemoteException("session bean has no primary key");
    }

    public void remove() throws RemoteException {
        try {
            // A container ends the session object on remove; here the object is only unexported
            // from RMI, the store and its data are left as they are, and a repeated local call is
            // quietly ignored.
            UnicastRemoteObject.unexportObject(this, true);
        } catch (final NoSuchObjectException e) {
            // already gone
        }
    }

    public Handle getHandle() throws RemoteException {
        throw new RemoteException("no handles");
    }

    public boolean isIdentical(final EJBObject other) throws RemoteException {
        return other != null && other.equals(RemoteObject.toStub(this));
    }
}
