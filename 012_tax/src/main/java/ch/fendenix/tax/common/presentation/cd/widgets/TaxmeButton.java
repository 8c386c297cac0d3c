package ch.fendenix.tax.common.presentation.cd.widgets;

/**
 * Button of the dialogs; like {@link Button} it only repaints on real changes.
 */
public class TaxmeButton extends Button {

	public TaxmeButton(org.eclipse.swt.widgets.Composite parent, int style) {
		// Adds no behaviour; all painting rules come from Button.
		super(parent, style);
	}
}
