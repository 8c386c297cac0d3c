/*
 * Sets, for each barcode use, the provider string and version suffix that BarcodeHelper writes
 * into the metadata. Only TELEVERSEMENT adds a suffix, "-TLV".
 */
package ch.fendenix.tax.ge.pp.engine.expertdisplay;

public enum BarcodeProfile {
    PRINT("GeTax", ""),
    TELEVERSEMENT("GeTax", "-TLV"),
    ONLINE("DeL", "");

    private final String providerString;
    private final String versionSuffix;

    private BarcodeProfile(String providerString, String versionSuffix) {
        this.providerString = providerString;
        this.versionSuffix = versionSuffix;
    }

    String getProviderString() {
        return providerString;
    }

    String getVersionSuffix() {
        return versionSuffix;
    }
}
