package ch.fendenix.tax.common.integration.util.failure;

import javax.ejb.EJBException;

/**
 * Mit dieser Exception wird angegeben, dass ein Objekt nicht persistiert werden konnte.
 */
public class StorageException extends EJBException {
  /**
   * Unchecked through EJBException, so callers need not declare it and a container may roll back
   * the transaction when it escapes.
   */
  private static final long serialVersionUID = 1L;

  public StorageException() {
    super();
  }

  public StorageException(Exception e) {
    super(e);
  }

  public StorageException(String message, Exception cause) {
    super(message, cause);
  }

  public StorageException(String message) {
    super(message);
  }

}
