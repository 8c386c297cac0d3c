/*
 * Shows the application's about page, the about.html for the current language, in an embedded
 * browser inside a closable window. The window's title is the application version and its bounds
 * come from the configuration.
 */
package ch.fendenix.tax.common.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.util.BrowserNotSupportedException;
import ch.fendenix.tax.common.presentation.cd.util.BrowserUtil;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The TaxmeAboutWindow window which shows in a webbrowser the about.html text 
 * file.
 *  
 */
public class TaxmeAboutWindow extends Window {
    
    public TaxmeAboutWindow() {
        // Parented to the currently active shell, so that window has to exist when this is
        // constructed.
        super(Display.getCurrent().getActiveShell());
        if (!OsSupport.isMacOs()) {
            setDefaultImage(GuiUtil.getImageRegistry().get("icon.window.about"));
        }
        // SWT.CLOSE gives the shell a close box.
        setShellStyle(SWT.CLOSE);
    }

    /**
     * @see org.eclipse.jface.window.Window#initializeBounds()
     */
    protected void initializeBounds() {
        // TaxmeConfig.getInt returns 0 for a missing key, so absent bounds keys give a zero size
        // or position.
        getShell().setText(readVersionFromVersionfile());
        getShell().setBounds(
                TaxmeConfig.getInt("window.about.bounds.x"),
                TaxmeConfig.getInt("window.about.bounds.y"),
                TaxmeConfig.getInt("window.about.bounds.width"),
                TaxmeConfig.getInt("window.about.bounds.height")
                );
    }

    private String readVersionFromVersionfile() {
        return TaxmeConfig.getApplicationVersion();
    }

    protected Control createContents(Composite parent) {
        parent.setLayout(new FillLayout());
        try {
            // If the platform has no browser, the stack trace is printed and the window shows only
            // the empty parent.
            Browser browser = BrowserUtil.createBrowser(parent);
            browser.setUrl(TaxmeConfig.getAboutFilePath());
        } catch (BrowserNotSupportedException e) {
            e.printStackTrace();
        }
        return parent;
    }

}
