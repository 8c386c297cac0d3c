/*
 * EJB 2 home for TmoSessionFacadeRemote, found under COMP_NAME or JNDI_NAME. It has no no-argument
 * create(). Its three create overloads differ in which of an int period, a calculation engine name
 * and an optimization engine name the caller passes, and all three take the optimization engine
 * name.
 */
package ch.fendenix.tax.common.transfer.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TmoSessionFacadeHome extends EJBHome {
    String COMP_NAME = "java:comp/env/ejb/TmoSessionFacade";
    String JNDI_NAME = "tmo2007/ejb/TmoSessionFacade";

    TmoSessionFacadeRemote create(String calculationEngine,
            String optimizationEngine) throws CreateException,
            RemoteException;

    TmoSessionFacadeRemote create(String optimizationEngine)
            throws CreateException, RemoteException;

    TmoSessionFacadeRemote create(int period, String calculationEngine,
            String optimizationEngine) throws CreateException,
            RemoteException;
}
