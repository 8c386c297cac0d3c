/*
 * Handles row selection in wizard tables. When a row of the table with view id "id_titres" is
 * selected, the first value cell whose data-model key ends in "GroupNo" gives a group number. That
 * number is written to "Titres.Divers.SelectedGroupNo" in the session model and the view is
 * refreshed. The table's selection index is read before the update and set again afterwards. The
 * no-argument run() only prints a marker line.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.bd.cd.DvbTaxCdSession;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.TablerowClickAction;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WTableItem;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WTableRow;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WValueItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;

public class GeTablerowClickAction extends TablerowClickAction {
	/**
	 * Data-model key that receives the selected row's group number.
	 */
	private static final String SELECTED_GROUP_NO = "Titres.Divers.SelectedGroupNo";

	public void run() {
		System.out.println("GE ROWCLICK TRIGGERED");
	}

	public void run(SelectionChangedEvent event) {
		StructuredSelection selection = (StructuredSelection) event.getSelection();
		// Selections whose first element is not a WTableRow are ignored entirely.
		if (selection.getFirstElement() instanceof WTableRow) {
			WTableRow selectedRow = (WTableRow) selection.getFirstElement();
			WTableItem table = (WTableItem) selectedRow.getTable();
			// Read before the model update so that the same row can be selected again afterwards.
			int selectedRowIndex = ((TableViewer) event.getSource()).getTable().getSelectionIndex();
			// execute only if the click is on the titres table
			String viewId = table.getItem().getViewId();
			// Other tables, and tables without a view id, skip the update but still have their
			// selection set again.
			if (viewId != null) {
				if (viewId.equals("id_titres")) {
					runTitreRowSelectionChanged(selectedRow);
				}
			}
			((TableViewer) event.getSource()).getTable().setSelection(selectedRowIndex);
		}
	}

	private void runTitreRowSelectionChanged(WTableRow selectedRow) {
		// A row with no WValueItem cell whose key ends with "GroupNo" throws an AssertionError.
		WValueItem groupNoItem = (WValueItem) ((List<?>) selectedRow.getCells())
			.stream()
			.filter(x -> (x instanceof WValueItem))
			.filter(y -> ((WValueItem) y).getItem()
				.getDataModelKey()
				.endsWith("GroupNo"))
			.findFirst()
			.orElseThrow(() -> new AssertionError("Falsche Strucktur in Titres.Divers.DiversTable"));
		Object groupNo = groupNoItem.getValue();
		DvbTaxCdSession session = TaxmeController.getInstance().getTmoCdSession();
		Map<String, ModelItemDTO> data = session.getDataModel();
		// Needs a data model that already holds an entry for SELECTED_GROUP_NO; that entry is
		// cloned with groupNo as the argument.
		ModelItemDTO item = Objects.requireNonNull(data)
			.get(SELECTED_GROUP_NO)
			.clone(groupNo);
		Map<String, ModelItemDTO> newData = new HashMap<>();
		newData.put(SELECTED_GROUP_NO, item);
		// Only this one key is sent to the session; update(false) then refreshes the view.
		session.update(newData, false);
		TaxmeController.getInstance().update(false);

	}

}
