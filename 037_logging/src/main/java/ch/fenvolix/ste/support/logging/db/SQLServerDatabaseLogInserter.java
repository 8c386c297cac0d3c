/*
 * Writes queued log records into two SQL Server tables: one row per record in the main table and
 * one row per MDC entry in the companion _mdc table. It can also create those tables on first use.
 * Both table names are derived from the application name once, in the constructor, and the insert
 * statements are built from them. assureTablesExist probes with isTablesCreated and runs the
 * create scripts only if that probe fails. log then drains a queue in batches, linking each
 * record's MDC rows to its main row through a shared random UUID.
 */
package ch.fenvolix.ste.support.logging.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inserter for SQLServer databases.
 */
public class SQLServerDatabaseLogInserter implements DatabaseLogInserter
{
    private static final Logger log = LoggerFactory.getLogger(SQLServerDatabaseLogInserter.class);

    /**
     * Length limit passed to the getters for the three text columns: 2 * 1024 * 1024 = 2097152.
     */
    private static final int MAX_TEXT = 2 * 1024 * 1024;
    /**
     * Upper bound on records per batch, and so per commit, in log; the constructor guarantees it
     * is positive.
     */
    private final int mMaxBatchSize;

    private final String mInsertMainStatement;
    private final String mInsertMdcStatement;
    private String mTableMain;
    private String mTableMdc;

    /**
     * Creates a new instance for the given applicationName.
     *
     * @param applicationName used as table name. Non word chars will be replaced.
     * @param maxBatchSize The maximum number of records inserted in one step.
     */
    public SQLServerDatabaseLogInserter(final String applicationName, final int maxBatchSize)
    {
        if(applicationName == null || applicationName.length() == 0)
            throw new IllegalArgumentException("Missing applicationName");
        if(maxBatchSize <= 0)
            throw new IllegalArgumentException("Wrong maxBatchSize: " + maxBatchSize);
        mMaxBatchSize = maxBatchSize;
        // The MDC name is normalized from the whole string, so "shop app" gives "shop_app" and
        // "shop_app_mdc".
        mTableMain = normalizeName(applicationName);
        mTableMdc = normalizeName(applicationName + "_mdc");

        // The column order here fixes the parameter indices used in appendToMainTable, with id
        // first.
        mInsertMainStatement = "INSERT INTO [" + mTableMain + "]" +
                "([id],[timestamp],[logger],[level],[num_level],[server],[message],[exception],[location]) " +
                "VALUES (?,?,?,?,?,?,?,?,?)";

        mInsertMdcStatement = "INSERT INTO [" + mTableMdc + "]" +
                "([log_id],[key],[value]) " +
                "VALUES (?,?,?)";
    }

    protected static String normalizeName(String name)
    {
        // Runs of spaces, slashes and hyphens become one underscore, then any remaining non-word
        // character is dropped, e.g. "my app/x-y.z" gives "my_app_x_yz".
        name = name.replaceAll("[ /-]+", "_");
        name = name.replaceAll("\\W", "");
        return name;
    }

    protected String getTableNameMain()
    {
        return mTableMain;
    }
    protected String getTableNameMdc()
    {
        return mTableMdc;
    }


    @Override
    public boolean isTablesCreated(final Connection connection) throws SQLException
    {
        final Statement statement = connection.createStatement();
        try
        {
            // Joins both tables with a filter; the rows are never read, since only whether the
            // query runs matters.
            statement.executeQuery("SELECT * FROM " + mTableMain + " log, " +
                    mTableMdc + " mdc " +
                    "WHERE mdc.log_id = log.id AND logger='nothing'");
            return true;
        }
        catch(final SQLException e)
        {
            // Any SQL error, not only a missing table, is taken to mean the tables are not yet
            // created.
            return false;
        }
        finally
        {
            closeQuiet(statement);
        }
    }

    @Override
    public void assureTablesExist(final Connection connection) throws SQLException
    {
        if(isTablesCreated(connection))
            return;
        final Statement statement = connection.createStatement();
        try
        {
            log.debug("Creating Database Tables " + mTableMain + " and " + mTableMdc);
            // Scripts run in array order: the main table must exist before the MDC table's foreign
            // key references it, and each index needs its table.
            for(final String sql : getCreateTableSkripts())
                statement.execute(sql);
            // The DDL is committed explicitly, just as log commits each batch.
            connection.commit();
            log.info("Successfully created Database Tables " + mTableMain + " and " + mTableMdc);
        }
        finally
        {
            closeQuiet(statement);
        }
    }

    protected String[] getCreateTableSkripts()
    {
        final String[] scripts = new String[4];
        // The primary key is nonclustered so that the table's single clustered index can go on
        // timestamp and server in script 2.
        scripts[0] =
                "CREATE TABLE [" + mTableMain + "] (" +
                        "[timestamp]    datetime NOT NULL," +
                        "[logger]       varchar(256) NOT NULL," +
                        "[level]        varchar(15) NOT NULL," +
                        "[num_level]    int NOT NULL," +
                        "[server]       varchar(50) NULL," +
                        "[message]      text NULL," +
                        "[exception]    text NULL," +
                        "[location]     text NULL," +
                        "[id]          uniqueidentifier NOT NULL," +
                        "CONSTRAINT [PK_" + mTableMain + "] PRIMARY KEY NONCLUSTERED ([id] ASC) " +
                        ")";

        // The composite key allows one row per MDC key per log record.
        scripts[1] =
                "CREATE TABLE [" + mTableMdc + "](" +
                        "[log_id] uniqueidentifier NOT NULL," +
                        "[key] varchar(255) NOT NULL," +
                        "[value] varchar(1023) NULL," +
                        "CONSTRAINT [PK_" + mTableMdc + "] PRIMARY KEY CLUSTERED ([log_id] ASC,[key] ASC)," +
                        "CONSTRAINT [FK_" + mTableMdc + "_" + mTableMain + "] " +
                        "  FOREIGN KEY([log_id]) REFERENCES [" + mTableMain + "]([id])" +
                        ")";

        scripts[2] = "CREATE CLUSTERED INDEX [IX_" + mTableMain + "_ts] ON [" + mTableMain + "]([timestamp] DESC,[server] ASC)";
        scripts[3] = "CREATE NONCLUSTERED INDEX [IX_" + mTableMdc + "] ON [" + mTableMdc + "] ([key] ASC, [log_id] ASC)";
        return scripts;
    }

    @Override
    public int log(final Queue<DatabaseLogData> toLog, final Connection connection) throws SQLException
    {
        int count = 0;
        PreparedStatement statement = null;
        PreparedStatement mdcStatement = null;
        try
        {
            statement = connection.prepareStatement(mInsertMainStatement);
            mdcStatement = connection.prepareStatement(mInsertMdcStatement);
            while(!toLog.isEmpty())
            {
                // Polls up to mMaxBatchSize records per pass; e.g. with size 100 and 250 queued,
                // the outer loop runs three times with 100, 100 and 50 records and returns 250.
                for(int i = 0 ; i < mMaxBatchSize; i++)
                {
                    final DatabaseLogData element = toLog.poll();
                    if(element == null)
                        break;
                    // One random id per record, shared by its main row and all of its MDC rows.
                    final UUID id = UUID.randomUUID();
                    appendToMainTable(id, element, statement);
                    appendToMdcTable(id, element, mdcStatement);
                    count++;
                }
                // Main rows are sent before MDC rows so the foreign key finds its log id; each
                // batch is committed on its own, so earlier batches stay stored if a later one
                // fails.
                statement.executeBatch();
                mdcStatement.executeBatch();
                connection.commit();
            }
            return count;
        }
        finally
        {
            // closeQuiet accepts null because prepareStatement may have thrown before both
            // statements were assigned.
            closeQuiet(statement);
            closeQuiet(mdcStatement);
        }
    }

    private void closeQuiet(final Statement statement)
    {
        if(statement == null)
            return;
        try
        {
            // A failing close is swallowed so it cannot replace an exception already leaving log
            // or assureTablesExist.
            statement.close();
        }
        catch(final SQLException e)
        {
            // ignore
        }
    }

    private void appendToMainTable(final UUID id, final DatabaseLogData data, final PreparedStatement statement) throws SQLException
    {
        // The UUID is bound in its string form for the uniqueidentifier column; the length
        // arguments below match the column widths in the create script.
        statement.setString(1, id.toString());
        statement.setTimestamp(2, data.getTimestamp());
        statement.setString(3, data.getLogger(256));
        statement.setString(4, data.getLevel(15));
        statement.setInt(5, data.getLevelNumber());
        statement.setString(6, data.getServername(50));
        statement.setString(7, data.getMessage(MAX_TEXT));
        statement.setString(8, data.getExceptionString(MAX_TEXT));
        statement.setString(9, data.getCallerData(MAX_TEXT));
        statement.addBatch();
    }

    private void appendToMdcTable(final UUID id, final DatabaseLogData data, final PreparedStatement statement) throws SQLException
    {
        final Map<String, String> mdc = data.getMDC();
        // A record without an MDC adds no MDC rows.
        if(mdc == null)
            return;
        for(final Map.Entry<String, String> entry : mdc.entrySet())
        {
            // Keys and values are cut to 255 and 1023, the varchar widths of the MDC table.
            final String key = cutTo(entry.getKey(), 255);
            if(key == null)
                break;
            final String value = cutTo(entry.getValue(), 1023);
            statement.setString(1, id.toString());
            statement.setString(2, key);
            statement.setString(3, value);
            statement.addBatch();
        }
    }

    /**
     * Returns the first length characters, e.g. cutTo("abcdef", 4) gives "abcd"; null and shorter
     * strings come back unchanged.
     */
    private static String cutTo(final String str, final int length)
    {
        if(str == null)
            return null;
        if(str.length() <= length)
            return str;
        return str.substring(0, length);
    }
}
