/*
 * EJB 2 home for TmoFacadeRemote, looked up by COMP_NAME or JNDI_NAME; its no-argument create()
 * returns the remote object.
 */
package ch.fendenix.tax.common.transfer.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TmoFacadeHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/TmoFacade";
    String JNDI_NAME = "tmo2007/ejb/TmoFacade";

    TmoFacadeRemote create() throws CreateException,
            RemoteException;
}
