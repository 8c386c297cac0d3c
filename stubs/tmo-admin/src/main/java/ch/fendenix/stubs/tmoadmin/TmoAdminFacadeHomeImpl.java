/*
 * Stand-in for the home of the TmoAdminFacade EJB (see TmoAdminStandIn): create() hands out a
 * remote facade bean working on the stand-in's store.
 */
package ch.fendenix.stubs.tmoadmin;

import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeHome;
import ch.fendenix.tax.common.transfer.ejb.TmoAdminFacadeRemote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class TmoAdminFacadeHomeImpl implements TmoAdminFacadeHome {

    private final TmoAdminStore store;

    private TmoAdminFacadeHome stub;

    public TmoAdminFacadeHomeImpl(final TmoAdminStore store) {
        this.store = store;
    }

    void setStub(final TmoAdminFacadeHome stub) {
        this.stub = stub;
    }

    public TmoAdminFacadeRemote create() throws CreateException, RemoteException {
        return (TmoAdminFacadeRemote) UnicastRemoteObject.exportObject(new TmoAdminFacadeBean(store, stub), 0);
    }

    /**
     * Unlike an EJB container, there is no handle removal, metadata or home handle here: these
     * calls throw.
     */
    public void remove(final Handle handle) throws RemoteException, RemoveException {
        throw new RemoveException("no handles");
    }

    public void remove(final Object primaryKey) throws RemoteException, RemoveException {
        throw new RemoveException("session bean has no primary key");
    }

    public EJBMetaData getEJBMetaData() throws RemoteException {
        throw new RemoteException("no meta data");
    }

    public HomeHandle getHomeHandle() throws RemoteException {
        throw new RemoteException("no home handle");
    }
}
