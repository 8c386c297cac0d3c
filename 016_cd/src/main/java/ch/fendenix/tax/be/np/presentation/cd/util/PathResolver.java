package ch.fendenix.tax.be.np.presentation.cd.util;

import java.io.File;

/**
 * Supplies a file to callers without fixing how its path is found.
 */
public interface PathResolver {

	/**
	 * returns requested file
	 * @return requested file
	 */
	File getFile();
}
