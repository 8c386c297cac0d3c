package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.help.util.ShortHelpMapping;
import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;

/**
 * Shows HTML help in an embedded browser; if no browser can be created it only records the URL.
 */
public class HelpPart extends Composite {
	private Browser browser = null;
	private String currentHelpUrl;

	public HelpPart(org.eclipse.swt.widgets.Composite parent){
		super(parent, SWT.BORDER);
		setLayout(new FillLayout());
		try {
			browser = BrowserUtil.createBrowser(this);
			//first set default help
			setUrl(null);
		} catch (BrowserNotSupportedException e) {
			e.printStackTrace();
			browser = null;
		}
	}

	/**
	 * Lädt die Hilfeseite für den/die Seite/Wizard
	 * @param helpItemDTO
	 */
	public void setContent(WizardDisplayInfoDTO.HelpItemDTO helpItemDTO){
		String url = null;
		// Only message texts containing "mainHelp" lead to a page; the file name is whatever
		// follows the last '/'. Other texts fall back to the default short help.
		if(helpItemDTO != null){
			final String helpID = helpItemDTO.getId();
			final String helpText =  Messages.getString(helpID);
			if(helpText.indexOf("mainHelp") > -1){
				url = TaxmeConfig.getMainhelpFilePath(helpText.substring(helpText.lastIndexOf("/") + 1));
			}
		}
		setUrl(url);
	}

	/**
	 * Checks whether a short help page is mapped for the given key
	 * 
	 * @param key
	 */
	public boolean isShortHelpAvailableFor(final String key) {
		final String value = ShortHelpMapping.getString(key);
		return value != null;
	}
	
	/**
	 * Tries to set the text to selected widget. If this key resource doesn't exist, will load the standard help text
	 * 
	 * @param key
	 */
	public void setContent(final String key){
		String url = null;
		String value = ShortHelpMapping.getString(key);
		if(value == null) {
			value = "kurzhilfeDefault.html";
		}
		url = TaxmeConfig.getShorthelpFilePath(value);
		setUrl(url);
	}

	public String getHtmlUrl()
	{
		return currentHelpUrl;
	}

	/**
	 * A null URL means the default short help. The page is loaded only when the URL changes, so
	 * repeated calls with the same URL don't reload it.
	 */
	private void setUrl(String url)
	{
		if (url == null)
		{
			url = TaxmeConfig.getShorthelpFilePath("kurzhilfeDefault.html");
		}
		if (!url.equals(currentHelpUrl))
		{
			currentHelpUrl = url;
			if (browser != null)
			{
				browser.setUrl(currentHelpUrl);
			}
		}
	}

	/**
	 * Load URL again
	 */
	public void refresh()
	{
		if (browser != null)
		{
			browser.refresh();
		}
	}
}
