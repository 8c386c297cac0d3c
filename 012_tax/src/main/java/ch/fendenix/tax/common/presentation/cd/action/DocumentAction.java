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

    private String directory = null;
    private String filename = null;

    public DocumentAction(String filename, String menuname) {
        super(Messages.getString(menuname));
        this.filename = filename;
        // The path is resolved from the working directory at creation time plus the configured
        // doc.dir.
        directory = new StringBuffer().append(new File("").getAbsolutePath())
            .append(File.separator)
            .append(TaxmeConfig.getString("doc.dir"))
            .toString();
    }

    @Override
    public void run() {
        execute();
    }

    public void execute() {
        File file = new File(new StringBuffer().append(directory)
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
