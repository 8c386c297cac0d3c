package ch.fendenix.tax.ju.upload;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Generic exception class for issues related to eDéclaration file upload service.
 *
 */
public class UploadServiceException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The error code is optional. Only the three-argument constructor sets it, and every other
   * constructor leaves it null.
   */
  private final @Nullable String errorCode;


  /**
   * Creates an upload service exception with the given message.
   *
   * @param msg the exception message
   */
  public UploadServiceException(@Nullable String msg) {
    this(msg, null, null);
  }

  /**
   * Creates an upload service exception from the given nested throwable.
   *
   * @param cause the {@link Throwable} that caused the exception
   */
  public UploadServiceException(@Nullable Throwable cause) {
    // Passing only a cause leaves the message null, instead of using the cause's text the way
    // Exception(Throwable) would.
    this(null, cause);
  }

  /**
   * Creates an upload service exception from the given the error message and cause.
   *
   * @param msg   the exception message
   * @param cause the {@link Throwable} that caused the exception
   */
  public UploadServiceException(@Nullable String msg, @Nullable Throwable cause) {
    this(msg, cause, null);
  }

  /**
   * Creates an upload service exception with the given message, cause and error code.
   *
   * @param msg       the exception message
   * @param cause     the {@link Throwable} that caused the exception
   * @param errorCode the error code
   */
  public UploadServiceException(@Nullable String msg, @Nullable Throwable cause, @Nullable String errorCode) {
    super(msg, cause);
    this.errorCode = errorCode;
  }

  /**
   * Returns the error code associated with this exception, if any, {@code null} otherwise.
   *
   * @return the error code, may be {@code null}
   */
  public @Nullable String getErrorCode() {
    return errorCode;
  }


}
