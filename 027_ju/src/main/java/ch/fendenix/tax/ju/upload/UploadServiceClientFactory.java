package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.ju.Environment;
import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import java.util.ServiceLoader;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The {@link UploadServiceClientFactory} is a {@link ServiceLoader}-compatible factory class allowing login on the
 * eDéclaration upload service, obtaining a {@link UploadServiceClient client} that will be further used for exchanges.
 *
 */
public abstract class UploadServiceClientFactory {

  /**
   * One loader is shared by all calls. Iterating it lazily instantiates and caches the providers
   * that are found.
   */
  private static final ServiceLoader<UploadServiceClientFactory> UPLOAD_SERVICE_CLIENT_FACTORY_LOADER =
      ServiceLoader.load(UploadServiceClientFactory.class);


  /**
   * Creates a new {@link UploadServiceClient} instance targeting the eDéclaration upload service environment, binding
   * it to the specified tax payer number and fiscal year.
   *
   * @param taxPayerNumber the tax payer number
   * @param fiscalYear     the fiscal year
   * @return a new {@link UploadServiceClient} instance
   */
  public static @NonNull UploadServiceClient login(NoContribuable taxPayerNumber, int fiscalYear) {
    if (taxPayerNumber == null) {
      throw new NullPointerException("Tax payer number cannot be null");
    }
    if (fiscalYear < 1) {
      throw new IllegalArgumentException("Fiscal year mut be a positive and non-zero");
    }

    Environment environment = Environment.getCurrentEnvironment();
    // The first factory that returns a non-null client for the current environment wins, so
    // provider order decides which one is used when several match.
    for (UploadServiceClientFactory factory : UPLOAD_SERVICE_CLIENT_FACTORY_LOADER) {
      UploadServiceClient client = factory.login(environment, taxPayerNumber, fiscalYear);
      if (client != null) {
        return client;
      }
    }
    throw new IllegalStateException(
        String.format(
            "Cannot locate client implementation for current environment (%s).",
            environment));
  }


  /**
   * Implementations return null when they do not serve the given environment, which lets the next
   * provider be tried.
   */
  protected abstract UploadServiceClient login(Environment environment, NoContribuable taxPayerNumber, int fiscalYear);

}
