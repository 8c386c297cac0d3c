/*
 * Shows one clickable element for a button item: a text push button when the item has no icon,
 * otherwise an image label that reacts on mouse down. init may be called again for a new item. It
 * disposes the widget of the other kind, reuses or creates the needed one, sets span and
 * background, and then looks up the command registered for the item's URI. Clicks from either
 * widget go through execute. For wizard items, execute first validates the wizard's current form,
 * then hands the item to the command.
 */
package ch.fendenix.tax.common.presentation.cd.parts;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.TaxmeController;
import ch.fendenix.tax.common.presentation.cd.action.ValidateAction;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.items.wizard.WButtonItem;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommand;
import ch.fendenix.tax.common.presentation.cd.util.ButtonCommands;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.common.presentation.cd.widgets.Button;
import ch.fendenix.tax.common.presentation.cd.widgets.Composite;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

/**
 * Class which displays either a button, when the button is configured with text,
 * or a label, when the button is configured with icon
 *
 * @see Button
 */
public class ButtonPart extends Composite implements IButtonPart {
	private static final Logger log = Logger.getLogger(ButtonPart.class);

	private Button button;
	private Label label;
	private ButtonCommand cmd;
	private IButtonItem buttonDTO;

	public ButtonPart(org.eclipse.swt.widgets.Composite parent) {
		super(parent, SWT.NONE);
		// init later casts this layout data to GridData to set the column span, so it has to stay
		// a GridData.
		setLayoutData(new GridData());

		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
	}

	public void init(IButtonItem item) {
		// This is stored before initButton or initLabel runs, because both read name, icon and
		// enabled state from it.
		buttonDTO = item;
		if (item.getIcon() == null) {
			if (label != null) {
				label.dispose();
				label = null;
			}

			initButton();
		}
		else {
			if (button != null) {
				button.dispose();
				button = null;
			}

			initLabel();
		}

		GridData gd = (GridData) getLayoutData();
		gd.horizontalSpan = buttonDTO.getColspan();

		// Background in accordance with parent group
		setBackground(buttonDTO.getBackgroundColor());

		// When no command is registered for the URI, cmd stays null and only a warning is logged.
		cmd = ButtonCommands.get(buttonDTO.getUri());
		if (cmd != null) {
			cmd.init(buttonDTO);
		}
		else {
			log.warn("Not registered ButtonCommand: " + buttonDTO.getUri());
		}
	}

	private void initButton() {

		// button holen oder erstellen
		if (button == null) {
			button = new Button(this, SWT.WRAP);

			// Listener, um den Button Command aufzurufen
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					execute();
				}
			});

			button.setFont(GuiUtil.getFontRegistry().get("font.normal"));

			button.setBackground(GuiUtil.getColorRegistry()
				.get(GuiUtil.COLOR_GREY_LIGHT));

			button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
		}

		// Text und Enabled-State setzen
		button.setText(Messages.getString(buttonDTO.getNameKey(), button));
		button.setEnabled(buttonDTO.isEnabled());
	}

	/**
	 * Im Wizard werden die Werte der Seite (z.B. der angezeigte Defaultwert einer Auswahl) wie mit
	 * "Weiter" uebernommen, bevor der Befehl sie liest.
	 */
	private void execute() {
		if (buttonDTO instanceof WButtonItem) {
			// The form item is fetched from the controller when the click happens, not when init
			// runs.
			new ValidateAction().execute(TaxmeController.getInstance().getWizardDisplayInfoDTO().getFormItemDTO());
		}
		cmd.execute(buttonDTO);
	}

	private void initLabel() {
		if (label == null) {
			label = new Label(this, SWT.NONE);
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent ev) {
					// The item's enabled flag is read on each click, so it decides without the
					// label being rebuilt.
					if (buttonDTO.isEnabled()) {

						// force traversal out to perform selection checks first
						getParent().traverse(SWT.TRAVERSE_TAB_NEXT);
						execute();
					}
				}
			});
			label.setFont(GuiUtil.getFontRegistry().get("font.normal"));
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
		}
		label.setImage(buttonDTO.getIcon());
		if (buttonDTO.getNameKey() != null) {
			// button is always null at this point, because init disposes it before calling
			// initLabel in icon mode.
			label.setToolTipText(Messages.getString(buttonDTO.getNameKey(), button));
		}
		label.setEnabled(buttonDTO.isEnabled());
		// The label gets the item's background as well, so it matches the composite that init
		// colours the same way.
		label.setBackground(buttonDTO.getBackgroundColor());
	}
}
