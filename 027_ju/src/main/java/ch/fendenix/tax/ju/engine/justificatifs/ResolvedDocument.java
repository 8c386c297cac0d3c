/*
 * Pairs a justificatif with the concrete DMK of its active state item and builds that document's
 * translated label from the data model. Instances are immutable and serve as set elements. The
 * constructor computes the hash once from the same two fields that equals compares.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import ch.fendenix.tax.common.engine.util.EngineUtil;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.JuUtil;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.checkerframework.checker.nullness.qual.NonNull;

public class ResolvedDocument implements Serializable {
	private static final long serialVersionUID = 8845338199687591623L;

	private final static LocalizationHelper LOC_HELPER = LocalizationHelper.newInstance(JuUtil.APPLICATION_LOCALE);

	private final Justificatif justificatif;
	private final String dmk;

	private final int hashcode;

	public ResolvedDocument(@NonNull Justificatif justificatif, @NonNull String dmk) {
		this.justificatif = Objects.requireNonNull(justificatif, "Justificatif type cannot be null.");
		this.dmk = Objects.requireNonNull(dmk, "User dmk cannot be null.");
		// Computed once, since both fields are final and cannot change afterwards.
		hashcode = new HashCodeBuilder(1387593157, 1470156487)
				.append(this.dmk)
				.append(justificatif)
				.build();
	}

	public @NonNull String getDmk() {
		return dmk;
	}

	/**
	 * When isGetLabelFromModel is true, the justificatif label is an LMK resolved relative to dmk,
	 * and the value found there is the translation key; a missing item or null value throws
	 * IllegalArgumentException. Otherwise the label is itself the key. Add-on values default to
	 * empty strings, and the conjoint suffix is appended after translation, untranslated.
	 */
	public @NonNull String getLabel(Map<String, ModelItemDTO> dataModel) {
		String labelKey = null;
		if (justificatif.isGetLabelFromModel()) {
			final String labelKeyDMK = EngineUtil.mergeModelKey(justificatif.getLabel(), dmk);
			final ModelItemDTO labelItem = dataModel.get(labelKeyDMK);
			if (labelItem != null) {
				final Object labelObj = labelItem.getValue();
				if (labelObj != null) {
					labelKey = labelObj.toString();
				}
			}
			if (labelKey == null) {
				throw new IllegalArgumentException("Missing label key in datamodel: " + labelKeyDMK);
			}
		} else {
			labelKey = justificatif.getLabel();
		}


		final String[] addOnLmks = justificatif.getAddOnLmks();
		final Object[] addOns = new Object[addOnLmks.length];
		for (int i = 0; i < addOnLmks.length; i++) {
			addOns[i] = ResolvedCategories.getAddOnValue(dataModel, addOnLmks[i], this.dmk);
		}
		String label = LOC_HELPER.translate(labelKey, addOns);
		if (justificatif.isConjoint()) {
			label = label + " (conjoint)";
		}
		return label;
	}

	public @NonNull Justificatif getJustificatif() {
		return justificatif;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ResolvedDocument) {
			final ResolvedDocument that = (ResolvedDocument) obj;
			// The stored hash is compared first as a quick rejection; justificatif is compared by
			// identity, which holds for enum constants.
			return this.hashcode == that.hashcode
					&& this.dmk.equals(that.getDmk())
					&& this.justificatif == that.getJustificatif();
		}
		return false;
	}

	@Override
	public int hashCode() {
		return hashcode;
	}
}
