/*
 * Routes each 300301 module to a single SchuldenDetailImporter, accepts 300300 without action and
 * overreads any other module key. Field lines at this level go directly to doImport without a cell
 * index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class SchuldenPpeCollImporter extends AbstractImporter {

	// fields
	private final static int SCHULDEN = 300301;
	private final static int SCHULDEN_BEAN = 300300;
	
	/**
	 * Held for the life of this importer, so its cell index rises from 90000 across all records of
	 * this collection.
	 */
	private SchuldenDetailImporter importer;

	public SchuldenPpeCollImporter(ImportContext ctx) {
		super(ctx);
		importer = new SchuldenDetailImporter(ctx);
	}

	protected void importField(int key, String line) throws ImportException,
	IOException {
		doImport(key, line);
	}
	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case SCHULDEN:
			importer.importSubsystem();
			break;
		// Accepted without action; otherwise it would reach overReadNext.
		case SCHULDEN_BEAN:
			break;
		default:
			overReadNext();
		}
	}
}
