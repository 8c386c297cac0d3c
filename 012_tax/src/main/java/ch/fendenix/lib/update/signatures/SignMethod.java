package ch.fendenix.lib.update.signatures;

/**
 * Signature methods accepted for update packages; the names are the JCA algorithm names.
 */
public enum SignMethod {
    SHA256withRSA,
    SHA512withRSA;

    /**
     * @return the algorithm name for java.security.Signature
     */
    public String getAlgorithm() {
        // The constant names must stay valid JCA algorithm names.
        return name();
    }
}
