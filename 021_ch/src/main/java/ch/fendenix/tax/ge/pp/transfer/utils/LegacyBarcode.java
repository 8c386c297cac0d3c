/*
 * Parses an XML barcode with StAX into a map from persistence keys to typed values, plus its tax
 * period, and passes them to a tax file importer. readBarcode reads the stream once and collects
 * record values into a tree of data sets, one tree per form occurrence, nested by table elements.
 * It then walks that tree, turning each value's key template and its position in the tree into a
 * concrete key. The registry resolves tuples to table ids, templates and DMK templates, and later
 * builds the update map. importWith puts the collected map and the year into the importer's
 * context and then starts the import.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.common.presentation.common.imports.ImportContext;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.engine.dto.PKey;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTemplate;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTuple;
import ch.fendenix.tax.ge.pp.presentation.common.imports.GeTaxFileImporter;
import ch.fendenix.tax.ge.pp.utils.SharedUtils;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LegacyBarcode {

	private static final Logger LOG = LoggerFactory.getLogger(LegacyBarcode.class);

	private final PersistenceKeysRegistry pKeyRegistry;
	private final int year;
	private final Map<PKey, Object> valuesMap;

	private LegacyBarcode(PersistenceKeysRegistry pKeyRegistry, int year, Map<PKey, Object> valuesMap) {
		assert year > 0 && pKeyRegistry != null && valuesMap != null;
		this.pKeyRegistry = pKeyRegistry;
		this.year = year;
		this.valuesMap = valuesMap;
	}

	/**
	 * Reads a {@link LegacyBarcode} from a stream and constructs the keys and values for them found in that barcode.
	 */
	public static LegacyBarcode readBarcode(
		@Nonnull PersistenceKeysRegistry registry,
		@Nonnull InputStream stream
	) throws InvalidBarcodeException {
		try {
			return doRead(registry, stream);
		} catch (XMLStreamException e) {
			throw new InvalidBarcodeException("Invalid barcode.", e);
		}
	}

	private static LegacyBarcode doRead(PersistenceKeysRegistry registry, InputStream stream)
		throws XMLStreamException, InvalidBarcodeException {

		// load xml
		BarcodeValueMarshaller marshaller = new BarcodeValueMarshaller();
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// Tells the StAX parser not to resolve external entities while reading the barcode.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		XMLStreamReader xmlReader = factory.createXMLStreamReader(stream);
		String formId = null;
		// Maps each form id to its data sets in document order. A form header repeated with the
		// same id appends a new data set, so repeated forms are numbered 1, 2, … later.
		Map<String, List<DataSet>> forms = new HashMap<>();
		// The top of the stack is the data set that receives record values and new table data
		// sets. Form header, td and std elements push a data set on start and pop it on end.
		Deque<DataSet> dataSetsStack = new ArrayDeque<>(3);
		Integer year = null;

		while (xmlReader.hasNext()) {
			int event = xmlReader.next();

			if (event == XMLStreamConstants.START_ELEMENT) {
				String localName = xmlReader.getLocalName();

				if(localName.equals("ii")) {

					try {
						// A missing period attribute also ends up here, because parseInt(null)
						// throws NumberFormatException.
						year = Integer.parseInt(xmlReader.getAttributeValue(null, "period"));
					} catch (NumberFormatException e) {
						throw new InvalidBarcodeException("Not a valid year.", e);
					}


				} else if (localName.equals("fh")) { // form header
					formId = xmlReader.getAttributeValue(null, "id");
					if (formId == null) {
						LOG.debug("Ignoring form without id.");
						// Its content goes into a data set that no form holds, so it is dropped.
						dataSetsStack.push(new DataSet());
						continue;
					}
					List<DataSet> subDataSets = forms.get(formId);
					if (subDataSets == null) {
						subDataSets = new ArrayList<>();
						forms.put(formId, subDataSets);
					}

					DataSet subDataSet = new DataSet();
					subDataSets.add(subDataSet);
					dataSetsStack.push(subDataSet);
				} else if (localName.equals("td") || localName.equals("std")) { // table data
					DataSet subDataSet = new DataSet();
					// A table tag before any form header makes peek return null and throws.
					dataSetsStack.peek().subDataSets.add(subDataSet);
					dataSetsStack.push(subDataSet);

				} else if (localName.equals("dr")) { // data record

					// unmarshall value
					String txtValue = xmlReader.getAttributeValue(null, "v");
					if(txtValue == null || txtValue.trim().isEmpty()) {
						continue;
					}
					// The key joins the attributes with dashes: form "A", f "10" and c "2" give
					// "A-10-2". Records without a known mapping in the registry are skipped.
					String ziffer = xmlReader.getAttributeValue(null, "f");
					String zelle = xmlReader.getAttributeValue(null, "c");

					// build pTuple
					String key = formId + "-" + ziffer + "-" + zelle;
					List<String> tableIds = registry.getTablesIdsFromLegacyTuple(key);
					if (tableIds == null) {
						LOG.debug("Skipped unknown/invalid tuple: " + key);
						continue;
					}
					PKeyTuple tuple = new PKeyTuple(formId, ziffer, zelle, tableIds);

					// build pTemplate
					PKeyTemplate pKeyTemplate = registry.getTemplateForTuple(tuple);

					Object value;
					try {
						// Text is converted according to the template's type. A conversion failure
						// drops only this record, and reading continues.
						value = marshaller.unMarshall(txtValue, pKeyTemplate.type);
					} catch (IllegalArgumentException e) {
						LOG.debug("Failed to unmarshall barcode value {} from pKey {}.", txtValue, pKeyTemplate);
						continue;
					}

					// If a data set has two records for the same template, the later one
					// overwrites the earlier.
					dataSetsStack.peek().values.put(pKeyTemplate, value);


				}

			} else if (event == XMLStreamConstants.END_ELEMENT) {
				String localName = xmlReader.getLocalName();

				if (localName.equals("fh")) {
					dataSetsStack.pop();
				} else if (localName.equals("td") || localName.equals("std")) {
					dataSetsStack.pop();
				}
			}
		}

		// The year is required even when no values were read.
		if(year == null) {
			throw new InvalidBarcodeException("No year found.");
		}

		// construct real pKeys
		Map<PKey, Object> valuesMap = new HashMap<>(500);
		// The indexes list is shared down the recursion. addLast and removeLast keep it equal to
		// the path from the form root to the current data set. For example, the second table row
		// inside the first occurrence of a form has indexes [1, 2].
		for (List<DataSet> form : forms.values()) {
			int i = 1;
			LinkedList<Integer> indexes = new LinkedList<>();
			for (DataSet dataSet : form) {
				indexes.addLast(i++);
				process(registry, dataSet, indexes, valuesMap);
				indexes.removeLast();
			}
		}

		return new LegacyBarcode(registry, year, valuesMap);
	}

	private static void process(
		PersistenceKeysRegistry registry,
		DataSet dataSet,
		LinkedList<Integer> indexes,
		Map<PKey, Object> valuesMap
	) {

		// The first value that passes the depth check fixes the table prefix and the index slice
		// for the whole data set. Because values is a HashMap, which value comes first follows
		// hash iteration order.
		List<String> currentTableDmkTemplate  = null;
		List<Integer> tableIndexes = null;
		for (Map.Entry<PKeyTemplate, Object> entry : dataSet.values.entrySet()) {
			PKeyTemplate pKeyTemplate = entry.getKey();
			List<String> dmkTemplate =  registry.getDMKTemplateForTuple(pKeyTemplate.pkTuple);
			// Dropping the last DMK element leaves the prefix that names the table. Values in one
			// data set must share this prefix.
			List<String> tableDmkTemplate = dmkTemplate.subList(0,dmkTemplate.size() - 1);

			// check if parse dataSet and dmkTemplate conform to each other:
			if(currentTableDmkTemplate == null) {
				int tableDepth = pKeyTemplate.pkTuple.tableIds.size();
				// The path may be exactly as long as the table depth, or one entry longer to allow
				// for the form's own index. For indexes [2, 3] and depth 1, tableIndexes becomes
				// [3]. Depth 0 with [1] gives an empty list.
				if(indexes.size() < tableDepth || indexes.size() > (tableDepth + 1)) {
					LOG.debug("Ignoring value with incompatible table indexes ({}): {}", indexes, pKeyTemplate);
					continue;
				}
				currentTableDmkTemplate = tableDmkTemplate;
				// This is a view on the shared indexes list. It is used only inside this loop,
				// before the recursion below changes the list.
				tableIndexes = indexes.subList(indexes.size() - tableDepth, indexes.size());
			} else if(!currentTableDmkTemplate.equals(tableDmkTemplate)){
				LOG.debug("Ignoring value belonging to another table: {} = {}", pKeyTemplate,entry.getValue());
				continue;
			}

			assert tableIndexes != null;
			PKey pKey = pKeyTemplate.generatePKey(tableIndexes);
			valuesMap.put(pKey, entry.getValue());
		}

		// recursive step:
		int i = 1;
		for (DataSet subDataSet : dataSet.subDataSets) {
			indexes.addLast(i++);
			process(registry, subDataSet, indexes, valuesMap);
			indexes.removeLast();
		}
	}

	public void importWith(GeTaxFileImporter taxFileImporter) throws ImportException {
		// The fixed tax-period key is added after the registry map is built, so it replaces any
		// value the map already holds under that key.
		Map<String, ModelItemDTO> baseMap = pKeyRegistry.buildUpdateMap(valuesMap);
		baseMap.put("Stammdaten.Declaration.PeriodeTaxation", SharedUtils.createTouchedItem(year));
		ImportContext ctx = taxFileImporter.getImportContext();
		// The data must be in the context's old data model before doImport runs.
		ctx.getOldDataModel().putAll(baseMap);
		taxFileImporter.doImport("", true);
	}

	public int getYear() {
		return year;
	}

	/** Datastructure for holding the values of one form or table row of a barcode */
	private static class  DataSet {

		final Map<PKeyTemplate, Object> values = new HashMap<>();
		final List<DataSet> subDataSets = new ArrayList<>();
	}
}
