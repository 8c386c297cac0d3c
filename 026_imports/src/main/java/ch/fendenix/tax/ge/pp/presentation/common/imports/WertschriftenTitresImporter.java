/*
 * Imports one securities entry per importSubsystem call. Every field of the entry is tagged with
 * the current zelleIndex, so all fields of one entry share an index, and the next entry gets the
 * following number. Nested modules are skipped. The owner field is remapped for unmarried filers,
 * and the security number is reduced to its digits before saving.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class WertschriftenTitresImporter extends AbstractImporter {

	// Simple Fields
	private static final int AppartenantA = 100;
	private static final int TitreNoValeur = 104;

	/**
	 * The first entry imported by this instance uses 90000, the second 90001, and so on.
	 */
	private int zelleIndex = 90000;

	public WertschriftenTitresImporter(ImportContext ctx) {
		super(ctx);
	}

	public void importSubsystem() throws ImportException, IOException {
		super.importSubsystem();
		// The index is raised only after the whole entry is read, so all of its fields use the old
		// value. If super throws, the index is not raised.
		zelleIndex++;
	}

	protected void importField(int key, String line) throws ImportException, IOException {
		switch (key) {
		case AppartenantA:
			doSpecialImport(key, line, zelleIndex);
			break;
		case TitreNoValeur:
			doSpecialImport(key, line, zelleIndex);
			break;
		default:
			doImport(key, line, zelleIndex);
		}
	}

	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}

	private void doSpecialImport(int key, String line, int zelleIndex) {
		ImportDTO dto = createImportDTO(key, line, zelleIndex);

		if (dto == null) {
			return;
		} else if (dto != null && dto.value != null) {
			switch (key) {
			case AppartenantA:
				// Applies the same married test as EinkommenImporter: only a Long 2 counts as
				// married.
				ModelItemDTO dtoEtatCivile = getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
				boolean istAlleinstehend;
				if (dtoEtatCivile.getValue() != null && new Long(2).equals(dtoEtatCivile.getValue())) {
					istAlleinstehend = false;
				} else {
					istAlleinstehend = true;
				}
				
				// For an unmarried filer, "2" is saved as "1". For a married filer, "2" stays "2".
				// Any other value is saved unchanged.
				if ("2".equals(dto.value) && istAlleinstehend) {
					dto.value = "1";	// wenn frau ledig,  dann heisst 2 = Frau
				}
				try {
					save(dto);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				break;
				
			case TitreNoValeur:
				// Keeps only the characters that Character.isDigit accepts. For example,
				// "CH-12.345" becomes "12345". Input with no digits becomes an empty string, which
				// is still saved.
				String noValeur	 = dto.value;
				StringBuffer noValeurNumerique = new StringBuffer();
				for (int i=0; i<noValeur.length(); i++){
					char caractere = noValeur.charAt(i);
					if (Character.isDigit(caractere)){
						noValeurNumerique.append(caractere);
					}
				}
				dto.value = noValeurNumerique.toString();				
				// A failed save prints the trace and skips this field. The import continues.
				try {
					save(dto);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				break;
			}
		}
	}

}
