/*
 * Hibernate string type that trims each non-null String read from a result set. Writing is
 * inherited from StringType and stays unchanged.
 */
package ch.fendenix.stvbe.common.hibernate.types;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.type.StringType;

/**
 * {@link StringType}, der getrimmte Strings liefert
 */
public class TrimmedStringType extends StringType {

	private static final long serialVersionUID = 1L;

	@Override
	public Object get(final ResultSet resultSet, final String columnName) throws SQLException {

		Object result = super.get(resultSet, columnName);

		if (result != null && result instanceof String) {

			result = ((String) result).trim();
		}

		return result;
	}

}
