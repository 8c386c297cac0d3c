/*
 * Checked exception that carries only a flag, set once by the constructor and read back through
 * isImportPossible(); it has no message or cause.
 */
package ch.fendenix.tax.common.transfer.failure;

import java.io.Serializable;

public class ImportCaseNotReleasedException extends Exception implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean importPossible;

    public ImportCaseNotReleasedException(boolean importPossible) {
        this.importPossible = importPossible;
    }

    public boolean isImportPossible() {
        return importPossible;
    }
}
