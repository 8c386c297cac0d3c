package ch.fendenix.tax.common.presentation.common.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * File helpers.
 */
public class IOUtil {

    private IOUtil() {
    }

    /**
     * Copies the file's content to target, replacing an existing target.
     */
    public static void copy(File source, File target) throws IOException {
        // An existing target file is overwritten; any failure reaches the caller as IOException.
        FileUtils.copyFile(source, target);
    }
}
