/*
 * Shows a local HTML file in an embedded browser inside a modal window at bounds fixed by the
 * caller. The constructor sets the shell style and the app icon, initializeBounds applies the
 * title and the exact bounds, and createContents fills the whole shell with a browser pointed at
 * the file's absolute path. Problems such as a null or missing file or no browser support are only
 * logged, so the window still opens, empty if needed.
 */
package ch.fendenix.tax.be.np.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Window showing a local HTML file in the built-in browser.
 */
public class HtmlWindow extends Window {
    private static final Logger LOG = Logger.getLogger(HtmlWindow.class);
    private final String windowTitle;
    private final File htmlFile;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public HtmlWindow(final String windowTitle, final File htmlFile, final int x,
            final int y, final int width, final int height,
            final boolean resizeAllowed) {
        // The parent is the active shell of the calling thread's display, so this must run on the
        // UI thread.
        super(Display.getCurrent().getActiveShell());
        // The app icon is set on every platform except macOS.
        if (!OsSupport.isMacOs()) {
            setDefaultImage(GuiUtil.getImageRegistry().get("icon.window.app"));
        }
        // The style flags are separate bits, so adding them gives the same result as OR-ing them;
        // RESIZE is added only when the caller allows resizing.
        setShellStyle(SWT.CLOSE + SWT.APPLICATION_MODAL
                + (resizeAllowed ? SWT.RESIZE : SWT.NONE));
        this.windowTitle = windowTitle;
        this.htmlFile = htmlFile;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Replaces the default size computation so the window always opens at the caller's position
     * and size.
     */
    protected void initializeBounds() {
        getShell().setText(windowTitle);
        getShell().setBounds(x, y, width, height);
    }

    protected Control createContents(final Composite parent) {
        parent.setLayout(new FillLayout());
        try {
            final Browser browser = BrowserUtil.createBrowser(parent);
            if (htmlFile == null) {
                LOG.error("htmlFile is null");
            } else {
                // A missing file is only warned about; the browser is still pointed at its path.
                if (!htmlFile.exists()) {
                    LOG.warn("htmlFile does not exist: "
                            + htmlFile.getAbsolutePath());
                }
                browser.setUrl(htmlFile.getAbsolutePath());
            }
        } catch (final BrowserNotSupportedException e) {
            LOG.error("Error creating contents: " + e);
        }

        // Returns the parent even when no browser could be created, leaving the window blank.
        return parent;
    }
}
