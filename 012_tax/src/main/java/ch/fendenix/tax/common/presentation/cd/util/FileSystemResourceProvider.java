/*
 * Reads resources from a directory on disk, fixed at construction from the "resources.cd.dir"
 * setting or a relative default. getReader joins each requested path to that directory and decodes
 * the file with the engine's shared resource charset.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import ch.fendenix.tax.common.engine.DataResourceBase;
import ch.fendenix.tax.common.engine.util.ResourceProvider;
import ch.fendenix.tax.common.presentation.cd.TaxmeConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.annotation.Nonnull;

/**
 * {@link ResourceProvider} implementation for resources that exist in the file system (not in the
 * jar archive)
 */
public class FileSystemResourceProvider implements ResourceProvider {

  /** Base directory of resources. */
  private final File resourceDir;

  /** Default constructor. */
  public FileSystemResourceProvider() {
    // A relative directory resolves against the process working directory.
    resourceDir = new File(TaxmeConfig.getString("resources.cd.dir", "config/cd/resources/"));
  }

  @Override
  public @Nonnull Reader getReader(@Nonnull String path) {
    File resourceFile = new File(resourceDir, path);
    try {
      // The caller owns the returned reader and must close it.
      return new InputStreamReader(
          new FileInputStream(resourceFile), DataResourceBase.RESOURCES_CHARSET);
    } catch (FileNotFoundException e) {
      // A missing file becomes an unchecked exception, so the method never returns null.
      throw new IllegalArgumentException("No file found at location: " + resourceFile);
    }
  }
}
