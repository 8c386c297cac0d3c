/*
 * Wraps a byte array as the single named entry of an in-memory zip archive, and reads the first
 * entry's bytes back out. Both directions work only on byte arrays and turn any IOException into a
 * RuntimeException, so callers handle no checked exception.
 */
package ch.fendenix.tax.common.transfer.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipHelper  {

    private ZipHelper() {
    }

    /**
     * An empty input still gives a valid archive holding one empty entry under entryName.
     */
    public static byte[] zip(byte[] anInputByteArray, String entryName) {

        try {
            ZipEntry aZipEntry = new ZipEntry(entryName);
    
            ByteArrayOutputStream aByteArrayOS = new ByteArrayOutputStream();
    
            ZipOutputStream aZIPOS = new ZipOutputStream(aByteArrayOS);
    
            aZIPOS.putNextEntry(aZipEntry);
            aZIPOS.write(anInputByteArray);
            aZIPOS.flush();
            // close() must come before toByteArray(), because it finishes the entry and writes the
            // central directory, without which the bytes are not a readable archive.
            aZIPOS.close();
    
            aByteArrayOS.flush();
            aByteArrayOS.close();
            return aByteArrayOS.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("zip failed", e);
        }
    
    }

    /**
     * Returns the content of the first entry of the given zip archive (as made by zip), null when
     * the archive has no entry. An IOException is wrapped in a RuntimeException.
     */
    public static byte[] unzip(byte[] aZipByteArray) {
        try {
            ZipInputStream aZIPIS = new ZipInputStream(new ByteArrayInputStream(aZipByteArray));
            if (aZIPIS.getNextEntry() == null) {
                return null;
            }
            ByteArrayOutputStream aByteArrayOS = new ByteArrayOutputStream();
            // ZipInputStream reports end of stream at the end of the current entry, so this copies
            // only the first entry even when more entries follow.
            IOUtils.copy(aZIPIS, aByteArrayOS);
            aZIPIS.close();
            return aByteArrayOS.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("unzip failed", e);
        }
    }

}
