/*
 * Runs a web login inside an embedded browser and captures the first JSON object that appears in a
 * loaded page as the proof of authentication. After each page load the page text is searched. The
 * first text that parses is stored in outcome, then the browser loads the logout URL, clears
 * session cookies and closes the dialog with OK. Links that open new windows are redirected to the
 * external browser through a hidden helper browser. The caller reads getOutcome after the dialog
 * closes; it stays null if the user cancels before a parse succeeds.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.LaunchUtil;

import java.io.StringReader;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.json.Json;
import javax.json.JsonException;
import javax.json.JsonObject;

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
 * GUI dialog for logging into TLV and retrieving the proof of authentication.
 */
class UploadLoginDialog extends Dialog {

	private static final Logger LOG = LoggerFactory.getLogger(UploadLoginDialog.class);

	/**
	 * Without DOTALL, the dot doesn't match line breaks, so a match stays on one line and runs
	 * greedily from the first brace to the last. For example, a {"id":1} b yields {"id":1}.
	 */
	private static final Pattern JSON_CONTENT_PATTERN = Pattern.compile("\\{.*\\}");
	private final String loginUrl;
	private final String logoutUrl;
	/**
	 * Written on the UI thread by the deferred runnable, and null until a parse succeeds.
	 */
	private JsonObject outcome;

	/**
	 * Creates a new TLV login dialog with the provided parameters.
	 *
	 * @param parentShell A parent shell for the dialog or <code>null</code>.
	 * @param loginUrl The TLV login URL. Cannot be <code>null</code>.
	 * @param logoutUrl The TLV logout URL. Cannot be <code>null</code>.
	 */
	UploadLoginDialog(@Nullable final Shell parentShell, @Nonnull final String loginUrl, @Nonnull final String logoutUrl) {
		super(parentShell);
		Objects.requireNonNull(loginUrl, "Login URL cannot be null");
		this.loginUrl = loginUrl;
		this.logoutUrl = logoutUrl;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.translate("depot.login.dialog.title"));
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		
		final Composite mainPanel = new Composite(parent, SWT.NONE);
		mainPanel.setLayout(new RowLayout(SWT.VERTICAL));

		// A disabled StyledText serves as a label reading "phase1 > phase2". The style range bolds
		// only the first phase's characters, starting at index 0.
		final StyledText phaseLbl = new StyledText(mainPanel, SWT.NONE);
		phaseLbl.setBackground(getShell().getBackground());
		phaseLbl.setEnabled(false);
		final String phase1Txt = Messages.translate("depot.dialog.phase1");
		phaseLbl.setText(phase1Txt + " > " + Messages.translate("depot.dialog.phase2"));

		final StyleRange style = new StyleRange();
		style.fontStyle = SWT.BOLD;
		style.start = 0;
		style.length = phase1Txt.length();
		phaseLbl.setStyleRange(style);

		final Browser browser = new Browser(parent, SWT.NONE);

		browser.setLayoutData(GridDataFactory.fillDefaults().hint(600, 600).create());
		browser.setJavascriptEnabled(true);
		browser.setUrl(loginUrl);
		// The hidden dummy browser becomes the new window's target. Its changing callback sets
		// doit to false, which stops it from loading anything. It then queues an external-browser
		// launch for the requested location.
		browser.addOpenWindowListener(windowEvent -> {
			// Opens the window in an external browser
			final Browser dummy = new Browser(getShell(), SWT.NONE);
			dummy.setVisible(false);
			dummy.addLocationListener(new LocationListener() {

				@Override
				public void changing(final LocationEvent locationEvent) {
					locationEvent.doit = false;
					Display.getCurrent().asyncExec(() -> LaunchUtil.launchBrowser(locationEvent.location));
				}

				@Override
				public void changed(final LocationEvent locationEvent) {
				}
			});
			windowEvent.browser = dummy;
		});

		browser.addLocationListener(new LocationAdapter() {

			@Override
			public void changed(final LocationEvent locationEvent) {
				// Page text is read in a queued runnable, after the location event has been
				// handled.
				Display.getCurrent().asyncExec(() -> {
					// Extracts JSON proof of authentication
					final String content = browser.getText();
					// getText can return null, and such a load is skipped.
					if (content == null) {
						return;
					}
					LOG.info("TLV Received content");

					final Matcher m = JSON_CONTENT_PATTERN.matcher(content);
					// Pages without a brace match are ignored, and the dialog waits for the next
					// load.
					if (!m.find()) {
						LOG.info("TLV No content matched");
						return; // Not the JSON page
					} else {
						try {
							LOG.info("TLV Attempt to parse outcome");
							// readObject throws JsonException when the matched text isn't a valid
							// JSON object. Then the method returns and outcome keeps its earlier
							// value.
							outcome = Json.createReader(new StringReader(m.group())).readObject();
							LOG.info("TLV Parsing successful");
						} catch (final JsonException e) {
							// Keep looking for an ID
							LOG.info("TLV No Json content found");
							return;
						}
					}
					// Logs out
					final boolean urlLoaded = browser.setUrl(logoutUrl);
					LOG.info("TLV Logout URL called: " + logoutUrl + "with result=" + String.valueOf(urlLoaded));
					// Clearing session cookies keeps the next login from reusing this session.
					Browser.clearSessions();
					// Close
					Display.getCurrent().asyncExec(UploadLoginDialog.this::okPressed);
				});
			}
		});

		return browser;
	}

	/**
	 * This override only widens okPressed from protected to public.
	 */
	@Override
	public void okPressed() {
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Cancel is the only button; OK comes only through okPressed after a successful parse.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/** @return the proof of authentication retrieved after authentication or <code>null</code> if it is not available */
	@Nullable
	JsonObject getOutcome() {
		return outcome;
	}
}
