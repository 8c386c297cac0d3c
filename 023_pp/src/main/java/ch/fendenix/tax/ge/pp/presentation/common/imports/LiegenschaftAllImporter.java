/*
 * Top level of the real-estate import. Keys 600150, 600250, 600350, 600450 and 600550 start the
 * Selbstbenutzt, Vermietet, Geschaeft, Ppe and Hlm collection importers, in that order. Each such
 * key plus one (600151, 600251 and so on) is accepted here with no action; the Geschaeft and Hlm
 * collection importers use that key to start one entry. Any other key goes to overReadNext, and
 * fields at this level go to doImport unchanged.
 */
package ch.fendenix.tax.ge.pp.presentation.common.imports;

import ch.fendenix.tax.common.presentation.common.imports.AbstractImporter;
import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;

import java.io.IOException;

public class LiegenschaftAllImporter extends AbstractImporter {

	private static final int LIEGENSCHAFT_SELBSTBENUTZT_COLL = 600150;
	private static final int LIEGENSCHAFT_SELBSTBENUTZT_COLL_BEAN = 600151;

	private static final int LIEGENSCHAFT_VERMIETET_COLL = 600250;
	private static final int LIEGENSCHAFT_VERMIETET_COLL_BEAN = 600251;

	private static final int LIEGENSCHAFT_GESCHAEFT_COLL = 600350;
	private static final int LIEGENSCHAFT_GESCHAEFT_COLL_BEAN = 600351;

	private static final int LIEGENSCHAFT_PPE_COLL = 600450;
	private static final int LIEGENSCHAFT_PPE_COLL_BEAN = 600451;

	private static final int LIEGENSCHAFT_HLM_COLL = 600550;
	private static final int LIEGENSCHAFT_HLM_COLL_BEAN = 600551;

	private LiegenschaftSelbstbenutztCollImporter liegeschaftSelbstbenutztCollImporter;
	private LiegenschaftVermietetCollImporter liegeschaftVermietetCollImporter;
	private LiegenschaftGeschaeftCollImporter liegeschaftGeschaeftCollImporter;
	private LiegenschaftPpeCollImporter liegeschaftPpeCollImporter;
	private LiegenschaftHlmCollImporter liegeschaftHlmCollImporter;

	public LiegenschaftAllImporter(ImportContext ctx) {
		super(ctx);
		// Every collection importer is built here even if its kind never appears, so each one, and
		// any entry importer it holds, lives as long as this object.
		liegeschaftSelbstbenutztCollImporter = new LiegenschaftSelbstbenutztCollImporter(ctx);
		liegeschaftVermietetCollImporter = new LiegenschaftVermietetCollImporter(ctx);
		liegeschaftGeschaeftCollImporter = new LiegenschaftGeschaeftCollImporter(ctx);
		liegeschaftPpeCollImporter = new LiegenschaftPpeCollImporter(ctx);
		liegeschaftHlmCollImporter = new LiegenschaftHlmCollImporter(ctx);
	}

	@Override
	protected void importField(int key, String line) throws ImportException, IOException {
		doImport(key, line);
	}

	@Override
	protected void importModule(int key) throws ImportException, IOException {
		switch (key) {
		case LIEGENSCHAFT_SELBSTBENUTZT_COLL:
			this.liegeschaftSelbstbenutztCollImporter.importSubsystem();
			break;
		case LIEGENSCHAFT_VERMIETET_COLL:
			this.liegeschaftVermietetCollImporter.importSubsystem();
			break;
		case LIEGENSCHAFT_GESCHAEFT_COLL:
			// Inside LiegenschaftGeschaeftCollImporter, 600350 is the no-action key and 600351
			// starts each entry, so the two layers use this pair in opposite roles.
			this.liegeschaftGeschaeftCollImporter.importSubsystem();
			break;
		case LIEGENSCHAFT_PPE_COLL:
			this.liegeschaftPpeCollImporter.importSubsystem();
			break;
		case LIEGENSCHAFT_HLM_COLL:
			this.liegeschaftHlmCollImporter.importSubsystem();
			break;
		case LIEGENSCHAFT_SELBSTBENUTZT_COLL_BEAN:
		case LIEGENSCHAFT_VERMIETET_COLL_BEAN:
		case LIEGENSCHAFT_GESCHAEFT_COLL_BEAN:
		case LIEGENSCHAFT_PPE_COLL_BEAN:
		case LIEGENSCHAFT_HLM_COLL_BEAN:
			// These keys need no action at this level and break out without calling overReadNext.
			break;
		default:
			overReadNext();
		}
	}
}
