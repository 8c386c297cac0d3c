/*
 * Shows a document from the configured documentation folder in a modal HtmlWindow, with run simply
 * delegating to execute.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.action.DocumentAction;
import ch.fendenix.tax.ju.presentation.cd.dialog.HtmlWindow;

import java.io.File;

public class HtmlAction extends DocumentAction {
	
	private String directory = null;
    private String filename = null;

    public HtmlAction(String filename, String menuname) {
        super(filename, menuname);
        this.filename = filename;
        // Resolved once here from the current working directory, so later changes to it or to
        // doc.dir are not seen by this action.
        this.directory = (new File("").getAbsolutePath()) + File.separator + TaxmeConfig.getString("doc.dir");
    }
    
    @Override
    public void run() {
		execute();
	}
    
    public void execute() {
    	String path = directory + File.separator + filename;
        HtmlWindow window = new HtmlWindow(path);        
        // Makes open() return only after the window has been closed.
        window.setBlockOnOpen(true);
        window.open();
    }
}
