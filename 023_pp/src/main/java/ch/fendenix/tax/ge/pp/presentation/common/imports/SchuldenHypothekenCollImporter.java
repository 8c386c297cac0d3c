/*
 * Routes each 300201 module to a single SchuldenDetailImporter, accepts 300200 without action and
 * overreads any other module key. Field lines at this level go directly to doImport without a cell
 * index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class SchuldenHypothekenCollImporter extends AbstractImporter {

	// fields
	private final static int SCHULDEN = 300201;
	private final static int SCHULDEN_BEAN = 300200;
	
	/**
	 * Created once per collection, so the first mortgage record uses cell index 90000 and the
	 * second 90001.
	 */
	private SchuldenDetailImporter importer;

	public SchuldenHypothekenCollImporter(ImportContext ctx) {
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
