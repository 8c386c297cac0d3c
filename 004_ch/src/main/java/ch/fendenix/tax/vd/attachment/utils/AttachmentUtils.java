/*
 * Static helpers: one translates a resource key through the resource bundle manager obtained from
 * CDIHelper, always in VdConstants.DEFAULT_LOCALE; the other renders a MessageDigest's hash as
 * lowercase hex.
 */
package ch.fendenix.tax.vd.attachment.utils;

import ch.fendenix.tax.common.ejb.util.CDIHelper;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class AttachmentUtils {

    public static @Nonnull String translate(@Nonnull String key, @Nullable Object... args) {
        if (key == null) {
            throw new NullPointerException("Resource key cannot be null.");
        }

        return CDIHelper.getResourceBundleManager().translate(key, VdConstants.DEFAULT_LOCALE, args);
    }


    public static @Nonnull String formatDigest(MessageDigest digest) {
        if (digest == null) {
            throw new NullPointerException("Digest cannot be null.");
        }

        final int digestLength = digest.getDigestLength();
        // Two hex digits per byte, zero-padded, so leading zero bytes survive: a 32-byte digest
        // uses %064x and always gives 64 characters; a length of 0 falls back to unpadded %x.
        final String fmt = digestLength > 0 ? "%0" + digestLength * 2 + "x" : "%x";

        // digest() completes the hash and resets the MessageDigest, so a second call on the same
        // instance does not give the first result again.
        return String.format(fmt, new BigInteger(1, digest.digest()));
    }
}
