package ch.fendenix.stvbe.common.jaxb;

/**
 * The DateAdapter of the claims (033_integration) under the name the stvbe JAXB classes use.
 */
public class DateAdapter extends ch.fenvolix.ste.integration.claims.jaxb.DateAdapter {
}
