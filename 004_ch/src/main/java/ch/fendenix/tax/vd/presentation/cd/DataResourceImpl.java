/*
 * Resolves resource codes through ResourceEnum.forCode and reads their files through a
 * FileSystemResourceProvider passed to DataResourceBase.
 */
package ch.fendenix.tax.vd.presentation.cd;

import ch.fendenix.tax.common.engine.DataResourceBase;
import ch.fendenix.tax.common.engine.util.Resource;
import ch.fendenix.tax.common.presentation.cd.util.FileSystemResourceProvider;

import javax.annotation.Nonnull;

/**
 * Target specific implementation of the DataResource interface.
 */
public class DataResourceImpl extends DataResourceBase {

	public DataResourceImpl() {
		super(new FileSystemResourceProvider());
	}

	@Nonnull
	@Override
	protected Resource getResource(String code) {
		// forCode throws on null or unknown codes, so null is never returned.
		return ResourceEnum.forCode(code);
	}
}
