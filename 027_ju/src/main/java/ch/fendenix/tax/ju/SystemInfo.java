package ch.fendenix.tax.ju;

/**
 * Holds identifiers of the operating system and the JVM.
 */
public class SystemInfo {
    /**
     * Both identifiers are public final and set once in the constructor; the getters return the
     * same values.
     */
    public final int operatingSystemIdentifier;
    public final int jvmIdentifier;

    /**
     * Constructs a new system info object.
     */
    public SystemInfo(int operatingSystemIdentifier, int jvmIdentifier) {
        this.operatingSystemIdentifier = operatingSystemIdentifier;
        this.jvmIdentifier = jvmIdentifier;
    }

    public int getOperatingSystemIdentifier() {
        return operatingSystemIdentifier;
    }

    public int getJvmIdentifier() {
        return jvmIdentifier;
    }
}
