/*
 * Enumerates the signs an ICTax instrument or payment may carry, each with its exact source text.
 */
package ch.fendenix.tax.ge.pp.ictax;

/**
 * Signs associated with ICTAX instruments and payments.
 */
public enum Sign {

    KEP("KEP"),
    G("(G)"),
    I("(I)"),
    IK("(IK)"),
    IM("(IM)"),
    KG("(KG)"),
    L("(L)"),
    P("(P)"),
    Y("(Y)");

    private final String value;

    Sign(String value) {
        this.value = value;
    }

    @SuppressWarnings("ReturnOfNull")
    static Sign parse(String text) {
        if (text == null) {
            return null;
        }
        for (Sign sign : Sign.values()) {
            if (sign.value.equals(text)) {
                return sign;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns the source text, parentheses included, not the constant name.
        return value;
    }
}
