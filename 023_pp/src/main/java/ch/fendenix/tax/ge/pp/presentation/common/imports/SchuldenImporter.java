/*
 * Entry point for the debt section. The four debt-kind keys 300151, 300251, 300351 and 300451 all
 * go to one shared SchuldenAllImporter, which picks the matching collection importer. The keys
 * ending in 50 are accepted without action, and any other module key is overread. Field lines at
 * this level go to doImport without a cell index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class SchuldenImporter extends AbstractImporter {

	// fields
	private final static int SCHULDEN_GLAEUBIGER = 300151;
	private final static int SCHULDEN_GLAEUBIGER_BEAN = 300150;
	private final static int SCHULDEN_HYPOTHEKEN = 300251;
	private final static int SCHULDEN_HYPOTHEKEN_BEAN = 300250;
	private final static int SCHULDEN_PPE = 300351;
	private final static int SCHULDEN_PPE_BEAN = 300350;
	private final static int SCHULDEN_HLM = 300451;
	private final static int SCHULDEN_HLM_BEAN = 300450;

	/**
	 * One shared instance, so all four debt kinds reach their own collection importers through the
	 * same object.
	 */
	private SchuldenAllImporter schuldenAllImporter;
	public SchuldenImporter(ImportContext ctx) {
		super(ctx);
		schuldenAllImporter = new SchuldenAllImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException,
	IOException {
		switch (key) {
		default:
			doImport(key, line);
			break;
		}
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		// Example: 300351 starts the shared sub-import, 300350 does nothing and an unknown key is
		// overread.
		switch (key) {
		case SCHULDEN_GLAEUBIGER:
		case SCHULDEN_HYPOTHEKEN:
		case SCHULDEN_PPE:
		case SCHULDEN_HLM:
			schuldenAllImporter.importSubsystem();
			break;
		case SCHULDEN_GLAEUBIGER_BEAN:
		case SCHULDEN_HYPOTHEKEN_BEAN:
		case SCHULDEN_PPE_BEAN:
		case SCHULDEN_HLM_BEAN:
			break;
		// Any key not listed above is skipped with overReadNext.
		default:
			overReadNext();
		}
	}
}
