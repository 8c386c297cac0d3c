/*
 * Shows the outcome of an upload, with uploadResult.errorCode selecting both the title and the
 * body. OK shows success lines, one of them in a bold font created here and released with its
 * label. Any other code shows error lines: a message chosen per error code, a link that opens the
 * help page, and further hints. For codes without a case, decodeMsg tries to read getResultat's
 * bytes as short text without control characters and falls back to a generic message. The only
 * button closes the dialog.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.dialog;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.common.presentation.cd.util.GuiUtil;
import ch.fendenix.tax.ge.pp.presentation.cd.upload.UploadResultDTO;
import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderMalfunctionError;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeUploadResultDialog extends Dialog {

	private UploadResultDTO uploadResult;
	private static final Logger LOG = LoggerFactory.getLogger(GeUploadResultDialog.class);

	/**
	 * Target of the error link; Program.launch hands it to the system's default handler.
	 */
	private static final String HELP = "http://www.getax.ch/pp/";
	private static final String UTF_8 = "UTF-8";
	/**
	 * UTF-8 when the runtime reports support for it, otherwise the platform default, fixed once in
	 * the static block.
	 */
	private static final Charset RESULT_MSG_CHARSET;
	/**
	 * Capacity, in chars, of the decode buffer; decoded text longer than this overflows and is
	 * rejected.
	 */
	private static final int RESULT_MSG_MAX_LENGTH = 300;
	/**
	 * \p{C} covers control, format, private-use, surrogate and unassigned characters; even one tab
	 * or newline rejects a decoded message.
	 */
	private static final Pattern RESULT_MSG_ILLEGAL_CHAR_PTN = Pattern.compile("\\p{C}");
	
	static {
		RESULT_MSG_CHARSET = Charset.isSupported(UTF_8)
				                       ? Charset.forName(UTF_8)
				                       : Charset.defaultCharset();
	}

	public GeUploadResultDialog(final Shell parentShell, final UploadResultDTO uploadResult) {
		super(parentShell);
		this.uploadResult = uploadResult;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		// Uses the same OK test as createDialogArea, so the title always matches the body.
		if (this.uploadResult.errorCode.equals(EnumCodeErreurTeleversement.OK)) {
			shell.setText(Messages.translate("label.upload.finished.title"));
		} else {
			shell.setText(Messages.translate("label.upload.error.title"));
		}
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite panel = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		panel.setLayout(layout);
		panel.setLayoutData(new GridData());

		GridData gdInfo;

		gdInfo = new GridData();
		gdInfo.widthHint = 530;

		final EnumCodeErreurTeleversement errorCode = this.uploadResult.errorCode;

		if (EnumCodeErreurTeleversement.OK.equals(errorCode)) {
			final Label labelSuccess1 = new Label(panel, SWT.WRAP);
			labelSuccess1.setText(Messages.translate("label.upload.success.1", labelSuccess1));
			labelSuccess1.setFont(GuiUtil.getFontRegistry().get(GuiUtil.COLOR_GREEN));

			final Label labelSuccess2 = new Label(panel, SWT.WRAP);
			labelSuccess2.setText(Messages.translate("label.upload.success.2", labelSuccess2));
			labelSuccess2.setFont(GuiUtil.getFontRegistry().get(GuiUtil.COLOR_GREEN));

			final Label labelEmpty1 = new Label(panel, SWT.WRAP);
			labelEmpty1.setText(Messages.translate("label.empty", labelEmpty1));

			final Label labelSuccess3 = new Label(panel, SWT.WRAP);
			labelSuccess3.setText(Messages.translate("label.upload.success.3", labelSuccess3));

			final Label labelEmpty2 = new Label(panel, SWT.WRAP);
			labelEmpty2.setText(Messages.translate("label.empty", labelEmpty2));

			final Label labelSuccess4 = new Label(panel, SWT.WRAP);
			labelSuccess4.setText(Messages.translate("label.upload.success.4", labelSuccess4));
			// Copies the label's current font data with bold style set. The new Font holds native
			// resources, so the dispose listener frees it when the label goes away.
			final FontData boldFD = labelSuccess4.getFont().getFontData()[0];
			boldFD.setStyle(SWT.BOLD);
			final Font bold = new Font(Display.getCurrent(), boldFD);
			labelSuccess4.setFont(bold);
			 labelSuccess4.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(final DisposeEvent e) {
					bold.dispose();
				}
			 });
		} else {

			final Label labelError2 = new Label(panel, SWT.WRAP);
			// gdInfo goes only on this label; the labels below get fresh GridData, because layout
			// data cannot be shared between controls.
			labelError2.setLayoutData(gdInfo);
			labelError2.setText(Messages.translate("label.upload.error.2", labelError2));
			labelError2.setFont(GuiUtil.getFontRegistry().getBold("font.normal"));

			final Label labelErrorEnum = new Label(panel, SWT.WRAP);
			labelErrorEnum.setLayoutData(newInfoGridData());
			
			String errorMsg;
			// Each known code maps to a fixed translated text; ERR_CRYPTAGE uses the same generic
			// key as the undecodable fallback.
			switch (errorCode) {
			case ERR_CONTROLE_METIER:
				errorMsg = Messages.translate("label.upload.error.enum.metier", labelError2);
				break;
			case ERR_DECODAGE:
				errorMsg = Messages.translate("label.upload.error.enum.decode", labelError2);
				break;
			case ERR_COHERENCE_DATA:
				errorMsg = Messages.translate("label.upload.error.enum.coherence", labelError2);
				break;
			case ERR_CRYPTAGE:
				errorMsg = Messages.translate("label.upload.error.other", labelError2);
				break;
			case ERR_INTERNE:
				errorMsg = Messages.translate("label.upload.error.enum.interne", labelError2);
				break;
			case ERR_VERSION_OBSOLETE:
				errorMsg = Messages.translate("label.upload.error.enum.obsolete", labelError2);
				break;
			case ERR_SERVICE_INDISPONIBLE:
				errorMsg = Messages.translate("label.upload.error.enum.unavailable", labelError2);
				break;
			default:
				// Codes without a case use the raw result text if decodeMsg accepts it, and log
				// it; otherwise they log and show the generic message.
				errorMsg = decodeMsg(this.uploadResult.getResultat());
				if (errorMsg != null) {
					LOG.warn("Received unknown error code {}, interpreted upload result as textual data: {}", errorCode, errorMsg);
				} else {
					LOG.warn("Received unknown error code {}, but cannot interpret the upload result as textual data.", errorCode);
					errorMsg = Messages.translate("label.upload.error.other", labelError2);
				}
				break;
			}
			labelErrorEnum.setText(errorMsg);

			final Label labelEmpty = new Label(panel, SWT.WRAP);
			labelEmpty.setLayoutData(newInfoGridData());
			labelEmpty.setText(Messages.translate("label.empty", labelEmpty));

			final Link linkError3 = new Link(panel, SWT.WRAP);
			linkError3.setLayoutData(newInfoGridData());
			linkError3.setText(Messages.translate("label.upload.error.3", linkError3));
			// Any click on the link opens the same help page, whichever anchor was selected.
			linkError3.addListener(SWT.Selection, new Listener() {
				@Override
				public void handleEvent(final Event event) {
					Program.launch(HELP);
				}
			});

			final Label labelError4 = new Label(panel, SWT.WRAP);
			labelError4.setLayoutData(newInfoGridData());
			labelError4.setText(Messages.translate("label.upload.error.4", labelError4));

			final Label labelError5 = new Label(panel, SWT.WRAP);
			labelError5.setLayoutData(newInfoGridData());
			labelError5.setText(Messages.translate("label.upload.error.5", labelError5));

			final Label labelError6 = new Label(panel, SWT.WRAP);
			labelError6.setLayoutData(newInfoGridData());
			labelError6.setText(Messages.translate("label.upload.error.6", labelError6));
		}

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Only a cancel-ID button exists, so closing through it always yields the cancel return
		// code.
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.translate("label.button.updateCommunicationError.closeView"),
		false);
	}

	private static GridData newInfoGridData() {
		final GridData gd = new GridData();
		gd.widthHint = 530;
		return gd;
	}

	/**
	 * Returns the result as text, or null if it is empty, unreadable, too long or contains control characters.
	 */
	private String decodeMsg(final InputStream msgStream) {
		String errorMsg = null;
		if (msgStream != null) {
			final byte[] msg;
			try {
				// Reads the whole stream into memory; a read failure is logged and counts as
				// unreadable.
				msg = IOUtils.toByteArray(msgStream);
			} catch (IOException e) {
				LOG.warn("I/O Exception while trying to read upload result", e);
				return null;
			}
			// Empty content returns null, so the caller shows its generic message.
			if (msg.length == 0) {
				return null;
			}
			
			// REPORT makes malformed or unmappable bytes end decoding with an error result instead
			// of substituting replacement characters, so any bad byte rejects the whole message.
			final CharsetDecoder resultMsgDecoder = RESULT_MSG_CHARSET.newDecoder();
			resultMsgDecoder.reset();
			resultMsgDecoder.onMalformedInput(CodingErrorAction.REPORT);
			resultMsgDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			CoderResult decodeResult;
			// Example: 300 ASCII bytes fill the buffer exactly and decoding ends in underflow, so
			// the text is accepted; 301 bytes hit overflow and return null.
			final CharBuffer out = CharBuffer.allocate(RESULT_MSG_MAX_LENGTH);
			final ByteBuffer in = ByteBuffer.wrap(msg);
			try {
				// endOfInput true makes an incomplete multi-byte sequence at the end count as
				// malformed rather than pending.
				decodeResult = resultMsgDecoder.decode(in, out, true);
			} catch (final CoderMalfunctionError e) {
				// A decoder that throws unexpectedly is treated like a failed decode, leaving
				// errorMsg null.
				decodeResult = null;
				LOG.warn("Exception thrown during message decoding. ", e);
			}
			if ((decodeResult != null) && !decodeResult.isError() && !decodeResult.isOverflow()) {
				// Flip limits the buffer to the chars actually written, so toString returns only
				// the decoded text.
				out.flip();
				errorMsg = out.toString();
				if (RESULT_MSG_ILLEGAL_CHAR_PTN.matcher(errorMsg).find()) {
					errorMsg = null;
				}
			}
		}
		return errorMsg;
	}
	
}
