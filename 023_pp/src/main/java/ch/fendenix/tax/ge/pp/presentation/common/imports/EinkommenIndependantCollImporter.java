/*
 * Handles the collection level of the self-employed income import. Module keys 201101 and 201401
 * each pass one entry to a single shared EinkommenIndependantImporter. Keys 201100 and 201400 are
 * accepted with no action, and any other key goes to overReadNext. Fields read at this level are
 * filtered by marital state before saving: a single filer keeps only non-empty values, with
 * Conjoint moved to Contribuable in their dmk, and anyone else has every value saved as read.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class EinkommenIndependantCollImporter extends AbstractImporter {

	// HOMME
	private static final int INDEPENDANT_HOMME = 201101; // Independant
													// homme
	private static final int INDEPENDANT_HOMME_BEAN = 201100; // Einsteiger
																// homme

	// FEMME
	private static final int INDEPENDANT_FEMME = 201401; // Independant
													// femme
	private static final int INDEPENDANT_FEMME_BEAN = 201400; // Einsteiger
																// femme

	private EinkommenIndependantImporter importer;

	public EinkommenIndependantCollImporter(ImportContext ctx) {
		super(ctx);
		// Created once, so every entry of this collection goes through the same instance and its
		// zelleIndex keeps rising from one entry to the next.
		importer = new EinkommenIndependantImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		specialImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case INDEPENDANT_HOMME_BEAN:
		case INDEPENDANT_FEMME_BEAN:
			break;
		case INDEPENDANT_HOMME:
		case INDEPENDANT_FEMME:
			this.importer.importSubsystem();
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

		// createImportDTO can return null, and such a line is dropped without anything being
		// saved.
		if (dto == null)
			return;

		if (dto != null)
			if (this.istAlleinstehend()) {

				if (dto.value != null && dto.value.length() > 0) {
					// replaceAll takes a regex, but the pattern has no special characters, so each
					// literal Conjoint is swapped; for example, X.Conjoint.Y becomes
					// X.Contribuable.Y.
					dto.dmk = dto.dmk.replaceAll("Conjoint", "Contribuable");
					try {
						// A failing save is printed and swallowed, so one bad field does not stop
						// the remaining fields from importing.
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
		ModelItemDTO dtoEtatCivile = getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
		boolean istAlleinstehend = false;

		// Only a value equal to Long 2 gives false; a null value, any other Long, or a 2 held as
		// an Integer instead of a Long all give true.
		if (dtoEtatCivile.getValue() != null && (new Long(2)).equals(dtoEtatCivile.getValue())) {
			istAlleinstehend = false;
		} else {
			istAlleinstehend = true;
		}
		
		return istAlleinstehend;
	}

}
