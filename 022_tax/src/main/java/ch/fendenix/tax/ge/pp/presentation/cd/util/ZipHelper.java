/*
 * Writes a file or directory tree into a zip archive and extracts an archive into a directory,
 * using java.nio paths. Zipping walks the tree with a file visitor that adds one entry per
 * directory, named with a trailing "/", and one per file, each named relative to an optional base
 * path with forward slashes. Unzipping resolves each entry under the target, refuses any entry
 * whose normalized path leaves the target, and creates parent directories before copying.
 */
package ch.fendenix.tax.ge.pp.presentation.cd.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class to zip and unzip files.
 */
public class ZipHelper {

	private ZipHelper() {
		super();
	}

	/**
	 * The source's parent is the base, so entry names begin with the source's own name. Zipping
	 * /data/export yields "export/" and "export/a.xml". A source with no parent leaves the base
	 * null, and entry names are then the visited paths as given.
	 */
	public static void zip(@Nonnull Path source, @Nonnull Path zipFile) throws IOException {
		Objects.requireNonNull(source, "Source file or directory cannot be null.");
		Objects.requireNonNull(zipFile, "Target zip file cannot be null.");
		zip(source, source.getParent(), zipFile);
	}

	public static void zip(
		@Nonnull Path source,
		@Nullable Path relativeTo,
		@Nonnull Path zipFile) throws IOException {
		Objects.requireNonNull(source, "Source file or directory cannot be null.");
		Objects.requireNonNull(zipFile, "Target zip file cannot be null.");
		// startsWith compares whole path components, so /data/ex is not a parent of /data/export.
		if (relativeTo != null && !source.startsWith(relativeTo)) {
			throw new IllegalArgumentException("Relative-to must point to a parent of the source directory.");
		}

		// Closing the stream at the end of the try block finishes the archive.
		// Files.newOutputStream creates the zip file or truncates an existing one.
		try (ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(zipFile)))) {
			Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
					return addEntry(dir, true);
				}

				@Override
				public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
					return addEntry(file, false);
				}

				private FileVisitResult addEntry(Path path, boolean isDirectory) throws IOException {
					// A regular file equal to the base would relativize to an empty entry name, so
					// a base that is itself a file is rejected.
					if (!isDirectory && path.equals(relativeTo)) {
						throw new IOException("Relative-to must point to a directory.");
					}
					Path target = relativeTo != null ? relativeTo.relativize(path) : path;
					// Backslash separators are turned into "/", the separator zip entry names use.
					String entryName = target.toString().replaceAll("\\\\", "/");
					// The trailing "/" is what makes ZipEntry.isDirectory report a directory
					// entry.
					if (isDirectory) {
						entryName = entryName + "/";
					}
					zipStream.putNextEntry(new ZipEntry(entryName));
					if (!isDirectory) {
						// The file's bytes go into the entry just opened. The next putNextEntry or
						// the stream's close ends it.
						Files.copy(path, zipStream);
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
	}

	public static void unzip(
		@Nonnull Path zipFile,
		@Nonnull Path target) throws IOException {
		Objects.requireNonNull(zipFile, "Zip file cannot be null.");
		Objects.requireNonNull(target, "Target directory cannot be null.");

		try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zipFile)))) {
			ZipEntry entry;
			// The target is normalized once so each entry's normalized path can be prefix-checked
			// against it.
			final Path normalizedTarget = target.normalize();

			while ((entry = zipStream.getNextEntry()) != null) {

				if (entry.isDirectory()) {
					Path dirPath = target.resolve(entry.getName());
					// reject entries escaping the target directory
					if (!dirPath.normalize().startsWith(normalizedTarget)) {
						throw new IOException("Zip entry outside of target directory: " + entry.getName());
					}
					Files.createDirectories(dirPath);
				} else {
					// Backslashes in file entry names become the platform separator, so such names
					// extract into subdirectories rather than into one flat file name.
					Path filePath = target.resolve(entry.getName().replace("\\", File.separator));
					// reject entries escaping the target directory
					if (!filePath.normalize().startsWith(normalizedTarget)) {
						throw new IOException("Zip entry outside of target directory: " + entry.getName());
					}
					// Fails if the file already exists; missing parent directories are created first.
					Files.createDirectories(filePath.normalize().getParent());
					Files.copy(zipStream, filePath);
				}
			}
		}
	}

}
