package ch.jura.acju.acju_juratax_uploadservice._dispatcher;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the fault detail for dispatcher operations, read by field through the annotations rather
 * than by getters. The order of the propOrder list is the order the elements take on the wire, so
 * reordering it changes the XML that is produced and expected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DispatcherFault", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", propOrder = {
    "operation",
    "performedRollback",
    "rollbackStatus"
})

public class DispatcherFault
    extends FaultBaseOfDispatcherStatusCodeDispatcherFaultKyXDZ4Qt
{

    // Operation is wrapped in a JAXBElement and is not required, so three cases stay apart. A null
    // field means the element is absent, a JAXBElement holding null means the element is present
    // but nil, and otherwise it holds the text. Replacing it with a plain String would merge the
    // first two.
    @XmlElementRef(name = "Operation", namespace = "http://schemas.datacontract.org/2004/07/Acju.JuraTax.JuraTaxServices.Dispatcher.DispatcherFault", type = JAXBElement.class, required = false)
    protected JAXBElement<String> operation;
    // These are Boolean rather than boolean, so null means the element was absent and must be
    // checked before unboxing.
    @XmlElement(name = "PerformedRollback")
    protected Boolean performedRollback;
    // This field is kept separate from PerformedRollback. The shown code links the two in no way.
    @XmlElement(name = "RollbackStatus")
    protected Boolean rollbackStatus;

    /**
     * Gets the value of the operation property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public JAXBElement<String> getOperation() {
        // This may return null when the Operation element was absent, so callers must check it
        // before calling getValue.
        return operation;
    }

    /**
     * Sets the value of the operation property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link String }{@code >}
     *     
     */
    public void setOperation(JAXBElement<String> value) {
        this.operation = value;
    }

    /**
     * Gets the value of the performedRollback property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPerformedRollback() {
        // JAXB convention names Boolean getters with "is", but the result can still be null, so
        // unboxing it directly may throw NullPointerException.
        return performedRollback;
    }

    /**
     * Sets the value of the performedRollback property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPerformedRollback(Boolean value) {
        this.performedRollback = value;
    }

    /**
     * Gets the value of the rollbackStatus property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRollbackStatus() {
        return rollbackStatus;
    }

    /**
     * Sets the value of the rollbackStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRollbackStatus(Boolean value) {
        this.rollbackStatus = value;
    }

}
