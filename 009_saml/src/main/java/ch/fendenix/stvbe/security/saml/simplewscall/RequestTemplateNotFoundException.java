/*
 * Checked exception naming a request template that could not be found, both in its message and
 * through getTemplateName.
 */
package ch.fendenix.stvbe.security.saml.simplewscall;

public class RequestTemplateNotFoundException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private final String mTemplateName;

	public RequestTemplateNotFoundException(final String templateName) {
		super("Template " + templateName + " was not found");
		mTemplateName = templateName;
	}
	
	public String getTemplateName() {
		return mTemplateName;
	}

}
