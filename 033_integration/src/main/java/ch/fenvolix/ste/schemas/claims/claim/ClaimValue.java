package ch.fenvolix.ste.schemas.claims.claim;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * Strukturierter Wert eines Claims: beliebige Elemente (xs:any), z.B. IdentityInfo oder DelegationClaim.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClaimValue", propOrder = {"any"})
public class ClaimValue implements Serializable {
	private static final long serialVersionUID = 1L;

    @XmlAnyElement
    protected List<Element> any;

    /**
     * Liefert die lebende Liste der Elemente (nie null).
     */
    public List<Element> getAny() {
        // The list is created lazily and returned live. Adding to it changes this claim value,
        // which is how JAXB and callers fill it.
        if (any == null) {
            any = new ArrayList<Element>();
        }
        return this.any;
    }
}
