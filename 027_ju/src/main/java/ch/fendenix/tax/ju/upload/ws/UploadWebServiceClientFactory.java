package ch.fendenix.tax.ju.upload.ws;

import ch.fendenix.tax.common.integration.conf.ApplicationConfig;
import ch.fendenix.tax.ju.Environment;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;
import ch.fendenix.tax.ju.upload.UploadServiceClient;
import ch.fendenix.tax.ju.upload.UploadServiceClientFactory;

/**
 * Serves every environment but MOCKED with the web-service client, on the upload service of the
 * application configuration ({@link UploadWebServiceConfiguration}).
 */
public class UploadWebServiceClientFactory extends UploadServiceClientFactory {

    @Override
    protected UploadServiceClient login(Environment environment, NoContribuable numeroContribuable, int year) {
        if (environment == Environment.MOCKED) {
            // For MOCKED this factory serves no client and returns null.
            return null;
        }
        // Each login reads a new configuration and gives a client bound to the tax payer and year.
        return new UploadWebServiceClient(new UploadWebServiceConfiguration(ApplicationConfig.getInstance()), numeroContribuable, year);
    }
}
