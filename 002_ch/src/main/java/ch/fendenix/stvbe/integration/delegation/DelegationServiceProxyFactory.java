package ch.fendenix.stvbe.integration.delegation;

import ch.fenvolix.ste.support.cxf.client.CallContextProvider;
import ch.fenvolix.ste.support.cxf.client.SAMLAssertionProvider;
import ch.fendenix.stvbe.integration.delegation.ws.DelegationServicePortType;

/**
 * Not synchronized, so two threads may each build a proxy the first time; the built proxy is kept
 * and reused afterwards.
 */
public class DelegationServiceProxyFactory {
    private String serviceUrl;
    private SAMLAssertionProvider samlProvider;
    private CallContextProvider ccProvider;
    /**
     * Defaults: schema validation off, message logging on, HTTP chunking off.
     */
    private boolean doSchemaValidation = false;
    private boolean doInOutLogging = true;
    private boolean doAllowChunking = false;
    private DelegationServiceProxyBuilder builder;
    /**
     * Cached proxy; settings changed after the first getDelegationServicePort call do not reach
     * it.
     */
    private DelegationServicePortType serviceProxy;

    /**
     * Starts with the default builder, so getProxyBuilder never returns null.
     */
    public DelegationServiceProxyFactory() {
        builder = new DelegationServiceProxyBuilderImpl();
    }

    /**
     * Gets the service URL.
     * @return String the service URL (e.g. https://service.example/service/XService/v1/)
     */
    public String getSeviceUrl() {
        return serviceUrl;
    }

    /**
     * Sets the service URL.
     * @param serviceUrl the service URL (e.g. https://service.example/service/XService/v1/)
     */
    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    /**
     * Gets the provider for SAML Assertions
     * @return SAMLAssertionProvider a provider capable to generate SAML Assertions
     */
    public SAMLAssertionProvider getSamlAssertionProvider() {
        return this.samlProvider;
    }

    /**
     * Sets the provider for SAML Assertions
     * @param provider a provider capable to generate SAML Assertions
     */
    public void setSamlAssertionProvider(SAMLAssertionProvider provider) {
        this.samlProvider = provider;
    }

    /**
     * Gets the CallContext Provider
     * @return a CallContextProvider to enrich SEViCe requests with MetaInformation
     */
    public CallContextProvider getCallContextProvider() {
        return ccProvider;
    }

    /**
     * Sets the CallContext Provider
     * @param provider a CallContextProvider to enrich SEViCe requests with MetaInformation
     */
    public void setCallContextProvider(CallContextProvider provider) {
        this.ccProvider = provider;
    }

    /**
     * Determine if the generated proxy should be enabled for schema validation
     * of all incoming and outgoing messages.
     *
     * @return <code>true</code> if validation should be turned on;
     *          <code>false</code> if no validation should be performed.
     */
    public boolean doSchemaValidation() {
        return doSchemaValidation;
    }

    /**
     * Enables or disables the schema validation for all the incoming and
     * outgoing messages.<br>
     * By default, no validation should be performed.
     *
     * @param val <code>true</code> enables validation;
     *            <code>false</code> disables any validation.
     */
    public void setSchemaValidation(boolean val) {
        doSchemaValidation = val;
    }

    /**
     * Determine if the generated proxy should be enabled for logging
     * of all incoming and outgoing messages.
     *
     * @return <code>true</code> if logging should be turned on;
     *          <code>false</code> if no logging should be performed.
     */
    public boolean doInOutLogging() {
        return doInOutLogging;
    }

    /**
     * Enables or disables the logging of all the incoming and
     * outgoing messages.<br>
     * By default, logging should be turned on.
     *
     * @param val <code>true</code> enables logging;
     *            <code>false</code> disables logging.
     */
    public void setInOutLogging(boolean val) {
        doInOutLogging = val;
    }

    /**
     * Determine if the generated proxy should be enabled for usage
     * of HTTP 1.1 chunking (Transfer-Encoding: chunked).<br>
     * This feature is by default turned <i>OFF</i> (false).
     *
     * @return <code>true</code> if HTTP chunking should be turned on;
     *          <code>false</code> if no HTTP chunking should be performed.
     */
    public boolean allowHTTPChunking() {
        return doAllowChunking;
    }

    /**
     * Enables or disables the HTTP 1.1 chunking feature for the requests
     * towards the service.<br>
     * By default, HTTP 1.1 chunking should <i>not</i> be turned on (false).
     *
     * @param val <code>true</code> enables HTTP chunking;
     *            <code>false</code> disables HTTP chunking.
     */
    public void setAllowHTTPChunking(boolean val) {
        doAllowChunking = val;
    }
    /**
     * Gets the builder for the service proxies.
     * @return DelegationServiceProxyBuilder the used proxy builder.
     */
    public DelegationServiceProxyBuilder getProxyBuilder() {
        return builder;
    }

    /**
     * Sets the builder for the service proxies; <code>null</code> is ignored.
     * @param builder the used proxy builder.
     */
    public void setProxyBuilder(DelegationServiceProxyBuilder builder){
        if (builder != null){
            this.builder = builder;
        }
    }

    /**
     * Gets an instance for the Delegation proxy, created once and cached.
     * @return DelegationServicePortType the Delegation Service interface
     */
   public DelegationServicePortType getDelegationServicePort() {
        // Runs on every call, even after the proxy is cached, so serviceUrl must stay set.
        validateProperties();
        // Built once with the settings in place at this moment.
        if (serviceProxy == null){
            serviceProxy = builder.getNewProxyInstance(
            		DelegationServicePortType.class, serviceUrl, samlProvider, ccProvider,
                    this.doInOutLogging, this.doSchemaValidation, this.doAllowChunking
            );
        }
        return serviceProxy;
    }

   /**
    * Validates the mandatory properties
    * The following properties are required:
    * <ul>
    *   <li>serviceUrl
    * </ul>
    *
    * @exception IllegalStateException when a mandatory item hasn't been set.
    */
    private void validateProperties() {
        // samlProvider and ccProvider are not checked here and may be passed on as null.
        if (serviceUrl == null){
            throw new IllegalStateException("The serviceUrl must be set.");
        }
    }

	/**
	 * Joins the base url and the suffix with exactly one slash
	 *
	 * @param baseUrl the base service url
	 * @param suffix the part to append
	 * @return the joined url
	 */
    @SuppressWarnings("unused")
	private String concatUrl(String baseUrl, String suffix) {
        baseUrl = baseUrl.trim();

        StringBuilder result = new StringBuilder(baseUrl);

        if (!baseUrl.endsWith("/")){
            result.append("/");
        }

        if (suffix.startsWith("/")) {
            result.append(suffix.substring(1));
        } else {
            result.append(suffix);
        }

        return result.toString();
    }


}
