/*
 * Edits the translations of one message key across every locale in TranslationManager's resource
 * map. Each map entry becomes a table row holding the locale key and its text, or "?" where the
 * key is absent. Selecting a row places a Text editor over the text column. Typing copies the text
 * into the row and sets dirty, and losing focus writes the rows into the in-memory Properties. OK
 * saves through TranslationManager only when dirty is set, and then closes the dialog like Cancel.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Zeigt ein Dialog an um eine Übersetzung zu bearbeiten
 */
public class TranslationDialog extends TitleAreaDialog {

	
	/**
	 * This key appears in the title and is used as the property key in every locale's Properties.
	 */
	private String nlsKey = null;
	
	private static final int BORDER = 5;
	
	/**
	 * Shared state: the modify listener sets it, and both focusLost and okPressed read it. It
	 * decides whether rows are written back and whether anything is saved.
	 */
	private boolean dirty = false;

	public TranslationDialog(Shell parentShell, String nlsKey) {
		super(parentShell);
		this.nlsKey = nlsKey;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// With the key "label.foo", the title reads as the localized title text followed by ":
		// label.foo".
		String title = new StringBuffer(Messages.getString("title.translation.dialog")).append(": ").append(nlsKey).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		getShell().setText(title);
		setTitle(title);
		setMessage(Messages.getString("label.translation.message")); //$NON-NLS-1$
		// The superclass supplies the grid-layout composite under the title area, which the
		// GridData set on the content composite below expects.
		Composite composite = (Composite) super.createDialogArea(parent);
		createContent(composite);
		return composite;
	}
	
	private void createContent(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL));
		c.setLayout(new FormLayout());
		Map resources = TranslationManager.getInstance().getResourceMap();
		final Table table = new Table(c, SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		table.setLayoutData(new FormData());
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn column1 = new TableColumn(table, SWT.NONE);
		column1.setText(Messages.getString("label.translation.locale")); //$NON-NLS-1$
		TableColumn column2 = new TableColumn(table, SWT.NONE);
		column2.setText(Messages.getString("label.translation.text")); //$NON-NLS-1$
		
		// Rows follow the iteration order of the map's key set. Column 0 holds the map key itself,
		// which focusLost uses to find the same Properties again.
		for (Iterator iter = resources.keySet().iterator(); iter.hasNext();) {
			TableItem tableItem = new TableItem(table, SWT.FULL_SELECTION);
			String key = (String) iter.next();
			Properties rb = (Properties) resources.get(key);
			String translation = null;
			// Locales lacking the key show "?", so focusLost can tell an untouched placeholder
			// from entered text.
			if (rb.containsKey(nlsKey)) {
				translation = rb.get(nlsKey).toString();
			} else {
				translation = "?"; //$NON-NLS-1$
			}
			tableItem.setText(new String[]{key, translation});
		}
		
		final TableEditor editor = new TableEditor(table);
		editor.horizontalAlignment = SWT.FILL;
		editor.grabHorizontal = true;
		editor.minimumWidth = 50;
		// Only the translation column gets an editor, so the locale column stays read-only.
		final int EDITABLECOLUMN = 1;
		
		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The previous editor is disposed first so that only one Text sits over the table
				// at a time.
				Control oldEditor = editor.getEditor();
				if (oldEditor != null) {
					oldEditor.dispose();
				}

				// Identify the selected row
				TableItem item = (TableItem) e.item;
				// item is null when the selection event carries no row, and then no editor is
				// opened.
				if (item == null) {
					return;
				}

				// The control that will be the editor must be a child of the
				// Table
				Text newEditor = new Text(table, SWT.NONE);
				newEditor.setText(item.getText(EDITABLECOLUMN));
				newEditor.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// The Text is read back through the TableEditor, which holds the Text
						// created above.
						Text text = (Text) editor.getEditor();
						editor.getItem().setText(EDITABLECOLUMN,
								text.getText());
						dirty = true;
					}
				});
				// Each new editor gets its own listener, and every listener shares the same table
				// and resource map.
				newEditor.addFocusListener(new TableEditorFocusListener(table, resources));
				newEditor.selectAll();
				newEditor.setFocus();
				editor.setEditor(newEditor, item, EDITABLECOLUMN);
			}
		});
		
		// The attachments pin the table to all four edges, inset by BORDER (5 pixels), so it grows
		// with the dialog.
		FormData fdTable = (FormData)table.getLayoutData();
		fdTable.top = new FormAttachment(0, BORDER);
		fdTable.left = new FormAttachment(0, BORDER);
		fdTable.right = new FormAttachment(100, -BORDER);
		fdTable.bottom = new FormAttachment(100, -BORDER);
		
		table.setVisible(true);

		// The columns are packed after the rows are filled, so their widths fit the longest locale
		// key and text.
		column1.pack();
		column2.pack();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// Edits already sit in the Properties from focusLost, so save only persists them. Without
		// any edit nothing is written.
		if (dirty) {
			TranslationManager.getInstance().save();
			dirty = false;
		}
		// cancelPressed closes the dialog, so the return code is CANCEL even after a save.
		cancelPressed();
	}


    /**
     * This is a non-static inner class: it reads the enclosing dialog's dirty flag and nlsKey
     * directly.
     */
    class TableEditorFocusListener implements FocusListener {
    	
    	private Table table;
    	private Map resources;

    	public TableEditorFocusListener(Table table, Map resources) {
    		this.table = table;
    		this.resources = resources;
    	}
    	/* (non-Javadoc)
    	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
    	 */
    	public void focusGained(FocusEvent arg0) {
    		// nix zu tun
    	}

    	/* (non-Javadoc)
    	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
    	 */
    	public void focusLost(FocusEvent arg0) {
    		// Writes every row back, not just the edited one. A row whose locale has no entry in
    		// the map raises an exception; rows still showing the "?" placeholder are skipped.
    		if (dirty) {
    			// aendern in den Properties files
    			TableItem[] items = table.getItems();
    			// Where the key already exists, even the text "?" is written as its value. Only
    			// "?" on a locale that lacks the key is left out.
    			for (int i = 0; i < items.length; i++) {
    				TableItem item = items[i];
    				// Property Files holen
    				Properties p = (Properties) resources.get(item.getText(0));
    				// Key aktualisieren
    				if (p.containsKey(nlsKey) || !"?".equals(item.getText(1))) { //$NON-NLS-1$
    					p.put(nlsKey, item.getText(1));
    				}
    			}   			
    		}
    	}
    }
}
