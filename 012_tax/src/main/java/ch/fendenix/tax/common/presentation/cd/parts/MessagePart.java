/*
 * Lists messages in a two-column table, a state icon and the translated text, and moves the focus
 * to the control a message belongs to when the user selects or double-clicks its row. setContent
 * hands a collection to the JFace viewer, whose content provider turns it into an array and whose
 * label provider draws each row. MessageControlMapper supplies the control for each message. With
 * the ToolsEnabled setting on, selecting a row also passes its message key to the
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

public class MessagePart extends Composite
{
	private TableViewer viewer;
	private Table msgTable;
	private TableColumn colMsg;

	/**
	 * Read from the configuration once per part; it decides whether the translation listener is
	 * added in the constructor.
	 */
	protected final boolean toolsEnabled = TaxmeConfig.getBoolean("ToolsEnabled");

	public MessagePart(org.eclipse.swt.widgets.Composite parent)
	{
		super(parent, SWT.BORDER);
		msgTable =
			new Table(this, SWT.SINGLE | SWT.FULL_SELECTION);
		msgTable.setLinesVisible(false);
		msgTable.setHeaderVisible(false);
		if (toolsEnabled)
		{
			msgTable.addSelectionListener(new TranslationSelectionListener());
		}
		msgTable.setFont(GuiUtil.getFontRegistry().get("font.normal"));

		//setup columns
		TableColumn colState = new TableColumn(msgTable, SWT.NONE);
		// Fixed width for the state icon, 40 pixels on macOS and 20 elsewhere; the message column
		// is sized in setContent.
		colState.setWidth(OsSupport.isMacOs() ? 40 : 20);

		colMsg = new TableColumn(msgTable, SWT.LEFT);

		viewer = new TableViewer(msgTable);
		viewer.setLabelProvider(new MsgTableLabelProvider());
		viewer.setContentProvider(new MsgTableContentProvider());
		setLayout(new FillLayout());

		MsgTableSelectionListener li = new MsgTableSelectionListener();
		viewer.addSelectionChangedListener(li);
		viewer.addDoubleClickListener(li);
	}

	/** msgs can be empty */
	public void setContent(Collection msgs)
	{
		// Redraw is switched off so replacing the rows does not flicker, and on again before the
		// column is packed.
		this.setRedraw(false); //keine Animation beim loeschen oder einfuegen
		viewer.setInput(msgs);
		this.setRedraw(true);

		// Widens the message column to fit the longest text of the new input.
		colMsg.pack();
	}

	private class MsgTableSelectionListener implements ISelectionChangedListener, IDoubleClickListener
	{
		public void doubleClick(DoubleClickEvent ev)
		{
			handleSelection((StructuredSelection) viewer.getSelection());
		}

		public void selectionChanged(SelectionChangedEvent ev)
		{
			handleSelection((StructuredSelection) viewer.getSelection());
		}

		/**
		 * An empty selection, or a message with no mapped control, leaves the focus where it is.
		 */
		private void handleSelection(StructuredSelection sel)
		{
			if (sel.getFirstElement() != null)
			{
				MessageItemDTO msg = (MessageItemDTO) sel.getFirstElement();
				Control ctrl = MessageControlMapper.getInstance().get(msg);
				if (ctrl != null)
				{
					ctrl.setFocus();
				}
			}
		}
	}

	private class MsgTableLabelProvider implements ITableLabelProvider
	{
		public Image getColumnImage(Object element, int columnIndex)
		{
			MessageItemDTO msg = (MessageItemDTO) element;
			if (columnIndex == 0)
			{
				// The icon comes from the message type.
				return GuiUtil.createStateImage(msg.getType(), true);
			}
			return null;
		}

		public String getColumnText(Object inputElement, int columnIndex)
		{
			MessageItemDTO msg = (MessageItemDTO) inputElement;
			if (columnIndex == 1)
			{
				try
				{
					LocalizationHelper loc = TaxmeController.getInstance().getLocalisationHelper();
					loc.translate(msg.getKey(), new Object[] { msg.getValue() });
					// The message value is the single argument filled into the text for its key; a
					// failed lookup prints the stack trace and leaves the cell empty.
					return loc.translate(msg.getKey(), new Object[] { msg.getValue() });
				}
				catch (LocalizationHelper.LocalizationHelperException e)
				{
					e.printStackTrace();
				}
			}
			return "";
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public void dispose()
		{
		}

		public boolean isLabelProperty(Object element, String property)
		{
			// True makes the viewer treat any property change as one that may alter the labels.
			return true;
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}

	}

	private class MsgTableContentProvider implements IStructuredContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			MessageItemDTO[] messages;
			Collection msgs = (Collection) inputElement;
			// A null input gives an empty table instead of an error.
			if (msgs != null)
			{
				messages = new MessageItemDTO[msgs.size()];
				msgs.toArray(messages);
			}
			else
			{
				messages = new MessageItemDTO[0];
			}
			return messages;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput)
		{
		}

	}

	private class TranslationSelectionListener extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent ev)
		{
			// The table allows one selected row, whose data is the MessageItemDTO the viewer
			// attached to it.
			TableItem item = msgTable.getSelection()[0];
			String key = ((MessageItemDTO) item.getData()).getKey();
			TranslationManager.getInstance().translate(key);
		}
	}
}
