package ch.fenvolix.security.util;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Hex;

/**
 * Erzeugt zufällige Tokens (z.B. Renewal-Tokens)
 */
public class TokenGenerator
{
    /**
     * 32 random bytes encode to a 64-character hex token.
     */
    private static final int TOKEN_LENGTH = 32;
    /**
     * One generator is shared by every call to generateToken.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * @return ein neues, zufälliges Token (hexadezimal)
     */
    public static String generateToken()
    {
        byte[] bytes = new byte[TOKEN_LENGTH];
        RANDOM.nextBytes(bytes);
        // Hex.encodeHex gives two lowercase characters per byte.
        return new String(Hex.encodeHex(bytes));
    }
}
