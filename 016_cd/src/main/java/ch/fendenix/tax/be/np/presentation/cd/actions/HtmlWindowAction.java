/*
 * Menu action that shows an HTML file in an HtmlWindow. The constructor only stores a title
 * message key, a PathResolver, a position, a size and a resize flag. run resolves the file,
 * translates the title and opens the window with blocking on open set.
 */
package ch.fendenix.tax.be.np.presentation.cd.actions;

import ch.fendenix.tax.be.np.presentation.cd.dialog.HtmlWindow;
import ch.fendenix.tax.be.np.presentation.cd.util.PathResolver;
import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.action.ActionBase;

import java.io.File;

import org.apache.log4j.Logger;

public class HtmlWindowAction extends ActionBase {

	private static final Logger log = Logger.getLogger(HtmlWindowAction.class);
	/**
	 * This resolver is queried anew on every run, never in the constructor, so a path that changes
	 * between runs is picked up.
	 */
	private final PathResolver htmlFilePathResolver;
	private final String htmlWindowTitle;
	private final int x, y, width, height;
	private final boolean allowResize;

	public HtmlWindowAction(String actionName, String htmlWindowTitle, PathResolver htmlFile, int x, int y, int width, int height, boolean allowResize) {
		super(actionName);
		this.htmlWindowTitle = htmlWindowTitle;
		this.htmlFilePathResolver = htmlFile;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.allowResize = allowResize;
	}

	public PathResolver getHtmlFilePathResolver() {
		return htmlFilePathResolver;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isAllowResize() {
		return allowResize;
	}

	@Override
	public void run() {
		File htmlFile = htmlFilePathResolver.getFile();
		// The title message key is translated through Messages at run time. The stored x, y,
		// width, height and resize flag pass through unchanged.
		HtmlWindow about = new HtmlWindow(Messages.getString(htmlWindowTitle), htmlFile, x, y, width, height, allowResize);
		about.setBlockOnOpen(true);
		about.open();
	}
}
