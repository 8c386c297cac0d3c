/*
 * Sorts a JFace table viewer by whichever column and direction the underlying SWT table currently
 * marks as its sort column. These are read again on every sort call, so changing the table's sort
 * column or direction and refreshing the viewer is enough to reorder the rows. For each pair of
 * rows, compare takes the column value from the label provider. It prefers a Comparable from
 * TableLabelProvider.getValue and otherwise falls back to the column text, places nulls first,
 * compares strings with a locale collator and other values by type, then negates the result for
 * descending order. Subclasses can change the ordering by overriding the two compareAsc overloads.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.TaxmeController;

import java.text.Collator;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableViewerSorter extends ViewerSorter {
    private TableViewer tableViewer;
    /**
     * -1 means that no column is selected; sort then leaves the elements in their given order.
     */
    private int sortColumn = -1;
    private boolean asc = false;
    private Collator collator;

    public TableViewerSorter(TableViewer tableViewer)
    {
        // The collator uses the controller's locale, so text columns sort by that language's rules
        // instead of by raw character codes.
        collator = Collator.getInstance(TaxmeController.getInstance().getLocale());
        this.tableViewer = tableViewer;

        readSortParams();
    }

    /**
     * @see org.eclipse.jface.viewers.ViewerSorter#sort(org.eclipse.jface.viewers.Viewer, java.lang.Object[])
     */
    public void sort(Viewer viewer, Object[] elements) {
        // The sort parameters are read again here, so a sort column or direction set on the table
        // after construction takes effect without a new sorter.
        readSortParams();

        // Sort nur Sinn, wenn eine Spalte ausgewaehlt!
        if (sortColumn > -1) {
            super.sort(viewer, elements);
        }
    }

    private void readSortParams() {
        Table table = tableViewer.getTable();

        // Aufsteigend, ausser die Sortierrichtung ist DOWN
        asc = table.getSortDirection() != SWT.DOWN;

        TableColumn sCol = table.getSortColumn();

        if (sCol != null) {
            // The column's position within the table is the index passed to the label provider.
            sortColumn = table.indexOf(sCol);
        } else {
            sortColumn = -1;
        }
    }

    /*
     * (Nicht-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object row1, Object row2) {
        // generate the selection based on the index of the column and direction
        if ((sortColumn >= 0) && (viewer == tableViewer)) {
            // Column-based comparison applies only to the viewer this sorter was built for; other
            // viewers, and the case with no column, use the ViewerSorter default.
            int ret = compareAsc(row1, row2);

            // Descending order negates the result: "A" against "B" gives a negative value in
            // ascending order and a positive one here, so "B" comes first.
            return asc ? ret : (-1 * ret);
        } else {
            return super.compare(viewer, row1, row2);
        }
    }

    @SuppressWarnings("unchecked")
	protected int compareAsc(Object row1, Object row2) {
        // This default is computed up front but returned only when the label provider is not an
        // ITableLabelProvider.
        int defaultRet = super.compare(tableViewer, row1, row2);

        Object labelProvider = tableViewer.getLabelProvider();

        if ((labelProvider != null) && (labelProvider instanceof ITableLabelProvider)) {
            Comparable value1 = null;
            Comparable value2 = null;

            if (labelProvider instanceof TableLabelProvider) {
                // Wenn TableLabelProvider vorhanden, wird getValue() verwendet
                TableLabelProvider tableLabelProvider = (TableLabelProvider) labelProvider;

                Object v1 = tableLabelProvider.getValue(row1, sortColumn);

                // A value that is not Comparable, including null, is replaced by the column's
                // display text, which may itself be null.
                if (v1 instanceof Comparable) {
                    value1 = (Comparable) v1;
                } else {
                    value1 = tableLabelProvider.getColumnText(row1, sortColumn);
                }

                Object v2 = tableLabelProvider.getValue(row2, sortColumn);

                if (v2 instanceof Comparable) {
                    value2 = (Comparable) v2;
                } else {
                    value2 = tableLabelProvider.getColumnText(row2, sortColumn);
                }
            } else {
                // Wenn nicht, dann der ColumnText vom LabelProvider genommen,
                // und dieser wird als Strings behandelt.
                ITableLabelProvider tableLabelProvider = (ITableLabelProvider) labelProvider;
                value1 = tableLabelProvider.getColumnText(row1, sortColumn);
                value2 = tableLabelProvider.getColumnText(row2, sortColumn);
            }

            // Null sorts first in ascending order. Two nulls compare as equal.
            if (value1 == null) {
                // A null value compares as smaller, so with ascending order it comes first, and
                // the negation in compare moves it to the end when descending.
                return (value2 == null) ? 0 : -1;
            } else if (value2 == null) {
                return 1;
            } else if ((value1 instanceof String) && (value2 instanceof String)) {
                // Only a pair of Strings goes to the collator overload; any other pair goes to the
                // Comparable overload, which can still fall back to comparing strings.
                return compareAsc((String) value1, (String) value2);
            } else {
                return compareAsc(value1, value2);
            }
        } else {
            return defaultRet;
        }
    }

    /**
     * Vergleicht 2 Strings. Kann von subklassen ueberschrieben werden (z.B. Spezialsortierung)
     *
     * @param value1
     * @param value2
     * @return
     */
    protected int compareAsc(String value1, String value2) {
        // Subclasses can override this for special string orders, and the Comparable overload also
        // routes its fallback through this method.
        return collator.compare(value1, value2);
    }

    /**
     * Vergleicht 2 Comparables. Kann von subklassen ueberschrieben werden (z.B. Spezialsortierung)
     *
     * @param value1
     * @param value2
     * @return
     */
    @SuppressWarnings("unchecked")
	protected int compareAsc(Comparable value1, Comparable value2) {
        if (value1.getClass().equals(value2.getClass())) {
            // Values of exactly the same class use their natural order.
            return value1.compareTo(value2);
        } else if ((value1 instanceof Number) && (value2 instanceof Number)) {
            // Mixed numeric types are compared as doubles; for example Integer 3 against Long 10
            // becomes 3.0 against 10.0 and gives a negative result.
            Double d1 = new Double(((Number) value1).doubleValue());
            Double d2 = new Double(((Number) value2).doubleValue());
            return (d1.compareTo(d2));
        } else {
            // Values of unrelated types are compared by their toString text through the
            // overridable String overload.
            return compareAsc(value1.toString(), value2.toString());
        }
    }
}
