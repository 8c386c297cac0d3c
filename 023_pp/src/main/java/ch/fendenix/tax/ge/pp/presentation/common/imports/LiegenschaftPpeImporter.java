/*
 * Imports the fields of one repeated record, passing each field to doImport with a cell index that
 * rises by one after every completed subsystem. Module keys inside a record are skipped with
 * overReadNext.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftPpeImporter extends AbstractImporter {

	/**
	 * The first record imported through this instance uses 90000; the increment comes only after
	 * super.importSubsystem returns, so fields read during a record all share one index.
	 */
	private int zelleIndex = 90000;

	public LiegenschaftPpeImporter(ImportContext ctx) {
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
