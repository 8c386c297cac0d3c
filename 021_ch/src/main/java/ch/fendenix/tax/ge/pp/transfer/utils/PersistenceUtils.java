package ch.fendenix.tax.ge.pp.transfer.utils;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.PersistenceReadDTO;
import ch.fendenix.tax.ge.pp.engine.dto.PKey;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTemplate;
import ch.fendenix.tax.ge.pp.engine.dto.PKeyTuple;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Util methods for converting persistence representations from DataModel to the persistence model and vice versa.
 */
public final class PersistenceUtils {

	private static final Logger LOG = LoggerFactory.getLogger(PersistenceUtils.class);

	private PersistenceUtils() {
	}

	/**
	 * Converts updateMap into a valueMap, that is having data model keys into persistence keys.
	 */
	public static Map<PKey, Object> buildPersistenceMap(final Map<String, ModelItemDTO> updateMap,
														final List<PersistenceReadDTO> pReadDTOs) {
		// Keyed by the template with the ".#" index placeholders removed, so it can be matched
		// against a data model key whose table indices were stripped.
		Map<String, PersistenceReadDTO> lmkToPReadMap = new HashMap<>(pReadDTOs.size());

		for (PersistenceReadDTO pReadDTO : pReadDTOs) {
			lmkToPReadMap.put(pReadDTO.getDataModelKeyTemplate().replace(".#", ""), pReadDTO);
		}

		final Map<PKey, Object> valueMap = new HashMap<>(100);

		for (final Map.Entry<String, ModelItemDTO> entry : updateMap.entrySet()) {
			final String dmk = entry.getKey();
			final String lmk = EngineUtil.removeTableIndices(dmk);

			final PersistenceReadDTO pReadDTO = lmkToPReadMap.get(lmk);
			if (pReadDTO == null) {
				// No persistence read DTO found --> skip this modelItem.
				continue;
			}

			// At most two indices are supported (document and cell); unused positions stay 0,
			// which is passed to generatePKey for templates with fewer indices.
			final int[] indexes = new int[2];
			final String[] tokens = pReadDTO.getDataModelKeyTemplate().split("#");
			// Walks the template pieces between '#' markers; dmkOffset tracks where the next index
			// starts in the real key, adding each literal piece and the index text just read.
			for (int dmkOffset = 0, i = 1; i < tokens.length; i++) {
				dmkOffset += tokens[i - 1].length();
				final int indexStartAt = dmkOffset;
				// Every index must be followed by a '.', otherwise the key does not fit the
				// template and an exception is thrown.
				final int indexEndAt = dmk.indexOf('.', indexStartAt);
				if (indexEndAt == -1) {
					throw new IllegalArgumentException("Invalid data model key: " + dmk);
				}

				// get index
				String indexStr = dmk.substring(indexStartAt, indexEndAt);
				dmkOffset += indexStr.length();

				try {
					indexes[i - 1] = Integer.valueOf(indexStr);
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
						String.format("Incompatible DMK found: %s, for template: %s", dmk, Arrays.toString(tokens)));
				}
			}

			// generate persistence key
			PKeyTemplate template = PKeyTemplate.parse(pReadDTO.getPersistenceKeyTemplate());
			final PKey pKey = template.generatePKey(indexes[0], indexes[1]);

			// pushing value into map
			final ModelItemDTO item = entry.getValue();
			// A null item is stored as a null value, so the key is still present in the result.
			valueMap.put(pKey, item != null ? item.getValue() : null);
		}

		return valueMap;
	}

	/**
	 * Converts persistent map to update map, that is having persistence keys into data model keys.
	 */
	public static Map<String, ModelItemDTO> buildUpdateMap(final List<PersistenceReadDTO> persistenceReadDTOs,
														   final Map<PKey, Object> persistedValues) {
		final Map<String, ModelItemDTO> updateMap = new HashMap<>(persistedValues.size());
		final Map<PKeyTuple, String> dmkTemplatesMap = new HashMap<>(persistenceReadDTOs.size());

		for (PersistenceReadDTO pReadDTO : persistenceReadDTOs) {
			// Only one data model template per tuple is kept; a later DTO with the same tuple
			// replaces an earlier one.
			dmkTemplatesMap.put(PKeyTemplate.parse(pReadDTO.getPersistenceKeyTemplate()).pkTuple, pReadDTO.getDataModelKeyTemplate());
		}

		for (final Map.Entry<PKey, Object> persistedValue : persistedValues.entrySet()) {
			final PKey pKey = persistedValue.getKey();
			final String dmkTemplate = dmkTemplatesMap.get(pKey.pkTuple);
			if (dmkTemplate == null) {
				// No template found --> skip this entry in persistent map.
				LOG.debug("Ignoring persisted value with unknown mapping: {}", pKey);
				continue;
			}
			final String dmk;
			final String[] dmkTokens = dmkTemplate.split("#");
			boolean ok;

			// The number of '#' markers decides how many indices the persistence key must carry; a
			// pKey that disagrees is logged and skipped, not thrown.
			switch (dmkTokens.length) {
				case 1:
					// template without index: pKey must have neither lnDokument nor lnZelle set
					ok = pKey.getLnDokument() == 0 && pKey.getLnZelle() == 0;
					dmk = dmkTemplate;
					break;

				case 2:
					// pKey must have exactly one of lnDokument or lnZelle set
					ok = (pKey.getLnDokument() > 0) ^ (pKey.getLnZelle() > 0);
					// With one marker, whichever of lnDokument or lnZelle is set fills it.
					dmk = dmkTokens[0] + (pKey.getLnDokument() > 0 ? pKey.getLnDokument() : pKey.getLnZelle()) + dmkTokens[1];
					break;

				case 3:
					ok = pKey.getLnDokument() > 0 && pKey.getLnZelle() > 0;
					dmk = dmkTokens[0] + pKey.getLnDokument() + dmkTokens[1] + pKey.getLnZelle() + dmkTokens[2];
					break;

				default:
					throw new IllegalArgumentException(String.format("Failed to parse dmk template '%s' (%s).", dmkTemplate, Arrays.toString(dmkTokens)));
			}

			if (!ok) {
				LOG.error("Skipping inconsistent entry {} for dmk template: {}.", pKey, dmkTemplate);
				continue;
			}

			final ModelItemDTO item = new ModelItemDTO(persistedValue.getValue());
			item.setTouched();
			updateMap.put(dmk, item);
		}

		return updateMap;
	}

	/**
	 * Builds a map from PKeyTuple to PKeyTemplate.
	 *
	 * @param  pReadDTOs The persistence read DTOs to build the map from.
	 * @return The map, where each PKeyTuple refers to the corresponding PKeyTemplate.
	 */
	@Nonnull
	public static Map<PKeyTuple, PKeyTemplate> buildTemplatesMap(@Nonnull final List<PersistenceReadDTO> pReadDTOs) {
		if (pReadDTOs == null) {
			throw new NullPointerException("Persistence read list cannot be null.");
		}
		Map<PKeyTuple, PKeyTemplate> templatesMap = new HashMap<>(pReadDTOs.size());

		for (PersistenceReadDTO pReadDTO : pReadDTOs) {
			PKeyTemplate template = PKeyTemplate.parse(pReadDTO.getPersistenceKeyTemplate());

			// A duplicate tuple still overwrites the earlier template; the assert only reports it
			// when assertions are enabled.
			boolean duplicate = templatesMap.put(template.pkTuple, template) != null;
			assert !duplicate : "Duplicate pKey for tuple: " + template.pkTuple;
		}

		return templatesMap;
	}
}
