/*
 * Checked exception carrying an ErrorCode and message parameters. A null code is replaced by
 * GENERIC, so getCode never returns null. The params array is stored exactly as passed.
 */
package ch.fendenix.tax.ju.utils;

public class GenericCodifiedException extends Exception implements CodifiedException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode code;
	private final Object[] params;

	public GenericCodifiedException(String msg, ErrorCode code, Object... params) {
		this(msg, null, code, params);
	}

	public GenericCodifiedException(String msg, Throwable cause, ErrorCode code, Object... params) {
		super(msg, cause);
		this.code = code != null ? code : ErrorCode.GENERIC;
		this.params = params;
	}

	@Override
	public ErrorCode getCode() {
		return code;
	}

	@Override
	public Object[] getParams() {
		return params;
	}

}
