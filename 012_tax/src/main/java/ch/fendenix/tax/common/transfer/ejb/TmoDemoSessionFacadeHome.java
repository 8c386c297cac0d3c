/*
 * EJB 2 home for TmoDemoSessionFacadeRemote, found under the java:comp/env COMP_NAME or the global
 * JNDI_NAME; its no-argument create() returns the remote object.
 */
package ch.fendenix.tax.common.transfer.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TmoDemoSessionFacadeHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/TmoDemoSessionFacade";
    String JNDI_NAME = "tmo2007/ejb/TmoDemoSessionFacade";

    TmoDemoSessionFacadeRemote create() throws CreateException,
            RemoteException;
}
