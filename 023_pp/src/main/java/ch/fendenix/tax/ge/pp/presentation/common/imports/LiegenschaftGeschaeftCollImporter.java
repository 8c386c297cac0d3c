/*
 * Collection level for Geschaeft properties: key 600351 passes one property to the shared
 * LiegenschaftGeschaeftImporter, key 600350 is accepted with no action, and other module keys go
 * to overReadNext. Fields here go to doImport unchanged.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftGeschaeftCollImporter extends AbstractImporter {

	private static final int LIEGENSSCHAFT = 600351; //Immeuble/Geschaeft
	private static final int LIEGENSSCHAFT_BEAN = 600350; //Einsteiger 1
	private LiegenschaftGeschaeftImporter importer;

	public LiegenschaftGeschaeftCollImporter(ImportContext ctx) {
		super(ctx);
		// One entry importer for the life of this collection importer, so its row index rises from
		// 90000 across properties.
		importer = new LiegenschaftGeschaeftImporter(ctx);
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
