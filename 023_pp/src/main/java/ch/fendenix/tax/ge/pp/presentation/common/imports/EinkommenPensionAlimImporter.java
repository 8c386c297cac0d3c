/*
 * Imports one PensionAlim entry with a per-entry row index that starts at 90000 and rises by one
 * after each importSubsystem pass. Field 103 is special: for a single filer its value is set to
 * "1" before saving. All other fields go to doImport with the current row, and nested modules go
 * to overReadNext.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class EinkommenPensionAlimImporter extends AbstractImporter {

	private int zelleIndex = 90000;

	private static final int CIVILITE = 103;

	public EinkommenPensionAlimImporter(ImportContext ctx) {
		super(ctx);
	}

	public void importSubsystem() throws ImportException, IOException {

		super.importSubsystem();
		// Raised after the entry has been read, so every field of one entry shares a row; for
		// example, the third entry uses 90002.
		zelleIndex++;

	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		switch (key) {
		case CIVILITE:
			specialImport(key, line, zelleIndex);
			break;

		default:
			doImport(key, line, zelleIndex);
		}

	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}

	private void specialImport(int key, String line, int zelleIndex) {
		ImportDTO dto = this.createImportDTO(key, line, zelleIndex);

		if (dto == null)
			return;

		if (dto != null) {
			switch (key) {
			case CIVILITE:

				if (istAlleinstehend()) {
					// The imported value is overwritten even when it is empty, so a single filer
					// is always saved with "1" here.
					dto.value = "1";
				}

				try {
					// A failing save is printed and swallowed, so the remaining fields of the
					// entry are still read.
					save(dto);
				} catch (Exception e) {
					// IGNORED FOR NOW
					e.printStackTrace();
				}

				break;
			// importField sends only key 103 here, so this branch is never taken.
			default:
			}
		}
	}

	public boolean istAlleinstehend() {
		ModelItemDTO dtoEtatCivile = getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
		boolean istAlleinstehend = false;

		// Only Long 2 gives false; null, any other Long, or an Integer 2 give true.
		if (dtoEtatCivile.getValue() != null && (new Long(2)).equals(dtoEtatCivile.getValue())) {
			istAlleinstehend = false;
		} else {
			istAlleinstehend = true;
		}

		return istAlleinstehend;

	}

}
