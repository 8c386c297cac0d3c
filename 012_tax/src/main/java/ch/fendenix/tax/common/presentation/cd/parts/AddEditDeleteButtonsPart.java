/*
 * Shows add, edit and delete buttons for a table, each bound to an action that is looked up in the
 * action registry by key when the part is built. After construction, init must be called with the
 * table viewer. It hands the viewer to each button and then ties whether edit and delete are
 * enabled to the viewer's selection.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.action.ActionRegistry;
import ch.fendenix.tax.common.presentation.cd.action.ButtonAddAction;
import ch.fendenix.tax.common.presentation.cd.action.ButtonDeleteAction;
import ch.fendenix.tax.common.presentation.cd.action.ButtonEditAction;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Gui part displaying three buttons to add, edit and delete rows in a table.
 *
 */
public class AddEditDeleteButtonsPart extends ButtonsPart {

	private Button addButton;
	private Button editButton;
	private Button deleteButton;

	/**
	 * Each cast assumes the registry returns the matching action subclass for its key; any other
	 * type throws ClassCastException while the part is being constructed.
	 */
	private ButtonAddAction buttonAddAction = (ButtonAddAction) ActionRegistry.getInstance().getAction("table.add");

	private ButtonEditAction buttonEditAction = (ButtonEditAction) ActionRegistry.getInstance().getAction("table.edit");

	private ButtonDeleteAction buttonDeleteAction = (ButtonDeleteAction) ActionRegistry.getInstance().getAction(
		"table.delete");

	public AddEditDeleteButtonsPart(Composite parent) {
		super(parent);
		setLayout(new GridLayout(3, true));

		addButton = createButton(buttonAddAction);
		editButton = createButton(buttonEditAction);
		deleteButton = createButton(buttonDeleteAction);
	}

	public void init(final TableViewer tableViewer) {
		// This replaces the key that createButton stored as button data, so the action's run
		// receives the viewer instead.
		addButton.setData(tableViewer);
		addButton.setEnabled(true);

		editButton.setData(tableViewer);
		// Edit and delete start disabled because no row is selected yet; the listener below turns
		// them on once a selection exists.
		editButton.setEnabled(false);

		deleteButton.setData(tableViewer);
		deleteButton.setEnabled(false);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent ev) {
				editButton.setEnabled(!ev.getSelection().isEmpty());
				deleteButton.setEnabled(!ev.getSelection().isEmpty());
			}
		});
	}
}
