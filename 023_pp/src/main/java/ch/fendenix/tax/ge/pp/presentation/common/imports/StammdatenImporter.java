/*
 * Imports the master-data section. Three header fields get special handling, all other fields are
 * saved through doImport, and person modules are handed to the man, woman, children and
 * other-persons sub-importers. The civil-status field sets istFrauAlleinstehend, which is passed
 * to the woman importer just before it runs, so that field must appear before the FRAU module in
 * the stream. The tax-period field is only checked, never saved. A year other than
 * STEUERJAHR_ACCEPTED aborts the import with an ImportException.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.ge.pp.transfer.dto.CommuneDTO;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class StammdatenImporter extends AbstractImporter {
	
	private static final Logger log = Logger.getLogger(StammdatenImporter.class);

	private static final String STEUERJAHR_ACCEPTED = "2006";
	private static final int PeriodeTaxation = 125;
	private static final int CommuneTaxation = 105;
	private static final int ETAT_CIVILE = 107;
	
	// Statusfeld
	private boolean istFrauAlleinstehend;
	
	// Modules, Subsystems
	private static final int MANN = 100101;
	private static final int MANN_BEAN = 100100;
	private static final int FRAU = 100201;
	private static final int FRAU_BEAN = 100200;
	private static final int KINDER_COLL = 100551;
	private static final int KINDER_COLL_BEAN = 100550;
	private static final int AUTRES_PERSONNES_COLL = 100651;
	private static final int AUTRES_PERSONNES_COLL_BEAN = 100650;	
	
	/**
	 * Each sub-importer is created once and reused for every occurrence of its module key.
	 */
	private StammdatenMannImporter mannImporter;
	private StammdatenFrauImporter frauImporter;
	private StammdatenKinderCollImporter kinderCollImporter;
	private StammdatenAutresPersonnesCollImporter autresPersonnesCollImporter;

	public StammdatenImporter(ImportContext ctx) {
		super(ctx);
		mannImporter = new StammdatenMannImporter(ctx);
		frauImporter = new StammdatenFrauImporter(ctx);
		kinderCollImporter = new StammdatenKinderCollImporter(ctx);
		autresPersonnesCollImporter = new StammdatenAutresPersonnesCollImporter(ctx);
	}

	protected void importField(int key, String line) throws ImportException, IOException {
		switch (key) {
		case CommuneTaxation:
		case ETAT_CIVILE:
		case PeriodeTaxation:
			doSpecialImport(key,line);
			break;
		default:	
			doImport(key, line);
			break;
		}
	}

	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case MANN_BEAN:
		case FRAU_BEAN:
		case KINDER_COLL_BEAN:
		case AUTRES_PERSONNES_COLL_BEAN:
			break;// = nur Beschreibung, keine Daten!
		case MANN :
			mannImporter.importSubsystem();
			break;
		case FRAU:
			// Passes the flag as set by the most recent ETAT_CIVILE field. If none has been read
			// yet, it is still false, its default.
			frauImporter.setIstFrauAlleinstehend(istFrauAlleinstehend);
			frauImporter.importSubsystem();
			break;
		case KINDER_COLL:
			kinderCollImporter.importSubsystem();
			break;
		case AUTRES_PERSONNES_COLL:
			autresPersonnesCollImporter.importSubsystem();
			break;
		default:
			// Unknown module keys are skipped through overReadNext.
			overReadNext();
		}
	}


	private void doSpecialImport(int key, String line) throws ImportException {

		switch (key) {
		case CommuneTaxation:
			// The commune code is saved first under its own path. The same DTO object is then
			// modified for the canton, so this first save has to happen before those changes.
			ImportDTO dto = createImportDTO(key, line);
			save(dto);
			// Im GE gibt es Feld Canton nicht, muß deshalb mit commune zusammen gespeichert werden
			Map allCommunes = TaxmeConfig.getDataResource().get("communesTotal", null, null);
			if (allCommunes != null) {
				CommuneDTO commune = (CommuneDTO) allCommunes.get(dto.value);
				if (commune != null) {
					// The DTO is overwritten in place with the canton path, value and type, then
					// saved a second time.
					dto.dmk = "Stammdaten.Declaration.CantonTaxation";
					dto.value = commune.getCanton();
					dto.type = 1;
					save(dto);
				}
			}
			break;
		case ETAT_CIVILE:
			dto = createImportDTO(key, line);
			// Only the exact string "2" sets the flag to false. For example, "1" or any other
			// value sets it to true. The civil-status value itself is saved unchanged in both
			// cases.
			if ("2".equals(dto.value)){
				// 2 = Marié
				istFrauAlleinstehend = false;			
			}else{
				istFrauAlleinstehend = true;			
			}
			save(dto);		
			break;
		case PeriodeTaxation:
			// If createImportDTO returns null, no year check happens and the import continues.
			dto = createImportDTO(key, line);

			if (dto != null) {
				if (!STEUERJAHR_ACCEPTED.equals(dto.value)) {
					// The ImportException propagates out of importField to the caller.
					throw new ImportException("Steuerjahr nicht unterstützt! Nur Files mit Steuerjahr " + STEUERJAHR_ACCEPTED + " werden unterstützt");
				}else{
					log.debug("found file with Steuerjahr="+STEUERJAHR_ACCEPTED);
				}
			}
		}
	}

}
