/*
 * Reads image files whole from disk, resolving each name against the base directory, or against
 * the working directory when that is null.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileImageSource extends CachedImageSource
{

    private File baseDir;

    public FileImageSource(File baseDir)
    {
        this.baseDir = baseDir;
    }

    public FileImageSource()
    {
        this(null);
    }

    @Override
    public byte[] loadImageInternal(String name) throws IOException
    {
        File file = baseDir == null ? new File(name) : new File(baseDir, name);
        // The buffer is sized from the file length and readFully fills it exactly; for a missing
        // file, opening the stream throws FileNotFoundException.
        byte[] image = new byte[(int) file.length()];
        DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            is.readFully(image);
        } finally {
            is.close();
        }
        return image;
    }

}
