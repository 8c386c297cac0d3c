/*
 * An SWT composite that shows one IValueItem either as a multi-line text field or, when the item's
 * style is 3, as a bordered label. Each init call stores the item, applies its column and row
 * spans, and rebuilds the child widget to match, disposing whichever widget is no longer wanted.
 * Focus and mouse listeners added to the part are remembered, so they can be attached again to
 * every newly created text widget. The inner TextListener rejects keystrokes that break the item's
 * regular expression or maximum length, and on focus loss it pushes a changed value into the item
 * through update.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.presentation.cd.widgets.TaxmeComposite;
import ch.fendenix.tax.common.presentation.cd.widgets.TaxmeText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TextAreaPart extends TaxmeComposite implements IValuePart {

	/**
	 * Set as the tab list when read-only fields must not receive focus, which removes the part
	 * from tab traversal.
	 */
	private static final Control[] EMPTY_TAB_LIST = new Control[0];

	/**
	 * A single scrolling focus listener is shared by every instance, since it is static.
	 */
	private static final ScrollingFocusListener focusListener = new ScrollingFocusListener();
	private static final Color WHITE = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);
	private static final Color YELLOW = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_YELLOW);
	private static final Color ORANGE = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_ORANGE);
	private static final Color RED = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED);

	private TaxmeText text;
	private BorderedLabel label;

	/**
	 * Starts disabled and is enabled only for editable items, after setText has run. This keeps
	 * programmatic text changes from being filtered or committed.
	 */
	private final TextListener textListener = new TextListener();

	/**
	 * Cached together with regex so that the pattern is recompiled only when the item's expression
	 * actually changes.
	 */
	private Pattern pattern;
	private String regex;
	private IValueItem item;

	/**
	 * The rendered value last written into the text; handleEvent compares against it to skip
	 * commits when nothing changed.
	 */
	private String oldValue;
	/**
	 * These lists outlive the text widget, which initText may dispose and recreate when the border
	 * style changes.
	 */
	private final List<FocusListener> focusListeners = new ArrayList<FocusListener>();
	private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();

	public TextAreaPart(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, true);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		setLayout(gl);
		// init later casts the layout data back to GridData to set the spans, so it must stay a
		// GridData.
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		setLayoutData(gd);
	}

	/**
	 * Attaches a focus listener to this part.
	 * 
	 * @param listener
	 *            The listener to attach.
	 */
	public void addFocusListener(FocusListener listener) {
		// Focus listeners go only to the inner text, not to the composite, so in label mode they
		// receive no events.
		focusListeners.add(listener);
		if (text != null)
			text.addFocusListener(listener);
	}

	/**
	 * Removes a focus listener from this part.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeFocusListener(FocusListener listener) {
		focusListeners.remove(listener);
		if (text != null)
			text.removeFocusListener(listener);
	}

	/**
	 * Attaches a mouse listener to this part.
	 * 
	 * @param listener
	 *            The listener to attach.
	 */
	public void addMouseListener(MouseListener listener) {
		// Mouse listeners are also registered on the composite itself, so clicks still arrive in
		// label mode, when no text exists.
		super.addMouseListener(listener);
		mouseListeners.add(listener);
		if (text != null)
			text.addMouseListener(listener);
	}

	/**
	 * Removes a mouse listener from this part.
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		mouseListeners.remove(listener);
		if (text != null)
			text.removeMouseListener(listener);
	}

	private void initText() {
		boolean border = item.hasBorder();

		if (label != null) {
			label.dispose();
			label = null;
		}

		if (text != null) {
			// An existing text is reused only when its SWT.BORDER style bit matches the item's
			// hasBorder; the style cannot be changed after creation.
			boolean hasBorder = (text.getStyle() & SWT.BORDER) != 0;
			if (border != hasBorder) {
				text.dispose();
				text = null;
			}
		}

		if (text == null) {
			int align = SWT.LEFT;
			if ("right".equals(item.getAlign())) {
				align = SWT.RIGHT;
			} else if ("center".equals(item.getAlign())) {
				align = SWT.CENTER;
			}

			text = new TaxmeText(this, SWT.MULTI | SWT.WRAP | (border ? SWT.BORDER : 0) | align);
			text.setLayoutData(new GridData(GridData.FILL_BOTH));
			// Forces Tab and Shift+Tab to traverse focus instead of inserting a tab character into
			// the multi-line text.
			text.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
						e.doit = true;
					}
				}
			});
			text.addFocusListener(focusListener);
			text.addFocusListener(textListener);
			text.addModifyListener(textListener);
			for (FocusListener li : focusListeners) {
				text.addFocusListener(li);
			}
			for (MouseListener li : mouseListeners) {
				text.addMouseListener(li);
			}

			if (OsSupport.isMacOs()) {
				// on Mac, also commit the value when the text gets deactivated
				text.addListener(SWT.Deactivate, textListener);
			}
		}

		// disables modifyText listener during text update
		textListener.setEnabled(false);
		// The listener was disabled just before, so this setText neither fires validation nor
		// counts as user input.
		oldValue = item.getRenderedValue();
		text.setText(oldValue);

		// Mac OS 10.3 on PPC: white background, highlight colours shown as text colour instead
		if (OsSupport.isMaxOsPpc() && OsSupport.getVersion().startsWith("10.3")) {
			text.setBackground(WHITE);
			if (YELLOW.equals(item.getBackgroundColor())) {
				text.setForeground(ORANGE);
			} else if (RED.equals(item.getBackgroundColor())) {
				text.setForeground(RED);
			} else {
				text.setForeground(item.getForegroundColor());
			}
		} else {
			text.setBackground(item.getBackgroundColor());
			text.setForeground(item.getForegroundColor());
		}

		text.setFont(item.getFont());

		// A non-zero style marks the field read-only: the listener stays disabled, so no edits are
		// filtered or committed, and a null foreground disables the text entirely.
		if (item.getStyle() != 0) {
			if (item.getForegroundColor() == null) {
				text.setEnabled(false);
			}
			if (!doSetFocusOnReadonlyFields()) {
				text.setEditable(false);
			} else {
				text.setEditable(true);
			}

			// The tab list is cleared only when it is non-empty and focusing read-only fields is
			// not allowed.
			if (getTabList().length > 0) {
				if (!doSetFocusOnReadonlyFields()) {
					setTabList(EMPTY_TAB_LIST);
				}
			}
		} else {
			text.setEnabled(true);
			text.setEditable(true);
			// pattern is only updated if regular expression has changed
			String newRegex = item.getRegularExpression();
			// A null expression clears the pattern. For example, if "\\d*" equals the previous
			// regex, the compiled pattern is kept as is.
			if (newRegex == null) {
				pattern = null;
			} else if (!newRegex.equals(regex)) {
				pattern = Pattern.compile(newRegex);
			}
			regex = newRegex;

			// enables modifyText listener after text update
			textListener.setEnabled(true);

			// make the editable text reachable by tab traversal
			if (getTabList().length == 0) {
				setTabList(new Control[] { text });
			}
		}
	}

	/**
	 * Disposes any text so that only the label remains as a child. The label is reused across
	 * calls, and only its font, text and colours are refreshed.
	 */
	private void initLabel() {
		if (text != null) {
			text.dispose();
			text = null;
		}

		if (label == null) {
			int align = SWT.LEFT;
			if ("right".equals(item.getAlign())) {
				align = SWT.RIGHT;
			} else if ("center".equals(item.getAlign())) {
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

	/**
	 * Style 3 selects the label path; every other style goes through initText, where any non-zero
	 * style is treated as read-only.
	 */
	public void init(IValueItem item) {
		this.item = item;
		GridData gd = (GridData) getLayoutData();
		gd.horizontalSpan = item.getColspan();
		gd.verticalSpan = item.getRowspan();
		setLayoutData(gd);
		if (item.getStyle() == 3) {
			initLabel();
		} else {
			initText();
		}
		if (item.getBackgroundColor() != null) {
			// The composite gets a light grey background whenever the item defines any background
			// colour.
			setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT));
		} else {
			setBackground(null);
		}

		// Needed because children may have just been created or disposed.
		layout();
	}

	/**
	 * Returns true only if the config flag is set and either the item's short help key is in the
	 * controller's mapping or ToolsEnabled parses to true.
	 */
	private boolean doSetFocusOnReadonlyFields() {
		boolean setFocus = TaxmeConfig.getBoolean("set.focus.on.readonly.fields");
		if (setFocus) {
			boolean toolsEnabled = Boolean.valueOf(TaxmeConfig.getString("ToolsEnabled")); //$NON-NLS-1$
			return (TaxmeController.getInstance().getShortHelpMapping().contains(item.getShortHelpKey())) || toolsEnabled;
		}
		return false;
	}
	
	public boolean setFocus() {
		// In label mode text is null, so this returns false; a read-only text takes focus only
		// when doSetFocusOnReadonlyFields allows it.
		if (text != null && (text.getEditable() || doSetFocusOnReadonlyFields())) {
			return text.setFocus();
		} else {
			return false;
		}
	}

	/**
	 * Inner class to register modify and focus events of the text and to pass changed values to the item.
	 */
	private class TextListener implements ModifyListener, FocusListener, Listener {

		private boolean enabled = false;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public void modifyText(ModifyEvent event) {
			if (!enabled) {
				return;
			}
			supportEntry(event);
		}

		/**
		 * Selecting everything on entry lets the first keystroke replace the whole value.
		 */
		public void focusGained(FocusEvent ev) {
			text.selectAll();
		}

		public void focusLost(FocusEvent ev) {
			handleEvent(null);
		}

		/**
		 * Reached from focusLost with a null event and, on Mac, from Deactivate. The enabled check
		 * makes it a no-op for read-only fields.
		 */
		public void handleEvent(Event ev) {
			if (!enabled) {
				return;
			}
		
			String newValue = text.getText();

			// field not modified and valid -> do nothing
			if (!newValue.equals(oldValue)
					|| (item.isValidateIfLeftEmpty() && item.getState() == 3)
					) {
				// enabled inactive during field update
				enabled = false;
				// The commit runs when the text changed, or when the item validates empty input
				// and its state is 3. The listener is not re-enabled here; only a later initText
				// on an editable item turns it back on.
				item.update(newValue);
			}
			if (text == null || text.isDisposed()) {
				// the update may have disposed this component
				return;
			}
			newValue = text.getText();
			// put cursor on first position after field update
			text.setSelection(0);
		}

		/**
		 * Treats the character just before the caret as the one that was typed; a caret at 0 means
		 * there is nothing to undo.
		 */
		private void supportEntry(ModifyEvent event) {
			TaxmeText textPart = (TaxmeText) event.getSource();
			int position = textPart.getCaretPosition();
			if (position <= 0) {
				return;
			}
			String text = textPart.getText();
			boolean matches = true;
			if (pattern != null) {
				Matcher m = pattern.matcher(text);
				matches = m.matches();
			}

			// reject the last typed character if the text no longer matches or gets too long
			if (!matches || item.calcLength(text) > item.getMaxLength()) {
				// Example: with pattern "\\d*", typing 'a' after "12" gives "12a" with the caret
				// at 3; this rebuilds "12" from substrings 0..2 and 3.., and the caret moves to 2.
				String oldText = textPart.getText().substring(0, position - 1) + textPart.getText().substring(position);
				textPart.setText(oldText);
				// put cursor on right position

				textPart.setSelection(position - 1);
			}
		}
	}

	/**
	 * Passes the current item together with whichever widget exists; the other one is null.
	 */
	public void makeGuiEditable() {
		super.makeGuiEditable(item, text, label);
	}

}
