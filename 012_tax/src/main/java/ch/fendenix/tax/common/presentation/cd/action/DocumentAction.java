package ch.fendenix.tax.common.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

/**
 * DocumentAction.
 */
public class DocumentAction extends Action {

    private String filename = null;
    private String menuname = null;
    private boolean translated = false;

    public DocumentAction(String filename, String menuname) {
        this(filename, menuname, false);
    }

    /**
     * @param translated the document exists in each language, in the sub folder of its language
     */
    public DocumentAction(String filename, String menuname, boolean translated) {
        super(Messages.getString(menuname));
        this.filename = filename;
        this.menuname = menuname;
        this.translated = translated;
    }

    /**
     * The label in the language of the application, which a launcher creating the action does not
     * know yet.
     */
    @Override
    public String getText() {
        return Messages.getString(menuname);
    }

    @Override
    public void run() {
        execute();
    }

    public void execute() {
        // The path is resolved from the working directory plus the configured doc.dir, and for a
        // translated document the language, when the document is opened.
        File file = new File(new StringBuffer().append(TaxmeConfig.getDocumentDir(translated))
            .append(File.separator)
            .append(filename)
            .toString());
        try {
            showPdf(file);
        } catch (Exception ex) {
            // errors are ignored
        }
    }

    private void showPdf(File file) throws Exception {
        if (TaxmeConfig.getBoolean("acroread.path.use")) {
            String path = TaxmeConfig.getString("acroread.path");

            // The configured viewer path must exist, otherwise an exception is thrown.
            if (!new File(path).exists()) {
                throw new Exception("PDF Viewer not found");
            }
            try {
                Runtime.getRuntime().exec(new String[] { path, file.getAbsolutePath() });
            } catch (IOException e) {
                throw new Exception("can't launch PDF Viewer", e);
            }
        } else {
            // When the OS association fails but the configured viewer exists, the setting is
            // switched on permanently and the method retries once; the retry takes the first
            // branch, so it cannot recurse again.
            if (!Program.launch(file.getAbsolutePath())) {
                if (new File(TaxmeConfig.getString("acroread.path")).exists()) {
                    TaxmeConfig.setValue("acroread.path.use", "true");
                    showPdf(file);
                } else {
                    throw new Exception("can't launch PDF Viewer");
                }
            }
        }
    }
}
