package com.belbeno.db.postgres;

import com.google.common.base.Joiner;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.postgresql.copy.PGCopyOutputStream;
import org.postgresql.jdbc.PgConnection;

/**
 * A variant of the PGCopyOutputStream which can be used to feed bulk rows.
 * To use this, please be aware that with the rows, you should list them out in the
 * same order as their placement in the actual table you are feeding.
 * The built-in setCopyFields function in PGCopyOutputStream isn't in use.
 *
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PostgresCopyOutputStream extends PGCopyOutputStream implements AutoCloseable
{
    private final PgConnection m_connection;

    /**
     * Constructor taking a table name.
     * No explicit column specification.
     *
     * @param con the connection to use for COPY
     * @param tableName the table to write to
     * @throws SQLException if the connection cannot enter COPY mode
     */
    public PostgresCopyOutputStream(final PgConnection con, final String tableName) throws SQLException
    {
        // With no column list, COPY expects values for every table column, in table order.
        super(con, "COPY " + Postgres.escapeSQLString(tableName) + " FROM STDIN");
        m_connection = con;
    }

    /**
     * Constructor taking a table name and explicit column specification.
     *
     * @param con the connection to use for COPY
     * @param tableName the table to write to
     * @param columns the column names to specify
     * @throws SQLException if the connection cannot enter COPY mode
     */
    public PostgresCopyOutputStream(final PgConnection con, final String tableName, final String... columns) throws SQLException
    {
        // A null or empty columns array gives no column list. Null entries are dropped by
        // skipNulls, which shifts the positions of the remaining columns.
        super(con,
                "COPY " + Postgres.escapeSQLString(tableName) +
                        ((columns != null && columns.length > 0) ? ("(" + Joiner.on(", ").skipNulls().join(columns) + ")") : "") +
                        " FROM STDIN");
        m_connection = con;
    }

    /**
     * Constructor taking a table name and explicit column specification.
     *
     * @param con the connection to use for COPY
     * @param keepConnectionOpen states whether or not to close underlying connection on close()
     * @param tableName the table to write to
     * @param columns the column names to specify
     * @throws SQLException if the connection cannot enter COPY mode
     */
    public PostgresCopyOutputStream(final PgConnection con, final boolean keepConnectionOpen, final String tableName, final String... columns) throws SQLException
    {
        super(con,
                "COPY " + Postgres.escapeSQLString(tableName) +
                        ((columns != null && columns.length > 0) ? ("(" + Joiner.on(", ").skipNulls().join(columns) + ")") : "") +
                        " FROM STDIN");
        m_connection = con;
        // Only this constructor can keep the connection open; the other two always close it in
        // close().
        m_keepConnectionOpen = keepConnectionOpen;
    }

    /**
     * A method to bulk write a list of rows.
     * Note that this has the same name as the superclass' write methods.
     *
     * @param rows The list of rows to write
     * @throws IOException on an IO exception
     */
    public void write(final List<String> rows) throws IOException
    {
        // A null or empty list writes nothing. Rows are joined as given, so each row must already
        // end with its own newline.
        if (rows != null && !rows.isEmpty())
        {
            final StringBuilder builder = new StringBuilder();
            for (String row : rows)
            {
                builder.append(row);
            }

            write(builder.toString());
        }
    }

    /**
     * A method to write a single row.
     * Note that this has the same name as the superclass' write methods.
     *
     * @param row The row to write
     * @throws IOException on an IO exception
     */
    public void write(final String row) throws IOException
    {
        // Empty rows are skipped. A null row throws NullPointerException.
        if (row.isEmpty())
        {
            return;
        }

        // COPY data is sent as UTF-8 bytes.
        write(row.getBytes("UTF8"));
    }

    /**
     * A method to write a single record, using multiple column values as supplied.
     *
     * @param columns The column values to write
     * @throws IOException on an IO exception
     */
    public void writeRecord(final String... columns) throws IOException
    {
        write(Postgres.buildCopyRow(columns));
    }

    @Override
    public void close() throws IOException
    {
        try
        {
            // super.close() ends the COPY. The finally block still releases the connection if this
            // fails.
            super.close();
        }
        finally
        {
            if (! m_keepConnectionOpen)
            {
                try
                {
                    m_connection.close();
                }
                catch (final SQLException ignored)
                {
                }
            }
        }
    }

    // This initializer runs after super() but before the constructor body, so the value set in the
    // third constructor is kept.
    private boolean m_keepConnectionOpen = false;
}
