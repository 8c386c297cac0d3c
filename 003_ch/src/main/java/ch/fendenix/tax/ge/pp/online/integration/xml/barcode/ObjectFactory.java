package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * ch.fendenix.tax.ge.pp.online.integration.xml.barcode package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The
 * Java representation of XML content can consist of schema derived interfaces and classes representing the binding of
 * schema type definitions, element declarations and model groups. Factory methods for each of these are provided in
 * this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB needs a public no-argument constructor to instantiate this registry when it builds the
     * context for this package.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new Doc object.
     */
    public Doc createDoc() {
        // Each factory returns a fresh, empty instance with no defaults filled in. Required fields
        // stay null until they are set.
        return new Doc();
    }

    /**
     * Create a new MetaData object.
     */
    public MetaData createMetaData() {
        return new MetaData();
    }

    /**
     * Create a new Identification object.
     */
    public Identification createIdentification() {
        // Identification is built the same way as the other types; its content is not constrained
        // here.
        return new Identification();
    }

    /**
     * Create a new FormHeader object.
     */
    public FormHeader createFormHeader() {
        return new FormHeader();
    }

    /**
     * Create a new FormData object.
     */
    public FormData createFormData() {
        return new FormData();
    }

    /**
     * Create a new DataRow object.
     */
    public DataRow createDataRow() {
        return new DataRow();
    }

    /**
     * Create a new Table object.
     */
    public Table createTable() {
        return new Table();
    }

    /**
     * Create a new TableData object.
     */
    public TableData createTableData() {
        return new TableData();
    }

    /**
     * Create a new SubTable object.
     */
    public SubTable createSubTable() {
        return new SubTable();
    }

    /**
     * Create a new SubTableData object.
     */
    public SubTableData createSubTableData() {
        return new SubTableData();
    }

}
