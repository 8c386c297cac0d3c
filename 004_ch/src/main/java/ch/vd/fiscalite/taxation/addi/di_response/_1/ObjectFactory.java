package ch.vd.fiscalite.taxation.addi.di_response._1;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the ch.vd.fiscalite.taxation.addi.di_response._1 package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: ch.vd.fiscalite.taxation.addi.di_response._1
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DiResponse }
     * 
     */
    public DiResponse createDiResponse() {
        // A fresh instance has every required field null and must be filled before marshalling.
        return new DiResponse();
    }

    /**
     * Create an instance of {@link DisplayType }
     * 
     */
    public DisplayType createDisplayType() {
        // JAXB uses this method to build the display element while unmarshalling, so it must stay
        // on this registry class.
        return new DisplayType();
    }

}
