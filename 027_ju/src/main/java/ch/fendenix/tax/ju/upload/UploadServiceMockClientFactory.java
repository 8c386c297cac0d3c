/*
 * Creates an in-memory mock upload client bound to the given taxpayer number and year only for the
 * MOCKED environment; any other environment gets null, which callers must handle.
 */
package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.ju.Environment;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

public class UploadServiceMockClientFactory extends UploadServiceClientFactory {

	@Override
	public UploadServiceClient login(Environment environment, NoContribuable numeroContribuable, int year) {
		if (environment == Environment.MOCKED) {
			return new UploadServiceMockClient(numeroContribuable, year);
		} else {
			return null;
		}
	}

}
