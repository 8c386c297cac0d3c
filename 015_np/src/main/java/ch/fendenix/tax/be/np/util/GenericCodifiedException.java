/*
 * Checked exception carrying an ErrorCode and its message arguments. getMessage joins the code,
 * the label translated by ErrorCode.format and the technical message given to the constructor.
 */
package ch.fendenix.tax.be.np.util;

public class GenericCodifiedException extends Exception implements CodifiedException {
	private static final long serialVersionUID = 1L;

	private final ErrorCode code;
	private final Object[] params;

	public GenericCodifiedException(final String _msg, final ErrorCode _code, final Object... _parms) {
		// Delegates with no cause.
		this(_msg, null, _code, _parms);
	}

	public GenericCodifiedException(final String _msg, final Throwable _origin, final ErrorCode _code,
			final Object... _parms) {
		super(_msg, _origin);
		// A null code falls back to GENERIC, so getCode and getMessage never see null.
		this.code = _code != null ? _code : ErrorCode.GENERIC;
		this.params = _parms;
	}

	@Override
	public ErrorCode getCode() {
		return this.code;
	}

	@Override
	public Object[] getParams() {
		return this.params;
	}

	@Override
	public String getMessage() {
		final ErrorCode code = getCode();
		final StringBuilder builder = new StringBuilder();
		// The code appears twice, because format already prefixes it: "Error code: 0000 - [0000] -
		// " followed by the translated text.
		builder.append("Error code: ").append(code.code()).append(" - ").append(code.format(getParams())).append("\n");
		builder.append("Technical message: ").append(super.getMessage());
		return builder.toString();
	}
}
