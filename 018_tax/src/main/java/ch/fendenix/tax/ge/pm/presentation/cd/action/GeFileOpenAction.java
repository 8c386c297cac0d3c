/*
 * Opens a tax file chosen in a file dialog and then screens its attachments, offering to remove
 * the ones outside the kept set. Entries under doc/ and entries ending in index.json or .dat are
 * kept. The first other entry triggers a confirmation. Once that is confirmed, any further such
 * entries are removed without asking, and declining closes the file.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.menu.FileOpenAction;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.presentation.cd.util.TaxFileConfig;
import ch.fendenix.tax.common.presentation.common.util.TaxFile;
import ch.fendenix.tax.common.presentation.common.util.TaxFileAttachment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeFileOpenAction extends FileOpenAction {
	private static final Logger LOG =
		LoggerFactory.getLogger(GeFileOpenAction.class);

	@Override
	public void run() {
		// A false answer from askForSave ends the action before the file dialog appears.
		if (!TaxmeController.getInstance().askForSave())
			return;

		FileDialog dlg = new FileDialog(TaxmeController.getInstance().getShell(),
			SWT.OPEN);
		dlg.setFilterPath(TaxmeConfig.getSaveDir().getAbsolutePath());
		dlg.setFilterExtensions(new String[] { "*" + TaxFileConfig.getInstance()
			.getFileNameExtension() });
		String fileName = dlg.open();

		// A null name means the dialog was dismissed without a choice.
		if (fileName != null) {
			TaxmeController.getInstance().openFile(new File(fileName),true);
			if(TaxmeController.getInstance().isDeclarationOpen()){
				try {
					final TaxFile file = TaxmeController.getInstance().getTmoCdSession().getTaxFile();
					final List<TaxFileAttachment> attachments = file.getAttachments();
					// A single-element array lets the lambda flip the flag, and once it is true
					// the prompt is not repeated. Example: for doc/a.pdf, x/old.png and y/b.png,
					// only x/old.png prompts, and after a confirmation both of the last two are
					// removed.
					final boolean[] errorShown = {false};
						attachments.forEach(item -> {
							if(!item.getFileName().startsWith("doc/")
									&& !item.getFileName().endsWith("index.json")
									&& !item.getFileName().endsWith(".dat")){
								if(errorShown[0] || DialogUtil.showConfirmDialog(TaxmeController.getInstance().getShell(), "old.attachments.error.info")){
									errorShown[0] = true; // User clicked 'OK'
									try {
										file.removeAttachment(item);
									} catch (IOException e1) {
										LOG.error("Failed to remove old attachments from the file  {}", file.toString(),
												e1);
									}
								}else{
									TaxmeController.getInstance().closeFile();
								}

							}
						});
				} catch (IOException e) {
					LOG.error("Failed to remove old attachments from the file", e);
				}
			}

		}
	}
}
