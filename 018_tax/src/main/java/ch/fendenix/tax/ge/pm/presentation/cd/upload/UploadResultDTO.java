/*
 * Turns a web-service upload result into a success flag, a message for the user, the raw result
 * bytes and a flag for the online-mandate error. process picks the message in order: a translated
 * label for a known error code, then the result bytes read as short UTF-8 text, then a generic
 * label. resolveErrorMessage and decodeMsg return null when they have no message, and that null
 * moves process on to the next fallback.
 */
package ch.fendenix.tax.ge.pm.presentation.cd.upload;

import ch.fendenix.tax.common.presentation.cd.Messages;
import ch.fendenix.tax.ge.pm.presentation.cd.justificatifs.UploadedDocument;
import ch.ge.afc.ael.fo.teledeclaration.pm.EnumCodeErreurTeleversement;
import ch.ge.afc.ael.fo.teledeclaration.pm.ResultatTeleversement;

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
 * Result of an upload operation.
 *
 */
public class UploadResultDTO {

	private static final Logger LOG = LoggerFactory.getLogger(UploadResultDTO.class);

	/**
	 * Capacity of the decode buffer in characters; a result that decodes to more characters
	 * overflows and is rejected, not truncated.
	 */
	private static final int RESULT_MSG_MAX_LENGTH = 300;

	/**
	 * \p{C} covers control, format, unassigned, private-use and surrogate characters; one such
	 * character discards the decoded text.
	 */
	private static final Pattern RESULT_MSG_ILLEGAL_CHAR_PTN = Pattern.compile("\\p{C}");

	private final boolean success;

	private final String userErrorMsg;

	private final byte[] content;

	private final boolean isContribuableError;

	/** Private constructor */
	private UploadResultDTO(boolean success, String userErrorMsg, byte[] content, boolean isContribuableError) {
		this.success = success;
		this.userErrorMsg = userErrorMsg;
		this.content = content;
		this.isContribuableError = isContribuableError;
	}

	static UploadResultDTO process(@Nonnull ResultatTeleversement result, @Nonnull List<UploadedDocument> docs) {
		EnumCodeErreurTeleversement errorCode = result.getCode();
		boolean success = errorCode == EnumCodeErreurTeleversement.OK;
		String errorMsg;
		if (success) {
			errorMsg = null;
		} else {
			// The document list lets an attachment error name the document that the service refers
			// to.
			errorMsg = resolveErrorMessage(errorCode, result.getInfo(), docs);
			if (errorMsg == null) {
				errorMsg = decodeMsg(result.getResultat());
				if (errorMsg != null) {
					LOG.warn("Received unknown error code {}, interpreted upload result as textual data: {}",
						errorCode, errorMsg);
				} else {
					LOG.warn("Received unknown error code {}, but cannot interpret the upload result as textual data.",
						errorCode);
					errorMsg = Messages.translate("label.upload.error.other");
				}
			}
		}
		// Every failure must leave with some message, at worst the generic label.
		assert success || errorMsg != null;
		// The contribuable flag is true only for ERR_MANDAT_EN_LIGNE; the raw result bytes are
		// kept whether or not the upload succeeded.
		return new UploadResultDTO(success,
			errorMsg,
			result.getResultat(),
			errorCode == EnumCodeErreurTeleversement.ERR_MANDAT_EN_LIGNE);
	}

	@SuppressWarnings("null")
	static String resolveErrorMessage(@Nullable EnumCodeErreurTeleversement errorCode, @Nullable String info, @Nullable List<UploadedDocument> docs) {
		// A null code gives no label, so process falls back to decoding the result bytes.
		if (errorCode == null) {
			return null;
		}
		String errorKey = null;
		String[] errorArgs = null;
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
		case ERR_INTERNE:
			errorKey = "label.upload.error.enum.interne";
			break;
		case ERR_SERVICE_INDISPONIBLE:
			errorKey = "label.upload.error.enum.unavailable";
			break;
		case ERR_VERSION_OBSOLETE:
			errorKey = "label.upload.error.enum.obsolete";
			break;
		case ERR_MANDAT_EN_LIGNE:
			errorKey = "label.upload.error.enum.mandat";
			break;
		case ERR_PIECE_JOINTE:
			UploadedDocument doc = null;
			if (info != null && docs != null) {
				try {
					// info is read as a zero-based index into docs. With three docs, "2" picks the
					// third one, while "x" or "7" is logged and gives the unknown-attachment
					// label.
					int docId = Integer.parseInt(info);
					doc = docs.get(docId);
				} catch (NumberFormatException e) {
					LOG.error("Cannot parse document id from: " + info);
				} catch (IndexOutOfBoundsException e) {
					LOG.error("No such document: " + info);
				}
			}
			if (doc != null) {
				errorKey = "label.upload.error.enum.attachment";
				errorArgs = new String [] {doc.getDescription(), doc.getOrigFilename()};
			} else {
				errorKey = "label.upload.error.enum.attachment.unknown";
			}
			break;
		// Other codes leave the key null, so null is returned and process tries decoding.
		default:
			break;
		}
		return errorKey != null ? Messages.translate(errorKey, (Object[])errorArgs) : null;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isContribuableError() {
		return isContribuableError;
	}

	@Nullable
	public String getUserErrorMsg() {
		return userErrorMsg;
	}

	@Nullable
	public byte[] getContent() {
		return content;
	}

	@SuppressWarnings("null")
	private static String decodeMsg(@Nullable byte[] message) {
		String errorMsg = null;
		// A null or empty array gives null.
		if (message != null && message.length > 0) {
			CharsetDecoder resultMsgDecoder = StandardCharsets.UTF_8.newDecoder();
			resultMsgDecoder.   reset();
			// REPORT makes invalid UTF-8 end the decode with an error result instead of putting in
			// replacement characters.
			resultMsgDecoder.   onMalformedInput(CodingErrorAction.REPORT);
			resultMsgDecoder.   onUnmappableCharacter(CodingErrorAction.REPORT);
			CharBuffer out = CharBuffer.allocate(RESULT_MSG_MAX_LENGTH);
			ByteBuffer in = ByteBuffer.wrap(message);
			CoderResult decodeResult;
			try {
				// The whole array is decoded in one call, with end of input set. For example, a
				// 400-character message overflows the 300-character buffer and gives null.
				decodeResult = resultMsgDecoder.decode(in, out, true);
			} catch (CoderMalfunctionError e) {
				decodeResult = null;
				LOG.warn("Exception thrown during message decoding. ", e);
			}
			if (decodeResult != null && !decodeResult.isError() && !decodeResult.isOverflow()) {
				// Flip limits the buffer to the characters written and moves back to their start,
				// so toString returns only the decoded text.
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
