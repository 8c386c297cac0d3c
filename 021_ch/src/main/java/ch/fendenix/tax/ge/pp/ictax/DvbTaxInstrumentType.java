/*
 * Ties each of the four ICTax instrument kinds to its XML element name, its JAXB-generated class
 * and a factory that wraps a raw Instrument in the matching DvbTaxInstrument subclass. Each
 * constant builds a QName in ICTAXDataBase.NAMESPACE from its local name. forQName reverses that
 * mapping when an element name is read, and build then converts the unmarshalled object.
 * ICTAXUtils.marshall uses getqName to name the element it writes, so changing a local name
 * affects both reading and writing.
 */
package ch.fendenix.tax.ge.pp.ictax;

import ch.admin.estv.xmlns.ictax._1_2_0.kursliste.Instrument;

import javax.xml.namespace.QName;

/**
 * This enums maps Java types with instrument names from the ICTax XSD
 */
public enum DvbTaxInstrumentType {

    SHARE("share") {
        @Override
        Class<? extends Instrument> getJAXBClass() {
            return ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentShare.class;
        }
        @Override
        public DvbTaxInstrument build(Instrument instrument) {
            // The cast assumes the caller passes the JAXB InstrumentShare. Any other Instrument
            // subclass fails here with ClassCastException, which ICTAXUtils.unmarshall catches and
            // logs.
            return new ch.fendenix.tax.ge.pp.ictax
                    .InstrumentShare((ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentShare) instrument);
        }
    },
    BOND("bond") {
        @Override
        Class<? extends Instrument> getJAXBClass() {
            return ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentBond.class;
        }
        @Override
        public DvbTaxInstrument build(Instrument instrument) {
            return new ch.fendenix.tax.ge.pp.ictax
                    .InstrumentBond((ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentBond) instrument);
        }
    },
    FUND("fund") {
        @Override
        Class<? extends Instrument> getJAXBClass() {
            return ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentFund.class;
        }
        @Override
        public DvbTaxInstrument build(Instrument instrument) {
            return new ch.fendenix.tax.ge.pp.ictax
                    .InstrumentFund((ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentFund) instrument);
        }
    },
    DERIVATIVE("derivative") {
        @Override
        Class<? extends Instrument> getJAXBClass() {
            return ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentDerivative.class;
        }
        @Override
        public DvbTaxInstrument build(Instrument instrument) {
            return new ch.fendenix.tax.ge.pp.ictax
                    .InstrumentDerivative((ch.admin.estv.xmlns.ictax._1_2_0.kursliste.InstrumentDerivative) instrument);
        }
    };

    private final QName qName;

    public QName getqName() {
        return qName;
    }

    DvbTaxInstrumentType(String localName) {
        qName = new QName(ICTAXDataBase.NAMESPACE, localName);
    }
    abstract Class<? extends Instrument> getJAXBClass();

    public abstract DvbTaxInstrument build(Instrument instrument);

    @SuppressWarnings("ReturnOfNull")
    static DvbTaxInstrumentType forQName(QName qName) {
        for (DvbTaxInstrumentType type : DvbTaxInstrumentType.values()) {
            // QName equality compares namespace URI and local part, not prefix, so a matching
            // local name in another namespace finds no constant and the method returns null.
            if (type.qName.equals(qName)) {
                return type;
            }
        }
        return null;
    }

}
