/*
 * Imports the fields of one Geschaeft property under a row index that starts at 90000 and rises by
 * one after each importSubsystem pass. Every field goes to doImport with that index, and nested
 * modules go to overReadNext.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftGeschaeftImporter extends AbstractImporter {


	private int zelleIndex = 90000;
	
	public LiegenschaftGeschaeftImporter(ImportContext ctx) {
		super(ctx);
	}

	@Override
	public void importSubsystem() throws ImportException, IOException {
		
		super.importSubsystem();
		// Raised after the property has been read, so the third property of this instance is
		// stored under row 90002.
		zelleIndex++;
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		switch(key) {
		default:
			doImport(key, line, zelleIndex);
		}
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}
}
