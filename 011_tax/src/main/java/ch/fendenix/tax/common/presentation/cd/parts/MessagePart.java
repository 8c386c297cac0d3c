/*
 * Shows message DTOs in a two-column table inside a bordered composite: column 0 holds a state
 * icon for the message type and column 1 holds the translated message text. setContent hands a
 * collection to the JFace TableViewer, whose content provider turns it into an array and whose
 * label provider renders each cell. Selecting or double-clicking a message asks
 * MessageControlMapper for the control tied to it and gives that control focus. When the
 * ToolsEnabled config flag is set, selecting a row also passes the message key to the
 * TranslationManager.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.MessageControlMapper;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.presentation.cd.widgets.Table;
import ch.fendenix.tax.common.transfer.dto.LocalizationHelper;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;

import java.util.Collection;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Part to show the messages for a data set.
 */
public class MessagePart extends Composite {

    private TableViewer viewer;
    private Table msgTable;
    /**
     * Read once when the instance is created; changing the config later does not add or remove the
     * translation listener.
     */
    protected final boolean toolsEnabled = TaxmeConfig
	    .getBoolean("ToolsEnabled");

    public MessagePart(org.eclipse.swt.widgets.Composite parent) {

	super(parent, SWT.BORDER);

	// With SINGLE selection at most one message is selected, which fits the handlers reading only
	// the first selected element.
	msgTable = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION);
	msgTable.setLinesVisible(false);
	msgTable.setHeaderVisible(false);

	// This plain SWT listener sits beside the viewer's selection listener, so with tools enabled
	// one click triggers both the focus jump and the translation call.
	if (toolsEnabled) {
	    msgTable.addSelectionListener(new TranslationSelectionListener());
	}

	// state column
	TableColumn colState = new TableColumn(msgTable, SWT.NONE);
	// The state column is 40 pixels wide on macOS and 20 elsewhere.
	colState.setWidth(OsSupport.isMacOs() ? 40 : 20);

	// message column
	TableColumn colMsg = new TableColumn(msgTable, SWT.NONE);
	// A fixed, very wide message column keeps long texts on one line; no code here resizes it with
	// the composite.
	colMsg.setWidth(5000);

	// The viewer is created after both columns exist, so the label provider's column indices 0 and
	// 1 map onto them.
	viewer = new TableViewer(msgTable);
	viewer.setLabelProvider(new MsgTableLabelProvider());
	viewer.setContentProvider(new MsgTableContentProvider());

	// set the layout
	setLayout(new FillLayout());

	// One listener object handles both events, so a double click repeats the same focus jump that
	// the selection already caused.
	MsgTableSelectionListener li = new MsgTableSelectionListener();
	viewer.addSelectionChangedListener(li);
	viewer.addDoubleClickListener(li);
    }

    public void setContent(Collection msgs) {
	// Redraw is suspended while the viewer rebuilds its rows, which avoids flicker from
	// intermediate states.
	setRedraw(false);
	viewer.setInput(msgs);
	setRedraw(true);
    }

    private class MsgTableSelectionListener implements
	    ISelectionChangedListener, IDoubleClickListener {

	public void doubleClick(DoubleClickEvent ev) {
	    handleSelection((StructuredSelection) viewer.getSelection());
	}

	public void selectionChanged(SelectionChangedEvent ev) {
	    handleSelection((StructuredSelection) viewer.getSelection());
	}

	private void handleSelection(StructuredSelection sel) {
	    // An empty selection, for example after the input is cleared, gives a null first element
	    // and does nothing.
	    if (sel.getFirstElement() != null) {
		MessageItemDTO msg = (MessageItemDTO) sel.getFirstElement();
		// Messages with no mapped control are ignored.
		Control ctrl = MessageControlMapper.getInstance().get(msg);
		if (ctrl != null) {
		    ctrl.setFocus();
		}
	    }
	}
    }

    private class MsgTableLabelProvider implements ITableLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
	    MessageItemDTO msg = (MessageItemDTO) element;
	    if (columnIndex == 0) {
		// The icon is derived from the message type; the text column gets no image.
		return GuiUtil.createStateImage(msg.getType(), true);
	    } else {
		return null;
	    }
	}

	public String getColumnText(Object inputElement, int columnIndex) {
	    MessageItemDTO msg = (MessageItemDTO) inputElement;
	    if (columnIndex == 1) {
		try {
		    LocalizationHelper loc = TaxmeController.getInstance()
			    .getLocalisationHelper();
		    // The message value is the single argument substituted into the translated pattern for
		    // the key.
		    return loc.translate(msg.getKey(),
			    new Object[] { msg.getValue() });
		} catch (LocalizationHelper.LocalizationHelperException e) {
		    e.printStackTrace();
		    // A failed translation shows an empty cell instead of breaking the table rendering.
		    return "";
		}
	    } else {
		return "";
	    }
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse
	 * .jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {

	}

	/**
	 * Returning true makes the viewer treat every property change as one that affects labels.
	 */
	public boolean isLabelProperty(Object element, String property) {
	    return true;
	}

	public void removeListener(ILabelProviderListener listener) {

	}
    }

    private class MsgTableContentProvider implements IStructuredContentProvider {

	/**
	 * A null input yields an empty array, so setContent(null) clears the table.
	 */
	public Object[] getElements(Object inputElement) {
	    Collection msgs = (Collection) inputElement;
	    MessageItemDTO[] messages;
	    if (msgs != null) {
		messages = new MessageItemDTO[msgs.size()];
		// An array sized to the collection is filled in place by toArray; an element that is not a
		// MessageItemDTO would throw ArrayStoreException.
		messages = (MessageItemDTO[]) msgs.toArray(messages);
	    } else {
		messages = new MessageItemDTO[0];
	    }
	    return messages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse
	 * .jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}
    }

    private class TranslationSelectionListener extends SelectionAdapter {
	public void widgetSelected(SelectionEvent event) {

	    // Reads the first selected row straight from the SWT table; its data is the MessageItemDTO
	    // that the viewer bound to that table item.
	    TableItem item = msgTable.getSelection()[0];
	    String key = ((MessageItemDTO) item.getData()).getKey();

	    TranslationManager tm = TranslationManager.getInstance();
	    tm.translate(key);
	}
    }
}
