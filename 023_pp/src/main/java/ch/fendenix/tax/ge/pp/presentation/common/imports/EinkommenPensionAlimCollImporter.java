/*
 * Collection level of the PensionAlim income import: key 200471 passes one entry to the shared
 * EinkommenPensionAlimImporter, key 200470 is accepted with no action, and other module keys go to
 * overReadNext. Fields here go to doImport unchanged.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class EinkommenPensionAlimCollImporter extends AbstractImporter {

	private static final int PENSION_ALIM = 200471;
	private static final int PENSION_ALIM_BEAN = 200470;

	private EinkommenPensionAlimImporter importer;

	public EinkommenPensionAlimCollImporter(ImportContext ctx) {
		super(ctx);
		// Created once, so the entry importer's row counter keeps rising across all entries of
		// this collection.
		importer = new EinkommenPensionAlimImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		doImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case PENSION_ALIM:
			this.importer.importSubsystem();
			break;
		case PENSION_ALIM_BEAN:
			break;
		default:
			overReadNext();
		}
	}

}
