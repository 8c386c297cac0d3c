/*
 * Caches image bytes by name in front of a loader supplied by subclasses. getImage looks the name
 * up in a map of soft references; on a miss, or when the referent has been cleared, it loads
 * through loadImageInternal and stores the result. getImageAsStream wraps the same bytes. A hit
 * also puts the bytes into a bounded strong map of 50 entries, which keeps recently requested
 * images reachable so the collector cannot clear them. A reference queue lets cleared entries be
 * purged from the soft map before each insert.
 */
package ch.fendenix.tax.common.presentation.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class CachedImageSource implements ImageSource
{

    private static final Logger log = Logger.getLogger(CachedImageSource.class);

    private final Map hash = new HashMap();

    private final LinkedHashMap hardCache = new LRUCache(50);

    private final ReferenceQueue queue = new ReferenceQueue();


    @Override
    public byte[] getImage(String name) throws IOException
    {
        log.debug("loading image: " + name);
        byte[] image = getFromCache(name);
        if (image == null) {
            log.debug("image not found in cache: " + name);
            image = loadImageInternal(name);
            // A null result is cached too; its reference yields null on the next lookup, so the
            // name is dropped and loaded again.
            addToCache(name, image);
        }
        return image;
    }

    @Override
    public InputStream getImageAsStream(String name) throws IOException
    {
        byte[] image = getImage(name);
        if (image == null) {
            return null;
        }
        return new ByteArrayInputStream(image);
    }

    /**
     * has to be implemented in sub-implementations!
     */
    protected abstract byte[] loadImageInternal(String name) throws IOException;

    private byte[] getFromCache(String name)
    {
        byte[] result = null;
        SoftReference softRef = (SoftReference) hash.get(name);
        if (softRef != null) {
            result = (byte[]) softRef.get();
            if (result == null) {
                hash.remove(name);
            } else {
                hardCache.put(name, result);
            }
        }
        return result;
    }

    private void addToCache(String name, byte[] value)
    {
        processQueue();
        hash.put(name, new SoftValue(value, name, queue));
    }

    private void processQueue()
    {
        SoftValue sv;
        while ((sv = (SoftValue) queue.poll()) != null) {
            hash.remove(sv.key); // we can access private data!
        }
    }

    private static class LRUCache extends LinkedHashMap
    {
        private static final long serialVersionUID = 1L;

        private int maxSize;

        public LRUCache(int maxSize)
        {
            this.maxSize = maxSize;
        }

        /**
         * The map uses the default insertion order, so a repeated hit does not refresh an entry;
         * the 51st insertion drops the oldest one.
         */
        protected boolean removeEldestEntry(Map.Entry eldest)
        {
            return size() > maxSize;
        }
    }

    private static class SoftValue extends SoftReference
    {
        private final Object key;

        private SoftValue(Object value, Object key, ReferenceQueue q)
        {
            super(value, q);
            this.key = key;
        }
    }

}
