package ch.fendenix.stvbe.common.transfer.callctx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Fields are bound directly, and propOrder fixes the element order as Language, then CallTrace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "language",
    "callTrace"
})
@XmlRootElement(name = "CallContext")
public class CallContext implements Serializable
{

    private final static long serialVersionUID = 1L;
    // CollapsedStringAdapter trims the language value and collapses its inner whitespace when
    // unmarshalling.
    @XmlElement(name = "Language", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String language;
    // The call trace is marked required, but nothing in this class enforces it.
    @XmlElement(name = "CallTrace", required = true)
    protected CallContext.CallTrace callTrace;

    /**
     * Gets the value of the language property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Gets the value of the callTrace property.
     *
     * @return
     *     possible object is
     *     {@link CallTrace }
     *
     */
    public CallContext.CallTrace getCallTrace() {
        return callTrace;
    }

    /**
     * Sets the value of the callTrace property.
     *
     * @param value
     *     allowed object is
     *     {@link CallTrace }
     *
     */
    public void setCallTrace(CallContext.CallTrace value) {
        this.callTrace = value;
    }


    // CallTrace holds the ordered list of Caller entries for the call.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "caller"
    })
    public static class CallTrace implements Serializable
    {

        private final static long serialVersionUID = 1L;
        // The list may be null after construction; getCaller creates it on first access.
        @XmlElement(name = "Caller", required = true)
        protected List<CallContext.CallTrace.Caller> caller;

        // Never returns null. It returns the live list, so callers add entries to it directly and
        // no setter exists.
        public List<CallContext.CallTrace.Caller> getCaller() {
            if (caller == null) {
                caller = new ArrayList<>();
            }
            return this.caller;
        }


        // Each Caller serialises as SystemName, Version and Instance, in that order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "systemName",
            "version",
            "instance"
        })
        public static class Caller implements Serializable
        {

            private final static long serialVersionUID = 1L;
            // All three caller elements are marked required in the schema, but plain setters
            // accept null.
            @XmlElement(name = "SystemName", required = true)
            protected String systemName;
            @XmlElement(name = "Version", required = true)
            protected String version;
            @XmlElement(name = "Instance", required = true)
            protected String instance;

            /**
             * Gets the value of the systemName property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getSystemName() {
                return systemName;
            }

            /**
             * Sets the value of the systemName property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setSystemName(String value) {
                this.systemName = value;
            }

            /**
             * Gets the value of the version property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getVersion() {
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setVersion(String value) {
                this.version = value;
            }

            /**
             * Gets the value of the instance property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getInstance() {
                return instance;
            }

            /**
             * Sets the value of the instance property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setInstance(String value) {
                this.instance = value;
            }

        }

    }

}
