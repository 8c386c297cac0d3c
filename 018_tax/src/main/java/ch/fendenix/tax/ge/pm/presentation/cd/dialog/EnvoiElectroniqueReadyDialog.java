/*
 * Shows an information dialog saying an archive is ready, with instructions around a clickable
 * path to that archive and a single button. createCustomArea places the first instruction, then a
 * link showing the archive's absolute path, then three more instructions. Clicking the link, or
 * its context-menu "open" entry, goes through openLocation to open the archive's folder. The other
 * menu entry copies the path to the clipboard.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnvoiElectroniqueReadyDialog extends MessageDialog {

	private static final Logger LOG = LoggerFactory.getLogger(EnvoiElectroniqueReadyDialog.class);

	/**
	 * Archive file whose absolute path the link shows and copies; its parent directory is what
	 * gets opened. It is non-null once construction finishes.
	 */
	private final File archive;

	public EnvoiElectroniqueReadyDialog(Shell parentShell, File archive) {
		super(parentShell,
			Messages.translate("title.dialog.print.televersement"),
			null,
			Messages.translate("message.dialog.print.televersement"),
			MessageDialog.INFORMATION,
			new String[] {Messages.translate("button.suite")},
			0);
		// Rejects a null archive at construction, because every link action later dereferences it.
		if (archive == null) {
			throw new NullPointerException("archive cannot be null");
		}
		this.archive = archive;
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		// Centres the panel in the dialog's grid and stacks its children vertically 12 pixels
		// apart, so the text reads in order: first instruction, path link, then instructions two
		// to four.
		panel.setLayoutData(GridDataFactory.swtDefaults()
			.grab(true, true)
			.align(SWT.CENTER, SWT.CENTER)
			.create());
		panel.setLayout(RowLayoutFactory.swtDefaults()
			.justify(true)
			.fill(true)
			.spacing(12)
			.type(SWT.VERTICAL)
			.create());

		addInstructionsLabel(panel, "message.dialog.print.televersement.instructions.1");

		// lnk - Pfad des Archivs
		Link lnk = new Link(panel, SWT.NONE);
		// Wrapping the path in an anchor makes the whole path one clickable link; the menu built
		// below offers the same open action plus copying.
		lnk.setText("<a>" + archive.getAbsolutePath() + "</a>");

		// openLocation bei Klick
		lnk.addSelectionListener(new SelectionListener() {
			@Override public void widgetSelected(SelectionEvent event) {
				openLocation();
			}
			@Override public void widgetDefaultSelected(SelectionEvent event) {}
		});

		Menu lnkMenu = new Menu(lnk);
		MenuItem openItem = new MenuItem(lnkMenu, SWT.PUSH);
		openItem.setText(Messages.translate("menu.open.link"));
		openItem.addSelectionListener(new SelectionListener() {
			@Override public void widgetSelected(SelectionEvent event) {
				openLocation();
			}
			@Override public void widgetDefaultSelected(SelectionEvent event) {}
		});
		MenuItem copyItem = new MenuItem(lnkMenu, SWT.PUSH);
		copyItem.setText(Messages.translate("menu.copy.link"));
		copyItem.addSelectionListener(new SelectionListener() {
			@Override public void widgetSelected(SelectionEvent event) {
				try {
					// Puts the absolute path on the system clipboard as plain text; SWT failures
					// are only logged, so the dialog stays open and usable.
					Clipboard clipboard = new Clipboard(Display.getDefault());
					clipboard.setContents(
						new Object[] {archive.getAbsolutePath()},
						new Transfer[] {TextTransfer.getInstance()}
					);
				} catch (SWTException | SWTError e) {
					LOG.error("Failed to copy url to clipboard.", e);
				}
			}
			@Override public void widgetDefaultSelected(SelectionEvent event) {}
		});
		lnk.setMenu(lnkMenu);

		addInstructionsLabel(panel, "message.dialog.print.televersement.instructions.2");
		addInstructionsLabel(panel, "message.dialog.print.televersement.instructions.3");
		addInstructionsLabel(panel, "message.dialog.print.televersement.instructions.4");
		return panel;
	}

	private Label addInstructionsLabel(Composite parent, String msgKey) {
		Label instructionsLbl = new Label(parent, SWT.WRAP);
		instructionsLbl.setText(Messages.translate(msgKey));
		// Fixes each label at 600 pixels wide with free height, so SWT.WRAP breaks long translated
		// text onto more lines instead of widening the dialog.
		instructionsLbl.setLayoutData(new RowData(600, SWT.DEFAULT));
		return instructionsLbl;
	}

	private boolean openLocation() {
		// Asks the operating system to open the archive's parent directory with its default
		// handler; both callers ignore the returned success flag.
		return Program.launch(archive.getParentFile().getAbsolutePath());
	}
}
