/*
 * Routes each 600151 module to a single LiegenschaftSelbstbenutztImporter, accepts 600150 without
 * action and overreads any other module key. Field lines at this level go directly to doImport
 * without a cell index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftSelbstbenutztCollImporter extends AbstractImporter {

	// fields
	private final static int LIEGENSSCHAFT = 600151;
	private final static int LIEGENSSCHAFT_BEAN = 600150;
	
	/**
	 * One instance for the whole collection, so its cell index keeps rising from 90000 across all
	 * records imported through this importer.
	 */
	private LiegenschaftSelbstbenutztImporter importer;

	public LiegenschaftSelbstbenutztCollImporter(ImportContext ctx) {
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
		// Breaking here keeps this key out of the default branch, which would overread it.
		case LIEGENSSCHAFT_BEAN:
			break;
		default:
			overReadNext();
		}
	}
}
