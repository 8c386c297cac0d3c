/*
 * Remote interface returned by TmoFacadeHome.create(). It reads a locale's resources as Properties
 * and changes one key per updateResource call. It also returns the system state, and from
 * getSystemEvents a raw Collection whose element type this interface leaves open.
 */
package ch.fendenix.tax.common.transfer.ejb;

import ch.fendenix.tax.common.transfer.dto.SystemStateDTO;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Remote TmoFacade interface.
 * 
 */
public interface TmoFacadeRemote extends EJBObject {

    public Properties getResources(Locale aLocale) throws RemoteException;

    public void updateResource(Locale aLocale, String aKey, String aValue)
            throws RemoteException;

    public void persistenceMediaTest() throws RemoteException;

    public void reloadEngines() throws RemoteException;

    public Collection getSystemEvents() throws RemoteException;

    public SystemStateDTO getSystemState() throws RemoteException;

}
