/*
 * Fixed set of upload result codes, each a shared instance per code string that Axis can write to
 * and read from XML as an enumeration. Each constructor call registers its instance in a static
 * map keyed by its string, and fromValue looks instances up there. Identity equality holds because
 * readResolve swaps any deserialized copy for the registered instance. The static type description
 * ties the class to its XML type for the serializer and deserializer factories.
 */
package ch.ge.afc.ael.fo.teledeclaration.pp;

import java.util.HashMap;

/**
 * Les codes d'erreur.
 */
public class EnumCodeErreurTeleversement implements java.io.Serializable {
    private String _value_;
    
    /**
     * Declared before the constant instances so that it is already set when their constructors
     * register themselves; if it were moved below them, the first put would throw
     * NullPointerException.
     */
    private static HashMap _table_ = new HashMap();

    // Constructor
    protected EnumCodeErreurTeleversement(String value) {
        _value_ = value;
        _table_.put(_value_,this);
    }

    public static final String _ERR_COHERENCE_DATA = "ERR_COHERENCE_DATA";
    public static final String _ERR_CONTROLE_METIER = "ERR_CONTROLE_METIER";
    public static final String _ERR_DECODAGE = "ERR_DECODAGE";
    public static final String _ERR_INTERNE = "ERR_INTERNE";
    public static final String _ERR_SERVICE_INDISPONIBLE = "ERR_SERVICE_INDISPONIBLE";
    public static final String _OK = "OK";
    public static final EnumCodeErreurTeleversement ERR_COHERENCE_DATA = new EnumCodeErreurTeleversement(_ERR_COHERENCE_DATA);
    public static final EnumCodeErreurTeleversement ERR_CONTROLE_METIER = new EnumCodeErreurTeleversement(_ERR_CONTROLE_METIER);
    public static final EnumCodeErreurTeleversement ERR_DECODAGE = new EnumCodeErreurTeleversement(_ERR_DECODAGE);
    public static final EnumCodeErreurTeleversement ERR_INTERNE = new EnumCodeErreurTeleversement(_ERR_INTERNE);
    public static final EnumCodeErreurTeleversement ERR_SERVICE_INDISPONIBLE = new EnumCodeErreurTeleversement(_ERR_SERVICE_INDISPONIBLE);
    public static final EnumCodeErreurTeleversement OK = new EnumCodeErreurTeleversement(_OK);
    public String getValue() { return _value_;}
    public static EnumCodeErreurTeleversement fromValue(String value)
          throws IllegalArgumentException {
        EnumCodeErreurTeleversement enumeration = (EnumCodeErreurTeleversement)
            _table_.get(value);
        // A null or unknown string, such as "ok" in lower case, finds nothing and throws; "OK"
        // returns the OK constant.
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static EnumCodeErreurTeleversement fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Reference comparison is enough because each code string has one registered instance and
     * readResolve maps copies back to it.
     */
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Looks the deserialized string up again so the stream yields the shared constant; an unknown
     * string fails with IllegalArgumentException.
     */
    public Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    public static org.apache.axis.encoding.Serializer getSerializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumSerializer(
            _javaType, _xmlType);
    }
    public static org.apache.axis.encoding.Deserializer getDeserializer(
           String mechType, 
           Class _javaType,  
           javax.xml.namespace.QName _xmlType) {
        return 
          new org.apache.axis.encoding.ser.EnumDeserializer(
            _javaType, _xmlType);
    }
    // Type metadata
    private static org.apache.axis.description.TypeDesc typeDesc =
        new org.apache.axis.description.TypeDesc(EnumCodeErreurTeleversement.class);

    static {
        // Binds the class to the XML type name enumCodeErreurTeleversement in its namespace, which
        // getTypeDesc exposes.
        typeDesc.setXmlType(new javax.xml.namespace.QName("http://pp.teledeclaration.fo.ael.afc.ge.ch/", "enumCodeErreurTeleversement"));
    }
    /**
     * Return type metadata object
     */
    public static org.apache.axis.description.TypeDesc getTypeDesc() {
        return typeDesc;
    }

}
