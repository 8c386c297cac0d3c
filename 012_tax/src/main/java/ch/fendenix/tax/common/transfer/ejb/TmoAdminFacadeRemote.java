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
     * The model comes in as Base64 text. A model that is not accepted is reported as
     * InvalidTmoModelException.
     */
    public void uploadTmoModel(String aBase64TmoModelXml)
            throws InvalidTmoModelException, RemoteException;

    /**
     * The resources come back as Properties for one locale, and setResources replaces them for
     * that locale.
     */
    public Properties getResources(Locale aLocale) throws RemoteException;

    public void setResources(Locale aLocale, Properties someProperties)
            throws RemoteException;

    /**
     * The valoren list is untyped, so the caller and the bean must agree on what type its elements
     * are.
     */
    public void setValoren(Integer bfsPeriod, List valoren) throws RemoteException;

    /**
     * The file content is sent as Base64 text so it can travel as a String.
     */
    public void setFile(Locale locale, String fileName, String base64Content)
            throws RemoteException;

    public SystemStateDTO getSystemState() throws RemoteException;

    public void setSystemState(SystemStateDTO aSystemStateDTO)
            throws RemoteException;
}
