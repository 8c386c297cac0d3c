package ch.fendenix.tax.ge.pp.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pp.presentation.cd.justificatifs.UserDocument;
import ch.ge.afc.ael.fo.teledeclaration.pp.EnumCodeErreurTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pp.ResultatTeleversement;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderMalfunctionError;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the {@link ResultatTeleversement result} of the upload web-service into something presentable to the user: a
 * success indicator, an error message, the content.
 */
public class UploadResultDTO {

	private static final Logger LOG = LoggerFactory.getLogger(UploadResultDTO.class);

	private static final int RESULT_MSG_MAX_LENGTH = 300;
	private static final Pattern RESULT_MSG_ILLEGAL_CHAR_PTN = Pattern.compile("\\p{C}");

	private final boolean success;
	private final String userErrorMsg;
	private final byte[] content;

	private UploadResultDTO(final boolean success, final String userErrorMsg, final byte[] content) {
		this.success = success;
		this.userErrorMsg = userErrorMsg;
		this.content = content;
	}

	/**
	 * Converts the given "raw" web-service output to an
	 * instance of this class.
	 *
	 * @param result
	 *            the web-service result
	 * @param docs
	 *            the list of submitted documents, used for error message mapping
	 * @return the converted instance
	 */
	static UploadResultDTO process(@Nonnull final ResultatTeleversement result,
		@Nonnull final List<UserDocument> docs) {
		final EnumCodeErreurTeleversement errorCode = result.getCode();
		// Only OK counts as success; any other code, including null or one not handled below,
		// leads to an error message.
		final boolean success = errorCode == EnumCodeErreurTeleversement.OK;
		String errorMsg;
		if (success) {
			errorMsg = null;
		} else {
			// The mapped message is tried first; the raw result bytes are read as text only when
			// the code has no mapping.
			errorMsg = resolveErrorMessage(errorCode, result.getInfo(), docs);
			if (errorMsg == null) {
				final String decodedMsg = decodeMsg(result.getResultat());
				if (decodedMsg != null) {
					LOG.warn("Received unknown error code {}, interpreted upload result as textual data: {}",
						errorCode, decodedMsg);
					errorMsg = decodedMsg;
				} else {
					LOG.warn("Received unknown error code {}, but cannot interpret the upload result as textual data.",
						errorCode);
					errorMsg = Messages.translate("label.upload.error.other");
				}

			}
		}
		// Invariant kept by this method: a failed result always carries a non-null message, so
		// callers can show getUserErrorMsg() without a null check.
		assert success || errorMsg != null;
		// The raw result bytes are kept in both the success and the failure case.
		return new UploadResultDTO(success, errorMsg, result.getResultat());
	}

	/**
	 * Maps an error enum and an optional (additional error information) to a user-facing message.
	 *
	 * @param errorCode
	 *            the error code
	 * @param info
	 *            additional information (may be null)
	 * @param docs
	 *            the list of submitted documents, used for error message mapping (may be null)
	 * @return the mapped message string, or null if the error could not be mapped
	 */
	static String resolveErrorMessage(@Nullable final EnumCodeErreurTeleversement errorCode,
		@Nullable final String info,
		@Nullable final List<UserDocument> docs) {
		// A null code yields null, so process falls back to decoding the result bytes.
		if (errorCode == null) {
			return null;
		}
		String errorKey = null;
		Object[] errorArgs = null;
		switch (errorCode) {
		case ERR_COHERENCE_DATA:
			errorKey = "label.upload.error.enum.coherence";
			break;
		case ERR_CONTROLE_METIER:
			errorKey = "label.upload.error.enum.metier";
			break;
		case ERR_DECODAGE:
			errorKey = "label.upload.error.enum.decode";
			break;
		case ERR_CRYPTAGE:
			errorKey = "label.upload.error.enum.cryptage";
			break;
		case ERR_INTERNE:
		// Internal errors and service unavailability share one message.
		case ERR_SERVICE_INDISPONIBLE:
			errorKey = "label.upload.error.enum.interne";
			break;
		case ERR_VERSION_OBSOLETE:
			errorKey = "label.upload.error.enum.obsolete";
			break;
		case ERR_PARAMETRE:
			errorKey = "label.upload.error.enum.parametre";
			break;
		case ERR_SIGNATURE:
			errorKey = "label.upload.error.enum.signature";
			break;
		case ERR_MANDAT_EN_LIGNE:
			errorKey = "label.upload.error.enum.mandat";
			break;
		case ERR_PERIODE_INVALIDE:
			errorKey = "label.upload.error.enum.periode";
			break;
		case ERR_PIECE_JOINTE:
			UserDocument doc = null;
			if (info != null && docs != null) {
				try {
					// info is taken as the zero-based position of the failing document in docs,
					// the same order in which UploadWSClient numbers the attachments starting at
					// 0.
					final int docId = Integer.parseInt(info);
					// A negative or too large id throws IndexOutOfBoundsException and is handled
					// below like an unparsable one.
					doc = docs.get(docId);
				} catch (final NumberFormatException e) {
					LOG.error("Cannot parse document id from: " + info);
				} catch (final IndexOutOfBoundsException e) {
					LOG.error("No such document: " + info);
				}
			}
			// An unparsable or unknown document id still yields a message, the generic attachment
			// one without arguments.
			if (doc != null) {
				errorKey = "label.upload.error.enum.attachment";
				errorArgs = new Object[] {
					doc.getDescription(),
					doc.getOrigFilename(),
				};
			} else {
				errorKey = "label.upload.error.enum.attachment.unknown";
			}
			break;
		// Codes without a case, including OK, leave errorKey null and so return null.
		default:
			// nothing to do
		}
		// Get Localized message
		return errorKey != null ? Messages.translate(errorKey, errorArgs) : null;
	}

	/**
	 * Returns true if the upload succeeded, false otherwise.<br>
	 * In the latter case, {@link #getUserErrorMsg()} will return a (localized) description of the error.
	 *
	 * @return true on success, false otherwise
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * If {@link #isSuccess()} returns false, this will return a (localized) description of the error.
	 *
	 * @return the localized error description of the upload operation, or null if the upload succeeded
	 */
	@Nullable
	public String getUserErrorMsg() {
		return userErrorMsg;
	}

	/**
	 * Returns the web-service result data as raw bytes.
	 *
	 * @return the raw data of the web-service result (may be null)
	 */
	@Nullable
	public byte[] getContent() {
		return content;
	}

	/**
	 * Attempts to interpret the given UTF-8 encoded content as a human-readable message.
	 *
	 * @param message
	 *            the byte array to decode
	 * @return the decoded string, or null if the input was null, empty or otherwise could not be decoded to a message
	 */
	private static String decodeMsg(@Nullable final byte[] message) {
		String errorMsg = null;
		if (message != null && message.length > 0) {
			// A new decoder per call, because CharsetDecoder keeps state and is not thread-safe.
			final CharsetDecoder resultMsgDecoder = StandardCharsets.UTF_8.newDecoder();
			resultMsgDecoder.reset();
			// REPORT rather than REPLACE, so binary data fails to decode instead of turning into
			// replacement characters.
			resultMsgDecoder.onMalformedInput(CodingErrorAction.REPORT);
			resultMsgDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);
			// The output buffer caps the message at 300 chars; longer text overflows and is
			// discarded as a whole rather than cut.
			final CharBuffer out = CharBuffer.allocate(RESULT_MSG_MAX_LENGTH);
			final ByteBuffer in = ByteBuffer.wrap(message);
			CoderResult decodeResult;
			try {
				// endOfInput is true because the whole message is in one buffer.
				decodeResult = resultMsgDecoder.decode(in, out, true);
			} catch (final CoderMalfunctionError e) {
				decodeResult = null;
				LOG.warn("Exception thrown during message decoding. ", e);
			}
			// Overflow means the text was longer than RESULT_MSG_MAX_LENGTH, e.g. 400 chars, and
			// is rejected rather than truncated.
			if (decodeResult != null && !decodeResult.isError() && !decodeResult.isOverflow()) {
				// flip switches the buffer from writing to reading so toString returns only the
				// decoded chars.
				out.flip();
				errorMsg = out.toString();
				// Messages containing control characters are not used
				if (RESULT_MSG_ILLEGAL_CHAR_PTN.matcher(errorMsg).find()) {
					errorMsg = null;
				}
			}
		}
		return errorMsg;
	}
}
