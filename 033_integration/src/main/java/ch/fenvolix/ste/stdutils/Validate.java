package ch.fenvolix.ste.stdutils;

/**
 * Argumentpruefungen (notNull, isTrue, notEmpty, ...), wie sie commons-lang anbietet.
 */
public class Validate extends org.apache.commons.lang.Validate
{
}
