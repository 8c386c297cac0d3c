package ch.fendenix.stvbe.common.jaxb;

/**
 * The TimestampAdapter of the claims (033_integration) under the name the stvbe JAXB classes use.
 */
public class TimestampAdapter extends ch.fenvolix.ste.integration.claims.jaxb.TimestampAdapter {
}
