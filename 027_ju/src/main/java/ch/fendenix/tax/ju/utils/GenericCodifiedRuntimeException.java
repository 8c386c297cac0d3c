/*
 * Unchecked counterpart of GenericCodifiedException. A null code falls back to GENERIC, so getCode
 * never returns null, and the params array is stored as passed, without a copy.
 */
package ch.fendenix.tax.ju.utils;

public class GenericCodifiedRuntimeException extends RuntimeException implements CodifiedException {

	private static final long serialVersionUID = 1L;

	private final ErrorCode code;
	private final Object[] params;

	public GenericCodifiedRuntimeException(String msg, ErrorCode code, Object... params) {
		this(msg, null, code, params);
	}

	public GenericCodifiedRuntimeException(String msg, Throwable cause, ErrorCode code, Object... params) {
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
