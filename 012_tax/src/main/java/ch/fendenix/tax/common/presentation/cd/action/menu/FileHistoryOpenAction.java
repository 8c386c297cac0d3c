/*
 * Menu entry for one file of the history. Its label is a shortened path and its tooltip is the
 * full path, and running it opens that file through the controller.
 */
package ch.fendenix.tax.common.presentation.cd.action.menu;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import java.io.File;

import org.eclipse.jface.action.Action;

public class FileHistoryOpenAction extends Action
{
    private File file;

    public FileHistoryOpenAction(File file) {
        // The leading ampersand makes the first character of the label its mnemonic in JFace.
        super("&"+getName(file));
        setToolTipText(file.getAbsolutePath());
        this.file = file;
    }

    @Override
    public void run () {
        TaxmeController.getInstance().openFile(file);
    }

    public static String getName(File file) {
        String path = file.getAbsolutePath();
        // Paths of up to 35 characters stay whole. A 50-character path keeps its first 10 and last
        // 20 characters around " ... ", which gives exactly 35 characters.
        if (path.length() > 35) {
            path = path.substring(0, 10)+" ... "+path.substring(path.length()-20);
        }
        return path;
    }
}
