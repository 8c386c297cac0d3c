package ch.fendenix.tax.ge.pp.utils;

import ch.fendenix.tax.common.engine.LogicModelItem;
import ch.fendenix.tax.common.transfer.dto.ModelItemDTO;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p/>
 * DataModelUtil
 *
 * This class provides convenience methods for the typical use cases of retrieving data from the datamodel,
 * namely we usually always want: - A default value, if the entry is not found in the datamodel - An error, if
 * the retrieved object is not of the expected type. So this class encapsulates all this logic.
 */
public class DataModelUtil {
    /**
     * Boxed Integer default for getNumber. Callers read it through doubleValue() or longValue().
     */
    private static final Number ZERO = 0;
    private LogicModelItem.ProtectedMap dataModel = null;

    /**
     * Constructor.
     */
    public DataModelUtil(LogicModelItem.ProtectedMap dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * Calls {@link #get(String, Class, Object)} with the default value and Object as the class.
     */
    public Object getValue(String dmk) {
        return get(dmk, Object.class, null);
    }

    /**
     * Calls {@link #get(String, Class, Object)} with the default value and String as the class.
     */
    public String getString(String dmk) {
        return get(dmk, String.class, null);
    }

    /**
     * Returns a non-null Set with the TableRow indexes from the given table of rows. If the dmk does
     * not exist in the data model, or if it contains no rows, an empty set is returned.
     *
     * @param dmk
     * @return A non-null Set with the TableRow indexes from the given table of rows
     */
    public Set<Object> getTableRowIndexes(String dmk) {
    	// A value that is not a Collection throws ClassCastException here.
    	Collection<?> indexes = (Collection<?>) getValue(dmk);

    	if ((indexes == null) || indexes.isEmpty()) {
    		// The returned empty set is immutable.
    		return Collections.emptySet();
    	}

    	Set<Object> result;
    	// TreeSet needs mutually comparable indexes and throws ClassCastException otherwise. It
    	// also keeps only one of any indexes that compareTo reports as equal.
    	try {
    		// first try to use a SortedSet to return the items in their natural order
    		result = new TreeSet<>(indexes);
    	}
    	catch (ClassCastException e) {
    		// otherwise resort to an unordered HashSet
    		result = new HashSet<>(indexes);
    	}
    	return result;
    }

    /**
     * Returns the value of the data model entry identified by <code>datamodelKey</code> as a double. If the
     * item does not exist in the data model, 0 is returned.
     */
    public double getDouble(String dmk) {
        return getNumber(dmk).doubleValue();
    }

    /**
     * Returns the value of the data model entry identified by <code>datamodelKey</code> as a long. If the item
     * does not exist in the data model, 0 is returned.
     */
    public long getLong(String dmk) {
        // Fractional values are truncated toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
        return getNumber(dmk).longValue();
    }

    /* Returns the value of the data model entry identified by <code>datamodelKey</code> as a Long object.
     * If no value is present, null is returned */
    public Long getLongObject(String dmk) {
        // Unlike getLong, a missing entry or null value gives null instead of 0.
        Number value = getNumber(dmk, null);
        return value != null ? value.longValue() : null;
    }

    /**
     * Returns the value of the data model entry identified by <code>datamodelKey</code> as a number. If the
     * item does not exist in the data model, 0 is returned.
     */
    public Number getNumber(String dmk) {
        return getNumber(dmk, ZERO);
    }

    /**
     * Returns the value of the data model entry identified by <code>datamodelKey</code> as a number. If the
     * item does not exist in the data model, the <code> defaultValue</code> is returned.
     */
    public Number getNumber(String dmk, Number defaultValue) {
        return get(dmk, Number.class, defaultValue);
    }

    /**
     * Returns the value of the data model entry identified by <code>datamodelKey</code> as a boolean. If the
     * item does not exist in the data model, false is returned.
     */
    public boolean getBoolean(String dmk) {
        // The FALSE default means an absent entry never unboxes a null.
        return get(dmk, Boolean.class, Boolean.FALSE);
    }

    /**
     * returns value of the type from the datamodel
     *
     * @param dmk A non-null Data Model Key
     * @return the value of a type
     * @throws NullPointerException if parameter is null
     */
    public Boolean getBooleanObject(String dmk) {
        return get(dmk, Boolean.class, null);
    }

    /**
     * A missing entry or null value yields defaultValue. A value of another type throws
     * IllegalArgumentException instead of being converted, so an Integer read with Long.class
     * fails.
     */
    public <T> T get(String dmk, Class<T> type, T defaultValue) {
        if (dmk == null || type == null) {
            throw new NullPointerException();
        }

        ModelItemDTO item = dataModel.get(dmk);
        if (null == item) {
            return defaultValue;
        }
        Object obj = item.getValue();
        if (obj == null) {
            return defaultValue;
        }
        if (!type.isInstance(obj)) {
            throw new IllegalArgumentException("Wrong element type, expected: " + type.getCanonicalName() + " got: "
                    + obj.getClass().getCanonicalName());
        }
        return type.cast(obj);
    }
}
