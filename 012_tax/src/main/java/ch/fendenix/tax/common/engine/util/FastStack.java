/*
 * A last-in-first-out stack of untyped objects held in a linked list whose head is the top, so
 * iterator() walks from the newest entry to the oldest.
 */
package ch.fendenix.tax.common.engine.util;

import java.util.Iterator;
import java.util.LinkedList;

public class FastStack {

    private LinkedList li = new LinkedList();

    public FastStack() {}

    public Object push(Object aObject) {
        li.addFirst(aObject);
        return aObject;
    }

    /**
     * On an empty stack, pop and peek throw NoSuchElementException.
     */
    public Object pop() {
        return li.removeFirst();
    }

    public Object peek() {
        return li.getFirst();
    }
    
    public Iterator iterator() {
    	return li.iterator();
    }
    
    public boolean isEmpty() {
    	return li.isEmpty();
    }
    
    public int size() {
    	return li.size();
    }
}
