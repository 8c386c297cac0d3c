/*
 * Read-only accessors a label item gives for its text, font, alignment and digest.
 */
package ch.fendenix.tax.common.presentation.cd.items;

import org.eclipse.swt.graphics.Font;

/**
 * Interface for labels.
 */
public interface ILabelItem extends IItem
{
	String getText();

	Font getFont();

	String getAlign();

	String getDigest();

}
