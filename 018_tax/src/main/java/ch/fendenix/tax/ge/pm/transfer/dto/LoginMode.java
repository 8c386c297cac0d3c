package ch.fendenix.tax.ge.pm.transfer.dto;

/**
 * Way the user logged in for a declaration (type of {@link GeAuthenticationData#getMode()}).
 * The modes are set by the online product; the desktop application names none of them.
 */
public enum LoginMode {
}
