/*
 * Converts between strings or byte arrays and Base64 text with the Commons Codec Base64 class,
 * using ISO-8859-1 for every string-to-byte step, so each character up to U+00FF maps to exactly
 * one byte and back. The string overloads turn text into bytes and hand off to the byte overloads,
 * and the URL-safe pair delegates to Base64URLSafe. Charset failures surface as unchecked
 * RuntimeExceptions.
 */
package ch.fendenix.tax.common.transfer.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Object to encode a given string to a Base64 string.
 * 
 */
public class Base64Helper {

    /**
     * Example: encode("Hi") takes the bytes 0x48 0x69 and returns "SGk=", and
     * decodeAsString("SGk=") gives "Hi" back.
     */
    private final static String CHARSET = "ISO-8859-1";

    /**
     * Private Constructor prevents a new instance.
     */
    private Base64Helper() {
        /* no code */
    }

    public static String encode(String data) {
        try {
            // A null argument throws NullPointerException from getBytes.
            return encode(data.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encoding not supported: " + CHARSET, e);
        }
    }

    public static String encode(byte[] data) {
        try {
            byte[] out = Base64.encodeBase64(data);
            return new String(out, "ISO-8859-1");
        } catch (IOException e) {
            throw new RuntimeException("error while performing base64 endcoing", e);
        }
    }

    public static byte[] decode(String data) {
        try {
            return decode(data.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encoding not supported: " + CHARSET, e);
        }
    }

    public static byte[] decode(byte[] data) {
        return Base64.decodeBase64(data);
    }

    public static String decodeAsString(byte[] data) {
        try {
            byte[] decoded = decode(data);
            return new String(decoded, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encoding not supported: " + CHARSET, e);
        }
    }

    public static String decodeAsString(String data) {
        try {
            return decodeAsString(data.getBytes(CHARSET));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("encoding not supported: " + CHARSET, e);
        }
    }

    public static String encodeUrlSafe(byte[] data) {
        return Base64URLSafe.encode(data);
    }

    public static byte[] decodeUrlSafe(String encoded) {
        return Base64URLSafe.decode(encoded);
    }

}
