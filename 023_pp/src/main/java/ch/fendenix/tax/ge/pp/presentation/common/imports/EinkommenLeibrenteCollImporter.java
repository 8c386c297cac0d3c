/*
 * Collection level of the Leibrente income import: key 200571 passes one entry to the shared
 * EinkommenLeibrenteImporter, key 200570 is accepted with no action, and other module keys go to
 * overReadNext. Fields here go to doImport unchanged.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class EinkommenLeibrenteCollImporter extends AbstractImporter {

	private static final int LEIBRENTE = 200571; // Leibrente
	private static final int LEIBRENTE_BEAN = 200570; // Leibrente bean

	private EinkommenLeibrenteImporter importer;

	public EinkommenLeibrenteCollImporter(ImportContext ctx) {
		super(ctx);
		// One entry importer per collection importer, so its row counter carries on across
		// entries.
		importer = new EinkommenLeibrenteImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		doImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case LEIBRENTE_BEAN:
			break;
		case LEIBRENTE:
			this.importer.importSubsystem();
			break;
		default:
			overReadNext();
		}
	}

}
