package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.ejb.util.CDIHelper;
import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Getter;

import org.slf4j.MDC;

public final class SharedUtils {
	
	private static final String MDC_PP_REQUEST_ID = "idTransaction";
	
	private static final String MDC_PP_NO_CONTRIBUABLE = "noContribuable";
	
	private SharedUtils() {
		//utility
	}
	
	/**
	 * Sets up the specified request id in the MDC.
	 * 
	 * @param requestId Id of the request. Does not mandate any particular format.
	 */
	public static void setupRequestIdMDC(@Nullable String requestId) {
		setupMDC(MDC_PP_REQUEST_ID, requestId);
	}
	
	public static void setupNoContribuableMDC(@Nullable String noContribuable) {
		setupMDC(MDC_PP_NO_CONTRIBUABLE, noContribuable);
	}
	
	/**
	 * A null value removes the key so a value from an earlier request on the same thread does not
	 * remain in the log context.
	 */
	private static void setupMDC(String key, @Nullable String data) {
		if (data == null) {
			MDC.remove(key);
		} else {
			MDC.put(key, data);
		}
	}
	
	/**
	 * Translates the supplied resource key to the default locale.
	 * 
	 * @param key ID of the resource for which a translation should be returned.
	 * @param args Parameters to be substituted into the pattern, if applicable.
	 * @return Translated data.
	 */
	@Nonnull
	public static String translate(@Nonnull String key, @Nullable Object... args) {
		// Explicit check because the annotation alone does not stop null callers.
		if (key == null) {
			throw new NullPointerException("Resource key cannot be null.");
		}
		return CDIHelper.getResourceBundleManager().translate(key, GeConstants.DEFAULT_LOCALE, args);
	}
	
	/**
	 * @param value Value of the item.
	 * @return Newly created touched item with the specified value.
	 */
	@Nonnull
	public static ModelItemDTO createTouchedItem(@Nullable Object value) {
		return createTouchedItem(value, false);
	}
	
	/**
	 * @param value Value of the item.
	 * @param stateOk Whether to set the state to (logically) OK.
	 * @return Newly created touched item with the specified value.
	 */
	@Nonnull
	public static ModelItemDTO createTouchedItem(@Nullable Object value, boolean stateOk) {
		ModelItemDTO item;
		if (stateOk) {
			// STATE_OK is what marks the item as OK; the other constructor leaves the state at its
			// default.
			item = new ModelItemDTO(value, ModelItemDTO.STATE_OK);
		} else {
			item = new ModelItemDTO(value);
		}
		item.setTouched();
		return item;
	}
	
	/* *** common business related utilities *** */
	
	private static final Set<String> UPLOAD_FORM_FILTER_SET;
	
	static {
		// Access keys whose whole subtree is skipped during the upload collection.
		String[] array = {
				"Barcode#",
				"acomptes#",
				"Justificatifs#",
		};
		UPLOAD_FORM_FILTER_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(array)));
	}
	
	/**
	 * @param session Session to get the forms from.
	 * @return List of form keyx with print state != HIDDEN that has to be processed when masstab upload happens.
	 */
	@Nonnull
	public static List<FormKey> getUploadFormKeys(@Nonnull DvbTaxSession session) {
		if (session == null) {
			throw new NullPointerException("Session cannot be null.");
		}
		List<ExpertDisplayInfoDTO.NavigationDTO> navItems = session.getExpertNavigationItems();
		List<FormKey> forms = new ArrayList<>(navItems.size());
		for (ExpertDisplayInfoDTO.NavigationDTO navItem : navItems) {
			// Print state STATE_DISABLED is skipped and only entries marked for the full printout are taken.
			if (navItem.getPrintState() != ModelItemDTO.STATE_DISABLED && navItem.isPrintGesamtausdruck()) {
				addSubItems(navItem, forms, UPLOAD_FORM_FILTER_SET);
			}
		}
		return forms;
	}
	
	private static void addSubItems(ExpertDisplayInfoDTO.NavigationDTO navItem, List<FormKey> forms, Set<String> filterSet) {
		assert navItem != null && forms != null && filterSet != null;
		String key = navItem.getAccessKey();
		// A filtered key prunes its children too, not just the node itself.
		if (filterSet.contains(key)) {
			return;
		}
		// Only leaf entries become form keys; inner nodes just recurse.
		if (navItem.getSubItems() != null) {
			for (ExpertDisplayInfoDTO.NavigationDTO childDTO : navItem.getSubItems()) {
				addSubItems(childDTO, forms, filterSet);
			}
		} else {
			forms.add(new FormKey(key, Mode.EXPERT));
		}
	}
	
	@Nonnull
	public static String formatDigest(MessageDigest digest) {
		if (digest == null) {
			throw new NullPointerException("Digest cannot be null.");
		}
		int digestLength = digest.getDigestLength();
		// Pads to two hex digits per byte so leading zero bytes survive, e.g. a 20-byte digest
		// gives "%040x" and always 40 characters.
		String fmt = digestLength > 0 ? "%0" + digestLength * 2 + "x" : "%x";
		// Signum 1 reads the bytes as unsigned, so the result is never negative; calling digest()
		// also resets the digest.
		return String.format(fmt, new BigInteger(1, digest.digest()));
	}

	public static class Currency{

		@Getter
		final double unit;
		@Getter
		final double tauxFortune;
		final String currencyCode;

		Currency(double unit, double tauxFortune, String currencyCode) {
			this.unit = unit;
			this.tauxFortune = tauxFortune;
			this.currencyCode = currencyCode;
		}

	}

}
