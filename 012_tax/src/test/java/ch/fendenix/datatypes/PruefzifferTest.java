/*
 * Checks isValid of the social security number and the postal account number on accepted and
 * refused inputs, with and without separators.
 */
package ch.fendenix.datatypes;

import junit.framework.TestCase;

/**
 * Pruefziffern der AHV-Nummer (EAN-13) und der Postkontonummer (Modulo 10 rekursiv).
 */
public class PruefzifferTest extends TestCase {

    public void testSozialversicherungsNummer() {
        // By EAN-13 the weighted sum (weights 1,3,1,3,...) of the first twelve digits 756921707698
        // is 125, so the check digit is 5 and the variant ending in 84 fails.
        assertTrue(new SozialversicherungsNummer("756.9217.0769.85").isValid());
        assertTrue(new SozialversicherungsNummer("7569217076985").isValid());
        assertTrue(new SozialversicherungsNummer("756.1234.5678.97").isValid());
        // falsche Pruefziffer, vertauschte Ziffern, falsches Land, falsche Form
        assertFalse(new SozialversicherungsNummer("756.9217.0769.84").isValid());
        assertFalse(new SozialversicherungsNummer("756.9217.0796.85").isValid());
        assertFalse(new SozialversicherungsNummer("757.9217.0769.85").isValid());
        // These are the same digits as a valid number, grouped differently, so the position of the
        // dots is checked as well as the digits.
        assertFalse(new SozialversicherungsNummer("756.921.70769.85").isValid());
        assertFalse(new SozialversicherungsNummer("123.45.678.113").isValid());
        assertFalse(new SozialversicherungsNummer("").isValid());
    }

    public void testPostkontoNummer() {
        assertTrue(new PostkontoNummer("01-162-8").isValid());
        assertTrue(new PostkontoNummer("01-000162-8").isValid());
        // Without separators the middle part is zero-padded to six digits, the same number as
        // 01-000162-8.
        assertTrue(new PostkontoNummer("010001628").isValid());
        assertTrue(new PostkontoNummer("80-2-2").isValid());
        // falsche Pruefziffer, vertauschte Ziffern, falsche Form
        assertFalse(new PostkontoNummer("01-162-7").isValid());
        assertFalse(new PostkontoNummer("01-126-8").isValid());
        // A one-digit prefix and a seven-digit middle part are refused.
        assertFalse(new PostkontoNummer("1-162-8").isValid());
        assertFalse(new PostkontoNummer("01-1234567-8").isValid());
        assertFalse(new PostkontoNummer("").isValid());
    }
}
