package com.belbeno.db.postgres;

import com.belbeno.contracts.Contracts;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.jdbc.PgConnection;

/**
 * Buffers rows and sends each batch in its own COPY on one shared connection. That connection
 * stays open between batches.
 */
public class PostgresCopyStreamBuffer
{

    // constants
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    // members
    private int m_bufferSize = DEFAULT_BUFFER_SIZE;
    private String m_tableName;
    private String[] m_columns;
    private List<String> m_bufferedRows;
    private PgConnection m_connection;

    /**
     *
     * @param connection The postgres database connection.
     * @param tableName The name of the table for the postgres copy.
     * @param columns The array of column names for the postgres copy.
     */
    public PostgresCopyStreamBuffer(final PgConnection connection, final String tableName, final String... columns)
    {
        m_tableName = tableName;
        m_columns = columns;
        m_connection = Contracts.nonNullValue(connection, "connection");
        m_bufferedRows = new ArrayList<>(m_bufferSize);
    }

    /**
     *
     * @param connection  The postgres database connection.
     * @param bufferSize Size of the buffer before writing to the stream.
     * @param tableName The name of the table for the postgres copy.
     * @param columns The array of column names for the postgres copy.
     */
    public PostgresCopyStreamBuffer(final PgConnection connection, final int bufferSize,
                                    final String tableName, final String... columns)
    {
        m_tableName = tableName;
        m_columns = columns;
        m_connection = Contracts.nonNullValue(connection, "connection");
        // No bounds are checked. A negative size makes the ArrayList constructor throw
        // IllegalArgumentException, and a size of zero flushes on every record.
        m_bufferSize = bufferSize;
        m_bufferedRows = new ArrayList<>(m_bufferSize);
    }

    /**
     * Outputs a formatted record to the buffer.
     *
     * @param row The formatted record to output to the buffer.
     */
    public void writeRecord(final String... row) throws IOException, SQLException
    {
        // Call checkAndFlush(true) when done, or the last rows are never sent.
        m_bufferedRows.add(buildCopyRow(row));
        checkAndFlush(false);
    }

    /**
     * Initiates a write and flush of the buffer to a PostgresCopyOutputStream.
     *
     * @param forceFlush Terminates buffer to the stream and flushes the buffer.
     */
    public void checkAndFlush(final boolean forceFlush) throws IOException, SQLException
    {
        // A flush happens only once the size exceeds bufferSize. With the default of 1024, the
        // 1025th record triggers a 1025-row batch. An empty buffer never opens a COPY, even when
        // forced.
        if ((forceFlush || m_bufferedRows.size() > m_bufferSize) && !m_bufferedRows.isEmpty())
        {
            // Passing true keeps the shared connection alive after this stream closes.
            try (final PostgresCopyOutputStream stream = new PostgresCopyOutputStream(m_connection, true, m_tableName, m_columns))
            {
                stream.write(m_bufferedRows);
                stream.flushCopy();
            }
            finally
            {
                // The buffer is cleared even when the batch fails, so those rows are discarded
                // rather than retried.
                m_bufferedRows.clear();
            }
        }
    }

    /**
     * Builds a tab-separated row suitable for inserting into a PostgreSQL table.
     *
     * @param row the base columns for the row to be provided.
     * @return the provided base columns rendered as a Postgres tabular row suitable for insertion
     */
    public static String buildCopyRow(final String... row)
    {
        // Null or no values still yield a newline, so a line is always produced.
        if (row != null && row.length != 0)
        {
            final StringBuilder sb = new StringBuilder();

            boolean first = true;
            for (final String value : row)
            {
                if (!first)
                {
                    sb.append(Postgres.VALUE_DELIM);
                }
                // Values are tab-separated and the row ends with a newline. For example, two
                // values give value1, tab, value2, newline.
                sb.append(Postgres.escapePGCopy(value));
                first = false;
            }

            sb.append(Postgres.ROW_DELIM);
            return sb.toString();
        }
        return Character.toString(Postgres.ROW_DELIM);
    }
}
