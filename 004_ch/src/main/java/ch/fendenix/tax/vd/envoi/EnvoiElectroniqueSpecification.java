/*
 * Holds the fixed entry names, protocol and provider number for an electronic filing archive, and
 * builds the service URL for an operation from a host name, the operation's path and the request's
 * fields. Login and confirm-overwrite URLs add provider, control code, taxpayer and tax year as
 * query parameters, while upload and cancel-overwrite URLs carry only host and path.
 */
package ch.fendenix.tax.vd.envoi;

import java.text.MessageFormat;
import java.util.regex.Pattern;

public final class EnvoiElectroniqueSpecification {

	public static final String DECLA_PDF_FNAME = "di.pdf";

	public static final String RECAP_PDF_FNAME = "recapitulatif.pdf";

	public static final String XML_BC_FNAME = "di.xml";

	public static final int FENDENIX_PROVIDER_CODE = 3;

	public static final String SSL_PROTOCOL = "TLSv1.2";

	private static final String BASE_URL_FORMAT = "https://{0}/fiscalite/addi/{1}";

	private static final String GET_PARAM_STRING_FORMAT = "?provider={2,number,#}&control-code={3}&tax-payer={4}&tax-year={5,number,####}";

	/**
	 * MessageFormat is not thread-safe, so each thread gets its own instance. The provider and
	 * year patterns use no grouping, so 1234 prints as 1234 and not as 1,234.
	 */
	private static final ThreadLocal<MessageFormat> UPLOAD_URL_WITH_PARAMS_FORMAT = new ThreadLocal<MessageFormat>() {

		@Override
		protected MessageFormat initialValue() {
			return new MessageFormat(BASE_URL_FORMAT + GET_PARAM_STRING_FORMAT);
		}
	};

	private static final ThreadLocal<MessageFormat> UPLOAD_URL_FORMAT = new ThreadLocal<MessageFormat>() {

		@Override
		protected MessageFormat initialValue() {
			return new MessageFormat(BASE_URL_FORMAT);
		}
	};

	private EnvoiElectroniqueSpecification() {
	}

	public static String formatURLEnvoi(final String hostName, final EnvoiElectroniqueOperation operation, final EnvoiElectroniqueServiceRequest request) {
		if (hostName == null || operation == null || request == null) {
			throw new NullPointerException("Invalid null parameter");
		}
		final String url;
		switch (operation) {
		case LOGIN:
		case CONFIRM_OVERWRITE:
			url = UPLOAD_URL_WITH_PARAMS_FORMAT.get().format(new Object[] { hostName, operation.getPath(), request.getProvider(), request.getControlCode(),
					request.getTaxPayer(), request.getTaxYear() });
			break;
		case UPLOAD:
		case CANCEL_OVERWRITE:
			url = UPLOAD_URL_FORMAT.get().format(new Object[] { hostName, operation.getPath() });
			break;
		// Only the four listed operations are mapped, and any other value ends in an
		// AssertionError instead of a URL.
		default:
			throw new AssertionError("Unknown operation: " + operation);
		}
		return url;
	}

	/**
	 * Under matches(), only exactly four or exactly six letters or digits pass, so a
	 * five-character code fails both alternatives.
	 */
	public static final Pattern CONTROL_CODE_PTN = Pattern.compile("\\p{Alnum}{4}|\\p{Alnum}{6}");
}
