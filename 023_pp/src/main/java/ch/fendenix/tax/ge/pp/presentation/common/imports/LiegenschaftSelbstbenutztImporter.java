/*
 * Imports the fields of one repeated record, passing each field to doImport with the current cell
 * index. After each completed subsystem the index rises by one. Module keys found inside a record
 * are skipped with overReadNext.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftSelbstbenutztImporter extends AbstractImporter {

	/**
	 * Stays unchanged while a record is being read and moves up only after super.importSubsystem
	 * returns, giving 90000, 90001 and so on for successive records.
	 */
	private int zelleIndex = 90000;

	public LiegenschaftSelbstbenutztImporter(ImportContext ctx) {
		super(ctx);
	}

	public void importSubsystem() throws ImportException, IOException {
		super.importSubsystem();
		zelleIndex++;
	}

	@Override
	protected void importField(int key, String line) throws ImportException,
	IOException {
		switch (key) {
		default:
			doImport(key, line, zelleIndex);
			break;
		}
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		overReadNext();
	}
}
