package ch.fendenix.tax.ge.pp.presentation.cd.action;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ButtonDeleteAction;
import ch.fendenix.tax.common.presentation.cd.items.ITableRow;
import ch.fendenix.tax.common.presentation.cd.util.DialogUtil;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.ge.pp.presentation.cd.GeDvbTaxCdSession;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.FSDocumentStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes the selected table row together with every row sharing its non-zero group number, and
 * removes each one's stored document.
 */
public class DeleteRowAndLinkedFileAction extends ButtonDeleteAction {

	private static final Logger LOG = LoggerFactory.getLogger(DeleteRowAndLinkedFileAction.class);

	public static final String RELEVE_FISCAL = "RF";

	public DeleteRowAndLinkedFileAction() {
		super("label.question.delete.table");
	}

	public void run(Object data) {
		TableViewer tableViewer = (TableViewer)data;
		StructuredSelection selection = (StructuredSelection)tableViewer.getSelection();
		TaxmeController ctrl = TaxmeController.getInstance();
		GeDvbTaxCdSession session = (GeDvbTaxCdSession)ctrl.getTmoCdSession();
		@NonNull Map<String, ModelItemDTO> model = Objects.requireNonNull(session.getDataModel());

		// Nothing happens when there is no selection or no selected table item.
		if (selection.isEmpty()) {
			return;
		}
		Table table = tableViewer.getTable();
		List<TableItem> tableItems = Arrays.asList(table.getSelection());
		if (tableItems.isEmpty()) {
			return;
		}

		String messageKey = getMessageKey(tableViewer);
		// if there is a valid messageKey show confirmation dialog
		if (null != messageKey && DialogUtil.showConfirmDialog(messageKey)) {
			// retrieve the current selected row
			ITableRow selectedRow = (ITableRow) selection.getFirstElement();
			// find any related other rows in the same table with the same GroupNo Value
			ArrayList<String> rowDmks = findRelatedRows(model, selectedRow);
			// if no related rows where found add the current one to the list of rows to be deleted
			if (rowDmks.isEmpty()) {
				// Rows with no group, or with group 0, are deleted on their own.
				rowDmks.add(selectedRow.getDmkTableEntry());
			}
			for (String dmkToDelete: rowDmks) {
				session.delete(dmkToDelete);
				// The view is refreshed after each row. Store errors are only logged or shown, so
				// the rest of the rows still get deleted.
				ctrl.update();
				// A new store is opened and closed for each row.
				try (FSDocumentStore documentStore = session.openDocumentStore()) {
					documentStore.remove(dmkToDelete);
				} catch (IOException e) {
					LOG.error("Cannot retrieve document store instance.");
					DialogUtil.showErrorDialog(ctrl.getShell(), "documents.action.error");
				} catch (NoSuchElementException nse){
					// A row without a linked document reaches this branch and is not an error.
					LOG.info("Nothing to delete in Document Store");
				} catch (IllegalStateException ise){
					LOG.info(ise.getMessage());
				}
			}
		}
	}

	/**
	 * <p>
	 *     Return the messageKey that belongs to the selected table line.
	 * </p>
	 * @param tableViewer the table
	 * @return the messageKey
	 */
	private @Nullable
	String getMessageKey(TableViewer tableViewer) {
		Table table = tableViewer.getTable();
		List<TableItem> tableItems = Arrays.asList(table.getSelection());
		if(tableItems.isEmpty()){
			return null;
		}

		// Column 1 holds the row type; "RF" rows get their own confirmation text.
		String cellContent = tableItems.get(0).getText(1);
		String messageKey;
		if (cellContent.equals(RELEVE_FISCAL)) {
			messageKey = "label.question.delete.table.releveFiscal";
		} else {
			messageKey = getConfirmMsgKey();
		}
		return messageKey;
	}

	/**
	 * This method looks for all similar Rows in the same group.
	 *
	 * @param model this contains all current data set on screen
	 * @param selectedRow the selected row from table
	 * @return a list with the keys of all rows with the same groupNo
	 */
	private @NonNull
	ArrayList<String> findRelatedRows(@NonNull Map<String, ModelItemDTO> model, @NonNull ITableRow selectedRow) {
		ArrayList<String> rowDmks = new ArrayList<>();
		String tableDmk = selectedRow.getTable().getTableDmk();

		// this gets the groupNo Value from the selected row
		ModelItemDTO groupNoDto = Objects.requireNonNull(model).get(selectedRow.getDmkTableEntry() + ".GroupNo");
		if(groupNoDto != null){
			Long groupNo = (Long) (groupNoDto.getValue());
			// just handle rows with groupNo != 0
			if (groupNo != null && groupNo != 0){
				@NonNull ModelItemDTO tableDto = Objects.requireNonNull(TaxmeController.getInstance().getTmoCdSession().getDataModel()).get(tableDmk);
				//extract set of existing rows inside the same table (children)
				// the engine keeps a table's indexes as it got them: Long or String (key part)
				Objects.requireNonNull(((Set<?>)tableDto.getValue()))
						.forEach(rowNo -> {
							String rowDmk = tableDmk + "." + rowNo;
							String groupNoDmk = rowDmk + ".GroupNo";
							// compare the group numbers, add in list if set
							ModelItemDTO rowGroupNoDto = model.get(groupNoDmk);
							if(rowGroupNoDto != null && Objects.equals(rowGroupNoDto.getValue(), groupNo)){
								rowDmks.add(rowDmk);
							}
				});
			}
		}

		return rowDmks;
	}
}
