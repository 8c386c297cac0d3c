package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

public abstract class TabPart extends Composite {
	
	protected  final boolean toolsEnabled;
	
	private String formShortHelpKey = ""; //$NON-NLS-1$

	/** Creates a new <code>TabPart</code>
	 *
	 */
	public TabPart(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
		// Read once at construction; later config changes do not affect an existing part.
		toolsEnabled = TaxmeConfig.getBoolean("ToolsEnabled");  //$NON-NLS-1$
	}

	/**
	 * Sets the Shorthelp for the marked field. If no help text is available for
	 * this field the Shorthelp reverts to the help text of the current form.
	 * 
	 * @param reference
	 */
	public void setFieldShortHelpKey(String reference) {
		// Falls back to the form help key, which is an empty string until setFormShortHelpKey is
		// called.
		if (getHelpPart().isShortHelpAvailableFor(reference))
			getHelpPart().setContent(reference);
		else
			getHelpPart().setContent(formShortHelpKey);
	}

	/**
	 * Implementations should return the help part they're using
	 * 
	 * @return the help part.
	 */
	protected abstract HelpPart getHelpPart();

	protected void setFormShortHelpKey(String newShortHelpKey) {
		// Throws NullPointerException for a null key. An unchanged key skips the help reload.
		if (newShortHelpKey.equals(formShortHelpKey)) {
			return; //no changes
		} else {
			getHelpPart().setContent(newShortHelpKey);
			this.formShortHelpKey = newShortHelpKey;
		}

	}

		

}
