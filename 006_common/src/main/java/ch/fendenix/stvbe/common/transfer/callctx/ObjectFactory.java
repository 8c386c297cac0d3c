/*
 * JAXB registry whose factory methods create empty CallContext, CallTrace and Caller instances
 * when call context XML is unmarshalled.
 */
package ch.fendenix.stvbe.common.transfer.callctx;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{


    public ObjectFactory() {
    }

    public CallContext.CallTrace createCallContextCallTrace() {
        return new CallContext.CallTrace();
    }

    public CallContext.CallTrace.Caller createCallContextCallTraceCaller() {
        return new CallContext.CallTrace.Caller();
    }

    public CallContext createCallContext() {
        return new CallContext();
    }

}
