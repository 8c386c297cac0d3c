/*
 * Top level of the income import for one person. It routes 200100 and 200400 to
 * EinkommenDependantCollImporter, 200470 to the PensionAlim collection, 200570 to the Leibrente
 * collection, and 200800 to EinkommenAutresImporter. The matching keys 200101, 200401, 200471,
 * 200571 and 200801 are accepted with no action, and any other key goes to overReadNext. Fields at
 * this level are filtered by marital state: a single filer keeps only non-empty values, with
 * Conjoint moved to Contribuable in their dmk.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class EinkommenPersonImporter extends AbstractImporter {

	// HOMME
	private static final int DEPENDANT_HOMME_COLL = 200100; // DEPENDANT
															// homme
	private static final int DEPENDANT_HOMME_COLL_BEAN = 200101; // Dependant
															// hommme

	// FEMME
	private static final int DEPENDANT_FEMME_COLL = 200400; // Dependant
																// femme
	private static final int DEPENDANT_FEMME_COLL_BEAN = 200401; // Dependant
															// femme

	private static final int LEIBRENTE_COLL = 200570; // Leibrent
	private static final int LEIBRENTE_COLL_BEAN = 200571; // Leibrent

	private static final int AUTRES_RENTES = 200800; // Autes rentes
	private static final int AUTRES_RENTES_BEAN = 200801; // Autes rentes

	private static final int PENSION_ALIM_COLL = 200470; // Pension
															// ailimentaires
	private static final int PENSION_ALIM_COLL_BEAN = 200471; // Pension
															// ailimentaires

	private EinkommenDependantCollImporter dependantCollImporter;

	private EinkommenLeibrenteCollImporter leibrenteCollImporter;

	private EinkommenAutresImporter autresImporter;

	private EinkommenPensionAlimCollImporter pensionAlimCollImporter;

	public EinkommenPersonImporter(ImportContext ctx) {
		super(ctx);
		// Each sub-importer is created once and reused for every matching module. As a result, the
		// row counters in the Leibrente and PensionAlim entry importers keep rising across modules
		// instead of restarting at 90000.
		dependantCollImporter = new EinkommenDependantCollImporter(ctx);
		leibrenteCollImporter = new EinkommenLeibrenteCollImporter(ctx);
		autresImporter = new EinkommenAutresImporter(ctx);
		pensionAlimCollImporter = new EinkommenPensionAlimCollImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		specialImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case DEPENDANT_HOMME_COLL:
		case DEPENDANT_FEMME_COLL:
			this.dependantCollImporter.importSubsystem();
			break;
		case PENSION_ALIM_COLL:
			// Key 200470 opens the collection; inside it, 200471, which is a no-action key here,
			// is what starts each entry.
			this.pensionAlimCollImporter.importSubsystem();
			break;
		case LEIBRENTE_COLL:
			// Key 200570 opens the collection; within it, the collection importer treats 200571 as
			// the key for one entry.
			this.leibrenteCollImporter.importSubsystem();
			break;
		case AUTRES_RENTES:
			// Key 200800 goes straight to EinkommenAutresImporter, with no collection importer in
			// between.
			autresImporter.importSubsystem();
			break;
		case DEPENDANT_HOMME_COLL_BEAN:
		case DEPENDANT_FEMME_COLL_BEAN:
		case PENSION_ALIM_COLL_BEAN:
		case LEIBRENTE_COLL_BEAN:
		case AUTRES_RENTES_BEAN:
			// These keys break out with no call, so they never reach overReadNext.
			break;
		default:
			overReadNext();
		}
	}

	/*
	Pour une personne seule, seules les valeurs non vides sont importees,
	et les champs du conjoint sont reportes sur le contribuable.
	 */
	private void specialImport(int key, String line) {
		ImportDTO dto = this.createImportDTO(key, line);

		// A null DTO means the line produced nothing to save, and it is skipped.
		if (dto == null)
			return;

		if (dto != null)
			if (this.istAlleinstehend()) {

				// For a single filer a null or empty value is dropped, so a blank Conjoint field
				// never creates a Contribuable value.
				if (dto.value != null && dto.value.length() > 0) {
					dto.dmk = dto.dmk.replaceAll("Conjoint", "Contribuable");
					try {
						// A failing save is printed and swallowed, so the remaining fields of this
						// person are still read.
						save(dto);
					} catch (Exception e) {
						// IGNORED FOR NOW
						e.printStackTrace();
					}
				}

			} else {
				try {
					save(dto);
				} catch (Exception e) {
					// IGNORED FOR NOW
					e.printStackTrace();
				}
			}
	}
	
	public boolean istAlleinstehend() {
		ModelItemDTO dtoEtatCivile = (ModelItemDTO) getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
		boolean istAlleinstehend = false;

		// Long 2 is the only value treated as a couple; null, any other Long, or an Integer 2 make
		// the result true.
		if (dtoEtatCivile.getValue() != null && (new Long(2)).equals(dtoEtatCivile.getValue())) {
			istAlleinstehend = false;
		} else {
			istAlleinstehend = true;
		}
		
		return istAlleinstehend;
	}
	

}
