/*
 * Stand-in for the JAXB bindings generated from the ESTV ICTax schema "kursliste" 1.2.0
 * (namespace http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste), which are not served by any
 * package registry. Holds only the members that the GE PP ICTax code (021_ch, 022_tax) uses.
 */
package ch.admin.estv.xmlns.ictax._1_2_0.kursliste;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the Kursliste bindings: the instrument elements (share, bond, fund, derivative)
 * and exchangeRateYearEnd, which the valor database reads and writes one by one.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NS = "http://xmlns.estv.admin.ch/ictax/1.2.0/kursliste";

    public ObjectFactory() {
    }

    public InstrumentShare createInstrumentShare() {
        return new InstrumentShare();
    }

    public InstrumentBond createInstrumentBond() {
        return new InstrumentBond();
    }

    public InstrumentFund createInstrumentFund() {
        return new InstrumentFund();
    }

    public InstrumentDerivative createInstrumentDerivative() {
        return new InstrumentDerivative();
    }

    public ExchangeRateYearEnd createExchangeRateYearEnd() {
        return new ExchangeRateYearEnd();
    }

    @XmlElementDecl(namespace = NS, name = "share")
    public JAXBElement<InstrumentShare> createShare(InstrumentShare value) {
        return new JAXBElement<InstrumentShare>(new QName(NS, "share"), InstrumentShare.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "bond")
    public JAXBElement<InstrumentBond> createBond(InstrumentBond value) {
        return new JAXBElement<InstrumentBond>(new QName(NS, "bond"), InstrumentBond.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "fund")
    public JAXBElement<InstrumentFund> createFund(InstrumentFund value) {
        return new JAXBElement<InstrumentFund>(new QName(NS, "fund"), InstrumentFund.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "derivative")
    public JAXBElement<InstrumentDerivative> createDerivative(InstrumentDerivative value) {
        return new JAXBElement<InstrumentDerivative>(new QName(NS, "derivative"), InstrumentDerivative.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "exchangeRateYearEnd")
    public JAXBElement<ExchangeRateYearEnd> createExchangeRateYearEnd(ExchangeRateYearEnd value) {
        return new JAXBElement<ExchangeRateYearEnd>(new QName(NS, "exchangeRateYearEnd"), ExchangeRateYearEnd.class, value);
    }

}
