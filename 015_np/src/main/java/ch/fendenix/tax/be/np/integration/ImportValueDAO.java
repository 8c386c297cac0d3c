package ch.fendenix.tax.be.np.integration;

import ch.fendenix.tax.be.np.transfer.dto.DokumentDTO;
import ch.fendenix.tax.be.np.transfer.dto.FallDTO;
import ch.fendenix.tax.be.np.transfer.dto.ImportDataDTO;
import ch.fendenix.tax.be.np.transfer.dto.TmoIdentificationDTO;
import ch.fendenix.tax.be.np.transfer.dto.ZifferZelleDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.common.transfer.failure.ImportCaseNotReleasedException;

import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public interface ImportValueDAO {


	/**
	 * Get die DataTransferObjects mit Informationen fuer den Import
	 * @param orderDataList InputParameter als Liste (nach dossierId)
	 * @param taxYearTo das Steuerjahr auf das importiert werden soll
	 * @param caseIDTo der Fall auf den importiert werden soll
	 * @param steuerjahrFrom das Steuerjahr von dem importiert werden soll
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	ImportDataDTO getDataToMayBeImport(List<PersistenceReadDTO> orderDataList, int taxYearTo, int caseIDTo, int steuerjahrFrom);

	/**
	 * Prueft ob die Daten aus dem Steuerjahr ueberhaupt importiert werden duerfen (Steuerjahr nicht aktuell/Fall muss Status freigegeben haben)
	 * @param taxYearTo das Steuerjahr auf das importiert werden soll
	 * @param caseIDTo der Fall auf den importiert werden soll
	 * @param steuerjahrFrom das Steuerjahr von dem importiert werden soll
	 * @throws ImportCaseNotReleasedException der fall von dem importiert werden soll befindet sich noch nicht im Status freigegeben
	 *	@return ob der Freigegeben Status in Pruefung genommen werden soll
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	boolean checkImportCaseState(int taxYearTo, int caseIDTo, int steuerjahrFrom) throws ImportCaseNotReleasedException;

	/**
	 * Liefert den neuesten Fall fuer das Steuerjahr auf welches importiert werden soll
	 * @param steuerjahrTo das Steuerjahr auf das importiert werden soll
	 * @return DTO des neusten Falles
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	FallDTO findNewestFallForImport(int steuerjahrTo);


	/**
	 * Liefert den zu uebernehmenden Fall fuer ein bestimmtes Steuerjahr aus dem importiert werden soll (aktuellster Fall für ein bestimmtes Steuerjahr)
	 * @param steuerjahrFrom Das Steuerjahr von welchem importiert werden soll
	 * @return DTO mit den TmoIdentificationDTO des Falles
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	TmoIdentificationDTO findNewestFallToImportIntoDossier(int steuerjahrFrom);

	/**
	 * Findet alle zu einer Ziffer annexierten Zellen in der Stammapplication
	 * @param  SteuerjahrFrom Das Steuerjahr von welchem importiert werden soll
	 * @return Liste von ZifferZelleDTO
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	List<ZifferZelleDTO> findReplZifferZelle(int SteuerjahrFrom, int caseId, int dossierId);

	/**
	 * @param SteuerjahrFrom Das Steuerjahr von welchem importiert werden soll
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	FallDTO findReplFall(int SteuerjahrFrom, int caseId, int dossierId);

	/**
	 * @param SteuerjahrFrom Das Steuerjahr von welchem importiert werden soll
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	List<DokumentDTO> findReplDokumente(int SteuerjahrFrom, int caseId, int dossierId);
}
