/*
 * Action that opens a URL in the web browser through BrowserUtil. The String constructor parses
 * with URI.create(...).toURL(). A malformed or non-absolute string is logged and leaves url null.
 * On a null url, run logs a warning and returns without opening anything.
 */
package ch.fendenix.tax.be.np.presentation.cd.actions;

import ch.fendenix.tax.common.presentation.cd.action.ActionBase;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;

public class ShowBrowserAction extends ActionBase{
	private static final Logger log = Logger.getLogger(ShowBrowserAction.class);

	private URL url = null;

	public ShowBrowserAction(String name, URL url){
		super(name);
		this.url = url;
	}
	public ShowBrowserAction(String name, String url){
		super(name);
		try {
			this.url = URI.create(url).toURL();
		} catch (MalformedURLException | IllegalArgumentException e) {
			log.warn("malformed url for action " + name + ": " + url, e);
		}
	}

	@Override
	public void run() {
		// The base run executes first, even when url is null and nothing is opened afterwards.
		super.run();
		if (getUrl() == null) {
			log.warn("empty url");
			return;
		}
		BrowserUtil.openInWebbrowser(getUrl().toString());
	}
	public URL getUrl() {
		return url;
	}
}
