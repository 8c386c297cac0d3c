/*
 * Renders one IValueItem either as a read-only bordered label or as a single-line text field, and
 * rebuilds itself whenever init receives a new or changed item. In text mode, each keystroke is
 * checked against the item's regular expression and maximum length and reverted if it breaks them.
 * When the field loses focus, or is deactivated on Mac OS, the text is written back through
 * item.update. For items with dynamic width, the composite is temporarily widened and moved while
 * its text is wider than the field, and its saved bounds are restored when the field is left.
 * Focus and mouse listeners added to the part are kept in lists so they can be attached again each
 * time the text control is recreated. init must run before any text event, because the listener
 * reads the item.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.util.OsSupport;
import ch.fendenix.tax.common.presentation.cd.util.ScrollingFocusListener;
import ch.fendenix.tax.common.presentation.cd.widgets.BorderedLabel;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;
import ch.fendenix.tax.common.presentation.cd.widgets.Text;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TextPart extends Composite implements IValuePart {
	private static final Logger log = Logger.getLogger(TextPart.class);

	/**
	 * One scrolling focus listener is shared by all instances and is attached to every text
	 * control created here.
	 */
	private static final ScrollingFocusListener focusListener = new ScrollingFocusListener();

	/**
	 * These colors are read from the registry once, when the class is loaded.
	 */
	private static final Color WHITE = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_WHITE);
	private static final Color YELLOW = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_YELLOW);
	private static final Color ORANGE = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_ORANGE);
	private static final Color RED = GuiUtil.getColorRegistry().get(GuiUtil.COLOR_RED);

	/**
	 * originalSize and originalLocation hold the bounds from before the widening; null means the
	 * part is not currently widened.
	 */
	private Point originalSize;

	private Point originalLocation;

	private Text text;

	private BorderedLabel label;

	/**
	 * A single listener handles modify, focus and (on Mac OS) deactivate events. Its enabled flag
	 * suppresses all handling while the code fills the field itself.
	 */
	private final TextListener textListener = new TextListener();

	/**
	 * pattern is the compiled form of regex and is recompiled only when the item's regex string
	 * changes.
	 */
	private Pattern pattern;
	private String regex;

	private IValueItem item;
	/**
	 * oldValue is the rendered value the field was last filled with; when the field is left, the
	 * text is committed only if it differs from this value or the missing-value rule applies.
	 */
	private String oldValue;

	/**
	 * The registered listeners are kept here so that initText can attach them to each newly
	 * created text control.
	 */
	private List focusListeners = new ArrayList();
	private List mouseListeners = new ArrayList();

	public TextPart(org.eclipse.swt.widgets.Composite parent) {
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
	
	public void addFocusListener(FocusListener listener) {
		// Focus listeners go to the text control rather than the composite, because the text is
		// what receives focus. The list keeps them across disposal and recreation of the text.
		focusListeners.add(listener);
		if (text != null) {
			text.addFocusListener(listener);
		}
	}

	public void removeFocusListener(FocusListener listener) {
		focusListeners.remove(listener);
		if (text != null) {
			text.removeFocusListener(listener);
		}
	}

	public void addMouseListener(MouseListener listener) {
		// Mouse listeners are attached to both the composite and the current text, so clicks are
		// reported in either area.
		super.addMouseListener(listener);
		mouseListeners.add(listener);
		if (text != null) {
			text.addMouseListener(listener);
		}
	}

	public void removeMouseListener(MouseListener listener) {
		super.removeMouseListener(listener);
		mouseListeners.remove(listener);
		if (text != null) {
			text.removeMouseListener(listener);
		}
	}

	private void initText() {
		boolean border = item.hasBorder();
		
		// Switching from label mode to text mode disposes the label.
		if (label != null) {
			label.dispose();
			label = null;
		}
		
		if (text != null) {
			// SWT style bits are fixed at creation, so a change of border needs a new control.
			// Only the border bit is compared, so a reused control keeps the alignment it was
			// created with.
			boolean hasBorder = (text.getStyle() & SWT.BORDER) != 0;
			if (border != hasBorder) {
				// Border-Stil geaendert -> Control wird neu erstellt
				text.dispose();
				text = null;
			}
		}
		
		if (text == null) {
			// "right" and "center" map to the matching SWT alignments; any other value, including
			// null, gives left alignment.
			int align = SWT.LEFT;
			if ("right".equals(item.getAlign())) {
				align = SWT.RIGHT;
			} else if ("center".equals(item.getAlign())) {
				align = SWT.CENTER;
			}

			text = new Text(this, SWT.SINGLE | (border ? SWT.BORDER : SWT.NONE) | align);
			text.addFocusListener(focusListener);
			text.setLayoutData(new GridData(GridData.FILL_BOTH));
			text.addModifyListener(textListener);
			text.addFocusListener(textListener);

			// Bestehende FocusListeners anmelden
			for (Iterator it = focusListeners.iterator(); it.hasNext();) {
				FocusListener li = (FocusListener) it.next();
				text.addFocusListener(li);
			}

			// Bestehende MouseListeners anmelden
			for (Iterator it = mouseListeners.iterator(); it.hasNext();) {
				MouseListener li = (MouseListener) it.next();
				text.addMouseListener(li);
			}

			// Unter MAC OS X den Wert auch beim Deaktivieren uebernehmen
			if (OsSupport.isMacOs()) {
				// On Mac OS, deactivating the window also goes through handleEvent and so commits
				// the value.
				text.addListener(SWT.Deactivate, textListener);
			}
		}

		// The listener is switched off so that the setText below neither runs the entry check nor
		// commits. It is switched back on only for editable items, so read-only fields never
		// commit.
		textListener.setEnabled(false);
		oldValue = item.getRenderedValue();
		text.setText(oldValue);
		
		// Wegen OSX Display Problem
		if (OsSupport.isMaxOsPpc() && OsSupport.getVersion().startsWith("10.3")) { //$NON-NLS-1$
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
		if (item.getStyle() != IValueItem.STYLE_ENABLED) {
			// A read-only item that has a foreground color stays enabled but becomes non-editable;
			// without a foreground color it is disabled as well.
			if (item.getForegroundColor() == null) {
				// Ohne Vordergrundfarbe wird ersatzweise disabled gesetzt
				text.setEnabled(false);
			}
			text.setEditable(false);
		} else {
			text.setEnabled(true);
			text.setEditable(true);
			
			// Pattern nur neu kompilieren, wenn sich die regex geaendert hat
			String newRegex = item.getRegularExpression();
			
			// A null regex clears the pattern so that any input is accepted. The regex is stored
			// afterwards so the next init can detect a change.
			if (newRegex == null) {
				pattern = null;
			} else if (!newRegex.equals(regex)) {
				pattern = Pattern.compile(newRegex);
			}
			regex = newRegex;
			
			textListener.setEnabled(true);
		}
	}

	private void initLabel() {
		// Switching to label mode disposes the text control, so setFocus returns false and the
		// text listener events stop.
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

	public void init(IValueItem item) {
		this.item = item;
		// Clearing the saved size makes the next widening record the size the part has at that
		// moment as its original.
		originalSize = null;

		// The cast relies on the GridData set in the constructor.
		GridData gd = (GridData)getLayoutData();
		gd.horizontalSpan = item.getColspan();
		gd.verticalSpan = item.getRowspan();
		setLayoutData(gd);

		// Only STYLE_LABEL produces a label; every other style, including read-only ones, produces
		// a text control.
		if (item.getStyle() == IValueItem.STYLE_LABEL) {
			initLabel();
		} else {
			initText();
		}

		// The composite turns light grey whenever the item has any background color, and otherwise
		// uses the default background.
		if (item.getBackgroundColor() != null) {
			setBackground(GuiUtil.getColorRegistry().get(GuiUtil.COLOR_GREY_LIGHT));
		} else {
			setBackground(null);
		}
		
		layout();
	}

	public boolean setFocus() {
		// the text may already be disposed while its form is taken down (mode switch)
		if ((text != null) && !text.isDisposed() && (text.isEnabled())) {
			return text.setFocus();
		}
		return false;
	}

	/**
	 * Passt Groesse und Position an Text in Feld an
	 */
	private void adjustToTextWidth() {
		if (text == null) {
			return;
		}
		
		int textWidth = getTextWidth();
		// While the part is widened, the saved original width is used so that the check is not
		// made against the grown width. For example, with an original width of 100 and a border of
		// 1, the content width is 100 - 2 - 10 = 88, so a text 120 pixels wide makes the part
		// widen.
		int origWidth = (originalSize == null) ? getSize().x : originalSize.x;
		int contentWidth = origWidth - (2 * text.getBorderWidth()) - 10;

		if (contentWidth < textWidth) {
			// Wie viel muss Breite vergroessert werden
			// Originale Werte sichern
			if (originalSize == null) {
				originalSize = getSize();
			}
			if (originalLocation == null) {
				originalLocation = getLocation();
			}

			// The growth is measured from the current text control width. For example, a width of
			// 100 with a border of 1 gives 88, and a text width of 120 gives diff = 32.
			int width = text.getSize().x - (2 * text.getBorderWidth()) - 10;
			int diff = textWidth - width;

			setNewSize(diff);
			setNewLocation(diff);

			// Nach vorne holen, Tab-Reihenfolge des Parents beibehalten
			Control[] tabList = getParent().getTabList();
			// moveAbove(null) raises this part above its siblings so the widened field covers its
			// neighbours. Because this reorders the children, the parent's tab list is saved first
			// and restored afterwards.
			moveAbove(null);
			getParent().setTabList(tabList);
		} else {
			// Once the text fits again, the original bounds are restored.
			resetWithAndLocation();
		}
	}

	private void setNewSize(int diff) {
		int size = getSize().x + diff;

		if (log.isDebugEnabled()) {
			log.debug("Feld um " + diff + " gewachsen auf " + size);
		}

		// Grenzcncheck

		// Bestimmung der moeglichen Breite
		int locationX = getLocation().x;
		int parentWidth = getParent().getSize().x;
		// rightSpace is the gap between this field's right edge and the parent's right edge,
		// measured in the parent's coordinates.
		int rightSpace = parentWidth - (locationX + getSize().x);

		// Logik, dass Size nicht ueber Seitenrand hinaus
		if ("right".equals(item.getAlign())) {
			// Rechts Ausgerichtet -> nach links wachsen
			if (log.isDebugEnabled()) {
				log.debug("rechts ausgerichtet -> nach links wachsen");
			}
			// For right-aligned fields, the cap parentWidth - rightSpace equals the field's right
			// edge, which is locationX plus the current width. For example, a parent width of 500,
			// an x of 300 and a width of 100 cap the size at 400.
			if (size > (parentWidth - rightSpace)) {
				size = parentWidth - rightSpace;
				if (log.isDebugEnabled()) {
					log.debug("Ueber Seitenrand hinaus, size begrenzt auf " + size);
				}
			}
		} else {
			// Links Ausgerichtet -> nach rechts wachsen
			if (log.isDebugEnabled()) {
				log.debug("links ausgerichtet -> nach rechts wachsen");
			}
			// For left-aligned fields, the width is capped at the space from the field's x to the
			// parent's right edge; for example, a parent width of 500 and an x of 300 give at most
			// 200.
			if (size > (parentWidth - locationX)) {
				size = parentWidth - locationX;
				if (log.isDebugEnabled()) {
					log.debug("Ueber Seitenrand hinaus, size begrenzt auf " + size);
				}
			}
		}
		
		Point pSize = getSize();
		pSize.x = size;
		setSize(pSize);
	}

	/**
	 * Positioniert die Location neu
	 * 
	 * @param diff
	 */
	private void setNewLocation(int diff) {
		// Location
		int location = getLocation().x;
		// Only right-aligned fields shift left by diff, which keeps their right edge in place; the
		// position is then clamped at 0.
		if ("right".equals(item.getAlign())) {
				// Nur bei rechts bündigen ändern!!!
				location -= diff;
				if (log.isDebugEnabled()) {
					log.debug("location nach links verschoben auf " + location);
				}
		}
		if (location < 0) {
			if (log.isDebugEnabled()) {
				log.debug("location kann nicht mehr verschoben werden -> linker rand erreicht!");
			}
			location = 0;
		}

		Point pLocation = getLocation();
		pLocation.x = location;
		setLocation(pLocation);
	}

	private int getTextWidth() {
		String s = text.getText();
		// The GC measures the pixel width of the text in the field's own font and is disposed in
		// the finally block, even if measuring fails.
		GC gc = new GC(text);
		try {
			gc.setFont(text.getFont());
			return gc.stringExtent(s).x;
		} finally {
			gc.dispose();
		}
	}

	private void resetWithAndLocation() {
		if (text == null) {
			return;
		}
		
		if ((originalSize != null) && !getSize().equals(originalSize)) {
			setSize(originalSize);
		}
		if ((originalLocation != null) && !getLocation().equals(originalLocation)) {
			setLocation(originalLocation);
		}
		// Clearing the saved bounds means that the next widening records fresh originals.
		originalSize = null;
		originalLocation = null;
	}

	private class TextListener implements ModifyListener, FocusListener, Listener {
		/**
		 * The listener starts disabled; initText enables it only for editable items.
		 */
		private boolean enabled = false;

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
		
		public void modifyText(ModifyEvent event) {
			if (!enabled) {
				return;
			}

			supportEntry(event);

			// The width is checked again after every accepted or reverted edit, so the field grows
			// and shrinks while the user types.
			if (item.isDynamicWidth()) {
				adjustToTextWidth();
			}
		}

		public void focusGained(FocusEvent ev) {
			if (item.isDynamicWidth()) {
				adjustToTextWidth();
			}
			text.selectAll();
		}

		public void focusLost(FocusEvent ev) {
			// Losing focus uses the same commit logic as deactivation; the event argument is not
			// read, so null is passed.
			handleEvent(null);
		}

		/**
		 * Event beim Verlassen des Feldes
		 */
		public void handleEvent(Event ev) {
			if (!enabled) {
				return;
			}

			String newValue = text.getText();
			// The field commits when its text changed, or when the item validates empty input and
			// is in the missing-value state, so that leaving an unchanged field still triggers
			// validation. The flag is cleared first, so events raised during the update are
			// ignored until initText turns it on again.
			if (!newValue.equals(oldValue) || ((item.isValidateIfLeftEmpty()) && (item.getState() == ModelItemDTO.STATE_MISSINGVALUE))) {
				enabled = false;
				item.update(newValue);
			}

			if (item.isDynamicWidth()) {
				resetWithAndLocation();
			}

			// The text control is checked again because it may have been disposed while the item
			// was updating.
			if ((text != null) && (!text.isDisposed())) {
				String s = text.getText();
				// Right-aligned dynamic-width fields put the caret before the last character and
				// scroll to it; all other fields put the caret at the start, so the beginning of
				// the text is visible.
				if (item.isDynamicWidth() && (s.length() > 0) && ((text.getStyle() & SWT.RIGHT) != 0)) {
					text.setSelection(s.length() - 1);
					text.showSelection();
				} else {
					text.setSelection(0);
				}
			}
		}

		/**
		 * Waehrend der Eingabe (Tastendruck) wird getestet, ob die regex
		 * Eingabestimmung noch erfuellt, ansonsten wird letzte Aenderung
		 * rueckgaengig gemacht.
		 * 
		 * @param event
		 */
		private void supportEntry(ModifyEvent event) {
			Text textPart = (Text) event.getSource();

			// Position des letzten Modifys
			int position = textPart.getCaretPosition();

			// When the caret is at position 0, there is no character before it to undo, so the
			// check is skipped.
			if (position <= 0) {
				return;
			}

			String text = textPart.getText();

			boolean matches = true;

			if (pattern != null) {
				Matcher m = pattern.matcher(text);
				matches = m.matches();
			}

			// regex und MaxLength pruefen
			if (!matches || (item.calcLength(text) > item.getMaxLength())) {
				// Auf letzte Aenderung rueckgaengig
				String oldText = textPart.getText().substring(0, position - 1)
						+ textPart.getText().substring(position);
				textPart.setText(oldText);
				textPart.setSelection(position - 1);
			}
		}
	}
}
