/*
 * Save As action that runs the inherited behaviour unchanged, adding no steps of its own.
 */
package ch.fendenix.tax.vd.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.action.menu.FileSaveAsAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VdFileSaveAsAction extends FileSaveAsAction {

	private static final Logger LOG = LoggerFactory.getLogger(VdFileSaveAsAction.class);

	@Override
	public void run() {
		super.run();
	}

}
