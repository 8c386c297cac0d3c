/*
 * Hibernate integer column type that translates between stored integers and arbitrary objects,
 * using a map that a subclass constructor passes in. The constructor keeps the given map for
 * reading and builds a reverse map for writing. get turns the integer read from a column into its
 * mapped object. set and toString turn an object back into its integer.
 */
package ch.fendenix.stvbe.common.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.type.IntegerType;

/**
 * {@link IntegerType}, der für ein Mapping implementiert wird. Das Mapping muss z.B. in einem selbstdefinierten
 * Konstruktor bereitgestellt werden.
 */
public abstract class MappedIntegerType extends IntegerType {

	private static final long serialVersionUID = 1L;

	private final Map<Integer, Object> db2objectMapping;

	private final Map<Object, Integer> object2dbMapping;

	/**
	 * Erstellt das Mapping.
	 * @param mapping das Mapping von Integer-Wert auf Objekt bzw. Enumtype usw.
	 */
	@SuppressWarnings("unchecked")
	public MappedIntegerType(final Map<Integer, Object> mapping) {

		if (mapping == null) {

			throw new IllegalArgumentException("mapping darf nicht null sein");
		}

		this.db2objectMapping = mapping;
		this.object2dbMapping = new HashMap<Object, Integer>();

		for (final Map.Entry<Integer, Object> entry : mapping.entrySet()) {

			// If two keys map to equal objects, the entry iterated last wins in the reverse map.
			this.object2dbMapping.put(entry.getValue(), entry.getKey());
		}
	}

	@Override
	public Object get(final ResultSet resultSet, final String columnName) throws SQLException {

		Object result = super.get(resultSet, columnName);

		if (result != null) {

			// A stored integer with no entry in the mapping reads as null.
			result = db2objectMapping.get(result);
		}

		return result;
	}

	@Override
	public void set(final PreparedStatement stmt, Object value, final int index) throws SQLException {

		if (value != null) {

			value = object2dbMapping.get(value);

			super.set(stmt, value, index);
		} else {

			throw new IllegalStateException("kein Mapping gefunden. Wert=" + value);
		}

	}

	@Override
	public String toString(final Object value) {

		if (value == null) {

			return super.toString();
		}

		final Integer dbValue = object2dbMapping.get(value);

		if (dbValue != null) {

			return dbValue.toString();
		} else {

			// Objects without a reverse entry fail here instead of printing a fallback.
			throw new IllegalStateException("kein Mapping gefunden. Wert=" + value);
		}
	}
}
