/*
 * Remote interface returned by TmoDemoSessionFacadeHome.create(), through which a client reads and
 * changes model data: wizard and expert display info, input updates, deletes, resets, options and
 * model items. Every method declares RemoteException, as EJB 2 remote calls require. The update,
 * delete, reset and release calls declare OptimisticLockingException, and most methods taking an
 * objectKey declare InvalidModelItemKeyException, but isImportable and getModelItem do not.
 */
package ch.fendenix.tax.common.transfer.ejb;

import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.TmoSessionStateDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.failure.InvalidModelItemKeyException;
import ch.fendenix.tax.common.transfer.failure.OptimisticLockingException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface.
 * 
 */
public interface TmoDemoSessionFacadeRemote extends EJBObject {

    public TmoSessionStateDTO getTmoSessionState() throws RemoteException;

    public void acceptUsageConditions() throws OptimisticLockingException,
            RemoteException;

    public void reinitializeSession() throws OptimisticLockingException,
            RemoteException;

    /**
     * Unlike getExpertDisplayInfo, this lookup also declares OptimisticLockingException, so
     * callers must handle it as they do for the update calls.
     */
    public WizardDisplayInfoDTO getWizardDisplayInfo(String objectKey,
            boolean autoEnable) throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    /**
     * mode is a plain int and this interface defines no constants for it.
     */
    public ExpertDisplayInfoDTO getExpertDisplayInfo(String objectKey,
            Locale locale, int mode) throws InvalidModelItemKeyException,
            RemoteException;

    /**
     * Returns a raw List, so this interface does not fix the element type.
     */
    public List getExpertNavigationItems() throws InvalidModelItemKeyException,
            RemoteException;

    /**
     * Of the two update overloads, this one targets objectKey and returns wizard display info; the
     * overload taking a Map and allowDelete returns nothing.
     */
    public WizardDisplayInfoDTO update(Map userInputMap, boolean errorForced,
            boolean deleteForced, String objectKey)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    public int touchCompleteModel() throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    /**
     * Takes the same inputs as the wizard update plus locale and requestedByNavigation, and
     * returns expert display info instead of wizard display info.
     */
    public ExpertDisplayInfoDTO expertUpdate(Map userInputMap,
            boolean errorForced, boolean deleteForced, String objectKey,
            Locale locale, boolean requestedByNavigation)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    public void update(Map userInputMap, boolean allowDelete)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    public void delete(String objectKey) throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    public WizardDisplayInfoDTO release(String objectKey, Locale locale)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    public void completeReset() throws OptimisticLockingException,
            RemoteException;

    /**
     * Overload of completeReset that also takes a raw Map of defaultValues, so its keys and values
     * are untyped here.
     */
    public void completeReset(Map defaultValues)
            throws OptimisticLockingException, RemoteException;

    /**
     * tag is an untyped Object and the result is a raw Map, so neither is type-checked at the call
     * site.
     */
    public Map getOptions(String optionModelSelectorVar, Object tag)
            throws RemoteException;

    public boolean isImportable(String objectKey) throws RemoteException;

    public Map getDataModel() throws RemoteException;

    public ModelItemDTO getModelItem(String objectKey) throws RemoteException;

	/**
	 * Takes no arguments, yet declares the same two checked exceptions as the update calls.
	 */
	public void recalculate() throws OptimisticLockingException, InvalidModelItemKeyException, RemoteException;

}
