/*
 * Dispatches the module keys of the property section. The five keys ending in 01 (600101 to
 * 600501) all go to one shared LiegenschaftAllImporter. The five matching keys ending in 00 are
 * accepted without action, and any other module key is passed to overReadNext. Field lines at this
 * level go to doImport without a cell index.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftImporter extends AbstractImporter {

	// fields
	private final static int LIEGENSCHAFT_SELBSTBENUTZT = 600101;
	private final static int LIEGENSCHAFT_SELBSTBENUTZT_BEAN = 600100;
	private final static int LIEGENSCHAFT_VERMIETET = 600201;
	private final static int LIEGENSCHAFT_VERMIETET_BEAN = 600200;
	private final static int LIEGENSCHAFT_GESCHAEFT = 600301;
	private final static int LIEGENSCHAFT_GESCHAEFT_BEAN = 600300;
	private final static int LIEGENSCHAFT_PPE = 600401;
	private final static int LIEGENSCHAFT_PPE_BEAN = 600400;
	private final static int LIEGENSCHAFT_HLM = 600501;
	private final static int LIEGENSCHAFT_HLM_BEAN = 600500;

	/**
	 * Built once in the constructor with the same context, so all five property types go through
	 * this single instance and share any state it keeps between calls.
	 */
	private LiegenschaftAllImporter liegenschaftAllImporter;
	public LiegenschaftImporter(ImportContext ctx) {
		super(ctx);
		liegenschaftAllImporter = new LiegenschaftAllImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		switch (key)  {
			default:
				doImport(key, line);
				break;
		}
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		// Example: key 600401 runs the shared sub-import, 600400 does nothing, and an unknown key
		// such as 600601 is overread.
		switch (key) {
		case LIEGENSCHAFT_SELBSTBENUTZT:
		case LIEGENSCHAFT_VERMIETET:
		case LIEGENSCHAFT_GESCHAEFT:
		case LIEGENSCHAFT_PPE:
		case LIEGENSCHAFT_HLM:
			liegenschaftAllImporter.importSubsystem();
			break;
		// These keys need no work, but they must break here instead of reaching the default, which
		// would overread them.
		case LIEGENSCHAFT_SELBSTBENUTZT_BEAN:
		case LIEGENSCHAFT_VERMIETET_BEAN:
		case LIEGENSCHAFT_GESCHAEFT_BEAN:
		case LIEGENSCHAFT_PPE_BEAN:
		case LIEGENSCHAFT_HLM_BEAN:
			break;
		default:
			overReadNext();
		}
	}
}
