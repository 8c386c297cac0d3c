/*
 * Translates between data model keys (DMKs, dotted paths carrying numeric table indexes) and
 * persistence keys (PKey), using templates read from a list of PersistenceReadDTO. newInstance
 * parses each pair of DMK template and PKey template and fills four lookup maps, which the private
 * constructor stores and the query methods only read. buildPersistenceMap turns DMK-keyed values
 * into PKey-keyed values: it finds the template through the index-free key and reads the indexes
 * out of the DMK. buildUpdateMap does the reverse, writing the PKey's document and cell line
 * numbers into the gaps of the DMK template.
 */
package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.presentation.common.imports.ImportException;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.ge.pp.engine.dto.PKey;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTemplate;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistenceKeysRegistry {

	private static final Logger LOG = LoggerFactory.getLogger(PersistenceKeysRegistry.class);

	/**
	 * Keyed by the DMK template with every ".#" removed; buildPersistenceMap looks entries up by
	 * the DMK stripped of its indexes.
	 */
	private final Map<String, PKeyToDmkTokens> pKeyToDmkTokensByLMKMap;
	/**
	 * Holds the same entries as the LMK map, keyed by PKey tuple; the tuple getters and
	 * buildUpdateMap read it.
	 */
	private final Map<PKeyTuple, PKeyToDmkTokens> pKeyToDmkModelsByTuple;
	private final Map<LmkQueryKey, String> lmkQueryMap; // LMK for specific document, table and indexes
	/**
	 * Keyed by the string "dokument-ziffer-zelle" built from each template's tuple.
	 */
	private final Map<String, List<String>> tablesIdsByLegacyTuple;

	private PersistenceKeysRegistry(
		@Nonnull Map<String, PKeyToDmkTokens> templatesByLMKMap,
		@Nonnull Map<PKeyTuple, PKeyToDmkTokens> templatesByTuple,
		@Nonnull Map<LmkQueryKey, String> lmkQueryMap,
		@Nonnull Map<String, List<String>> tablesIdsByLegacyTuple
	) {
		// Only checked when assertions are enabled; newInstance always passes non-null maps.
		assert templatesByLMKMap != null
			&& templatesByTuple != null
			&& tablesIdsByLegacyTuple != null
			&& lmkQueryMap != null;
		this.pKeyToDmkTokensByLMKMap = templatesByLMKMap;
		this.pKeyToDmkModelsByTuple = templatesByTuple;
		this.lmkQueryMap = lmkQueryMap;
		this.tablesIdsByLegacyTuple = tablesIdsByLegacyTuple;
	}

	/**
	 * Table ids of a tuple "form-ziffer-zelle" as written by the legacy barcode (which has no table
	 * ids), or null when the model has no such tuple.
	 */
	@Nullable
	public List<String> getTablesIdsFromLegacyTuple(@Nonnull String legacyTuple) {
		return tablesIdsByLegacyTuple.get(legacyTuple);
	}

	@Nullable
	public PKeyTemplate getTemplateForTuple(@Nonnull PKeyTuple pKeyTuple) {

		// Fails fast on a null tuple instead of reaching the map lookup; an unknown tuple returns
		// null.
		if (pKeyTuple == null) {
			throw new NullPointerException("PKey tuple cannot be null.");
		}

		PKeyToDmkTokens templates = pKeyToDmkModelsByTuple.get(pKeyTuple);

		return templates != null ? templates.pKeyTemplate : null;
	}

	@Nullable
	public List<String> getDMKTemplateForTuple(@Nonnull PKeyTuple pKeyTuple) {

		if (pKeyTuple == null) {
			throw new NullPointerException("PKey tuple cannot be null.");
		}

		PKeyToDmkTokens templates = pKeyToDmkModelsByTuple.get(pKeyTuple);

		// The tokens list is unmodifiable and has one more element than the tuple has table ids.
		return templates != null ? templates.dmkTokens : null;
	}

	@Nullable
	public String getTableLMK(@Nonnull String formId, @Nonnull List<String> tablesIds) {
		if (formId == null) {
			throw new NullPointerException("Form id cannot be null.");
		}
		if (tablesIds == null) {
			throw new NullPointerException("Table ids list cannot be null.");
		}

		// Matches only an exact, ordered prefix of table ids registered in newInstance, e.g. [T1]
		// or [T1, T2] for a two-level template; [T2, T1] finds nothing.
		return lmkQueryMap.get(new LmkQueryKey(formId, tablesIds));
	}

	@Nonnull
	public Map<PKey, Object> buildPersistenceMap(@Nonnull Map<String, ModelItemDTO> updateMap) {

		if (updateMap == null) {
			throw new NullPointerException("The update map cannot be null.");
		}

		Map<PKey, Object> pMap = new HashMap<>(100);
		Map<String, List<String>> rowDMKToTableIdsMap = new HashMap<>();

		for (Map.Entry<String, ModelItemDTO> updateMapEntry : updateMap.entrySet()) {

			ModelItemDTO updateModelItem = updateMapEntry.getValue();
			// Entries whose item or value is null produce no persistence entry.
			Object value = updateModelItem != null ? updateModelItem.getValue() : null;

			if (value == null) {
				continue;
			}

			String dmk = updateMapEntry.getKey();
			String lmk = EngineUtil.removeTableIndices(dmk);
			PKeyToDmkTokens pKeyToDatamodelKeys = pKeyToDmkTokensByLMKMap.get(lmk);

			// DMKs with no registered template are skipped silently.
			if (pKeyToDatamodelKeys == null) {
				continue;
			}

			// Get indexes from dmk
			List<Integer> indexes = new ArrayList<>(2);
			List<String> dmkTokens = pKeyToDatamodelKeys.dmkTokens;
			int dmkOffset = 0;
			// Walks the DMK token by token. For the template "A.#.B.#.C" the tokens are "A.",
			// ".B.", ".C". With the DMK "A.2.B.5.C", the offset first becomes 2 and index "2" runs
			// up to the dot at 3; the offset then becomes 6 and index "5" runs up to the dot at 7.
			// The indexes are [2, 5] and dmkOffset ends at 7. Each index must be followed by a
			// dot, else the key is rejected.
			for (int i = 1; i < dmkTokens.size(); i++) {
				dmkOffset += dmkTokens.get(i - 1).length();

				int indexStartAt = dmkOffset;
				int indexEndAt = dmk.indexOf('.', indexStartAt);
				if (indexEndAt == -1) {
					throw new IllegalArgumentException("Invalid data model key: " + dmk);
				}
				String indexStr = dmk.substring(indexStartAt, indexEndAt);
				dmkOffset += indexStr.length();

				try {
					indexes.add(Integer.valueOf(indexStr));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
						String.format("Incompatible DMK found: %s, for template: %s", dmk, dmkTokens));
				}
			}

			// Verify if the table to which this row is associated was not already seen, to prevent creating multiple table entries
			if (dmkTokens.size() > 1) {
				// rowDmk is the DMK up to its last index, "A.2.B.5" in the example, and identifies
				// one table row.
				String rowDmk = dmk.substring(0, dmkOffset);
				if(rowDmk.startsWith("Titres.Divers.DiversTable.")) {
					// Under this prefix the whole DMK is the row key, so every item there counts
					// as its own entry and never clashes with another.
					rowDmk = dmk;
				}
				List<String> tableIds = rowDMKToTableIdsMap.put(
					rowDmk, pKeyToDatamodelKeys.pKeyTemplate.pkTuple.tableIds);

				// A row already seen with other table ids means two templates place one row in
				// different tables, which is rejected.
				if (tableIds != null
					&& !tableIds.equals(pKeyToDatamodelKeys.pKeyTemplate.pkTuple.tableIds)) {

					throw new IllegalArgumentException(
						String.format("The provided data model resulted in persistence items from the same table entry to be " +
								"stored in multiple table IDs. Table entry: %s, table IDs 1: %s, table IDs 2: %s",
							dmk, pKeyToDatamodelKeys.pKeyTemplate.pkTuple.tableIds, tableIds));
				}
			}

			// The index list holds one value per table level, in DMK order.
			PKey pKey = pKeyToDatamodelKeys.pKeyTemplate.generatePKey(indexes);

			pMap.put(pKey, updateModelItem != null ? updateModelItem.getValue() : null);
		}

		return pMap;
	}

	@Nonnull
	public Map<String, ModelItemDTO> buildUpdateMap(@Nonnull Map<PKey, Object> persistedValues) throws ImportException {

		if (persistedValues == null) {
			throw new NullPointerException("Persisted values map cannot be null.");
		}

		Map<String, ModelItemDTO> updateMap = new HashMap<>(persistedValues.size());

		for (Map.Entry<PKey, Object> persistedValue : persistedValues.entrySet()) {
			PKey pKey = persistedValue.getKey();
			// Values whose tuple has no template are dropped with a debug log.
			PKeyToDmkTokens templates = pKeyToDmkModelsByTuple.get(pKey.pkTuple);
			List<String> dmkTokens = templates != null ? templates.dmkTokens : null;

			if (dmkTokens == null) {
				LOG.debug("Ignoring persisted value with unknown mapping: {}", pKey);
				continue;
			}

			int lnDokument = pKey.getLnDokument();
			int lnZelle = pKey.getLnZelle();
			boolean ok;
			String dmk;

			// The token count fixes how many line numbers the DMK needs. One token needs both
			// lnDokument and lnZelle to be zero. Two tokens need exactly one of them positive, and
			// it fills the single gap: tokens "A.", ".C" with lnZelle 4 give "A.4.C". Three tokens
			// need both positive, with lnDokument written first. More than three tokens throw.
			switch (dmkTokens.size()) {
				case 1:
					ok = (lnDokument == 0 && lnZelle == 0);
					dmk = dmkTokens.get(0);
					break;

				case 2:
					ok = ((lnDokument > 0) ^ (lnZelle > 0));
					dmk = dmkTokens.get(0) + (lnDokument > 0 ? lnDokument : lnZelle) + dmkTokens.get(1);
					break;
				case 3:
					ok = ((lnDokument > 0) && (lnZelle > 0));
					dmk = dmkTokens.get(0) + lnDokument + dmkTokens.get(1) + lnZelle + dmkTokens.get(2);
					break;
				default:
					throw new IllegalArgumentException(String.format("Failed to parse dmk template '%s'.", dmkTokens));
			}

			// Mismatched line numbers are logged and skipped rather than aborting the whole map.
			if (!ok) {
				LOG.error("Skipping inconsistent entry {} for dmk template: {}.", pKey, dmkTokens);
				continue;
			}

			ModelItemDTO item = new ModelItemDTO(persistedValue.getValue());
			item.setTouched();

			updateMap.put(dmk, item);
		}

		return updateMap;
	}

	@Nonnull
	public static PersistenceKeysRegistry newInstance(@Nonnull List<PersistenceReadDTO> pReadsDTOs) {

		if (pReadsDTOs == null) {
			throw new NullPointerException("List of persistence-reads cannot be null.");
		}

		Map<String, PKeyToDmkTokens> templatesByLMKMap = new HashMap<>(pReadsDTOs.size());
		Map<PKeyTuple, PKeyToDmkTokens> templatesByTupleMap = new HashMap<>(pReadsDTOs.size());
		Map<LmkQueryKey, String> lmkQueryMap = new HashMap<>();
		Map<String, List<String>> tablesIdsByLegacyTuple = new HashMap<>(pReadsDTOs.size());

		for (PersistenceReadDTO pReadDTO : pReadsDTOs) {
			final String dmkTemplateString = pReadDTO.getDataModelKeyTemplate();
			// Removing each ".#" turns "A.#.B.#.C" into the LMK "A.B.C".
			final String lmk = pReadDTO.getDataModelKeyTemplate()
				.replace(".#", "");

			PKeyTemplate pKeyTemplate = PKeyTemplate.parse(pReadDTO.getPersistenceKeyTemplate());

			String[] dmkTemplate = dmkTemplateString.split("#");

			// Each '#' must match one table id of the PKey tuple so that indexes can be mapped in
			// both directions.
			if ((dmkTemplate.length - 1) != pKeyTemplate.pkTuple.tableIds.size()) {
				throw new IllegalArgumentException(
					String.format("Incompatible table depths:  DMK template = %s - pKey template = %s",
						Arrays.toString(dmkTemplate), pKeyTemplate));
			}

			PKeyToDmkTokens templates = new PKeyToDmkTokens(pKeyTemplate, dmkTemplate);
			if (dmkTemplate.length > 1) {
				// multiple split parts mean multiple indexes for multiple tables, which means we need to compute the
				// respective table paths (to look for on the client)

				StringBuilder sb = new StringBuilder();
				// Builds the path of each nested table by appending each token with its leading
				// dot removed. So "A.#.B.#.C" maps (dokument, [T1]) to "A." and (dokument, [T1,
				// T2]) to "A.B.".
				for (int i = 0; i < dmkTemplate.length - 1; i++) {

					String token = dmkTemplate[i];
					int start = token.startsWith(".") ? 1 : 0;

					sb.append(token, start, token.length());

					String tableLMK = sb.toString();

					String previous = lmkQueryMap.put(
						new LmkQueryKey(
							pKeyTemplate.pkTuple.dokument,
							pKeyTemplate.pkTuple.tableIds.subList(0, i + 1)),
						tableLMK);

					// Templates sharing a document and table-id prefix must agree on its path; the
					// same path repeated is accepted.
					if (previous != null && !previous.equals(tableLMK)) {
						throw new IllegalArgumentException(
							String.format("Template %s was mapped to multiple table: %s and %s.",
								pKeyTemplate, tableLMK, previous));
					}
				}
			}

			// A later read with the same LMK, tuple or legacy key replaces the earlier entry
			// without a check.
			templatesByLMKMap.put(lmk, templates);
			templatesByTupleMap.put(pKeyTemplate.pkTuple, templates);
			tablesIdsByLegacyTuple.put(pKeyTemplate.pkTuple.dokument
				+ "-" + pKeyTemplate.pkTuple.ziffer
				+ "-" + pKeyTemplate.pkTuple.zelle,
				pKeyTemplate.pkTuple.tableIds);
		}

		return new PersistenceKeysRegistry(templatesByLMKMap, templatesByTupleMap, lmkQueryMap, tablesIdsByLegacyTuple);
	}

	private static class PKeyToDmkTokens {

		final PKeyTemplate pKeyTemplate;
		final List<String> dmkTokens; // DMK template split at the '#' index placeholders

		PKeyToDmkTokens(PKeyTemplate pKeyTemplate, String[] dmkTemplate) {
			this.pKeyTemplate = pKeyTemplate;
			this.dmkTokens = Collections.unmodifiableList(Arrays.asList(dmkTemplate));
		}
	}

	/**
	 * Simple class that acts as a container for table indexes.
	 */
	private static class TableModel {

		private int currentIndex = 1;
		private Map<String, TableModel> childrenIndexes = new HashMap<>();
	}

	/**
	 * Class that encodes the info necessary to map a specific entry in the update map to a form field id,
	 * for specific table indexes.
	 */
	private static class LmkQueryKey {

		final String formId;
		final List<String> tableIds;
		/**
		 * The hash is computed once in the constructor, so the tableIds list must not change while
		 * the key is in a map.
		 */
		final int hashcode;

		LmkQueryKey(@Nonnull String formId, @Nonnull List<String> tableIds) {
			assert formId != null && tableIds != null;
			this.formId = formId;
			this.tableIds = tableIds;

			this.hashcode = new HashCodeBuilder(1817424871, 1776666239)
				.append(formId)
				.append(tableIds)
				.build();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof LmkQueryKey) {
				LmkQueryKey that = (LmkQueryKey) obj;
				// The cached hash gives a quick mismatch before the field comparisons.
				return this.hashcode == that.hashcode
					&& this.formId.equals(that.formId)
					&& this.tableIds.equals(that.tableIds);
			}
			// Objects of other types fall back to the identity comparison inherited from Object.
			return super.equals(obj);
		}

		@Override
		public int hashCode() {
			return hashcode;
		}
	}
}
