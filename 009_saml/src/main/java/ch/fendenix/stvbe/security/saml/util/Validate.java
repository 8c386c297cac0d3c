package ch.fendenix.stvbe.security.saml.util;

/**
 * Argument checks of this package: notNull/notEmpty as in commons-lang (IllegalArgumentException).
 */
public class Validate extends org.apache.commons.lang.Validate {
}
