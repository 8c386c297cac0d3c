/*
 * Displays a scrollable list with one translated line for each message item passed in at
 * construction, under a translated title. When the ToolsEnabled setting is on, the list also gets
 * the translation manager's mouse listener and carries the untranslated keys as its data, in the
 * same order as the displayed lines.
 */
package ch.fendenix.tax.common.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;
import ch.fendenix.tax.common.presentation.cd.resourcetools.TranslationManager;
import ch.fendenix.tax.common.transfer.dto.MessageItemDTO;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog, that shows the messages Collection given to the dialog.
 */
public class DeleteWarningDialog extends TaxmeTitleAreaDialog {

	/**
	 * May be null, in which case the list stays empty; it is iterated once, when the dialog area
	 * is built.
	 */
	private final Collection<MessageItemDTO> deleteWarnings;

	public DeleteWarningDialog(Shell parentShell, Collection<MessageItemDTO> deleteWarnings) {
		super(parentShell);
		this.deleteWarnings = deleteWarnings;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.configurableTranslate("title.dialog.deletewarnings"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.configurableTranslate("title.shell.dialog.deletewarnings"));

		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setFont(parent.getFont());

		List listWarnings = new List(panel, SWT.V_SCROLL);
		// Collects the raw keys so that item i of the list and key i of this array refer to the
		// same message.
		ArrayList<String> translations = new ArrayList<>();
		if (TaxmeConfig.getBoolean("ToolsEnabled")) {
			listWarnings.addMouseListener(TranslationManager.getInstance().getMouseListener());
		}
		// Null skips both filling and setData, while an empty collection with tools on still
		// attaches an empty key list.
		if (deleteWarnings != null) {
			for (MessageItemDTO deleteWarning : deleteWarnings) {
				listWarnings.add(Messages.translate(deleteWarning.getKey()));
				if (TaxmeConfig.getBoolean("ToolsEnabled")) {
					translations.add(deleteWarning.getKey());
				}
			}
			if (TaxmeConfig.getBoolean("ToolsEnabled")) {
				listWarnings.setData(translations);
			}
		}

		// FILL_BOTH lets the list grow with the dialog, and the vertical scroll bar covers lines
		// beyond its height.
		listWarnings.setLayoutData(new GridData(GridData.FILL_BOTH));
		return panel;
	}
}
