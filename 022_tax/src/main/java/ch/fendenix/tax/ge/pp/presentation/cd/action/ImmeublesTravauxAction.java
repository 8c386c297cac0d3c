/*
 * Button command that shows the full detail list from the data resource in an
 * ImmeublesTravauxDialog. When the user confirms a selected entry, it writes the category,
 * sub-category and detail for the button's value key through ImmeublesTravauxSearchHelper. The
 * view is refreshed whether or not anything changed.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.ge.pp.presentation.cd.dialog.ImmeublesTravauxDialog;
import ch.fendenix.tax.ge.pp.transfer.dto.TravauxImmeublesDTO;
import ch.fendenix.tax.ge.pp.utils.DataResourceImpl;
import ch.fendenix.tax.ge.pp.utils.ImmeublesTravauxSearchHelper;
import ch.fendenix.tax.ge.pp.utils.ResourceEnum;

import java.util.Map;

import org.eclipse.jface.window.Window;

public class ImmeublesTravauxAction implements ButtonCommand {
	/**
	 * The controller is fetched once per instance and supplies the shell and the session.
	 */
	public final TaxmeController ctrl = TaxmeController.getInstance();

	public void init(IButtonItem buttonDTO) {
		// nothing to do
	}

	@Override
	public void execute(IButtonItem buttonDTO) {
		String callerDmk = buttonDTO.getValueDmk();
		DataResourceImpl dataResource = DataResourceImpl.getInstance();
		String travauxDetailcode = ResourceEnum.IMMEUBLES_TRAVAUX_DETAIL_FULL.code();
		@SuppressWarnings("unchecked")
		Map<String, TravauxImmeublesDTO> travauxImmeublesDTOs = (Map<String, TravauxImmeublesDTO>) dataResource.get(travauxDetailcode, null, null);
		ImmeublesTravauxDialog dlg = new ImmeublesTravauxDialog(ctrl.getShell(), travauxImmeublesDTOs);
		// Window.OK is the OK return code; cancel, or OK without a chosen entry, leaves the data unchanged.
		if (Window.OK == dlg.open() && dlg.getSelectedItemDTO() != null) {
			TravauxImmeublesDTO selectedItem = dlg.getSelectedItemDTO();
			ImmeublesTravauxSearchHelper searchHelper = new ImmeublesTravauxSearchHelper(ctrl.getTmoCdSession());
			// The category receives the item's value as a string, while the sub-category and
			// detail setters take the whole DTO.
			searchHelper.setNewTravauxCategory(callerDmk, String.valueOf(selectedItem.getValue()));
			searchHelper.setNewSousCategory(callerDmk, selectedItem);
			searchHelper.setNewDetailCategory(callerDmk, selectedItem);
		}
		// Runs after either branch, so the view is refreshed even when the dialog was cancelled.
		TaxmeController.getInstance().update();
	}
}
