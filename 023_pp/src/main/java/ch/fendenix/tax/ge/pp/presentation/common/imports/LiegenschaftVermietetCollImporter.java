/*
 * Routes each 600251 module to a LiegenschaftSelbstbenutztImporter instance of its own, accepts
 * 600250 without action and overreads any other module key. Field lines at this level go directly
 * to doImport without a cell index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftVermietetCollImporter extends AbstractImporter {

	// fields
	private final static int LIEGENSSCHAFT = 600251;
	private final static int LIEGENSSCHAFT_BEAN = 600250;
	
	/**
	 * Separate from the instance held by LiegenschaftSelbstbenutztCollImporter, so the cell index
	 * here starts again at 90000 for this collection.
	 */
	private LiegenschaftSelbstbenutztImporter importer;

	public LiegenschaftVermietetCollImporter(ImportContext ctx) {
		super(ctx);
		importer = new LiegenschaftSelbstbenutztImporter(ctx);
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
		// Accepted without action; without this case it would fall to overReadNext.
		case LIEGENSSCHAFT_BEAN:
			break;
		default:
			overReadNext();
		}
	}
}
