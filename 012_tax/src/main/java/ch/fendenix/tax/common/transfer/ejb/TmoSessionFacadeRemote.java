/*
 * Declares the remote EJB 2 interface that a client calls to work on a model session: it reads the
 * session state, gets wizard and expert display info, applies user input through the update
 * methods, and deletes, releases, resets or recalculates model items. Because it extends
 * EJBObject, every method declares RemoteException. The methods that change the session also
 * declare OptimisticLockingException, so a caller must be ready to retry them.
 */
package ch.fendenix.tax.common.transfer.ejb;

import ch.fendenix.tax.common.integration.TmoIdentification;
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
public interface TmoSessionFacadeRemote extends EJBObject {

    /**
     * Declares no OptimisticLockingException, so reading the state cannot fail on a lock conflict.
     */
    public TmoSessionStateDTO getTmoSessionState() throws RemoteException;

    public void acceptUsageConditions() throws OptimisticLockingException,
            RemoteException;

    public void reinitializeSession() throws OptimisticLockingException,
            RemoteException;

    /**
     * Although it reads like a getter, it declares OptimisticLockingException, so callers handle
     * lock conflicts here as they do for writes.
     */
    public WizardDisplayInfoDTO getWizardDisplayInfo(String objectKey,
            boolean autoEnable) throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    /**
     * Unlike the demo facade, this method can throw OptimisticLockingException.
     */
    public ExpertDisplayInfoDTO getExpertDisplayInfo(String objectKey,
            Locale locale, int mode) throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    /**
     * Takes no key, yet still declares InvalidModelItemKeyException.
     */
    public List getExpertNavigationItems() throws InvalidModelItemKeyException,
            RemoteException;

    public WizardDisplayInfoDTO update(Map userInputMap, boolean errorForced,
            boolean deleteForced, String objectKey)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    /**
     * Unlike update, this method takes a Locale and returns expert display info rather than wizard
     * display info.
     */
    public ExpertDisplayInfoDTO expertUpdate(Map userInputMap,
            boolean errorForced, boolean deleteForced, String objectKey,
            Locale locale, boolean requestedByNavigation)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    /**
     * This overload has no objectKey and returns nothing, so the caller has to fetch any display
     * info it needs separately.
     */
    public void update(Map userInputMap, boolean allowDelete)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    public int touchCompleteModel() throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    public void delete(String objectKey) throws OptimisticLockingException,
            InvalidModelItemKeyException, RemoteException;

    /**
     * Returns wizard display info for the given locale, while the four-argument update takes no
     * locale.
     */
    public WizardDisplayInfoDTO release(String objectKey, Locale locale)
            throws OptimisticLockingException, InvalidModelItemKeyException,
            RemoteException;

    public void completeReset() throws OptimisticLockingException,
            RemoteException;

    public Map getOptions(String optionModelSelectorVar, Object tag)
            throws RemoteException;

    /**
     * Takes an objectKey but declares no InvalidModelItemKeyException, as does getModelItem.
     */
    public boolean isImportable(String objectKey) throws RemoteException;

    /**
     * Only this facade exposes the identification. The demo facade has no such method.
     */
    public TmoIdentification getTmoIdentification() throws RemoteException;

    public Map getDataModel() throws RemoteException;

    public ModelItemDTO getModelItem(String objectKey) throws RemoteException;

	/**
	 * Takes no arguments, yet declares both InvalidModelItemKeyException and
	 * OptimisticLockingException.
	 */
	public void recalculate() throws OptimisticLockingException, InvalidModelItemKeyException, RemoteException;

}
