/*
 * Builds the barcode payload from the request's data model. Each data entry is mapped through the
 * persistence key templates of its logic-model item into a nested TreeMap of form id, lnDocument,
 * "ziffer;zelle", lnZelle and value. BarcodeHelper renders that map together with header fields
 * taken from Stammdaten entries. The resulting text is encoded as ISO-8859-1, zipped as an entry
 * named TaxMe.txt and prefixed with the two ASCII bytes '0' and '3'.
 */
package ch.fendenix.tax.be.np.engine.expertdisplay;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.engine.expertdisplay.AbstractBarcode2DGenerator;
import ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel;
import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.util.ZipHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class BeBarcodeGenerator extends AbstractBarcode2DGenerator {

	public static final String ENCODING = "ISO-8859-1";

	public static final String ZIP_FILE_NAME = "TaxMe.txt";

	/**
	 * @see ch.fendenix.tax.common.engine.expertdisplay.AbstractBarcode2DGenerator#generateData(ch.fendenix.tax.common.engine.expertdisplay.ExpertDisplayModel.RequestContext)
	 */
	@Override
    public byte[] generateData(ExpertDisplayModel.RequestContext requestContext)
	{
		ExpertDisplayModel.ProtectedMap dataModel = requestContext.getDataModel();
		Map logicModel = requestContext.getLogicModelItems();
		// TreeMaps are used at every level, so keys sort as strings and a later value for the same
		// cell overwrites an earlier one.
		Map result = new TreeMap();

		for (Iterator iter = dataModel.entrySet().iterator(); iter.hasNext();)
		{
            Map.Entry entry = (Map.Entry) iter.next();

			String dmk = (String) entry.getKey();
			ModelItemDTO modelItemDTO = (ModelItemDTO) entry.getValue();
			// The lookup uses the key with table indices removed, so all rows of a table share one
			// logic item; the full key dmk is used again when each template is converted.
			LogicModelItem logicModelItem = (LogicModelItem) logicModel.get(EngineUtil.removeTableIndices(dmk));


			// Logikmodelitem nicht vorhanden => Feld ist nicht im Barcode.
			if(logicModelItem == null) {
				// Only this entry is skipped; the remaining entries are still processed.
				continue;
			}

			// One data entry can feed several barcode cells, one for each template.
			List pkts = logicModelItem.getPersistenceKeyTemplates();
			for (Iterator iterator = pkts.iterator(); iterator.hasNext();)
            {
				String persistenceKey = (String) iterator.next();
				persistenceKey = EngineUtil.convertPersistenceKey(persistenceKey, dmk);
				// LnDocument kann fehlen => 1
				StringTokenizer tokenizer2 = new StringTokenizer(persistenceKey, ".");
				String document = tokenizer2.nextToken();
				String sLnDocument = tokenizer2.nextToken();
				String lnDocument = "?".equals(sLnDocument) ? "1" : sLnDocument;
				String ziffer = tokenizer2.nextToken();
				String zelle = tokenizer2.nextToken();
				// LnZelle kann fehlen => 1 (bei Zeitperioden dementsprechend nach Kontext FROM oder TO
				String sLnZelle = tokenizer2.nextToken();
				String lnZelle = "?".equals(sLnZelle) ? "1" : sLnZelle;
				if (tokenizer2.hasMoreTokens())
				{
					String sZeitraum = tokenizer2.nextToken();
					if ("TO".equals(sZeitraum))
						lnZelle = "2";
					else if ("FROM".equals(sZeitraum))
						lnZelle = "1";
				}
				// Entries without a value add nothing, so they cannot open an empty form block.
				if ((modelItemDTO == null) || (modelItemDTO.getValue() == null))
					continue;
				addToResult(result, document, lnDocument, ziffer, zelle, lnZelle, modelItemDTO.getValue());
            }
		}

		try {
			byte[] data = generateBarcodeContent(dataModel, result);
			data = ZipHelper.zip(data, ZIP_FILE_NAME);
			// The zip bytes are shifted right by two to make room for the two-byte prefix.
			byte[] withcompanyId = new byte[data.length + 2];
			withcompanyId[0] = '0';
			withcompanyId[1] = '3';
			System.arraycopy(data, 0, withcompanyId, 2, data.length);
			return withcompanyId;

		} catch (IOException e) {
			// IOException is rethrown unchecked because generateData declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}

	}

	/**
	 * @param result
	 * @param document
	 * @param lnDocument
	 * @param ziffer
	 * @param zelle
	 * @param lnZelle
	 * @param object
	 */
	private Map addToResult(Map result, String document, String lnDocument, String ziffer, String zelle, String lnZelle, Object object) {
		// Intermediate maps are created on demand, and a second value for the same lnZelle
		// replaces the first; the returned map is the same result instance.
		if (!result.containsKey(document))
			result.put(document, new TreeMap());
		Map mapDocument = (Map) result.get(document);

		if (!mapDocument.containsKey(lnDocument))
			mapDocument.put(lnDocument, new TreeMap());
		Map mapLnDocument = (Map) mapDocument.get(lnDocument);

		if (!mapLnDocument.containsKey(ziffer + ";" + zelle))
			mapLnDocument.put(ziffer + ";" + zelle, new TreeMap());
		Map mapValues = (Map) mapLnDocument.get(ziffer + ";" + zelle);
		mapValues.put(lnZelle, object);
		return result;
	}

	/**
	 * @param dataModel
	 * @param result
	 */
	private byte[] generateBarcodeContent(ExpertDisplayModel.ProtectedMap dataModel, Map result) throws IOException {
		// These four entries need a non-null value because toString is called directly, whereas
		// Adresse2 and Adresse3 fall back to an empty string.
		String steuerjahr = dataModel.get("Stammdaten.Steuerjahr").getValue().toString();
		String zpv = dataModel.get("Stammdaten.ZpvDossiertraeger").getValue().toString();
		String ahv = "";
		String name = dataModel.get("Stammdaten.NameDossiertraeger").getValue().toString();
		String adresse = dataModel.get("Stammdaten.Adresse1").getValue().toString();
		String plz = (dataModel.get("Stammdaten.Adresse2").getValue() != null) ? dataModel.get("Stammdaten.Adresse2").getValue().toString() : "";
		String ort = (dataModel.get("Stammdaten.Adresse3").getValue() != null) ? dataModel.get("Stammdaten.Adresse3").getValue().toString() : "";
		
		String content = BarcodeHelper.generate(result, steuerjahr, zpv, ahv, name, adresse, plz, ort);
		// String.getBytes replaces characters outside ISO-8859-1 with '?'.
		return content.getBytes(ENCODING);
	}


}
