/*
 * Enumerates the value types a key can carry, each with a short identifier used in the key's text
 * form and the Java class that best represents its value. The static block fills a map from
 * identifier to constant, and forIdentifier resolves text such as "N" to NUMBER or throws for
 * unknown text.
 */
package ch.fendenix.tax.ge.pp.engine.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Types for pKeys
 */
public enum PKeyType {

    OTHER("O", Serializable.class),
    DATE_YEAR("DA", Long.class),
    DATE_MONTH("DM", Date.class),
    DATE("D", Date.class),
    BOOLEAN("B", Boolean.class),
    FLOAT3("F3", Number.class),
    FLOAT2("F2", Number.class),
    FLOAT1("F1", Number.class),
    FLOAT("F", Number.class),
    NUMBER("N", Number.class),
    STRING("A", String.class),
    OBJECT("OBJ", Object.class);

    /**
     * Identifier used in the external form of a pKey.
     */
    private final String identifier;

    /**
     * Type that best represents the value when it is an Object.
     */
    private final Class<?> targetType;

    /**
     * Filled once by the static initializer, which runs after all constants exist, so values() is
     * complete there.
     */
    private static Map<String, PKeyType> lookup = new HashMap<>();

    /**
     * Make sure that each identifier is unique
     */
    static {
        for (PKeyType type : PKeyType.values()) {
            // The assert flags a duplicate identifier only when assertions are enabled; otherwise
            // the later constant replaces the earlier one in the map.
            PKeyType prevBarcodeType = lookup.put(type.getIdentifier(), type);
            assert prevBarcodeType == null;
        }
    }

    PKeyType(String identifier, Class<?> targetType) {
        assert ((identifier != null) && (targetType != null));
        this.identifier = identifier;
        this.targetType = targetType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Class<?> getTargetType() {
        return targetType;
    }

    /**
     * Lookup is exact and case-sensitive: "F2" gives FLOAT2, while "f2" or null find no entry and
     * throw IllegalArgumentException.
     */
    public static PKeyType forIdentifier(String identifier) {
        PKeyType type = lookup.get(identifier);
        if (type != null) {
            return lookup.get(identifier);
        }
        throw new IllegalArgumentException("Not a valid type identifier: " + identifier);
    }
}
