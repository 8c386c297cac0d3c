/*
 * Routes each 600451 module to a single LiegenschaftPpeImporter, ignores 600450 and overreads any
 * other module key. Field lines at this level go directly to doImport without a cell index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftPpeCollImporter extends AbstractImporter {

	// fields
	private final static int LIEGENSSCHAFT = 600451;
	private final static int LIEGENSSCHAFT_BEAN = 600450;
	
	/**
	 * Kept for the life of this importer, so its cell index keeps counting across every record of
	 * this collection: 90000 for the first record, then 90001, and so on.
	 */
	private LiegenschaftPpeImporter importer;

	public LiegenschaftPpeCollImporter(ImportContext ctx) {
		super(ctx);
		importer = new LiegenschaftPpeImporter(ctx);
	}

	protected void importField(int key, String line) throws ImportException,
	IOException {
		doImport(key, line);
	}
	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case LIEGENSSCHAFT:
			importer.importSubsystem();
			break;
		// Accepted without action; falling through to the default would overread it.
		case LIEGENSSCHAFT_BEAN:
			break;
		default:
			overReadNext();
		}
	}
}
