/*
 * Shows one value item either as a read-only label or as a searchable combo box, and writes the
 * user's choice back into the item. init picks the widget from the item's style and disposes the
 * other one, so only one exists at a time. initCombo then fills the combo with a single rendered
 * value (read-only) or with every option text (editable). textMapping links each shown text to its
 * option, so the inner listener can turn the combo's text into an option value and call
 * item.update. Outside focus and mouse listeners are remembered and attached again to each newly
 * created combo.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;

import com.gface.custom.SearchBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

public class ComboboxPart extends Composite implements IValuePart
{
	/**
	 * Static, so this one instance is added to the combo of every ComboboxPart in initCombo.
	 */
	private static ScrollingFocusListener focusListener = new ScrollingFocusListener();

	/**
	 * Validates on selection, and on focus loss only while the item is in the missing-value state;
	 * both paths do nothing while the listener is disabled.
	 */
	private class ComboListener implements SelectionListener, FocusListener
	{
		//enabled is set while the combo is editable and filled
		private boolean enabled = false;

		public void widgetDefaultSelected(SelectionEvent ev)
		{
		}

		public void widgetSelected(SelectionEvent ev)
		{
			if (!enabled)
			{
				return;
			}
			validate();
		}

		public void focusGained(FocusEvent ev)
		{
		}

		public void focusLost(FocusEvent ev)
		{
			if (!enabled)
			{
				return;
			}
			//beim Verlassen des Feldes wird nur in diesem Zustand validiert
			if (item.getState() == ModelItemDTO.STATE_MISSINGVALUE)
			{
				validate();
			}
		}

		private void validate()
		{
			if (!enabled)
			{
				return;
			}
			// The flag stays off during the update, so selection or focus events raised while the
			// item changes return early instead of starting a nested validation.
			enabled = false;
			OptionItemDTO value = null;
			String selected = combo.getText();
			if (selected != null)
			{
				// Text that matches no option yields null here, which leads to the clearing branch
				// below.
				value = (OptionItemDTO) textMapping.get(selected);
			}

			if (value != null && value.getValue() != null)
			{
				item.update(value.getValue().toString());
			}
			else if (item.getValue() != null || item.isValidateIfLeftEmpty())
			{
				// An unmatched text clears the value only if the item held one or must be
				// validated when left empty, so leaving an untouched empty field triggers no
				// update.
				item.update(null);
			}
			enabled = true;
		}

		public void setEnabled(boolean enabled)
		{
			this.enabled = enabled;
		}

	}

	private SearchBox combo;
	private ComboListener li = new ComboListener();
	/**
	 * Display text to OptionItemDTO, rebuilt in initEnabled and cleared for read-only combos;
	 * options sharing a text share one key, and the last one wins.
	 */
	private Map textMapping = new HashMap(); //<String,OptionItemDTO>
	/**
	 * The texts last passed to combo.setItems by initEnabled, used to skip refilling an unchanged
	 * list; null forces a refill.
	 */
	private String[] selectionOptions; //<String>
	private IValueItem item;
	private BorderedLabel label;
	/**
	 * Kept because init can dispose and recreate the combo, and each new combo gets these
	 * listeners again in initCombo.
	 */
	private List focusListeners = new ArrayList();
	private List mouseListeners = new ArrayList();

	public ComboboxPart(org.eclipse.swt.widgets.Composite parent)
	{
		super(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		setLayoutData(gd);
	}

	public void addFocusListener(FocusListener listener)
	{
		focusListeners.add(listener);
		// Without a combo yet, initCombo attaches the listener later.
		if (combo != null)
		{
			combo.addFocusListener(listener);
		}
	}

	public void removeFocusListener(FocusListener listener)
	{
		focusListeners.remove(listener);
		if (combo != null)
		{
			combo.removeFocusListener(listener);
		}
	}

	public void addMouseListener(MouseListener listener)
	{
		// Unlike focus listeners, mouse listeners are also added to this composite itself.
		super.addMouseListener(listener);
		mouseListeners.add(listener);
		if (combo != null)
		{
			combo.addMouseListener(listener);
		}
	}

	public void removeMouseListener(MouseListener listener)
	{
		super.removeMouseListener(listener);
		mouseListeners.remove(listener);
		if (combo != null)
		{
			combo.removeMouseListener(listener);
		}
	}

	public void init(IValueItem item)
	{
		this.item = item;
		// May be called again for the same part; a change of style disposes the widget of the
		// other style.
		if (item.getStyle() == IValueItem.STYLE_LABEL)
		{
			initLabel();
		}
		else
		{
			initCombo();
		}
		setBackground(item.getBackgroundColor());
		layout();
	}

	private void initLabel()
	{
		if (combo != null)
		{
			combo.dispose();
			combo = null;
		}

		// Alignment is read only when the label is first created, so a later change of the item's
		// align keeps the old alignment.
		if (label == null)
		{
			int align = SWT.LEFT;
			if ("right".equals(item.getAlign()))
			{
				align = SWT.RIGHT;
			}
			else if ("center".equals(item.getAlign()))
			{
				align = SWT.CENTER;
			}
			label = new BorderedLabel(this, SWT.NONE | align);
			label.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		label.setFont(item.getFont());
		label.setText(item.getRenderedValue());
		label.setBackground(item.getBackgroundColor());
		label.setForeground(item.getForegroundColor());
	}

	private void initCombo()
	{
		if (label != null)
		{
			label.dispose();
			label = null;
		}

		if (combo == null)
		{
			combo = new SearchBox(this, SWT.BORDER);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			combo.addSelectionListener(li);
			combo.addFocusListener(li);
			combo.addFocusListener(focusListener);
			// A new combo has no items, so the cached list is dropped to force setItems in
			// initEnabled.
			selectionOptions = null;

			Iterator it = focusListeners.iterator();
			while (it.hasNext())
			{
				FocusListener li = (FocusListener) it.next();
				combo.addFocusListener(li);
			}

			it = mouseListeners.iterator();
			while (it.hasNext())
			{
				MouseListener li = (MouseListener) it.next();
				combo.addMouseListener(li);
			}
		}

		// Off while the combo is refilled, so setItems and select cause no validation; it is
		// switched on again only for the editable style.
		li.setEnabled(false);

		// Relies on the GridData set in the constructor; colspan sets how many grid columns this
		// part spans.
		GridData gd = (GridData) getLayoutData();
		gd.horizontalSpan = item.getColspan();

		if (item.getStyle() != IValueItem.STYLE_ENABLED)
		{
			initReadOnly();
		}
		else
		{
			initEnabled();
			li.setEnabled(true);
		}
	}

	private void initReadOnly()
	{
		String[] items = { item.getRenderedValue() };
		combo.setItems(items);
		combo.select(0);
		combo.setEnabled(false);
		if (!equals(combo.getBackground(), item.getBackgroundColor()))
		{
			combo.setBackground(item.getBackgroundColor());
		}
		if (!equals(combo.getFont(), item.getFont()))
		{
			combo.setFont(item.getFont());
		}

		selectionOptions = null;
		textMapping.clear();
	}

	/**
	 * Two nulls count as equal; with exactly one null the non-null object's equals(null) decides.
	 */
	private static boolean equals(Object obj1, Object obj2)
	{
		if (obj1 != null)
		{
			return obj1.equals(obj2);
		}
		else if (obj2 != null)
		{
			return obj2.equals(obj1);
		}
		return true;
	}

	private void initEnabled()
	{
		if (!combo.isEnabled())
		{
			combo.setEnabled(true);
		}

		textMapping.clear();
		Map optionItems = null;// <String, OptionItemDTO>
		// A localized option set holds one option map per language, picked by the controller's
		// current language.
		if (item.getOptionItems().isLocalized())
		{
			//Sprachabhängig, ermitteln der angemessenen OptionItems
			optionItems = (Map) item.getOptionItems().getOptionItems().get(TaxmeController.getInstance().getLanguage());
		}
		else
		{
			//Nicht sprachabhängig
			optionItems = item.getOptionItems().getOptionItems(); //<String,OptionItemDTO>
		}
		// Entries follow the map's value order, so index i matches the same position in
		// optionItems.values(), which the default branch relies on.
		String[] options = new String[optionItems.size()]; //<String>
		String newSelection = null;
		int i = 0;
		Iterator iter = optionItems.values().iterator();
		while (iter.hasNext())
		{
			OptionItemDTO optionItemDTO = (OptionItemDTO) iter.next();
			options[i] = getText(optionItemDTO);
			if (isSelected(optionItemDTO))
			{
				newSelection = options[i];
			}
			textMapping.put(options[i], optionItemDTO);
			i++;
		}
		// Refilling only when the texts changed keeps the combo's list and text untouched
		// otherwise.
		if (!Arrays.equals(selectionOptions, options))
		{
			combo.setItems(options);
			selectionOptions = options;
		}
		String oldSelection = combo.getText();
		// Re-selects when the combo's text differs from the option matching the item's value, or
		// when no option matches.
		if (newSelection == null || oldSelection == null || !oldSelection.equals(newSelection))
		{
			int sel = 0;
			if (newSelection != null)
			{
				String[] comboItems = combo.getItems();
				// Linear scan for the matching text: with items ["Ja","Nein"] and newSelection
				// "Nein", sel ends at 1; with no match it ends at the item count.
				while (comboItems != null && comboItems.length > sel && !comboItems[sel].equals(newSelection))
				{
					sel++;
				}
				if (sel < 0)
				{
					combo.setItems(options);
					sel = Arrays.binarySearch(options, newSelection);
				}
			}
			else if (optionItems.size() > sel)
			{
				//kein Feld ist selektiert, der erste Eintrag wird Defaultwert
				OptionItemDTO optionItem = (OptionItemDTO) optionItems.values().toArray()[sel];
				// No option matches, so the first option's value becomes the item's default and
				// index 0 is selected below; an empty map sets no default.
				item.setDefaultValue(optionItem.getValue().toString());
			}
			// Skips selecting when the scan found no match and sel equals the item count.
			if (sel < combo.getItemCount())
			{
				combo.select(sel);
			}
		}
		if (!equals(combo.getFont(), item.getFont()))
		{
			combo.setFont(item.getFont());
		}
		if (!equals(combo.getForeground(), item.getForegroundColor()))
		{
			combo.setForeground(item.getForegroundColor());
		}
		if (!equals(combo.getBackground(), item.getBackgroundColor()))
		{
			combo.setBackground(item.getBackgroundColor());
		}
	}

	public boolean setFocus()
	{
		// the combo may already be disposed while its form is taken down (rebuild)
		if (combo != null && !combo.isDisposed() && combo.isEnabled())
		{
			return combo.setFocus();
		}
		// The label style and a disabled read-only combo never take the focus.
		return false;
	}

	private String getText(OptionItemDTO optionItem)
	{
		// Resource keys are resolved through Messages; other texts are shown as they are.
		if (optionItem.isResourceKey())
		{
			return Messages.getString(optionItem.getText().toString());
		}
		return optionItem.getText().toString();
	}

	private boolean isSelected(OptionItemDTO optionItem)
	{
		Object value = optionItem.getValue();
		if (value != null)
		{
			return value.equals(item.getValue());
		}
		return optionItem.getValue() == null;
	}
}
