/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import ch.fendenix.tax.ge.pp.online.integration.xml.ictax.UnmarshallHelper;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.joda.time.LocalDate;

/**
 * Binds xs:date to joda LocalDate through UnmarshallHelper.
 */
public class Adapter1 extends XmlAdapter<String, LocalDate> {

    @Override
    public LocalDate unmarshal(String value) {
        return UnmarshallHelper.parseDate(value);
    }

    @Override
    public String marshal(LocalDate value) {
        return UnmarshallHelper.printDate(value);
    }

}
