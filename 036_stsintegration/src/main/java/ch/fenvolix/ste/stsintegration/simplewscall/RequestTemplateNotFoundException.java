/*
 * Checked exception for a request template resource that cannot be found; it keeps the requested
 * name for reporting.
 */
package ch.fenvolix.ste.stsintegration.simplewscall;

public class RequestTemplateNotFoundException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final String mTemplateName;
	
	public RequestTemplateNotFoundException(String templateName)
	{
		super("Template " + templateName + " was not found");
		mTemplateName = templateName;
	}
	
	public String getTemplateName()
	{
		return mTemplateName;
	}
}
