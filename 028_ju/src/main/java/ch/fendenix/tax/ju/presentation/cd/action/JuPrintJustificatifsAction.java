/*
 * Prints the Justificatifs form by overriding FilePrintAction's getPrintAction. With no upload
 * type, it shows an information dialog and returns null. Otherwise it writes the same translated
 * text into Impression.AdresseJustificatifs that JuPrintAction writes. It then returns an action
 * for the single Justificatifs form in EXPERT mode, whose configuration carries that text under
 * "justificatifs.adresse".
 */
package ch.fendenix.tax.ju.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.PrintableAction;
import ch.fendenix.tax.common.presentation.cd.action.menu.FilePrintAction;
import ch.fendenix.tax.common.presentation.common.Mode;
import ch.fendenix.tax.common.presentation.common.print.FormKey;
import ch.fendenix.tax.common.presentation.common.print.FormRendererConfiguration;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ju.JuUtil;
import ch.fendenix.tax.ju.presentation.cd.util.JuDialogUtil;
import ch.fendenix.tax.ju.upload.UploadConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;

public class JuPrintJustificatifsAction extends FilePrintAction {

	@Override
	protected PrintableAction getPrintAction() {
		TaxmeController ctrl = TaxmeController.getInstance();
		ModelItemDTO uploadTypeItem = ctrl.getTmoCdSession().getModelItem("Televersement.Type");
		String uploadTypeStr = uploadTypeItem != null ? (String)uploadTypeItem.getValue() : null;
		// A null item or value gives a null type and the dialog below; a string that names no enum
		// constant makes valueOf throw IllegalArgumentException.
		UploadConfiguration.UploadType uploadType = (uploadTypeStr != null ? UploadConfiguration.UploadType.valueOf(uploadTypeStr) : null);
		if (uploadType == null) {
			JuDialogUtil.showDialog(ctrl.getShell(), 
				"title.dialog.justificatifs.noUploadType",
				"label.dialog.justificatifs.noUploadType",
				MessageDialog.INFORMATION,
				new String[] {"label.button.retour"},
				0);
			// Null means there is no print action, which happens only after the user has seen the
			// dialog.
			return null;
		}

		String addressKey = (uploadType == UploadConfiguration.UploadType.PRINT) ? "label.justificatifs.impression.info" : "label.justificatifs.impression.adresse";
		String address = Messages.translate(addressKey);

		Map<String, ModelItemDTO> modelValue = new HashMap<String, ModelItemDTO>();
		ModelItemDTO item = new ModelItemDTO(address);
		item.setTouched();
		modelValue.put("Impression.AdresseJustificatifs", item);
		// The model update runs on every call to getPrintAction, not when the returned action
		// later prints.
		ctrl.getTmoCdSession().update(modelValue, true);

		return new PrintableAction() {
			@Override
			public List<FormKey> getFormKeys() {
				return Collections.singletonList(new FormKey("Justificatifs", Mode.EXPERT));
			}
			
			public FormRendererConfiguration getConfiguration() {
				// The anonymous class captures address, so the configuration uses the text
				// translated when getPrintAction ran.
				return JuUtil.newPrintConfiguration().withProperty("justificatifs.adresse", address);
			}
		};
	}
	
}
