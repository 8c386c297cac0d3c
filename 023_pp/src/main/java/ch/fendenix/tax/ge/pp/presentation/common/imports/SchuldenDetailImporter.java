/*
 * Imports the fields of one debt record, tagging each field with a cell index that rises by one
 * after every completed subsystem. Field 103 is handled separately: it is saved only when
 * istAlleinstehend reports a single person, and before saving, "Conjoint" in its dmk text is
 * replaced with "Contribuable". All other fields go to doImport, and module keys inside a record
 * are overread.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class SchuldenDetailImporter extends AbstractImporter {

	/**
	 * Begins at 90000 and moves up after each record, so the records of one collection are stored
	 * under 90000, 90001 and so on.
	 */
	private int zelleIndex = 90000;
	private static final int QUOTE_MADAME = 103;

	public SchuldenDetailImporter(ImportContext ctx) {
		super(ctx);
	}

	public void importSubsystem() throws ImportException, IOException {
		super.importSubsystem();
		zelleIndex++;
	}

	@Override
	protected void importField(int ikey, String line) throws ImportException,
	IOException {
		switch (ikey) {
		// Field 103 bypasses doImport entirely, so for a married person nothing is stored for it.
		case QUOTE_MADAME:
			specialImport(ikey, line, zelleIndex);
			break;
		default:
			doImport(ikey, line, zelleIndex);
		}
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}

	/**
	 * The dto is built with the same cell index as the other fields of the record. If
	 * createImportDTO returns null, the field is skipped without saving.
	 */
	private void specialImport(int ikey, String line, int zelleIndex) {
		ImportDTO dto = createImportDTO(ikey, line, zelleIndex);
		if (dto == null) {
			return;
		}
		if (dto != null) {
			switch (ikey) {
			case QUOTE_MADAME:
				// Example: a dmk of "Part Conjoint" becomes "Part Contribuable" when the civil
				// status is not the Long value 2. replaceAll treats its first argument as a
				// regular expression, but "Conjoint" contains no special characters, so it matches
				// literally.
				if (istAlleinstehend()) {
					dto.dmk = dto.dmk.replaceAll("Conjoint", "Contribuable");
					try {
						save(dto);
					} catch (Exception e) {
						// A failure to save is printed and swallowed, so the import continues with
						// the next field.
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads "Stammdaten.Declaration.EtatCivil" from the shared data model, so the personal data
	 * section must already be in the model when field 103 arrives. If get returns null, getValue
	 * throws a NullPointerException.
	 */
	public boolean istAlleinstehend() {

		ModelItemDTO dtoEtatCivile = getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
		boolean istAlleinstehend;

		// Only a value equal to Long 2 counts as not single. A null value, any other number, or an
		// Integer 2 all return true, because Long.equals matches only Long objects.
		if (dtoEtatCivile.getValue() != null
				&& new Long(2).equals(dtoEtatCivile.getValue())) {
			istAlleinstehend = false;
		} else {
			istAlleinstehend = true;
		}

		return istAlleinstehend;
	}
}
