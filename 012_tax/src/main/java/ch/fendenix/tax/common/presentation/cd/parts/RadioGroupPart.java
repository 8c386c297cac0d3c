/*
 * Shows one value item either as a vertical column of radio buttons, one per option in the current
 * locale, or as a single bordered label when the item's style is disabled or label. Each init call
 * rebuilds the display and reuses buttons through the reuse helper, keyed by option value. Each
 * button's selection listener writes the chosen option back to the item. Focus and mouse listeners
 * registered on the part are kept in lists, so buttons created later also receive them, while
 * buttons that already exist get them right away.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.ControlReuseUtil;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.transfer.dto.OptionItemDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;

public class RadioGroupPart extends Composite implements IValuePart {

	/**
	 * One scroll-on-focus listener shared by every instance; it is attached once to each newly
	 * created button and to the label.
	 */
	private static ScrollingFocusListener focusListener = new ScrollingFocusListener();

	private BorderedLabel text;

	private IValueItem item;

	private ControlReuseUtil controlReuseUtil = new ControlReuseUtil();

	/**
	 * Focus listeners go only to the buttons, never to the composite itself; init replays this
	 * list onto each button it creates.
	 */
	private List focusListeners = new ArrayList();

	/**
	 * Mouse listeners also go to the composite through super; init replays this list onto each
	 * button it creates.
	 */
	private List mouseListeners = new ArrayList();

	/**
	 * Buttons shown by the latest init, in option order; cleared at the start of every init.
	 */
	private List buttons = new ArrayList();

	public RadioGroupPart(org.eclipse.swt.widgets.Composite parent) {
		super(parent, SWT.NONE);
		// The part fills its cell and takes extra vertical space; init later casts this layout
		// data to GridData to set the horizontal span, so it must stay a GridData.
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessVerticalSpace = true;
		setLayoutData(gd);
		setLayout(new RowLayout(SWT.VERTICAL));
	}

	public void addFocusListener(FocusListener listener) {
		focusListeners.add(listener);
		
		// Buttons that already exist get the listener now; buttons created later get it from the
		// list in init.
		Iterator it = buttons.iterator();
		while (it.hasNext()) {
			Button b = (Button) it.next();
			b.addFocusListener(listener);
		}
	}

	public void removeFocusListener(FocusListener listener) {
		focusListeners.remove(listener);

		Iterator it = buttons.iterator();
		while (it.hasNext()) {
			Button b = (Button) it.next();
			b.removeFocusListener(listener);
		}
	}

	public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		
		mouseListeners.add(listener);

		Iterator it = buttons.iterator();
		while (it.hasNext()) {
			Button b = (Button) it.next();
			b.addMouseListener(listener);
		}
	}

	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		
		mouseListeners.remove(listener);
		
		if (text != null) {
			text.removeMouseListener(listener);
		}

		Iterator it = buttons.iterator();
		while (it.hasNext()) {
			Button b = (Button) it.next();
			b.removeMouseListener(listener);
		}

	}

	/**
	 * Can be called repeatedly to refresh the display; item must be non-null, and for radio styles
	 * it must supply option items for the controller's locale.
	 */
	public void init(IValueItem item) {
		this.item = item;

		GridData gd = (GridData) getLayoutData();
		gd.horizontalSpan = item.getColspan();

		setBackground(item.getBackgroundColor());

		buttons.clear();
		// styles 1 and 3 are shown as plain text, all others as radio buttons
		if (item.getStyle() != IValueItem.STYLE_DISABLED
				&& item.getStyle() != IValueItem.STYLE_LABEL) {

			// Switching from label display to radio display disposes the label so that only
			// buttons remain.
			if (text != null) {
				text.dispose();
				text = null;
			}

			Locale locale = TaxmeController.getInstance().getLocale();
			Map options = item.getOptionItems().getOptionItems(locale);

			// Buttons are looked up by option value between start and end, so a value that was
			// present in the previous call keeps its widget and its listeners.
			controlReuseUtil.start();

			Iterator iter = options.values().iterator();
			while (iter.hasNext()) {

				OptionItemDTO optionItemDTO = (OptionItemDTO) iter.next();
				Button button = (Button) controlReuseUtil
						.getControl(optionItemDTO.getValue());

				// Listeners are attached only to new buttons; a reused button already carries
				// them, and attaching them again would make them fire twice.
				if (button == null) {
					button = new Button(this, SWT.RADIO);
					controlReuseUtil.addControl(optionItemDTO.getValue(),
							button);

					RadioButtonListener li = new RadioButtonListener(button);
					button.addSelectionListener(li);
					button.addFocusListener(focusListener);

					Iterator it = focusListeners.iterator();
					while (it.hasNext()) {
						FocusListener fli = (FocusListener) it.next();
						button.addFocusListener(fli);
					}

					Iterator it1 = mouseListeners.iterator();
					while (it1.hasNext()) {
						MouseListener mli = (MouseListener) it1.next();
						button.addMouseListener(mli);
					}

				}

				button.setText(Messages.getString(optionItemDTO.getText()
						.toString(), button));

				// Null-aware match: an option whose value is null is selected only while the item
				// value is null; otherwise the two values are compared with equals, so a value of
				// a different type never matches.
				button.setSelection(optionItemDTO.getValue() == null
						? item.getValue() == null
						: optionItemDTO.getValue().equals(item.getValue()));

				// With the transparent style the buttons stay visible but cannot be clicked.
				button.setEnabled(item.getStyle() != IValueItem.STYLE_TRANSPARENT);
				button.setData(optionItemDTO);

				button.setBackground(item.getBackgroundColor());
				button.setForeground(item.getForegroundColor());

				button.setFont(item.getFont());

				buttons.add(button);
			}
			controlReuseUtil.end();

		} else {

			controlReuseUtil.start();
			controlReuseUtil.end();

			// The label is created once and reused on later calls; only its font, text and colours
			// are refreshed.
			if (text == null) {
				text = new BorderedLabel(this, SWT.NONE);
				text.addFocusListener(focusListener);
			}

			text.setFont(item.getFont());
			text.setText(item.getRenderedValue());

			text.setBackground(item.getBackgroundColor());
			text.setForeground(item.getForegroundColor());

		}

	}

	private class RadioButtonListener implements SelectionListener {

		private Button button;

		public RadioButtonListener(Button button) {
			this.button = button;
		}

		/**
		 * Writes the clicked option back only when it differs from the item value, so reselecting
		 * the current option, or both values being null, triggers no update; a non-null value is
		 * passed as its toString.
		 */
		public void widgetSelected(SelectionEvent ev) {

			OptionItemDTO value = (OptionItemDTO) button.getData();
			if (value.getValue() != null) {
				if (!value.getValue().equals(item.getValue())) {
					item.update(value.getValue().toString());
				}

			} else {
				if (item.getValue() != null) {
					item.update(null);
				}
			}

		}

		public void widgetDefaultSelected(SelectionEvent ev) {
		}

	}

	/**
	 * Reads the item from the widget data rather than the item field, and returns false without
	 * taking focus when that data is missing or its value is null.
	 */
	public boolean setFocus() {
		WizardDisplayInfoDTO.ItemItemDTO item = (WizardDisplayInfoDTO.ItemItemDTO) getData();

		// don't put focus on the item if it has no value
		if (item != null && item.getValue() != null) {
			return super.setFocus();
		}
		return false;
		
	}
}
