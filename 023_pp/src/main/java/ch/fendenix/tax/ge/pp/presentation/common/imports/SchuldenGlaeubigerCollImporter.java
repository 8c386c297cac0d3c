/*
 * Routes each 300101 module to a single SchuldenDetailImporter, accepts 300100 without action and
 * overreads any other module key. Field lines at this level go directly to doImport without a cell
 * index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class SchuldenGlaeubigerCollImporter extends AbstractImporter {

	// fields
	private final static int SCHULDEN = 300101;
	private final static int SCHULDEN_BEAN = 300100;
	
	/**
	 * Created once, so the cell index keeps counting across all creditor records: 90000 for the
	 * first, 90001 for the next.
	 */
	private SchuldenDetailImporter importer;

	public SchuldenGlaeubigerCollImporter(ImportContext ctx) {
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
		// Breaking here keeps this key away from the default branch, which would overread it.
		case SCHULDEN_BEAN:
			break;
		default:
			overReadNext();
		}
	}
}
