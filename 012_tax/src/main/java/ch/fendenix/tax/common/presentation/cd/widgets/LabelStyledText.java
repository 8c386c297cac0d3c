/*
 * Renders a small HTML-like markup as read-only styled text. setText scans the input once and
 * copies visible characters into a buffer, turning br, li and nbsp into text. Bold and italic tags
 * update a bitmask, and color tags push or pop a stack. Each of these tags closes the open
 * StyleRange at the buffer's length through styleChanged or colorChanged, then opens a new range
 * with the new state. The collected ranges are applied only after the plain text has been set.
 */
package ch.fendenix.tax.common.presentation.cd.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;

class LabelStyledText extends StyledText {

	private static int NORMAL = 0;
	private static int BOLD = SWT.BOLD;
	private static int ITALIC = SWT.ITALIC;
	private static int BLACK = SWT.COLOR_BLACK;
	private static int RED = SWT.COLOR_RED;
	private static int GREEN = SWT.COLOR_GREEN;
	private static int BLUE = SWT.COLOR_BLUE;
	
	/**
	 * Open range whose start is known; its length is filled in only when the next style or color
	 * tag closes it.
	 */
	private StyleRange currentStyle;
	/**
	 * Stack of SWT system color constants. Closing tags pop only while more than one entry
	 * remains, so the bottom black entry stays and unmatched closing tags fall back to black.
	 */
	private Stack colorState;
	private List styleRanges;
	private StringBuffer buf;
	/**
	 * Bitmask of SWT.BOLD and SWT.ITALIC, set by opening tags and cleared by closing ones.
	 */
	private int styleState;
	
	public LabelStyledText(Composite parent, int style) {
		super(parent, style);
		// Disabled so the user cannot focus or type into the text.
		super.setEnabled(false);
		GridData gd = new GridData(GridData.FILL_BOTH);
		super.setLayoutData(gd);

	}

	public void setText(String text) {
		// All parse state is rebuilt on every call, so markup from an earlier text leaves nothing
		// behind.
		buf = null;
		styleRanges = new ArrayList();
		styleState = NORMAL;
		colorState = new Stack();
		colorState.push(new Integer(BLACK));
		currentStyle = new StyleRange();
		currentStyle.fontStyle = styleState;
		currentStyle.foreground = Display.getCurrent().getSystemColor(((Integer) (colorState.peek())).intValue());
		currentStyle.start = 0;

		if (text == null || "".equals(text)) {
			super.setText("");
		}
		else {
			buf = new StringBuffer(text.length());
			int len = text.length();
			for (int i = 0; i < len; i++) {
				char ch = text.charAt(i);
				if (ch == '<') {
					// Tags match case-insensitively, and each length check keeps substring inside
					// the text. The index moves ahead by the tag length minus one because the loop
					// adds one more, so a three-character tag at i=5 sets i to 7 and scanning
					// resumes at 8.
					if ((i + 4 <= len) && text.substring(i, i + 4).toLowerCase().equals("<br>")) {
						buf.append("\n");
						i += 3;
					}
					else if ((i + 4 <= len) && text.substring(i, i + 4).toLowerCase().equals("<li>")) {
						buf.append("- ");
						i += 3;
					}
					else if ((i + 3 <= len) && text.substring(i, i + 3).toLowerCase().equals("<b>")) {
						styleState |= BOLD;
						styleChanged();
						i += 2;
					}
					else if ((i + 4 <= len) && text.substring(i, i + 4).toLowerCase().equals("</b>")) {
						styleState &= ~BOLD;
						styleChanged();
						i += 3;
					}
					else if ((i + 3 <= len) && text.substring(i, i + 3).toLowerCase().equals("<i>")) {
						styleState |= ITALIC;
						styleChanged();
						i += 2;
					}
					else if ((i + 4 <= len) && text.substring(i, i + 4).toLowerCase().equals("</i>")) {
						styleState &= ~ITALIC;
						styleChanged();
						i += 3;
					}
					else if ((i + 5 <= len) && text.substring(i, i + 5).toLowerCase().equals("<red>")) {
						colorState.push(new Integer(RED));
						colorChanged();
						i += 4;
					}
					else if ((i + 6 <= len) && text.substring(i, i + 6).toLowerCase().equals("</red>")) {
						if (colorState.size() > 1) {
							colorState.pop();
						}
						colorChanged();
						i += 5;
					}
					else if ((i + 7 <= len) && text.substring(i, i + 7).toLowerCase().equals("<green>")) {
						colorState.push(new Integer(GREEN));
						colorChanged();
						i += 6;
					}
					else if ((i + 8 <= len) && text.substring(i, i + 8).toLowerCase().equals("</green>")) {
						if (colorState.size() > 1) {
							colorState.pop();
						}
						colorChanged();
						i += 7;
					}
					else if ((i + 6 <= len) && text.substring(i, i + 6).toLowerCase().equals("<blue>")) {
						colorState.push(new Integer(BLUE));
						colorChanged();
						i += 5;
					}
					else if ((i + 7 <= len) && text.substring(i, i + 7).toLowerCase().equals("</blue>")) {
						if (colorState.size() > 1) {
							colorState.pop();
						}
						colorChanged();
						i += 6;
					}
					else {
						// ignore until end of tag (or end of text if the tag is not closed)
						while (ch != '>' && i + 1 < len) {
							ch = text.charAt(++i);
						}
					}
				}
				else if (ch == '&') {
					// An '&' that does not start nbsp is dropped, and the characters after it are
					// copied as normal text.
					if ((i + 6 <= len) && text.substring(i, i + 6).toLowerCase().equals("&nbsp;")) {
						buf.append(" ");
						i += 5;
					}
				}
				else {
					buf.append(ch);
				}
			}
			super.setText(buf.toString());
		}
		
		StyleRange[] styleRangeArray = (StyleRange[]) styleRanges.toArray(new StyleRange[styleRanges.size()]);
		setStyleRanges(styleRangeArray);
	}

	/**
	 * Closes the open range at the buffer's current length and keeps it only if it covers at least
	 * one character, then opens a new range there with the current bitmask and top color. For bold
	 * tags around "ab" followed by "c", the first call drops an empty range at 0, and the closing
	 * tag adds a bold range from 0 with length 2.
	 */
	private void styleChanged() {
		int realPos = buf.length();
		currentStyle.length = realPos - currentStyle.start;
		if (currentStyle.length > 0) {
			styleRanges.add(currentStyle);
		}
		currentStyle = new StyleRange();
		currentStyle.start = realPos;
		currentStyle.fontStyle = styleState;
		currentStyle.foreground = Display.getCurrent().getSystemColor(((Integer) (colorState.peek())).intValue());;
	}
	
	/**
	 * Takes the same steps as styleChanged, but runs after the color stack was pushed or popped,
	 * so the new range takes the new top color.
	 */
	private void colorChanged() {
		int realPos = buf.length();
		currentStyle.length = realPos - currentStyle.start;
		if (currentStyle.length > 0) {
			styleRanges.add(currentStyle);
		}
		currentStyle = new StyleRange();
		currentStyle.start = realPos;
		currentStyle.fontStyle = styleState;
		currentStyle.foreground = Display.getCurrent().getSystemColor(((Integer) (colorState.peek())).intValue());;
	}
}
