/*
 * Keeps a most-recent-first list of files, capped at the size given to the constructor, and
 * notifies registered observers with the file on each add. Adding a file that is already listed
 * moves it to the front rather than listing it twice.
 */
package ch.fendenix.tax.common.presentation.cd.util;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;

/**
 * Diese Klasse ist ein Container fuer eine Datenhistorie (in diesem Fall File-Objekte).
 */
public class FileHistory extends Observable
{
    private LinkedList<File> history = new LinkedList<File>();
    private int maxSize;

    public FileHistory(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public void addEntry(File file)
    {
		if (file == null) {
			return;
		}

        history.remove(file);
        history.addFirst(file);
        // With maxSize 3, a fourth distinct file pushes the oldest off the end; with maxSize 0 the
        // list is empty again after every add, though observers are still notified.
        if (history.size() > maxSize)
        {
            history.removeLast();
        }
        setChanged();
        notifyObservers(file);
    }

    public Iterator entries()
    {
        return Collections.unmodifiableCollection(history).iterator();
    }

    public File firstEntry()
    {
        if (history.size() > 0)
        {
            return history.getFirst();
        }
        return null;
    }

    public int maxSize()
    {
        return maxSize;
    }

    public int currentSize()
    {
        return history.size();
    }
}
