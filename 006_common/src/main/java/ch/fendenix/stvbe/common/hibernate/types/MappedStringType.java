package ch.fendenix.stvbe.common.hibernate.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link org.hibernate.type.StringType}, der für ein Mapping implementiert wird. Das Mapping muss z.B. in einem
 * selbstdefinierten Konstruktor bereitgestellt werden.
 */
public abstract class MappedStringType extends TrimmedStringType {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are the trimmed database strings, because the superclass trims before lookup.
	 */
	private final Map<String, Object> db2objectMapping;

	private final Map<Object, String> object2dbMapping;

	/**
	 * Erstellt das Mapping.
	 * @param mapping das Mapping von String-Wert auf Objekt bzw. Enumtype usw.
	 */
	@SuppressWarnings("unchecked")
	public MappedStringType(final Map<String, Object> mapping) {

		if (mapping == null) {

			throw new IllegalArgumentException("mapping darf nicht null sein");
		}

		this.db2objectMapping = mapping;
		// Reverse map for writing; duplicate values keep only one of their keys.
		this.object2dbMapping = new HashMap<Object, String>();

		for (final Map.Entry<String, Object> entry : mapping.entrySet()) {

			this.object2dbMapping.put(entry.getValue(), entry.getKey());
		}
	}

	@Override
	public Object get(final ResultSet resultSet, final String columnName) throws SQLException {

		Object result = super.get(resultSet, columnName);

		if (result != null) {

			// The trimmed column text is looked up; unknown values read as null.
			result = db2objectMapping.get(result.toString());
		}

		return result;
	}

	@Override
	public void set(final PreparedStatement stmt, Object value, final int index) throws SQLException {

		if (value != null) {

			// A value without a mapping becomes null here before being written.
			value = object2dbMapping.get(value);

			super.set(stmt, value, index);
		} else {

			// Null values are refused rather than written as SQL NULL.
			throw new IllegalStateException("kein Mapping gefunden. Wert=" + value);
		}

	}

	@Override
	public String toString(final Object value) {

		if (value == null) {

			return super.toString();
		}

		final String dbValue = object2dbMapping.get(value);

		if (dbValue != null) {

			return dbValue;
		} else {

			throw new IllegalStateException("kein Mapping gefunden. Wert=" + value);
		}
	}
}
