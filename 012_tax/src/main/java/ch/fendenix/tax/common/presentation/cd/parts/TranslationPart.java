/*
 * Shows translation keys in a two-column table, with each key beside its text in the current
 * language, taken from the TranslationManager resource map. Selecting a row opens the translation
 * dialog for that key through TranslationManager.translate. Clicking a column header sets the
 * table's sort column and flips its direction, and sortTable then reorders the rows. setContent
 * rebuilds every row, reapplies the sort already set on the table, and reselects the row that was
 * selected before by matching its key.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TranslationPart extends Composite {
    /**
     * Inner grid composite that holds the table; the outer FillLayout stretches it, and setContent
     * relays it out after the rows change.
     */
    private Composite c;

    private Table table;

    /**
     * Key column, text index 0; sortTable tells the columns apart by identity with this field.
     */
    private TableColumn column1;

    /**
     * Text column, text index 1.
     */
    private TableColumn column2;

    public TranslationPart(org.eclipse.swt.widgets.Composite parent) {
        super(parent, SWT.BORDER);

        setLayout(new FillLayout());

        c = new Composite(this, SWT.NONE);
        c.setLayout(new GridLayout(1, true));

        table = new Table(c, SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.addSelectionListener(new TranslationSelectionListener());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        column1 = new TableColumn(table, SWT.NONE);
        column1.setText(Messages.getString("label.translation.key")); //$NON-NLS-1$
        column2 = new TableColumn(table, SWT.NONE);
        column2.setText(Messages.getString("label.translation.textdefault")); //$NON-NLS-1$

        // Both headers get their own SortListener instance, but all sort state lives on the table
        // itself.
        column1.addSelectionListener(new SortListener());
        column2.addSelectionListener(new SortListener());
    }

    /**
     * The set must hold String keys, and null keys are skipped. The selection is remembered by key
     * text because removeAll disposes the old items.
     */
    public void setContent(Set translations) {
        String selectedKey = null;

        if (table.getItemCount() > 0) {
            int selection = table.getSelectionIndex();

            if (selection >= 0) {
                TableItem ti = table.getItem(selection);
                selectedKey = ti.getText(0);
            }

            table.removeAll();
        }

        Iterator iter = translations.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();

            if (key != null) {
                TableItem tableItem = new TableItem(table, SWT.FULL_SELECTION);
                String language = TaxmeController.getInstance().getLanguage();
                Map resources = TranslationManager.getInstance().getResourceMap();

                // A key missing from the current language's properties is shown with an empty
                // text.
                Properties properties = (Properties) resources.get(language);
                String value = ""; //$NON-NLS-1$

                if (properties.containsKey(key)) {
                    value = (String) properties.get(key);
                }

                tableItem.setText(new String[] { key, value });
            }
        }

        // New rows follow the set's iteration order, so the sort the user last chose is applied
        // again here.
        sortTable();
        column1.pack();
        column2.pack();
        table.pack();
        table.redraw();
        c.layout();

        // Only the first row whose key equals the saved key is reselected; if the key is gone,
        // nothing is selected.
        if (selectedKey != null) {
            TableItem[] items = table.getItems();

            for (int i = 0; i < items.length; i++) {
                if (selectedKey.equals(items[i].getText(0))) {
                    table.setSelection(items[i]);
                    table.showSelection();

                    return;
                }
            }
        }
    }

    private class TranslationSelectionListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent event) {
            // Reads the first selected item; the table has no SWT.MULTI style, so at most one row
            // is selected.
            TableItem item = table.getSelection()[0];
            TranslationManager.getInstance().translate(item.getText(0));
        }
    }

    private class SortListener extends SelectionAdapter {
        public void widgetSelected(SelectionEvent ev) {
            TableColumn column = (TableColumn) ev.widget;

            // A click on a different column resets the direction, so that column always starts
            // ascending.
            if (column != table.getSortColumn()) {
                table.setSortDirection(SWT.NONE);
            }

            table.setSortColumn(column);

            // Toggles UP to DOWN and anything else to UP: the first click on a column gives UP,
            // the second DOWN, the third UP.
            if (table.getSortDirection() == SWT.UP) {
                table.setSortDirection(SWT.DOWN);
            } else {
                table.setSortDirection(SWT.UP);
            }

            sortTable();
        }
    }

    private void sortTable() {
        // Until a header has been clicked, rows keep their insertion order.
        if ((table.getSortColumn() == null) || (table.getSortDirection() == SWT.NONE)) {
            return;
        }

        TableItem[] items = table.getItems();
        Collator collator = Collator.getInstance(Locale.getDefault());

        TableColumn column = table.getSortColumn();
        int index = (column == column1) ? 0 : 1;
        // Only DOWN sorts descending; UP sorts ascending.
        boolean ascending = (table.getSortDirection() != SWT.DOWN);

        // insertion sort: items are recreated at their new position
        for (int i = 1; i < items.length; i++) {
            // Items 0..i-1 are already ordered; item i moves before the first of them it should
            // precede. Ascending B, C, A: C is not below B and stays; A is below B at j=0, so it
            // is recreated at index 0, giving A, B, C.
            String value1 = items[i].getText(index);

            for (int j = 0; j < i; j++) {
                String value2 = items[j].getText(index);
                int compare = collator.compare(value1, value2);

                if ((ascending && (compare < 0)) || (!ascending && (compare > 0))) {
                    String[] values = { items[i].getText(0), items[i].getText(1) };
                    // SWT items cannot be moved, so the item is disposed and rebuilt at j,
                    // carrying over only its two column texts.
                    items[i].dispose();

                    TableItem item = new TableItem(table, SWT.NONE, j);
                    item.setText(values);
                    // The array is reread because the move shifted items j..i-1 up by one; the
                    // next pass then starts at the untouched item i+1.
                    items = table.getItems();

                    break;
                }
            }
        }
    }
}
