/*
 * Imports the fields of one repeated property record, passing each field to doImport together with
 * a running cell index so that successive records are stored under different indexes. Nested
 * module keys are not handled here and go to overReadNext.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftHlmImporter extends AbstractImporter {

	/**
	 * Starts at 90000 and rises by one after each finished subsystem, so the first record is
	 * stored under 90000 and the second under 90001.
	 */
	private int zelleIndex = 90000;

	public LiegenschaftHlmImporter(ImportContext ctx) {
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
