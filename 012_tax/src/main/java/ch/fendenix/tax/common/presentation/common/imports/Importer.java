/*
 * Contract every main importer fulfils; ImportUtil builds one reflectively from an ImportContext
 * and calls doImport with the password.
 */
package ch.fendenix.tax.common.presentation.common.imports;

import ch.fendenix.tax.common.transfer.failure.InvalidAuthenticationException;

import java.io.IOException;

public interface Importer {

	public abstract void doImport(String password)
		throws InvalidAuthenticationException, ImportException, IOException;

}
