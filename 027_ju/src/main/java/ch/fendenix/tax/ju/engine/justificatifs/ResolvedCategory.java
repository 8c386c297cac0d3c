/*
 * Key for one resolved category: the category plus, for categories with add-ons, the concrete DMK
 * of the first add-on that produced it, or null for simple categories. getLabel turns it into
 * translated text read from the data model. Equality is by identity, as equals and hashCode are
 * not overridden.
 */
package ch.fendenix.tax.ju.engine.justificatifs;

import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.JuUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

public class ResolvedCategory implements Serializable {
	private static final long serialVersionUID = 4845254201575777701L;

	/**
	 * An empty, unmodifiable map shared as a constant.
	 */
	public static final Map<ResolvedCategory, Set<ResolvedDocument>> ALL = Collections.unmodifiableMap(new HashMap<>(0));
	private final static LocalizationHelper LOC_HELPER = LocalizationHelper.newInstance(JuUtil.APPLICATION_LOCALE);

	private final String dmk;
	private final Category category;

	ResolvedCategory(Category category, String dmk) {
		assert category != null;
		this.category = category;
		this.dmk = dmk;
	}

	/**
	 * The first format argument is the value stored at dmk itself, and each further add-on LMK is
	 * resolved relative to dmk. Missing values format as empty strings, and a category without
	 * add-ons is translated with null arguments.
	 */
	public @NonNull String getLabel(Map<String, ModelItemDTO> dataModel) {
		final String[] categoryAddOnLmks = category.getAddOnsLmk();
		final Object[] categoryAddOns;
		if (categoryAddOnLmks != null && categoryAddOnLmks.length > 0) {
			categoryAddOns = new Object[categoryAddOnLmks.length];
			categoryAddOns[0] = ResolvedCategories.getAddOnValue(dataModel, this.dmk);
			for (int i = 1; i < categoryAddOnLmks.length; i++) {
				final String categoryAddOnLmk = categoryAddOnLmks[i];
				categoryAddOns[i] = ResolvedCategories.getAddOnValue(dataModel, categoryAddOnLmk, this.dmk);
			}
		} else {
			categoryAddOns = null;
		}
		return LOC_HELPER.translate(category.getKey(), categoryAddOns);
	}

	public @NonNull Category getCategory() {
		return category;
	}

	public String getDmk() {
		return dmk;
	}
}
