/*
 * Builds the expert-display barcode payload for a tax return. generateData walks each data-model
 * entry and looks up its logic model item. It splits every persistence key template into form,
 * code, format and an optional index, and keeps a BarcodeItem in the shared result map for each
 * value that is neither null nor the string "0". generateBarcodeContent then takes identity fields
 * from the SA and/or AF selections and hands them, with the collected items, to BarcodeHelper. It
 * encodes the text as ISO-8859-15 and optionally zips it as TaxMe.xml.
 */
package ch.fendenix.tax.ge.pm.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.Barcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.common.util.StringUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;
import ch.fendenix.tax.ge.pm.envoi.ReleaseMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.StringTokenizer;

public class GeBarcodeGenerator implements Barcode2DGenerator {

	private final boolean zipResult;
	private final long timestamp;
	private final ReleaseMode releaseMode;
	private final boolean withAttachments;

	private static final String TAXME_XML = "TaxMe.xml";
	private static final String ENCODING = "ISO-8859-15";
	private final Random random = new Random();

	/**
	 * Replaced by a new map at the start of each generateData call and filled only through
	 * addToResult, so concurrent calls on one instance would share and overwrite it.
	 */
	private Map<String, BarcodeItem> result = null;

	public GeBarcodeGenerator() {
		// Defaults: zipped output, the current time as timestamp, PRINT release mode and no
		// attachments.
		this(true, System.currentTimeMillis(), ReleaseMode.PRINT, false);
	}

	public GeBarcodeGenerator(boolean zipResult, long timestamp, ReleaseMode releaseMode, boolean withAttachments) {
		this.zipResult = zipResult;
		this.timestamp = timestamp;
		this.releaseMode = releaseMode;
		this.withAttachments = withAttachments;
	}

	@Override
	public byte[] generateId(ExpertDisplayModel.RequestContext req) {
		// The first two bytes are fixed and only the last two vary, so at most 65536 distinct ids
		// can come out of this method.
		byte[] id = new byte[4];
		id[0] = 3;
		id[1] = 1;
		// two random bytes complete the id
		byte[] rand = new byte[2];
		random.nextBytes(rand);
		id[2] = rand[0];
		id[3] = rand[1];
		return id;
	}

	@Override
	public byte getContentType() {
		return 0;
	}

	@Override
	@SuppressWarnings("boxing")
	public byte[] generateData(ExpertDisplayModel.RequestContext requestContext) {
		final ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
		final Map<String, LogicModelItem> logicModel = requestContext.getLogicModelItems();

		result = new HashMap<>();

		Iterator<Entry<String, ModelItemDTO>> dataIter = dataModel.entrySet().iterator();

		while (dataIter.hasNext()) {

			Map.Entry<String, ModelItemDTO> entry = dataIter.next();
			final String dmk = entry.getKey();

			final ModelItemDTO modelItemDTO = entry.getValue();
			// The lookup uses the key with table indices removed, while the full key is still used
			// for the item key and for filling the template.
			final LogicModelItem logicModelItem = logicModel.get(EngineUtil.removeTableIndices(dmk));

			if (logicModelItem != null) {

				@SuppressWarnings("unchecked")
				final List<String> pkts = logicModelItem.getPersistenceKeyTemplates();

				BarcodeItem item = null;

				// One data entry can give several items, one per persistence key template of its
				// logic model item.
				Iterator<String> iter = pkts.iterator();

				while (iter.hasNext()) {
					String persistenceKey = iter.next();

					// Each template has its own index; a template without an index field has none.
					Long index = null;

					// the persistence key is reassembled from the logic model item template and the DMK
					final String key = entry.getKey();
					final Object value = entry.getValue().getValue();

					// After filling the template from the key, the ';'-separated tokens are: a
					// skipped first token, formular, code, format and an optional index; a
					// template with fewer than four tokens makes nextToken throw
					// NoSuchElementException.
					persistenceKey = EngineUtil.convertPersistenceKey(persistenceKey, dmk);

					StringTokenizer tokenizer = new StringTokenizer(persistenceKey, ";");

					// not nedded here
					tokenizer.nextToken();

					String formular = tokenizer.nextToken();

					String code = tokenizer.nextToken();

					String format = tokenizer.nextToken();

					// Default is true
					boolean bIsToWrite = true;

					boolean isWarning = modelItemDTO.getState() == ModelItemDTO.STATE_WARNING;

					if (tokenizer.hasMoreTokens()) {

						String next = tokenizer.nextToken();

						// a 10 digit index has its two halves swapped
						if (next.length() == 10) {

							// For example "1234567890" splits into "12345" and "67890" and becomes
							// "6789012345", parsed below as 6789012345; indexes of any other
							// length are parsed unchanged, and a non-numeric one throws
							// NumberFormatException.
							String poidsFort = next.substring(0, 5);
							String poidsFaible = next.substring(5);
							next = poidsFaible + poidsFort;

						}

						index = Long.valueOf(next);
					}

					// The "0" test compares against the value object, so only a String "0" is
					// skipped; a numeric zero such as a Long 0 still produces an item.
					if (modelItemDTO.getValue() != null &&
							value != null && !value.equals("0")) {

						// The BarcodeItem constructor converts the value by its format right away,
						// so a value of the wrong type for the format (a String for an F format,
						// for instance) fails here with a ClassCastException.
						item = new BarcodeItem(formular, code, format, value, key, index, isWarning, true);
						addToResult(item);

					}

				}
			}
		}

		// Checked exceptions from encoding, zipping or writing the debug file surface as unchecked
		// RuntimeException.
		try {
			return generateBarcodeContent(dataModel, result);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void addToResult(BarcodeItem item) {

		// The map key is formular;code, plus ;index when an index exists; an item with the same
		// key as an earlier one replaces it.
		final StringBuffer buf = new StringBuffer(item.getFormular()).append(";").append(item.getCode());

		if (item.getIndex() != null) {

			buf.append(";").append(item.getIndex().toString());

		}

		result.put(buf.toString(), item);
	}

	private byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel,
										  Map<String, BarcodeItem> tempResult) throws IOException {

		final String anneeTaxation = String.valueOf(ApplicationConfig.getInstance().getJahr());

		String name = "";
		String addr = "";
		String zip = "";
		String city = "";
		String noContribuable = null;
		String iddecla = "";

		// The SA block runs first and the AF block second, so when both selections are true each
		// AF field with a value overrides the SA one, and iddecla is always replaced, with an
		// empty string if the AF code is absent.
		final ModelItemDTO selectionSA = dataModel.get("Selection.SA");

		if (selectionSA != null && selectionSA.getValue() != null &&
				(Boolean) selectionSA.getValue()) {

			final ModelItemDTO raisonSociale = dataModel.get("Declaration.Form1.RaisonSociale");
			final ModelItemDTO adresse = dataModel.get("Declaration.Form1.Adresse");
			final ModelItemDTO cp = dataModel.get("Declaration.Form1.CP");
			final ModelItemDTO ville = dataModel.get("Declaration.Form1.Ville");

			if (raisonSociale != null && raisonSociale.getValue() != null) {
				name = dataModel.get("Declaration.Form1.RaisonSociale").getValue().toString();
			}

			if (adresse != null && adresse.getValue() != null) {
				addr = dataModel.get("Declaration.Form1.Adresse").getValue().toString();
			}

			// The zip is read only when an entry exists under the RaisonSoc key, whatever that
			// entry holds; otherwise it stays empty.
			if (dataModel.get("Declaration.Form1.RaisonSoc") != null) {

				if (cp != null && cp.getValue() != null) {
					zip = dataModel.get("Declaration.Form1.CP").getValue().toString();
				}
			}

			if (ville != null && ville.getValue() != null) {
				city = dataModel.get("Declaration.Form1.Ville").getValue().toString();
			}

			// A missing taxpayer number entry leaves noContribuable null.
			final ModelItemDTO numeroContribuable = dataModel.get("Declaration.Form1.NumeroContribuableBareCode");
			// Without a number entry noContribuable stays null; it is passed to BarcodeHelper as
			// null and would also name the debug file "null.xml".
			if (numeroContribuable != null && numeroContribuable.getValue() != null) {
				noContribuable = numeroContribuable.getValue().toString();
			}
			iddecla = getCodeDeclaration(dataModel, "Declaration.Form1.CodeDeclaration");
		}

		final ModelItemDTO selectionAF = dataModel.get("Selection.AF");

		if (selectionAF != null && selectionAF.getValue() != null &&
				(Boolean) selectionAF.getValue()) {

			final ModelItemDTO raisonSociale = dataModel.get("Declaration_af.Form1_af.RaisonSociale");
			final ModelItemDTO adresse = dataModel.get("Declaration_af.Form1_af.Adresse");
			final ModelItemDTO cp = dataModel.get("Declaration_af.Form1_af.CP");
			final ModelItemDTO ville = dataModel.get("Declaration_af.Form1_af.Ville");

			if (raisonSociale != null && raisonSociale.getValue() != null) {
				name = dataModel.get("Declaration_af.Form1_af.RaisonSociale").getValue().toString();
			}

			if (adresse != null && adresse.getValue() != null) {
				addr = dataModel.get("Declaration_af.Form1_af.Adresse").getValue().toString();
			}

			if (dataModel.get("Declaration_af.Form1_af.RaisonSoc") != null) {

				if (cp != null && cp.getValue() != null) {
					zip = dataModel.get("Declaration_af.Form1_af.CP").getValue().toString();
				}
			}

			if (ville != null && ville.getValue() != null) {
				city = dataModel.get("Declaration_af.Form1_af.Ville").getValue().toString();
			}

			final ModelItemDTO numeroContribuable = dataModel.get("Declaration_af.Form1_af.NumeroContribuableBareCode");
			if (numeroContribuable != null && numeroContribuable.getValue() != null) {
				noContribuable = numeroContribuable.getValue().toString();
			}
			iddecla = getCodeDeclaration(dataModel, "Declaration_af.Form1_af.CodeDeclaration");
		}

		// Only these four fields are XML-escaped here; the taxpayer number and declaration code
		// are passed on as read.
		name = StringUtil.escapeAndFilterXml(name);
		addr = StringUtil.escapeAndFilterXml(addr);
		zip = StringUtil.escapeAndFilterXml(zip);
		city = StringUtil.escapeAndFilterXml(city);

		final String content = BarcodeHelper.generate(tempResult, anneeTaxation, name, addr, zip, city,
				noContribuable, iddecla, selectionSA, selectionAF, timestamp, releaseMode, withAttachments);

		final byte[] data = content.getBytes(ENCODING);
		final String sDebugEnabled = TaxmeConfig.getString("DebugEnabled");
		// Only the exact string "true" turns on the debug dump, which receives the uncompressed
		// bytes even when the result is zipped.
		if (sDebugEnabled != null && sDebugEnabled.equals("true")) {
			createAsciiFile(noContribuable, data);
		}

		if (zipResult) {
			return ZipHelper.zip(data, TAXME_XML);
		} else {
			return data;
		}
	}

	/**
	 * Returns an empty string when the entry or its value is missing, so callers never get null.
	 */
	private static String getCodeDeclaration(ExpertDisplayModel.ProtectedMap dataModel, String dmk) {
		final ModelItemDTO codeDeclaration = dataModel.get(dmk);
		return codeDeclaration != null && codeDeclaration.getValue() != null ? codeDeclaration.getValue().toString() : "";
	}

	private void createAsciiFile(String noContribuable, byte[] content) {
		try {

			// The file is named after the taxpayer number and created relative to the working
			// directory; an IOException is rethrown unchecked.
			final FileOutputStream os = new FileOutputStream(noContribuable + ".xml");
			os.write(content);
			os.close();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
