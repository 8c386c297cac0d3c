/*
 * EJB 2 home for TmoAdminFacadeRemote, found under the java:comp/env COMP_NAME or the global
 * JNDI_NAME; create() takes no arguments.
 */
package ch.fendenix.tax.common.transfer.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TmoAdminFacadeHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/TmoAdminFacade";
    String JNDI_NAME = "tmo2007/ejb/TmoAdminFacade";

    TmoAdminFacadeRemote create() throws CreateException,
            RemoteException;
}
