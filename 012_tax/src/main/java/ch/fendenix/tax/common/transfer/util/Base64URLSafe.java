package ch.fendenix.tax.common.transfer.util;

import org.apache.commons.codec.binary.Base64;

/**
 * URL-safe Base64 ('-' and '_' instead of '+' and '/', no '=' padding), e.g. for ids in URLs.
 */
public class Base64URLSafe {

    private Base64URLSafe() {
        /* no code */
    }

    public static String encode(byte[] data) {
        return Base64.encodeBase64URLSafeString(data);
    }

    public static byte[] decode(String encoded) {
        // Accepts text with or without '=' padding, so what encode returns decodes to the same
        // bytes.
        return Base64.decodeBase64(encoded);
    }
}
