package ch.fendenix.tax.ju.upload;

import ch.fendenix.tax.ju.transfer.dto.NoContribuable;

import javax.activation.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * An {@link UploadDataSource} is a {@link DataSource} wrapping an {@link java.io.InputStream} corresponding to a ZIP
 * archive containing all the tax statement input data required by MoFEGual application.
 *
 */
public abstract class UploadDataSource implements DataSource {

  private final NoContribuable numeroContribuable;

  private final int year;

  private final String digest;


  /**
   * Both the tax payer number and the digest are mandatory; the year is stored as given and is not
   * range-checked here.
   */
  protected UploadDataSource(@NonNull NoContribuable numeroContribuable, int year, @NonNull String digest) {
    if (numeroContribuable == null) {
      throw new NullPointerException("Tax payer number cannot be null.");
    }
    this.numeroContribuable = Objects.requireNonNull(numeroContribuable, "Tax payer number cannot be null.");
    this.year = year;
    this.digest = Objects.requireNonNull(digest, "Archive digest cannot be null.");
  }

  @Override
  public String getContentType() {
    return "application/octet-stream";
  }

  /**
   * The file name depends only on the tax payer number and year, e.g. number 123 and year 2023
   * give "tax_archive_123_2023.zip", so two sources for the same pair share a name.
   */
  @Override
  public String getName() {
    // Format is: tax_archive_n°contribuable_annéeFiscale.zip
    return "tax_archive_".concat(numeroContribuable.toString()).concat("_").concat(String.valueOf(year)).concat(".zip");
  }

  /**
   * @throws IOException
   * {@inheritDoc}
   */
  @Override
  public OutputStream getOutputStream() throws IOException {
    // The source is read-only, so any attempt to write through the DataSource API fails.
    throw new IOException("This data source is read-only.");
  }

  /**
   * Returns the digest (*not* encoded) of the resource where this data source will deliver the content from.
   *
   * @return the resource digest expressed as a string
   */
  public @NonNull
  String getDigest() {
    // The value returned is exactly the string passed to the constructor, never null.
    return digest;
  }
}
