/*
 * Opens the document named by a button's target inside the configured documentation folder,
 * passing PDF files to the PDF reader and anything else to the generic launcher.
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JuOpenLinkAction implements ButtonCommand {

	private static final Logger LOG = LoggerFactory.getLogger(JuOpenLinkAction.class);	

	@Override
	public void init(IButtonItem buttonDTO) {
		// nothing to do
	}

	@Override
	public void execute(IButtonItem buttonDTO) {

		String target = buttonDTO.getTarget();
		
		//Dokument-Pfad zusammenstellen aus docDir und spezifischem Dokumentpfad
		String pathExample = new File(TaxmeConfig.getString("doc.dir"), target).getAbsolutePath();

		// The check is case-sensitive, so a target ending in .PDF goes to the generic launcher.
		if (pathExample.endsWith(".pdf")) {
			LaunchUtil.launchPdfReader(pathExample);
		} else {
			LaunchUtil.launch(pathExample);
		}
	}

}
