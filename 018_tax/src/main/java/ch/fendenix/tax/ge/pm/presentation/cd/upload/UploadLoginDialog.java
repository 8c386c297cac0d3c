package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog access to depot query for login
 */
class UploadLoginDialog extends Dialog {


	/**
	 * Only the length of received content is logged, never the content itself.
	 */
	private final static Logger LOG = LoggerFactory.getLogger(UploadLoginDialog.class);
	/**
	 * Pattern to detect if the loaded page is in fact JSON.
	 */
	private static final Pattern JSON_CONTENT_PATTERN = Pattern.compile("\\{.*\\}");

	/**
	 * URL to the depot login site.
	 */
	private final String loginUrl;
	/**
	 * Second URL for logging out from the site.
	 */
	private final String logoutUrl;
	/**
	 * Outcome of the attempted login, if successful.
	 */
	private JsonObject outcome;



	UploadLoginDialog(@Nullable Shell parentShell, @Nonnull String loginUrl, @Nonnull String logoutUrl) {
		super(parentShell);
		// Only the login URL is checked; a null logout URL is accepted and passed to setUrl after
		// a login.
		Objects.requireNonNull(loginUrl, "Login URL cannot be null");
		this.loginUrl = loginUrl;
		this.logoutUrl = logoutUrl;
	}

	//-----------------------------
	// Methods
	//-----------------------------

	/**
	 * Sets the title of the dialog's shell.
	 *
	 * @param newShell Input shell to be configured.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("depot.login.dialog.title"));
	}

	/**
	 * Configures UI elements and populates dialog's dialog area.
	 *
	 * @param parent parent component
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new RowLayout(SWT.VERTICAL));

		//Phases info
		final StyledText phaseLbl = new StyledText(mainPanel, SWT.NONE);

		phaseLbl.setBackground(getShell().getBackground());
		// Disabled so the phase indicator cannot be edited or focused; the first phase is bold to
		// mark it as the current step.
		phaseLbl.setEnabled(false);
		final String phase1Txt =
			Messages.translate("depot.dialog.phase1");
		phaseLbl.setText(phase1Txt + " > " +
			Messages.translate("depot.dialog.phase2"));
		final StyleRange style = new StyleRange();
		style.fontStyle = SWT.BOLD;
		style.start = 0;
		style.length = phase1Txt.length();
		phaseLbl.setStyleRange(style);


		// The browser is added to the parent rather than the main panel and returned as the dialog
		// area.
		final Browser browser = new Browser(parent, SWT.NONE);
		browser.setLayoutData(
				GridDataFactory.fillDefaults()
						.hint(600, 600)
						.create());
		browser.setJavascriptEnabled(true);
		browser.setUrl(loginUrl);
		// Pages that open new windows get a hidden browser whose first navigation is cancelled and
		// sent to the system browser instead.
		browser.addOpenWindowListener(windowEvent -> {
			// hidden browser that redirects new windows to the system browser
			final Browser dummy = new Browser(getShell(), SWT.NONE);
			dummy.setVisible(false);
			dummy.addLocationListener(new LocationListener() {
				@Override
				public void changing(LocationEvent locationEvent) {
					locationEvent.doit = false;
					Display.getCurrent().asyncExec(() ->
							LaunchUtil.launchBrowser(locationEvent.location));
				}

				@Override
				public void changed(LocationEvent locationEvent) {
					// Empty on purpose
				}
			});
			windowEvent.browser = dummy;
		});
		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(LocationEvent locationEvent) {
				// The page text is read in a later UI cycle, after the location change has
				// finished.
				Display.getCurrent().asyncExec(() -> {
					final String content = browser.getText();
					if (content == null) {
						return;
					}
					LOG.debug("Received content of length " + content.length());
					final Matcher m = JSON_CONTENT_PATTERN.matcher(content);
					if (!m.find()) {
						return;
					}

					try {
						outcome = Json.createReader(new StringReader(m.group())).readObject();
					} catch (final JsonException e) {
						// Text that merely looks like braces but is not a JSON object is ignored
						// and the dialog stays open for the next page.
						return;
					}
					// After a valid outcome the session is logged out and cleared before closing,
					// so the next login starts without old cookies.
					final boolean urlLoaded = browser.setUrl(logoutUrl);
					LOG.debug("Logout URL called: " + logoutUrl  + "with result=" + urlLoaded);
					Browser.clearSessions();
					// Closing is deferred again so the logout navigation is started before the
					// dialog and its browser are disposed.
					Display.getCurrent().asyncExec(UploadLoginDialog.this::okPressed);
				});
			}
		});
		return browser;
	}

	@Override
	public void okPressed() {
		super.okPressed();
	}


	/**
	 * Creates buttons and adds them to the dialog's button bar.
	 *
	 * @param parent parent component
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only Cancel is offered; OK is triggered solely by a parsed login outcome, so getOutcome
		// is null after a cancel.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	//-----------------------------
	// Getters
	//-----------------------------

	@Nullable
	JsonObject getOutcome() {
		return outcome;
	}
}
