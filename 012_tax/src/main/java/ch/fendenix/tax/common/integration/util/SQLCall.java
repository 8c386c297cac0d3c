/*
 * Wraps one JDBC prepared statement on a connection supplied by the caller. Callers bind
 * parameters and read result columns through sequential one-based positions instead of explicit
 * indexes. A single counter serves both phases: each add method binds the next placeholder,
 * executeSelect and every next call reset it to 1, and each positional getter reads the next
 * column of the current row, while the getters taking a column name leave it untouched. The
 * expected order is construct, bind in placeholder order, execute, and for queries loop over next
 * while reading columns. SQLExceptions are rethrown as StorageException, and most failure paths
 * first close the result set and statement through cleanup.
 */
package ch.fendenix.tax.common.integration.util;

import ch.fendenix.tax.common.integration.util.failure.IntegrityConstraintException;
import ch.fendenix.tax.common.integration.util.failure.StorageException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

// start with 1 not 0
public class SQLCall
{
    /**
     * Prepared once in the constructor and set to null by cleanup once closed, after which this
     * object can no longer bind or execute anything.
     */
    private PreparedStatement stmt;
    /**
     * Owned by the caller: cleanup only asks whether it is still open, and the constructor is the
     * one place that closes it, when preparing the statement fails.
     */
    private Connection sqlConnection;
    /**
     * Stays null until executeSelect runs, so a getter called before that raises a
     * NullPointerException rather than a StorageException.
     */
    private ResultSet result;
    /**
     * One-based index of the next parameter to bind or the next column to read, since JDBC counts
     * from 1. Example: after addString and addInt it is 3; executeSelect then resets it to 1 so
     * the first getter reads column 1.
     */
    private int currentPosition = 1;

    public SQLCall(Connection c, String statement) throws StorageException
    {
        this.sqlConnection = c;
        try {
            stmt = sqlConnection.prepareStatement(statement);
        } catch (SQLException se) {
            // If preparing fails, the connection handed in is closed as well, so the caller must
            // not go on using it after this constructor throws.
            try {
                c.close();
            } catch (SQLException ignored) {
                ignored.printStackTrace();
            }
            throw new StorageException("could not create statement:"+statement, se);
        }
    }


    public void addString(String value) throws StorageException
    {
        try {
            if (value != null) {
                // The postfix increment advances the position before setString runs, so even a
                // failing call uses up a slot. The catch block subtracts 1 to report the index
                // that failed: a failure on the third placeholder leaves currentPosition at 4 and
                // the message says 3.
                stmt.setString(currentPosition++, value);
            } else {
                // A null string is bound as a typed VARCHAR null instead of being passed to
                // setString, so the driver still gets a parameter type.
                stmt.setNull(currentPosition++, java.sql.Types.VARCHAR);
            }
        } catch (SQLException se) {
            // Closes the result set and statement before rethrowing, so after any binding failure
            // this object can't be reused and a new SQLCall is needed.
            cleanup();
            throw new StorageException("exception while setting string at position "+(currentPosition -1), se);
        }
    }

    public void addInt(int value) throws StorageException
    {
        try {
            // A primitive int can never be null; addInteger is the variant that can bind SQL NULL.
            stmt.setInt(currentPosition++, value);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting string at position "+(currentPosition -1), se);
        }
    }

    public void addInteger(Integer value) throws StorageException
    {
        try {
            if (value != null) {
                // Unboxing happens only in this branch, after the null check, so a null Integer
                // never reaches setInt.
                stmt.setInt(currentPosition++, value);
            } else {
                stmt.setNull(currentPosition++, java.sql.Types.INTEGER);
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting string at position "+(currentPosition -1), se);
        }
    }

    public void addLong(Long value) throws StorageException
    {
        try {
            if (value != null) {
                stmt.setLong(currentPosition++, value);
            } else {
                // BIGINT is the JDBC type that matches a Java long, so a null Long gets the same
                // type as a bound value.
                stmt.setNull(currentPosition++, java.sql.Types.BIGINT);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting string at position "+(currentPosition -1), se);
        }
    }
    
    public void addDoubleObject(Double value) throws StorageException
    {
        try {
            if (value != null) {
                stmt.setDouble(currentPosition++, value);
            } else {
                stmt.setNull(currentPosition++, java.sql.Types.DOUBLE);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting string at position "+(currentPosition -1), se);
        }
    }
    
    public void addNumber(Number value) throws StorageException
    {
        // Integer, Long, Float, Double and BigDecimal are bound with their own type. Any other
        // Number, for example a Short, is bound as a double. Only null is bound as a DOUBLE null.
        try {
            if (value != null && value instanceof Integer) {
                stmt.setInt(currentPosition++, value.intValue());
            } else if (value != null && value instanceof Long) {
                stmt.setLong(currentPosition++, value.longValue());
            } else if (value != null && value instanceof Float) {
                stmt.setFloat(currentPosition++, value.floatValue());
            } else if (value != null && value instanceof Double) {
                stmt.setDouble(currentPosition++, value.doubleValue());
            } else if (value != null && value instanceof BigDecimal) {
                stmt.setBigDecimal(currentPosition++, (BigDecimal) value);
            } else if (value != null) {
                // BigInteger and other Number types fall through to doubleValue, so integers above
                // 2^53 lose exactness: 2^53+1 is bound as 2^53.
                stmt.setDouble(currentPosition++, value.doubleValue());
            } else {
                stmt.setNull(currentPosition++, java.sql.Types.DOUBLE);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting Number at position "+(currentPosition -1), se);
        }
    }
    
    public void addObject(Object value) throws StorageException
    {
        try {
            // Unlike the typed add methods, this leaves the driver to choose the SQL type from the
            // class of the value.
            stmt.setObject(currentPosition++, value);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting object at position "+(currentPosition -1), se);
        }
    }

    public void addDate(java.sql.Date value) throws StorageException
    {
        try {
            if (value != null) {
                // Binds a fresh Date built from the millisecond value instead of the caller's own
                // instance.
                java.sql.Date d = new java.sql.Date(value.getTime());
                stmt.setDate(currentPosition++, d);
            } else {
                stmt.setNull(currentPosition++, java.sql.Types.DATE);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting date at position "+(currentPosition -1) + " value="+value, se);
        }
    }

    public void addTimestamp(java.util.Date dateTime) throws StorageException
    {
        try {
            if (dateTime != null) {
                // Any java.util.Date is accepted and converted through its millisecond value. A
                // Timestamp argument is therefore rebuilt with only millisecond precision, and
                // anything finer is dropped.
                Timestamp t = new Timestamp(dateTime.getTime());
                stmt.setTimestamp(currentPosition++, t);
            }  else {
                stmt.setNull(currentPosition++, java.sql.Types.TIMESTAMP);
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting date at position "+(currentPosition -1), se);
        }
    }

    public void addDouble(double value) throws StorageException
    {
        try {
            stmt.setDouble(currentPosition++, value);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting double at position "+(currentPosition -1), se);
        }
    }


    public void addBigDecimal(BigDecimal value) throws StorageException
    {
        try {
            stmt.setBigDecimal(currentPosition++, value);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting bigdecimal at position "+(currentPosition -1), se);
        }
    }

    public void addBoolean(boolean value) throws StorageException
    {
        try {
            // Booleans are stored as the strings "1" and "0", not as a SQL BOOLEAN. This matches
            // getBoolean and getBooleanObject, which treat only "1" as true.
            String s = value ? "1" : "0";
            stmt.setString(currentPosition++,s);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting boolean at position "+(currentPosition -1), se);
        }
    }

    
    public void addBooleanObject(Boolean value) throws StorageException
    {
        if (value == null) {
            try {
                // A null Boolean is bound as a VARCHAR null, the same column type that carries the
                // "1" and "0" strings.
                stmt.setNull(currentPosition++, java.sql.Types.VARCHAR);
            } catch (SQLException se) {
                cleanup();
                throw new StorageException("exception while setting boolean at position "+(currentPosition -1), se);
            }
        } else {
            // Delegates so that true and false are encoded in one place only.
            addBoolean(value.booleanValue());
        }
    }

    public void addBytes(byte[] value)
    {
        try {
            if (value == null) {
                // A null array becomes a typed BLOB null; any other array, including an empty one,
                // goes through setBytes.
                stmt.setNull(currentPosition++, java.sql.Types.BLOB);
            } else {
                stmt.setBytes(currentPosition++, value);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while setting bindary data at position " + (currentPosition - 1), se);
        }
    }

    public int executeDelete() throws StorageException, IntegrityConstraintException
    {
        try {
            // Returns the number of affected rows. On success the statement stays open, and close
            // releases it.
            return stmt.executeUpdate();
        } catch (SQLException se) {
            // SQLState 23000 is the SQL standard class for integrity constraint violations, for
            // example a row still referenced by a foreign key. It is mapped to
            // IntegrityConstraintException so callers can tell that case from other failures.
            // Neither exception path here calls cleanup, so close is needed afterwards.
            String sqlState = se.getSQLState();
            if ("23000".equals(sqlState)) {
                throw new IntegrityConstraintException("data can not be removed");
            }
            throw new StorageException("exception while executing update", se);
        }
    }

    public int executeUpdate() throws StorageException
    {
        try {
            // Returns the affected row count. Success leaves the statement open for the caller to
            // close, while failure closes it here before rethrowing.
            return stmt.executeUpdate();
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while executing update", se);
        }
    }

    public void executeSelect() throws StorageException
    {
        try {
            // The cursor starts before the first row, so next must be called before any getter.
            result = stmt.executeQuery();
            // Discards the count left over from binding so that reading starts at column 1.
            currentPosition = 1;
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while executing update", se);
        }
    }

    public boolean next() throws StorageException
    {
        try {
            boolean next = result.next();
            // Once the rows run out, the result set and statement are closed here. A loop that
            // runs next until false needs no close; a loop that stops early does.
            if (!next) {
                cleanup();
            }
            // Each row starts reading again at column 1, however many columns the previous row
            // consumed.
            currentPosition = 1;
            return next;
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while executing update", se);
        }
    }
    
    public List getLine() throws StorageException
    {
        try {
            // Reads every column of the current row by index through the result metadata, without
            // using or advancing currentPosition. Example: a three-column row gives a list of
            // three objects in column order, with SQL NULL as null entries.
            int cols = result.getMetaData().getColumnCount();
            List ret = new ArrayList(cols);
            for (int i=1; i< cols+1; i++) {
                ret.add(result.getObject(i));
            }
            return ret;
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while retreiving objects", se);
        }
    }

    /*****************************************
     *                                      *  
     *          getter                      *
     *                                      *
     *****************************************/

    public String getString() throws StorageException
    {
        try {
            String s = result.getString(currentPosition++);
            // Non-null values lose leading and trailing whitespace, so "ab  " comes back as "ab";
            // null stays null.
            return s != null ? s.trim() : s;
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting string at position "+(currentPosition -1), se);
        }
    }

    public String getString(String name) throws StorageException
    {
        try {
            // A lookup by name does not move currentPosition, so it can be mixed with positional
            // reads without shifting them.
            String s = result.getString(name);
            return s != null ? s.trim() : s;
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting string with columnname "+name, se);
        }
    }


    public int getInt() throws StorageException
    {
        try {
            // SQL NULL comes back as 0 here; getInteger or wasNull tells the two apart.
            return result.getInt(currentPosition++);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting int at position "+(currentPosition -1), se);
        }
    }

    public int getInt(String name) throws StorageException
    {
        try {
            return result.getInt(name);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting int with columnname "+name, se);
        }
    }

    public Integer getInteger() throws StorageException
    {
        try {
            int res = result.getInt(currentPosition++);
            // wasNull refers to the column read last, so it must be checked right after getInt and
            // before any other read. A NULL column yields null while a stored 0 yields Integer 0.
            if (result.wasNull()) {
                return null;
            } else {
                return new Integer(res);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting int at position "+(currentPosition -1), se);
        }
    }

    public Integer getInteger(String name) throws StorageException
    {
        try {
            int res = result.getInt(name);
            if (result.wasNull()) {
                return null;
            } else {
                return new Integer(res);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting int with columnname "+name, se);
        }
    }

    public Long getLong() throws StorageException
    {
        try {
            long res = result.getLong(currentPosition++);
            // Same pattern as getInteger: a NULL BIGINT gives null, a stored 0 gives Long 0.
            if (result.wasNull()) {
                return null;
            } else {
                return new Long(res);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting int at position "+(currentPosition -1), se);
        }
    }

    public Long getLong(String name) throws StorageException
    {
        try {
            long res = result.getLong(name);
            if (result.wasNull()) {
                return null;
            } else {
                return new Long(res);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting int with columnname "+name, se);
        }
    }
    
    public Float getFloatObject() throws StorageException
    {
        try {
            // The column is read as a double and narrowed to Float, so digits beyond float
            // precision are lost. For example, 0.1 comes back as the nearest float value.
            double res = result.getDouble(currentPosition++);
            if (result.wasNull()) {
                return null;
            } else {
                return new Float(res);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting float at position "+(currentPosition -1), se);
        }
    }

    public Float getFloatObject(String name) throws StorageException
    {
        try {
            double res = result.getDouble(name);
            if (result.wasNull()) {
                return null;
            } else {
                return new Float(res);
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting float with columnname "+name, se);
        }
    }
    
    public Double getDoubleObject() throws StorageException
    {
        try {
            double res = result.getDouble(currentPosition++);
            // getDouble returns 0 for SQL NULL, so the wasNull check is what turns NULL into null
            // here.
            if (result.wasNull()) {
                return null;
            } else {
                return new Double(res);
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting double at position "+(currentPosition -1), se);
        }
    }

    public Double getDoubleObject(String name) throws StorageException
    {
        try {
            double res = result.getDouble(name);
            if (result.wasNull()) {
                return null;
            } else {
                return new Double(res);
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting double with columnname "+name, se);
        }
    }

    public java.sql.Date getDate() throws StorageException
    {
        try {
            Date res = result.getDate(currentPosition++);
            // getDate itself returns null for SQL NULL, so checking the object replaces wasNull. A
            // non-null date is returned as a fresh copy built from its milliseconds.
            if (res == null) {
                return null;
            } else {
                return new java.sql.Date(res.getTime());
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting date at position "+(currentPosition -1), se);
        }
    }

    public java.sql.Date getDate(String name) throws StorageException
    {
        try {
            Date res = result.getDate(name);
            if (res == null) {
                return null;
            } else {
                return new java.sql.Date(res.getTime());
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting date with columnname "+name, se);
        }
    }

    public Boolean getBooleanObject() throws StorageException
    {
        try {
            String objValue = result.getString(currentPosition++);
            // Only the string "1" maps to TRUE. "0", any other text and SQL NULL all map to FALSE,
            // so this method never returns null.
            if ("1".equals(objValue)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting date at position "+(currentPosition -1), se);
        }
    }

    public Boolean getBooleanObject(String name) throws StorageException
    {
        try {
            String objValue = result.getString(name);
            if ("1".equals(objValue)) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting date with columnname "+name, se);
        }
    }
    
    public Object getObject() throws StorageException
    {
        try {
            // Returns the driver's own object for the column; its class depends on how the driver
            // maps the column type.
            return result.getObject(currentPosition++);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting object at position "+(currentPosition -1), se);
        }
    }

    public Object getObject(String name) throws StorageException
    {
        try {
            return result.getObject(name);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting object with columnname "+name, se);
        }
    }

    public java.util.Date getTimestamp() throws StorageException
    {
        try {
            Timestamp res = result.getTimestamp(currentPosition++);
            // Converted to a plain java.util.Date through getTime, which keeps milliseconds and
            // drops anything finer.
            if (res == null) {
                return null;
            } else {
                return new java.util.Date(res.getTime());
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting date at position "+(currentPosition -1), se);
        }
    }

    public java.util.Date getTimestamp(String name) throws StorageException
    {
        try {
            Timestamp res = result.getTimestamp(name);
            if (res == null) {
                return null;
            } else {
                return new java.util.Date(res.getTime());
            }
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting date with columnname "+name, se);
        }
    }

    public float getFloat() throws StorageException
    {
        try {
            // SQL NULL yields 0; the wasNull method reports whether that 0 was a NULL.
            return result.getFloat(currentPosition++);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting float at position "+(currentPosition -1), se);
        }
    }

    public float getFloat(String name) throws StorageException
    {
        try {
            return result.getFloat(name);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting float with columnname "+name, se);
        }
    }

    public double getDouble() throws StorageException
    {
        try {
            return result.getDouble(currentPosition++);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting double at position "+(currentPosition -1), se);
        }
    }

    public double getDouble(String name) throws StorageException
    {
        try {
            return result.getDouble(name);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting double with columnname "+name, se);
        }
    }

    public boolean getBoolean() throws StorageException
    {
        try {
            String objValue = result.getString(currentPosition++);
            // Uses the same "1" rule as getBooleanObject, so NULL reads as false.
            if ("1".equals(objValue)) {
                return true;
            } else {
                return false;
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting boolean at position "+(currentPosition -1), se);
        }
    }

    public boolean getBoolean(String name) throws StorageException
    {
        try {
            String objValue = result.getString(name);
            if ("1".equals(objValue)) {
                return true;
            } else {
                return false;
            }

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting boolean with columnname "+name, se);
        }
    }

    public byte[] getBytes()
    {
        try {
            // Returns null for SQL NULL and otherwise the column's bytes as the driver delivers
            // them.
            return result.getBytes(currentPosition++);

        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting binary data at position " + (currentPosition - 1), se);
        }
    }

    public BigDecimal getBigDecimal() throws StorageException
    {
        try {
            // getBigDecimal returns null for SQL NULL, unlike the primitive getters, which return
            // 0.
            return result.getBigDecimal(currentPosition++);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting bigdecimal at position "+(currentPosition -1), se);
        }
    }

    public BigDecimal getBigDecimal(String name) throws StorageException
    {
        try {
            return result.getBigDecimal(name);
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while getting bigdecimal with columnname "+name, se);
        }
    }


    public boolean wasNull() throws StorageException
    {
        try {
            // Reports on the column read last on the current row, whether it was read by position
            // or by name.
            return result.wasNull();
        } catch (SQLException se) {
            cleanup();
            throw new StorageException("exception while testing on null "+currentPosition, se);
        }
    }

    /************************************************
     *                                              *
     *    helper methods                            *
     *                                              *
     ***********************************************/

    private void cleanup()
    {
        try {
            // Closes the result set before the statement, and only while the connection still
            // reports itself open. The connection itself is never closed here; if it is already
            // closed, both fields keep their references.
            if ( sqlConnection != null && !sqlConnection.isClosed() ) {
                if (result != null) {
                    try {
                        result.close();
                        // Setting each field to null after it closes makes a later call do
                        // nothing. That covers, for example, close being called after next has
                        // already returned false.
                        result = null;
                    } catch (SQLException ignored) {
                        ignored.printStackTrace();
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (SQLException ignored) {
                        // A failure closing the result set or statement is printed and swallowed,
                        // so the remaining close still runs.
                        ignored.printStackTrace();
                    }
                }
            }
        } catch (SQLException ignored) {
            ignored.printStackTrace();
            // Only a failure of isClosed itself escapes, wrapped in an unchecked RuntimeException.
            throw new RuntimeException(ignored);
        }
    }

    /**
     * must be called if you are not using next to iterate over the results
     */
    public void close()
    {
        // Also needed after executeUpdate or executeDelete, since neither closes on success.
        // Repeated calls do nothing once both fields are null.
        cleanup();
    }

    protected void finalize()
    {
        // Runs cleanup only if the garbage collector finalizes this object, which may never
        // happen, so it can't stand in for close.
        cleanup();
    }
}
