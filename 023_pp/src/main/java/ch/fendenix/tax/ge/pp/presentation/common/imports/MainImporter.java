/*
 * Top-level importer. It fixes the tax year on the shared import context and hands each main
 * section to its own child importer. Keys ending in 001 start a child import, the matching keys
 * ending in 000 are accepted without action, and any other module is overread. All children are
 * built with the same context, so data they import goes into one shared model.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

/**
 * Importer für Hauptdaten
 */
public class MainImporter extends AbstractImporter {

	// fields
	private final static int STEUERJAHR = 2007;

	/**
	 * Each section has a pair of keys: the 001 key starts its child import and the 000 key is
	 * accepted without action. Example: 300001 goes to the debts importer, while 300000 is
	 * ignored.
	 */
	private final static int STAMMDATEN = 100001;
	private final static int STAMMDATEN_BEAN = 100000;
	private final static int EINKOMMEN = 200001;
	private final static int EINKOMMEN_BEAN = 200000;
	private final static int EINKOMMEN_SELBSTAENDIG = 201001;
	private final static int EINKOMMEN_SELBSTAENDIG_BEAN = 201000;
	private final static int SCHULDEN = 300001;
	private final static int SCHULDEN_BEAN = 300000;
	private final static int WERTSCHRIFTEN = 400001;
	private final static int WERTSCHRIFTEN_BEAN = 400000;
	private final static int ABZUEGE = 500001;
	private final static int ABZUEGE_BEAN = 500000;
	private final static int LIEGENSCHAFT = 600001;
	private final static int LIEGENSCHAFT_BEAN = 600000;

	/**
	 * Each child is created once in the constructor and reused whenever its section key appears
	 * again.
	 */
	private StammdatenImporter stammdatenImporter;
	private EinkommenImporter einkommenImporter;
	private EinkommenIndependantImporter einkommenSelbstaendigImporter;
	private AbzuegeImporter abzuegeImporter;
	private LiegenschaftImporter liegenschaftImporter;
	private WertschriftenImporter wertschriftenImporter;
	private SchuldenImporter schuldenImporter;

	public MainImporter(ImportContext ctx) {
		super(ctx);
		// Sets the year before any child is built, so every child receives a context that already
		// carries it.
		getImportContext().setYear(STEUERJAHR);

		stammdatenImporter = new StammdatenImporter(ctx);
		einkommenImporter = new EinkommenImporter(ctx);
		abzuegeImporter = new AbzuegeImporter(ctx);
		liegenschaftImporter = new LiegenschaftImporter(ctx);
		wertschriftenImporter = new WertschriftenImporter(ctx);
		schuldenImporter = new SchuldenImporter(ctx);
	}

	/**
	 * Left empty, so field lines at the top level are dropped and not imported.
	 */
	@Override
	protected void importField(int key, String line) throws ImportException,
			IOException {

	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		// Prints every module key to standard output before dispatching it.
		System.out.println("MainImporter Key : " + key);
		switch (key) {
		case STAMMDATEN:
			stammdatenImporter.importSubsystem();
			break;
		case EINKOMMEN:
			einkommenImporter.importSubsystem();
			break;
		case SCHULDEN:
			schuldenImporter.importSubsystem();
			break;
		case ABZUEGE:
			abzuegeImporter.importSubsystem();
			break;
		case WERTSCHRIFTEN:
			wertschriftenImporter.importSubsystem();
			break;
		case LIEGENSCHAFT:
			liegenschaftImporter.importSubsystem();
			break;
		// These keys must break here; otherwise the default branch would overread them.
		case STAMMDATEN_BEAN:
		case EINKOMMEN_BEAN:
		case SCHULDEN_BEAN:
		case WERTSCHRIFTEN_BEAN:
		case ABZUEGE_BEAN:
		case LIEGENSCHAFT_BEAN:
			break;
		// Any key not listed above, including 201001 and 201000, is skipped with overReadNext.
		default:
			overReadNext();
		}
	}
}
