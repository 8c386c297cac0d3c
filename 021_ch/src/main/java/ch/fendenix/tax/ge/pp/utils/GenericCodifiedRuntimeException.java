package ch.fendenix.tax.ge.pp.utils;

/**
 * Good-old exception (unchecked) extended to include an {@link ErrorCode}. {@link ErrorCode#GENERIC} is used if no
 * code is provided.
 */
public class GenericCodifiedRuntimeException extends RuntimeException implements CodifiedException {

  private static final long serialVersionUID = 1L;

  private final ErrorCode code;
  private final Object[] params;

  public GenericCodifiedRuntimeException(final String msg, final ErrorCode code, final Object... params) {
    this(msg, null, code, params);
  }

  public GenericCodifiedRuntimeException(final String msg, final Throwable cause, final ErrorCode code, final Object... params) {
    super(msg, cause);

    // A null code becomes GENERIC, so getCode never returns null.
    this.code = code != null ? code : ErrorCode.GENERIC;
    // The array is kept as passed. With no extra arguments it is empty.
    this.params = params;
  }

  @Override
  public ErrorCode getCode() {
    return this.code;
  }

  @Override
  public Object[] getParams() {
    return params;
  }
}
