/*
 * Concrete AbstractImporter whose module and field import hooks are both empty, so neither adds
 * any values.
 */
package ch.fendenix.tax.ge.pm.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class MainImporter extends AbstractImporter {

	/**
	 * Passes the import context unchanged to AbstractImporter and keeps no state of its own.
	 */
	public MainImporter(ImportContext ctx) {
		super(ctx);
	}

	// CHECKSTYLE:OFF not used parameters
	@Override
	protected void importModule(int key) throws ImportException, IOException {
	}

	// CHECKSTYLE:OFF not used parameters
	protected void importField(int key, String line) throws ImportException, IOException {
	}
	//CHECKSTYLE:ON not used parameters
}
