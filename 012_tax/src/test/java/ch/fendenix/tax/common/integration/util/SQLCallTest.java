/*
 * Drives SQLCall through a small DAO on DAOBase. setUp recreates two InnoDB tables, with
 * test_beleg referencing test_fall through a foreign key. The test inserts two cases and two
 * receipts, one with every column filled and one with only its keys, reads them back by position
 * and by column name, then deletes. Each write gets a SQLCall from getSQLCall, binds values in
 * placeholder order, executes and closes it. A select instead returns the open call, so the caller
 * can step through rows with next. closeConnection at the end releases the DAO's connection.
 */
package ch.fendenix.tax.common.integration.util;

import ch.fendenix.tax.common.integration.util.failure.IntegrityConstraintException;
import ch.fendenix.tax.common.integration.util.failure.StorageException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import junit.framework.TestCase;

/**
 * A DAO on DAOBase/SQLCall against MariaDB (see TestDatabase): rows written with bound values and
 * read back by position and by column name; a case still referenced by a receipt can't be removed.
 */
public class SQLCallTest extends TestCase {

    /** a DAO as the server's DAOs are written on DAOBase */
    private static class BelegDAO extends DAOBase {

        BelegDAO(DataSource ds) {
            super(ds);
        }

        void insertFall(int id, String name) {
            SQLCall call = getSQLCall("INSERT INTO test_fall (id, name) VALUES (?, ?)");
            // Values are bound in the order of the question marks: id first, then name.
            call.addInt(id);
            call.addString(name);
            call.executeUpdate();
            call.close();
        }

        void insertBeleg(int id, int fallId, BigDecimal betrag, Boolean quittiert, java.sql.Date eingang, Date geaendert, byte[] inhalt) {
            SQLCall call = getSQLCall("INSERT INTO test_beleg (id, fall_id, betrag, quittiert, eingang, geaendert, inhalt) VALUES (?, ?, ?, ?, ?, ?, ?)");
            call.addInt(id);
            // fall_id is NOT NULL and must name a stored test_fall row, so the case has to be
            // inserted first.
            call.addInteger(fallId);
            call.addBigDecimal(betrag);
            call.addBooleanObject(quittiert);
            call.addDate(eingang);
            call.addTimestamp(geaendert);
            call.addBytes(inhalt);
            call.executeUpdate();
            call.close();
        }

        SQLCall selectBelege(int fallId) {
            SQLCall call = getSQLCall("SELECT id, betrag, quittiert, eingang, geaendert, inhalt FROM test_beleg WHERE fall_id = ? ORDER BY id");
            call.addInt(fallId);
            call.executeSelect();
            return call;
        }

        int deleteFall(int id) throws IntegrityConstraintException {
            SQLCall call = getSQLCall("DELETE FROM test_fall WHERE id = ?");
            call.addInt(id);
            try {
                // The finally block closes the call even when the delete throws, as it does for a
                // case that receipts still reference.
                return call.executeDelete();
            } finally {
                call.close();
            }
        }

        void close() {
            closeConnection();
        }
    }

    private DataSource ds;

    protected void setUp() throws Exception {
        ds = TestDatabase.dataSource();
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            // test_beleg is dropped first, because its foreign key would block dropping test_fall.
            s.execute("DROP TABLE IF EXISTS test_beleg");
            s.execute("DROP TABLE IF EXISTS test_fall");
            s.execute("CREATE TABLE test_fall (id INT PRIMARY KEY, name VARCHAR(40)) ENGINE=InnoDB");
            // TIMESTAMP(3) keeps milliseconds, so the 123 ms of geaendert survives the round trip,
            // and NULL lets the second row leave the column empty.
            s.execute("CREATE TABLE test_beleg (id INT PRIMARY KEY, fall_id INT NOT NULL, betrag DECIMAL(12,2),"
                    + " quittiert CHAR(1), eingang DATE, geaendert TIMESTAMP(3) NULL, inhalt BLOB,"
                    + " FOREIGN KEY (fall_id) REFERENCES test_fall (id)) ENGINE=InnoDB");
        }
    }

    public void testWriteReadDelete() throws Exception {
        BelegDAO dao = new BelegDAO(ds);
        java.sql.Date eingang = java.sql.Date.valueOf("2024-03-31");
        Date geaendert = new Date(1711900800123L);
        dao.insertFall(7, "2024X12345678X7");
        dao.insertFall(8, "2024X12345678X8");
        dao.insertBeleg(1, 7, new BigDecimal("1234.50"), Boolean.TRUE, eingang, geaendert, new byte[] {1, 2, 3});
        // Row 2 binds null to every value column, to check that nulls go in and come back out.
        dao.insertBeleg(2, 7, null, null, null, null, null);

        SQLCall call = dao.selectBelege(7);
        assertTrue(call.next());
        // by position, from the first column of each row
        assertEquals(1, call.getInt());
        assertEquals(new BigDecimal("1234.50"), call.getBigDecimal());
        assertTrue(call.getBoolean());
        assertEquals(eingang, call.getDate());
        assertEquals(geaendert, call.getTimestamp());
        assertEquals(3, call.getBytes().length);
        // by column name
        assertEquals(Boolean.TRUE, call.getBooleanObject("quittiert"));
        assertTrue(call.next());
        // After next, positional reading starts again at the first column, which gives id 2.
        assertEquals(Integer.valueOf(2), call.getInteger());
        // The NULL betrag reads as null, not as 0.
        assertNull(call.getDoubleObject());
        // A NULL quittiert is expected to read as FALSE, not as null.
        assertEquals(Boolean.FALSE, call.getBooleanObject());
        assertNull(call.getDate("eingang"));
        List<?> line = call.getLine();
        // getLine returns all six values of the row, and the last one is the NULL inhalt.
        assertEquals(6, line.size());
        assertNull(line.get(5));
        assertFalse(call.next());

        // a case with receipts is still referenced (SQLState 23000); one without goes
        try {
            // Case 7 fails to delete because receipts 1 and 2 still point to it.
            dao.deleteFall(7);
            fail();
        } catch (IntegrityConstraintException e) {
            assertEquals("data can not be removed", e.getMessage());
        }
        assertEquals(1, dao.deleteFall(8));
        // executeDelete returns the number of rows it removed: 1 the first time, then 0 once case
        // 8 is gone.
        assertEquals(0, dao.deleteFall(8));

        // a statement the database refuses
        try {
            // An unknown column makes executeSelect throw a StorageException that wraps the
            // database's error as its cause.
            dao.getSQLCall("SELECT nichtda FROM test_fall").executeSelect();
            fail();
        } catch (StorageException e) {
            assertNotNull(e.getCause());
        }
        dao.close();
    }
}
