/*
 * Static helpers for GE PM: the translation of message keys, the collection of the form keys a
 * declaration upload must process, and the hex formatting of message digests. getUploadFormKeys
 * walks the session's expert navigation tree in depth-first order. It keeps only the leaf entries
 * under top-level items that are printable and part of the full printout, and it prunes every
 * subtree whose access key is in the filter set.
 */
package ch.fendenix.tax.ge.pm.utils;

import ch.fendenix.tax.common.presentation.bd.DvbTaxSession;
import ch.fendenix.tax.common.presentation.cd.Messages;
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

/**
 * A non-instantiable holder of static methods; its only state is the constant filter set.
 */
public final class SharedUtils {

	private SharedUtils() {
		//utility
	}

	/**
	 * Translates the supplied resource key with the application's messages.
	 *
	 * @param key ID of the resource for which a translation should be returned.
	 * @param args Parameters to be substituted into the pattern, if applicable.
	 * @return Translated data.
	 */
	@Nonnull
	public static String translate(@Nonnull String key, @Nullable Object... args) {
		// The annotations are only a hint to tools, so a null key is rejected here with an
		// explicit message.
		if (key == null) {
			throw new NullPointerException("Resource key cannot be null.");
		}
		return Messages.translate(key, args);
	}

	/* *** common business related utilities *** */

	private static final Set<String> UPLOAD_FORM_FILTER_SET;

	static {
		// Access keys whose whole subtree is skipped during the upload collection: the barcode
		// forms (the barcode is sent apart) and the list of required documents.
		String[] array = {
				"Barcode#",
				"Barcode_af#",
				"Justificatifs#",
		};
		// The filter set is matched against access keys exactly, trailing "#" included.
		UPLOAD_FORM_FILTER_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(array)));
	}

	/**
	 * @param session Session to get the forms from.
	 * @return List of form keys with print state != HIDDEN that has to be processed when the declaration is uploaded.
	 */
	@Nonnull
	public static List<FormKey> getUploadFormKeys(@Nonnull DvbTaxSession session) {
		// The result keeps the order of the navigation items and, inside each item, the
		// depth-first order of its leaves.
		if (session == null) {
			throw new NullPointerException("Session cannot be null.");
		}
		List<ExpertDisplayInfoDTO.NavigationDTO> navItems = session.getExpertNavigationItems();
		// Sized by the number of top-level items only as a starting capacity; nested leaves can
		// make the list longer.
		List<FormKey> forms = new ArrayList<>(navItems.size());
		for (ExpertDisplayInfoDTO.NavigationDTO navItem : navItems) {
			// Print state STATE_DISABLED is skipped and only entries marked for the full printout are taken.
			if (navItem.getPrintState() != ModelItemDTO.STATE_DISABLED && navItem.isPrintGesamtausdruck()) {
				addSubItems(navItem, forms, UPLOAD_FORM_FILTER_SET);
			}
		}
		return forms;
	}

	/**
	 * Recursion adds leaves to forms in preorder. A node whose sub-item list is empty, but not
	 * null, yields no form key at all.
	 */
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
		// A provider that cannot report its length returns 0, and the value is then printed
		// unpadded. For SHA-256 the length is 32 and the pattern becomes "%064x".
		int digestLength = digest.getDigestLength();
		// Pads to two hex digits per byte so leading zero bytes survive.
		String fmt = digestLength > 0 ? "%0" + digestLength * 2 + "x" : "%x";
		// Signum 1 reads the bytes as unsigned; calling digest() also resets the digest.
		return String.format(fmt, new BigInteger(1, digest.digest()));
	}
}
