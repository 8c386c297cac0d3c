/*
 * Declares reading and changing the stored state of a session identified by DvbTaxIdentification.
 * It can fetch the session's SessionStateDTO, mark usage conditions accepted, mark the state up to
 * date or released, and do a complete reset; each of these changes declares
 * OptimisticLockingException.
 */
package ch.fendenix.tax.common.integration;

import ch.fendenix.tax.common.transfer.dto.SessionStateDTO;
import ch.fendenix.tax.common.transfer.failure.OptimisticLockingException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface StateControlDAO {

	public SessionStateDTO getTmoSessionState(DvbTaxIdentification dvbTaxIdentification);
	public void setUsageConditionsAccepted(DvbTaxIdentification dvbTaxIdentification) throws OptimisticLockingException;
	public void setTmoStateUptodate(DvbTaxIdentification dvbTaxIdentification) throws OptimisticLockingException;
	public void setTmoStateReleased(DvbTaxIdentification dvbTaxIdentification) throws OptimisticLockingException;
	public void completeReset(DvbTaxIdentification dvbTaxIdentification) throws OptimisticLockingException;
	public boolean hasMultipleCasesForZpv(int number);

	/**
	 * Returns a nullable result for a required String and any number of optional arguments.
	 */
	@Nullable
	Object getAnyData(@Nonnull String bp, @Nullable Object... data);
}
