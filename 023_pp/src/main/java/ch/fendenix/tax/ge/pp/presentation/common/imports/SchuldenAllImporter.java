/*
 * Dispatches the four kinds of debt collection: creditors, mortgages, PPE and HLM. Each kind has
 * its own collection importer, and each of those holds its own SchuldenDetailImporter, so every
 * kind keeps a separate cell index. SchuldenImporter sends the keys 300151, 300251, 300351 and
 * 300451 here. Field lines at this level go to doImport without a cell index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class SchuldenAllImporter extends AbstractImporter {

	// fields
	private final static int SCHULDEN_GLAEUBIGER_COLL = 300100;
	/**
	 * In this class the 00-suffixed keys start a collection import and the 01-suffixed keys are
	 * ignored. For example, 300100 starts the creditor collection and 300101 does nothing.
	 */
	private final static int SCHULDEN_GLAUEBIGER_COLL_BEAN = 300101;
	private final static int SCHULDEN_HYPOTHEKEN_COLL = 300200;
	private final static int SCHULDEN_HYPOTHEKEN_COLL_BEAN = 300201;
	private final static int SCHULDEN_PPE_COLL = 300300;
	private final static int SCHULDEN_PPE_COLL_BEAN = 300301;
	private final static int SCHULDEN_HLM_COLL = 300400;
	private final static int SCHULDEN_HLM_COLL_BEAN = 300401;

	private SchuldenGlaeubigerCollImporter schuldenGlaeubigerCollImporter;
	private SchuldenHypothekenCollImporter schuldenHypothekenCollImporter;
	private SchuldenPpeCollImporter schuldenPpeCollImporter;
	private SchuldenHlmCollImporter schuldenHlmCollImporter;
	/**
	 * All four collection importers share the context passed in, so their records land in the same
	 * model.
	 */
	public SchuldenAllImporter(ImportContext ctx) {
		super(ctx);
		schuldenGlaeubigerCollImporter = new SchuldenGlaeubigerCollImporter(ctx);
		schuldenHypothekenCollImporter = new SchuldenHypothekenCollImporter(ctx);
		schuldenPpeCollImporter = new SchuldenPpeCollImporter(ctx);
		schuldenHlmCollImporter = new SchuldenHlmCollImporter(ctx);
	}

	/**
	 * No cell index is given, unlike the detail importer, which tags every field with one.
	 */
	protected void importField(int key, String line) throws ImportException, IOException {
		doImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		// Example: 300200 runs the mortgage collection, 300201 does nothing and an unknown key
		// such as 300500 is overread.
		switch (key) {
		case SCHULDEN_GLAEUBIGER_COLL:
			schuldenGlaeubigerCollImporter.importSubsystem();
			break;
		case SCHULDEN_GLAUEBIGER_COLL_BEAN:
			break;
		case SCHULDEN_HYPOTHEKEN_COLL:
			schuldenHypothekenCollImporter.importSubsystem();
			break;
		case SCHULDEN_HYPOTHEKEN_COLL_BEAN:
			break;
		case SCHULDEN_PPE_COLL:
			schuldenPpeCollImporter.importSubsystem();
			break;
		case SCHULDEN_PPE_COLL_BEAN:
			break;
		case SCHULDEN_HLM_COLL:
			schuldenHlmCollImporter.importSubsystem();
			break;
		case SCHULDEN_HLM_COLL_BEAN:
			break;
		// Any key not matched above is skipped with overReadNext.
		default:
			overReadNext();
		}
	}
}
