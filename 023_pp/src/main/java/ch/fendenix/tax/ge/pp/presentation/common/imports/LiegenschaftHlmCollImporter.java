/*
 * Collection level for Hlm properties: key 600551 passes one property to the shared
 * LiegenschaftHlmImporter, key 600550 is accepted with no action, and other module keys go to
 * overReadNext. Fields here go to doImport unchanged.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftHlmCollImporter extends AbstractImporter {

	private static final int LIEGENSSCHAFT = 600551; //Immeuble HLM
	private static final int LIEGENSSCHAFT_BEAN = 600550; //Einsteiger 1
	private LiegenschaftHlmImporter importer;

	public LiegenschaftHlmCollImporter(ImportContext ctx) {
		super(ctx);
		// Created once, so every property of this collection is read by the same entry importer
		// and any state it holds carries over between properties.
		importer = new LiegenschaftHlmImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		doImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case LIEGENSSCHAFT_BEAN :
			break;
		case LIEGENSSCHAFT:
			this.importer.importSubsystem();
			break;
		default:
			overReadNext();
		}
	}

}
