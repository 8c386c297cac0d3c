package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * The client interface to MoFEGual eDéclaration upload service.
 * <p>
 * Implementors of that interface must be thread-safe.
 * </p>
 *
 */
public interface UploadServiceClient {

  /**
   * Uploads a ZIP archive to the eDéclaration upload service.
   *
   * @param dataSource     the data source that wraps the InputStream of the ZIP archive to be uploaded
   * @return the upload identifier
   * @throws UploadServiceException on error
   * @throws IOException            if a I/O occurred while reading the input stream of {@code dataSource}
   */
  @NonNull
  UUID upload(@NonNull UploadDataSource dataSource) throws UploadServiceException, IOException, InterruptedException;

  /**
   * Uploads a ZIP archive including Code DI to the eDéclaration upload service.
   *
   * @param dataSource     the data source that wraps the InputStream of the ZIP archive to be uploaded
   * @param codeDI         the Code DI
   * @return the upload identifier
   * @throws UploadServiceException on error
   * @throws IOException            if a I/O occurred while reading the input stream of {@code dataSource}
   */
  @NonNull
  UUID uploadWithCodeDI(@NonNull UploadDataSource dataSource, @NonNull String codeDI)
      throws UploadServiceException, IOException, InterruptedException;

  /**
   * Returns the status of a previous upload.
   *
   * @param uploadIds      the upload identifiers
   * @return a list containing one {@link UploadStatusDTO} object for each input upload ID
   * @throws UploadServiceException on error
   */
  @NonNull List<UploadStatusDTO> getUploadStatus(@NonNull Collection<UUID> uploadIds)
      throws UploadServiceException, IOException, InterruptedException;

  /**
   * Validates a Code DI. If the Code DI is invalid an {@link UploadServiceException} is thrown.
   *
   * @param codeDI the Code DI
   * @return {@code true} is the Code DI is valid, {@code false} if such validation cannot be performed
   * @throws UploadServiceException if the specified Code DI is invalid.
   * @throws IOException            on I/O error
   */
  boolean isCodeDIValid(@NonNull String codeDI) throws UploadServiceException, IOException, InterruptedException;

  /**
   * If this method returns {@code false}, the system cannot check if the needed {@code .ofv} file is already present.
   * A valid Code DI must have been given before.
   * In that case the client must ask the user whether the {@code .ofv} file is already imported and advice the user
   * by using {@link #getValidationURL(NoContribuable, UUID, UploadConfiguration.UploadType) getValidationURL}.
   *
   * @return {@code true} if the {@code .ofv} file can be checked automatically
   */
  boolean isValidationPerformed() throws UploadServiceException, IOException, InterruptedException;

  /**
   * Returns the validation URL to advice for the given numeroContribuable, uploadID and upload type.
   *
   * @param numeroContribuable the {@link NoContribuable}
   * @param uploadId           the upload identifier
   * @param uploadType         the {@link UploadConfiguration.UploadType}
   * @return the given upload confirmation URL
   */
  @NonNull URL getValidationURL(@NonNull NoContribuable numeroContribuable,
                                @NonNull UUID uploadId,
                                UploadConfiguration.@NonNull UploadType uploadType);

  /**
   * Uploads logs under a correlation identifier.
   * It's possible to send multiple logfiles with the same correlationId
   *
   * @param contents the content of the logfile (xml)
   * @param source the source of the logs
   * @param correlationId the correlation identifier of the logs
   */
  void sendUploadLog(@NonNull byte[] contents, @NonNull String source, @NonNull UUID correlationId)
      throws UploadServiceException, IOException, InterruptedException;

  /**
   * An identifying string of the implementation, typically containing the URL of the upload service.
   *
   * @return the client description
   */
  @NonNull String getDescription();

  /**
   * Shutdown the client and releases all resources owned.
   */
  void shutdown();

  /**
   * Returns the tax payer number the client was bound to when it was created.
   */
  @NonNull NoContribuable getNumeroContribuable();

  /**
   * Returns the fiscal year the client was bound to when it was created.
   */
  int getYear();

}
