package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.items.expert.EValueItem;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * This part displays a checkbox. In Short, all boolean values are displayed as checkboxes. In read-only mode a
 * label is displayed instead.
 *
 */
public class CheckboxPart extends Composite implements IValuePart {

	/**
	 * One scrolling focus listener is shared by all checkboxes.
	 */
	private static ScrollingFocusListener focusListener = new ScrollingFocusListener();
	private BorderedLabel label;
	private Button button;
	private IValueItem item;
	/**
	 * Listeners are remembered because the checkbox may be disposed and recreated when the style
	 * changes; the stored ones are reattached to each new button.
	 */
	private List focusListeners = new ArrayList();
	private List mouseListeners = new ArrayList();

	/**
	 * @param parent
	 */
	public CheckboxPart(org.eclipse.swt.widgets.Composite parent) {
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

	@Override
	public void addFocusListener(FocusListener listener) {
		focusListeners.add(listener);
		if (button != null) {
			button.addFocusListener(listener);
		}
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
		focusListeners.remove(listener);
		if (button != null) {
			button.removeFocusListener(listener);
		}
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		mouseListeners.add(listener);
		if (button != null) {
			button.addMouseListener(listener);
		}
	}

	@Override
	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		mouseListeners.remove(listener);
		if (button != null) {
			button.removeMouseListener(listener);
		}
	}

	@Override
	public void init(IValueItem item) {
		this.item = item;

		GridData gd = (GridData) getLayoutData();
		gd.horizontalSpan = item.getColspan();
		setLayoutData(gd);

		setBackground(item.getBackgroundColor());
		setForeground(item.getForegroundColor());

		// Styles 1 and 3 show a read-only label, 2 a disabled checkbox, any other value an
		// editable one.
		switch (item.getStyle()) {
		case IValueItem.STYLE_DISABLED:
			initReadOnly();
			break;
		case IValueItem.STYLE_TRANSPARENT:
			initTransparent();
			break;
		case IValueItem.STYLE_LABEL:
			initReadOnly();
			break;
		default:
			initEnabled();
			break;
		}

		// Needed after swapping label and checkbox so the new child gets bounds.
		layout(); // force new layout style
	}

	private void initReadOnly() {
		if (label == null) {
			label = new BorderedLabel(this, SWT.NONE);
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			if (button != null) {
				button.dispose();
				button = null;
			}
		}

		// Expert items show an X for selected and empty text otherwise; other items show their
		// rendered value.
		if (item instanceof EValueItem) {
			if (getSelectionFromItem()) {
				label.setText("X"); //$NON-NLS-1$
				label.setAlignment(SWT.CENTER);
			}
			else {
				label.setText(""); //$NON-NLS-1$
			}
		}
		else {
			label.setText(item.getRenderedValue());
		}
		label.setFont(item.getFont());
		label.setForeground(item.getForegroundColor());
		label.setBackground(item.getBackgroundColor());
	}

	private void initTransparent() {
		initializeButton();

		button.setEnabled(false);

	}

	private void initEnabled() {
		initializeButton();

		button.setEnabled(true);
		button.setForeground(item.getForegroundColor());
		button.setBackground(item.getBackgroundColor());
	}

	private void initializeButton() {

		if (button == null) {
			button = new Button(this, SWT.CHECK);
			button.addSelectionListener(new CheckBoxListener());

			button.addFocusListener(focusListener);

			Iterator it = focusListeners.iterator();

			while (it.hasNext()) {
				FocusListener li = (FocusListener) it.next();
				button.addFocusListener(li);
			}

			Iterator mouseIt = mouseListeners.iterator();

			while (mouseIt.hasNext()) {
				MouseListener li = (MouseListener) mouseIt.next();
				button.addMouseListener(li);
			}

			GridData gdButton = new GridData(GridData.FILL_HORIZONTAL);
			gdButton.horizontalAlignment = SWT.CENTER;
			button.setLayoutData(gdButton);

			if (label != null) {
				label.dispose();
				label = null;
			}
		}

		button.setSelection(getSelectionFromItem());

		// A missing value is filled with the value of the current selection, so an untouched box
		// stores false, or nothing when it has an option value.
		if (item.getValue() == null) {
			item.setDefaultValue(getValue(button.getSelection()));
		}
	}

	/**
	 * Returns the selection depending of item value. true= item value equals optionValue false= item value does not
	 * equal optionValue
	 *
	 */
	private boolean getSelectionFromItem() {
		// Without an option value, a Boolean or a "true" string means selected, and any other
		// non-null value also counts as selected. With an option value, selection means its string
		// equals the value's string.
		if (item.getOptionValue() == null) {
			// value is itself a boolean
			if (item.getValue() instanceof Boolean) {
				return ((Boolean) item.getValue()).booleanValue();
			}
			else if (item.getValue() instanceof String) {
				return Boolean.valueOf((String) item.getValue()).booleanValue();
			}

			return item.getValue() != null;
		}
		// check string
		String optionValue = item.getOptionValue().toString();
		String value = item.getValue() != null ? item.getValue().toString()
			: null;

		return optionValue.equals(value);

	}

	/**
	 * Returns the value corresponding to the given selection state.
	 *
	 */
	private String getValue(boolean selected) {
		// Selected state maps to the option value when one is set, else to "true" or "false". When
		// unselected with an option value, null is returned.
		if (item.getOptionValue() != null) {
			return selected ? item.getOptionValue().toString() : null;
		}
		return String.valueOf(selected);
	}

	@Override
	public boolean setFocus() {
		// in read-only mode only the label is shown (no checkbox)
		return button != null ? button.setFocus() : super.setFocus();
	}

	@Override
	public boolean forceFocus() {
		return button != null ? button.forceFocus() : super.forceFocus();
	}

	/**
	 * Handles the selection of the checkbox.
	 *
	 */
	private class CheckBoxListener implements SelectionListener {
		@Override
		public void widgetSelected(SelectionEvent event) {

			// Focus is reclaimed after the update, in case updating moved it elsewhere.
			item.update(getValue(button.getSelection()));
			button.setFocus();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
		}
	}
}
