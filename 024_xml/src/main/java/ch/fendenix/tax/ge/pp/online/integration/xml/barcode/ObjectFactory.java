package ch.fendenix.tax.ge.pp.online.integration.xml.barcode;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB scans this registry when the context is built for this package. Each element class it can
 * create needs a factory method here.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
     * ch.fendenix.tax.ge.pp.online.integration.xml.barcode
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Ii }
     */
    public Ii createIi() {
        // The factory methods only call the no-argument constructor, so every field starts out
        // null.
        return new Ii();
    }

    /**
     * Create an instance of {@link Fd }
     */
    public Fd createFd() {
        return new Fd();
    }

    /**
     * Create an instance of {@link Doc }
     */
    public Doc createDoc() {
        return new Doc();
    }

    /**
     * Create an instance of {@link Id }
     */
    public Id createId() {
        return new Id();
    }

    /**
     * Create an instance of {@link Tb }
     */
    public Tb createTb() {
        return new Tb();
    }

    /**
     * Create an instance of {@link Dr }
     */
    public Dr createDr() {
        return new Dr();
    }

    /**
     * Create an instance of {@link Fh }
     */
    public Fh createFh() {
        return new Fh();
    }

    /**
     * Create an instance of {@link Td }
     */
    public Td createTd() {
        return new Td();
    }

}
