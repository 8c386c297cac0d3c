/*
 * Top level of the self-employed income import for one person. Module keys 201100 and 201400 start
 * the collection importer, which in turn handles the entry keys 201101 and 201401 itself. The head
 * keys 201150, 201151, 201450 and 201451, and also 201101 and 201401, are accepted here with no
 * action. Any other key goes to overReadNext, and fields at this level go to doImport with no
 * filtering.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class EinkommenIndependantPersonImporter extends AbstractImporter {

	// HOMME
	private static final int SELBSTANDIG_HOMME_COLL = 201100; // Selbstandig
																// homme
	private static final int SELBSTANDIG_HOMME_COLL_BEAN = 201101; // Selbstandig
																	// homme
																	// bean

	// FEMME
	private static final int SELBSTANDIG_FEMME_COLL = 201400; // Selbstandig
																// femme
	private static final int SELBSTANDIG_FEMME_COLL_BEAN = 201401; // Selbstandig
	private static final int SELBSTAENDIG_HOMME_HEAD = 201150; // Selbstandig
																// homme head
	private static final int SELBSTAENDIG_HOMME_HEAD_BEAN = 201151; // Selbstandig
																	// homme
																	// head
																	// bean
	private static final int SELBSTAENDIG_FEMME_HEAD = 201450; // Selbstandig
																// femme head
	private static final int SELBSTAENDIG_FEMME_HEAD_BEAN = 201451; // Selbstandig

	private EinkommenIndependantCollImporter independantCollImporter;

	public EinkommenIndependantPersonImporter(ImportContext ctx) {
		super(ctx);
		// Built once on the same context, so the whole chain down to the entry importer shares one
		// ImportContext and one row counter.
		independantCollImporter = new EinkommenIndependantCollImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		doImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case SELBSTANDIG_HOMME_COLL_BEAN:
		case SELBSTAENDIG_HOMME_HEAD:
		case SELBSTAENDIG_HOMME_HEAD_BEAN:
		case SELBSTANDIG_FEMME_COLL_BEAN:
		case SELBSTAENDIG_FEMME_HEAD:
		case SELBSTAENDIG_FEMME_HEAD_BEAN:
			// These keys fall through to break, so neither a sub-importer nor overReadNext is
			// called for them.
			break;
		case SELBSTANDIG_HOMME_COLL:
		case SELBSTANDIG_FEMME_COLL:
			this.independantCollImporter.importSubsystem();
			break;

		default:
			overReadNext();
		}

	}

}
