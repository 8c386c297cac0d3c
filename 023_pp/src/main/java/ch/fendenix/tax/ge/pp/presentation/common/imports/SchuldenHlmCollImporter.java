/*
 * Routes each 300401 module to a single SchuldenDetailImporter, accepts 300400 without action and
 * overreads any other module key. Field lines at this level go directly to doImport without a cell
 * index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class SchuldenHlmCollImporter extends AbstractImporter {

	// fields
	private final static int SCHULDEN = 300401;
	private final static int SCHULDEN_BEAN = 300400;
	
	/**
	 * Separate from the detail importers of the other debt kinds, so the cell index for this
	 * collection starts again at 90000.
	 */
	private SchuldenDetailImporter importer;

	public SchuldenHlmCollImporter(ImportContext ctx) {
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
