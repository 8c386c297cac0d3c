package ch.fendenix.tax.common.transfer.ejb;

import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidTmoModelException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Remote TmoAdminFacade interface.
 * 
 */
public interface TmoAdminFacadeRemote extends EJBObject {
    /**
     * The model comes in as XML text, as ModelDeployer reads it from the gzip file. A model that is
     * not accepted is reported as InvalidTmoModelException.
     */
    public void uploadTmoModel(String aTmoModelXml)
            throws InvalidTmoModelException, RemoteException;

    /**
     * Uploads a versioned model under its file name, e.g. "tax-1.2.3.xml" (ModelDeployerAntTaskEjb2,
     * ModelDeployer.deployModel(File, String)).
     */
    public void uploadTmoModel(String aTmoModelXml, String aFilename)
            throws InvalidTmoModelException, RemoteException;

    /**
     * Reads the versioned file name last deployed under the name without version, null when none.
     */
    public String getConfigurationFilename(String aFilenameWithoutVersion) throws RemoteException;

    /**
     * The resources come back as Properties for one locale, and setResources replaces them for
     * that locale.
     */
    public Properties getResources(Locale aLocale) throws RemoteException;

    public void setResources(Locale aLocale, Properties someProperties)
            throws RemoteException;

    /**
     * Sets a resource bundle under its key (file name without version), e.g. "texts_v1_fr", from the
     * versioned file "texts_v1_fr-2.0.properties".
     */
    public void setResources(String aKey, Properties someProperties, String aFilename)
            throws RemoteException;

    /**
     * The valoren list is untyped, so the caller and the bean must agree on what type its elements
     * are.
     */
    public void setValoren(Integer bfsPeriod, List valoren) throws RemoteException;

    /**
     * The file content is sent as Base64 text so it can travel as a String.
     */
    public void setFile(Locale locale, String filename, String base64Content)
            throws RemoteException;

    /**
     * Sets another configuration file under its key (file name without version).
     */
    public void setFile(String aKey, String base64Content, String aFilename)
            throws RemoteException;

    public SystemStateDTO getSystemState() throws RemoteException;

    public void setSystemState(SystemStateDTO aSystemStateDTO)
            throws RemoteException;
}
