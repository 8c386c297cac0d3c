/*
 * Imports the fields of a securities subsystem, tagging each with a shared cell index that starts
 * at 90000 and rises by one after every subsystem import, so fields from successive subsystems are
 * kept apart. Key 100 gets special handling, all other keys go to the standard import, and modules
 * are skipped.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.io.IOException;

public class WertschriftenTitresImporter extends AbstractImporter {

	private static final int AppartenantA = 100;
    /**
     * Shared by importField calls until importSubsystem advances it.
     */
    private int zelleIndex = 90000;
	
	public WertschriftenTitresImporter(ImportContext ctx) {
		super(ctx);
	}

	
	@Override
	public void importSubsystem() throws ImportException, IOException {
		super.importSubsystem();
		// Raised only after the base import returns, so the first subsystem uses 90000.
		zelleIndex++;
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		switch (key) {
		case AppartenantA:
			doSpecialImport(key, line, zelleIndex);
			break;
		default:
			doImport(key, line, zelleIndex);
		}
		 	
	}
	
	
	@Override
	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}		
	
	private void doSpecialImport(int key, String line, int zelleIndex) {
		ImportDTO dto = createImportDTO(key, line, zelleIndex);
		if (dto == null) {
			return;
		}
		
		if (dto == null || dto.value == null) return;
		
		switch (key) {
		case AppartenantA:{
			ModelItemDTO dtoEtatCivile = (ModelItemDTO)getImportContext().getDataModel().get("Stammdaten.Declaration.EtatCivil");
			
			boolean istAlleinstehend;
			// Only a Long equal to 2 counts; a null value or another numeric type marks the person
			// as single.
			if (!(dtoEtatCivile.getValue() != null && Long.valueOf(2L).equals(dtoEtatCivile.getValue()))) {
				istAlleinstehend = true;
			} else {
				istAlleinstehend = false;
			}
			// Value "2" is only kept when EtatCivil is 2; otherwise it falls back to "1"
			if ("2".equals(dto.value) && istAlleinstehend) {
				dto.value = "1";
			}
			
			try {
				// Save failures are printed and otherwise ignored.
				save(dto);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
