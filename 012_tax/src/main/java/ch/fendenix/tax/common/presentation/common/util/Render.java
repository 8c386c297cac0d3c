package ch.fendenix.tax.common.presentation.common.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Bean encapsulating a selection of values that has to be rendered
 */
public class Render implements Serializable, Comparable<Render>, Cloneable, Iterable<String> {

    /**
     * Elements are kept in insertion order and the set is never modified after construction, so
     * toString, hashCode and equals stay consistent.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A selection containing this key means render everything; see isRenderAll.
     */
    static final String ALL_KEY = "all";
    public static final Render ALL = new Render(ALL_KEY);
    @Nonnull
    private final Set<String> render;
    @Nonnull
    private final String asString;

    private static String refreshString(final Set<String> render) {
        // Cached once per instance; e.g. elements a and b give "a,b".
        return StringUtils.join(render, ",");
    }

    /**
     * default constructor for an empty set
     */
    public Render() {
        render = Collections.unmodifiableSet(new LinkedHashSet<>());
        this.asString = refreshString(render);
    }

    /**
     * copy constructor
     *
     * @param other to copy
     */
    public Render(final Render other) {
        // A null source yields an empty selection.
        final LinkedHashSet<String> container = other == null ? new LinkedHashSet<>() : new LinkedHashSet<>(other.render);
        this.render = Collections.unmodifiableSet(container);
        this.asString = refreshString(render);
    }

    /**
     * constructor which uses a given Set
     *
     * @param dataSet to use
     */
    Render(final @Nonnull Set<String> dataSet) {
        final LinkedHashSet<String> data = dataSet == null ? new LinkedHashSet<>() : new LinkedHashSet<>(dataSet.size());
        data.addAll(dataSet);
        this.render = Collections.unmodifiableSet(data);
        this.asString = refreshString(render);
    }

    /**
     * convenience constructor with varargs
     *
     * @param elements to render
     */
    Render(final @Nullable String... elements) {
        if (elements == null) {
            // This set is left modifiable, unlike the other constructors.
            this.render = new LinkedHashSet<>();
        } else {
            final LinkedHashSet<String> data = new LinkedHashSet<>(elements.length);
            data.addAll(Arrays.asList(elements));
            this.render = Collections.unmodifiableSet(data);
        }
        this.asString = refreshString(render);
    }

    @Nonnull
    @Override
    public String toString() {
        return this.asString;
    }

    public boolean isRenderAll() {
        return this.render.contains(ALL_KEY);
    }

    public static boolean isRenderAll(final Render render) {
        return render != null && render.isRenderAll();
    }

    public boolean isRenderSelf() {
        // An empty selection means render only the element itself.
        return this.render.isEmpty();
    }

    public static boolean isRenderSelf(final Render render) {
        // Null counts as render self, mirroring the instance check.
        return render == null || render.isRenderSelf();
    }

    public @Nonnull
    Set<String> asUnmodifiableSet() {
        return render;
    }

    /**
     * iterator of the containing elements. Readonly!
     *
     * @return iterator
     */
    @Nonnull
    @Override
    public Iterator<String> iterator() {
        return render.iterator();
    }

    @Override
    public int compareTo(final @Nonnull Render other) {
        // Ordering uses the joined string, so element order matters here, while equals ignores
        // order.
        return toString().compareTo(other.toString());
    }

    @Override
    public int hashCode() {
        return this.render.hashCode();
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (!(other instanceof Render)) {
            return false;
        }
        return this.render.equals(((Render) other).render);
    }

    /**
     * Returns the number of elements in this collection.  If this collection
     * contains more than <tt>Integer.MAX_VALUE</tt> elements, returns
     * <tt>Integer.MAX_VALUE</tt>.
     *
     * @return the number of elements in this collection
     */
    public int size() {
        return render.size();
    }

    /**
     * Creates and returns a <em>shallow</em> copy of this render.  (The elements
     * themselves are not copied.)
     *
     * @return a clone of this <tt>Render</tt> instance
     * @see java.lang.Cloneable
     */
    @Override
    @Nonnull
    protected Render clone() throws CloneNotSupportedException {
        // Called only to honour the Cloneable contract; the result is discarded and a new Render
        // is built from the same set.
        super.clone();
        return new Render(render);
    }

    /**
     * Returns <tt>true</tt> if this collection contains no elements.
     *
     * @return <tt>true</tt> if this collection contains no elements
     */
    public boolean isEmpty() {
        return render.isEmpty();
    }

    /**
     * Returns <tt>true</tt> if this collection contains the specified
     * element.<p>
     * <p/>
     * If the specified object is also an Render the render is checked if this render
     * contains all entries of it
     *
     * @param o element whose presence in this collection is to be tested
     * @return <tt>true</tt> if the specified element is present
     */
    public boolean contains(@Nullable final Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof Render) {
            // Another Render matches only if all its elements are present; an empty Render always
            // matches.
            return render.containsAll(((Render) o).render);
        }
        return render.contains(o);
    }

    /**
     * Returns an array containing all of the elements in this collection.
     * <p/>
     * The returned array is cast to object arrays (<tt>Object[]</tt>).
     *
     * @return an array containing all of the elements in this collection
     */
    public @Nonnull
    Object[] toArray() {
        return render.toArray();
    }

    /**
     * Returns an array containing all of the elements in this collection;
     * the run-time type of the returned array is that of the specified array. If the collection fits
     * in the specified array, it is returned therein. Otherwise, a new
     * array is allocated with the runtime type of the specified array and the size of this
     * collection.
     * <p/>
     * <p>If this collection fits in the specified array with room to spare (i.e., the array has more
     * elements than this collection), the element in the array immediately following the
     * end of the collection is set to <tt>null</tt>.
     * <p/>
     * If the specified array is <tt>null</tt>, an <tt>java.lang.NullPointerException</tt> is thrown.
     * If this collection makes any guarantees as to what order its elements are
     * returned by its iterator, this method must return the elements in the same
     * order.
     *
     * @param a the array into which the elements of this collection are to be
     *          stored, if it is big enough; otherwise, a new array of the same
     *          runtime type is allocated for this purpose.
     * @return an array containing all the elements from this collection
     * @throws NullPointerException on accessing a <CODE>null</CODE> object
     */
    public @Nonnull
    <T> T[] toArray(final T[] a) {
        return render.toArray(a);
    }

    /**
     * Returns <tt>true</tt> if this collection contains all of the elements
     * in the specified collection, <tt>false</tt> if the specified collection
     * is <tt>null</tt>.
     *
     * @param c collection to be checked for containment in this collection
     * @return <tt>true</tt> if this collection contains all of the elements
     * in the specified collection
     * @see #contains(Object)
     */
    public boolean containsAll(final @Nullable Collection<?> c) {
        if (c == null) {
            return false;
        }
        return render.containsAll(c);
    }
}
