/*
 * Holds the single JU data resource, created when the class loads over a new
 * FileSystemResourceProvider and returned by getInstance.
 */
package ch.fendenix.tax.ju.presentation.cd;

import ch.fendenix.tax.common.presentation.cd.util.FileSystemResourceProvider;
import ch.fendenix.tax.ju.presentation.common.JuDataResourceBase;

public final class FileSystemDataResource extends JuDataResourceBase {

	private static final FileSystemDataResource INSTANCE = new FileSystemDataResource();

	private FileSystemDataResource() {
		super(new FileSystemResourceProvider());
	}

	public static FileSystemDataResource getInstance() {
		return INSTANCE;
	}

}
