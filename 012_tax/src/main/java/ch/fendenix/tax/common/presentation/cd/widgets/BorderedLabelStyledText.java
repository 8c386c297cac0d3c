/*
 * Shows a text that may carry simple HTML. On the first setText it creates the inner control
 * lazily: a LabelStyledText when the cleaned text still contains '<', otherwise a plain Label.
 * Font, background and alignment set before then are kept in fields and applied once the control
 * exists. The label's data holds the last DTO shown, so an identical DTO causes no redraw.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.items.ILabelItem;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO;
import ch.fendenix.tax.common.transfer.dto.WizardDisplayInfoDTO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class BorderedLabelStyledText extends Composite {
	
	/**
	 * Read once when the class loads. When true, each wizard label key is registered with
	 * TranslationManager.
	 */
	private static boolean toolsEnabled = TaxmeConfig.getBoolean("ToolsEnabled");
	
	private int style;
	private Control label = null;
	private int alignment = -1;
	private Font font;
	private Color background;
	
	public BorderedLabelStyledText(org.eclipse.swt.widgets.Composite parent, int marginWidth, int marginHeight, int horizontalSpan, Integer size, int style) {
		super(parent, SWT.NONE);
		this.style = style;
		GridLayout gl = new GridLayout();
		gl.marginWidth = marginWidth;
		gl.marginHeight = marginHeight;
		super.setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = false;
		gd.horizontalSpan = horizontalSpan;
		if (size == null) {
			gd.grabExcessHorizontalSpace = true;
		} else {
			gd.grabExcessHorizontalSpace = false;
			gd.widthHint = size.intValue();
			super.setSize(size.intValue(), 0);
		}
		super.setLayoutData(gd);
	}
	
	public BorderedLabelStyledText(org.eclipse.swt.widgets.Composite parent, int style) {
		this(parent, 0, 0, 0, null, style);
	}
	
	public void setText(ILabelItem labelDTO) {
		// The stored data is cast to this overload's type, so one instance must be fed by a single
		// setText overload. With no label yet, oldLabel is null and the text is always set.
		ILabelItem oldLabel = label == null ? null : (ILabelItem) label.getData();
		if (oldLabel == null || !oldLabel.getDigest().equals(labelDTO.getDigest())) {
			setText(labelDTO.getText());
			label.setData(labelDTO);
		}
	}
	
	public void setText(ExpertDisplayInfoDTO.LabelDTO labelDTO) {
		ExpertDisplayInfoDTO.LabelDTO oldLabel = label == null ? null : (ExpertDisplayInfoDTO.LabelDTO) label.getData();
		if (oldLabel == null || !oldLabel.toString().equals(labelDTO.toString())) {
			setText(labelDTO.getText(TaxmeController.getInstance().getLocalisationHelper()));
			label.setData(labelDTO);
		}
	}
	
	public void setText(WizardDisplayInfoDTO.LabelItemDTO labelDTO) {
		WizardDisplayInfoDTO.LabelItemDTO oldLabel = label == null ? null : (WizardDisplayInfoDTO.LabelItemDTO) label.getData();

		if (oldLabel == null || !oldLabel.toString().equals(labelDTO.toString())) {
			String key = labelDTO.getName().toString();
			setText(Messages.getString(key));
			label.setData(labelDTO);
			
			if (toolsEnabled) {
				// A styled label registers the wrapper under the key, while a plain label
				// registers the label itself.
				if (label instanceof LabelStyledText) {
					TranslationManager.getInstance().registerControl(this, key);
				}
				else {
					TranslationManager.getInstance().registerControl(label, key);
				}
			}
		}
	}
	
	private void setText(String text) {
		// replace some html tags
		text = replaceHtml(text);

		// check if text contains html tags
		boolean hasHtml = text.indexOf('<') >= 0;
		if (label == null) {
			if (hasHtml) {
				// The label is assigned before the stored settings are replayed, so setFont,
				// setBackground and setAlignment take their label branches.
				label = new LabelStyledText(this, style);
			}
			else {
				label = new Label(this, style);
			}
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			if (font != null) {
				setFont(font);
			}
			if (background != null) {
				setBackground(background);
			}
			if (alignment >= 0) {
				setAlignment(alignment);
			}
		}
		else {
			// A plain Label is replaced when HTML arrives, keeping its layout data. A
			// LabelStyledText is never turned back into a Label.
			if (hasHtml && (label instanceof Label)) {
				// replace label by somestyledtext
				Object layoutData = label.getLayoutData();
				label.dispose();
				label = new LabelStyledText(this, style);
				label.setLayoutData(layoutData);
			}
		}
		if (label instanceof Label) {
			((Label) label).setText(text);
		}
		else {
			((LabelStyledText) label).setText(text);
		}
	}
	
	public void setFont(Font font) {
		if (label == null) {
			this.font = font;
		}
		else if (!WidgetsUtil.equals(label.getFont(), font)) {
			label.setFont(font);
		}
	}
	
	public void setBackground(Color col) {
		if (label == null) {
			this.background = col;
		}
		else {
			label.setBackground(col);
		}
		super.setBackground(col);
	}
	
	/**
	 * The value becomes the label's GridData horizontalAlignment, not its text alignment. A stored
	 * -1 means none was set. This assumes the GridData set when the label was created.
	 */
	public void setAlignment(int align) {
		if (label == null) {
			this.alignment = align;
		}
		else {
			GridData gd = (GridData) label.getLayoutData();
			if (gd.horizontalAlignment != align) {
				gd.horizontalAlignment = align;
				label.setLayoutData(gd);
			}
		}
	}
	
	/**
	 * Turns <br> into a newline, <li> into "- ", drops </li> and turns &nbsp; into a space, all
	 * case-insensitively. Other characters, including other '<', are kept. The buffer is created
	 * only at the first replacement and copies the prefix, so unchanged text is returned as the
	 * same string. Example: "a<br>b" creates buf "a" at i=1, appends "\n", jumps to i=5 and
	 * appends 'b', giving "a\nb".
	 */
	private static String replaceHtml(String text) {
		StringBuffer buf = null;
		int len = text.length();
		for (int i = 0; i < len; i++) {
			String toAppend = null;
			int increment = 0;
			char ch = text.charAt(i);
			if (ch == '<') {
				if ((i + 4 <= len) && text.substring(i, i + 4).toLowerCase().equals("<br>")) {
					toAppend = "\n";
					increment = 3;
				}
				else if ((i + 4 <= len) && text.substring(i, i + 4).toLowerCase().equals("<li>")) {
					toAppend = "- ";
					increment = 3;
				}
				else if ((i + 5 <= len) && text.substring(i, i + 5).toLowerCase().equals("</li>")) {
					toAppend = "";
					increment = 4;
				}
				else if (buf != null) {
					buf.append(ch);
				}
			}
			else if (ch == '&') {
				if ((i + 6 <= len) && text.substring(i, i + 6).toLowerCase().equals("&nbsp;")) {
					toAppend = " ";
					increment = 5;
				}
				else if (buf != null) {
					buf.append(ch);
				}
			}
			else {
				if (buf != null) {
					buf.append(ch);
				}
			}
			if (toAppend != null) {
				if (buf == null) {
					buf = new StringBuffer(text.length());
					buf.append(text.substring(0, i));
				}
				buf.append(toAppend);
			}
			// increment skips the rest of a matched tag, and the loop's i++ skips its first
			// character.
			i += increment;
		}
		return buf == null ? text : buf.toString();
	}

	public boolean setFocus() {return false;}

	public boolean forceFocus() {return false;}
	
}
