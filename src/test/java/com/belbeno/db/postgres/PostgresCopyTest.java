/*
 * Loads rows through PostgresCopyOutputStream and PostgresCopyStreamBuffer and checks what reached
 * the table. The first two streams run on their own connections and leave them closed; the third,
 * built with true, leaves m_conn open. The buffer test uses a batch size of 2 and shows that rows
 * are sent only once more than that are held, or when a flush is forced.
 */
package com.belbeno.db.postgres;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.postgresql.jdbc.PgConnection;

public class PostgresCopyTest extends PgTest
{
    @Test
    public void copyOutputStreamLoadsRows() throws Exception
    {
        m_stmt.execute("CREATE TABLE rows (id INT, name TEXT)");
        // Qualified because the connections from connect() do not have the test schema on their
        // search path.
        String table = m_schema + ".rows";

        PgConnection first = connect();
        try (PostgresCopyOutputStream out = new PostgresCopyOutputStream(first, table)) {
            out.write(List.of(Postgres.buildCopyRow("1", "a"), Postgres.buildCopyRow("2", null)));
        }
        assertTrue(first.isClosed());

        PgConnection second = connect();
        // Column order follows the named list, so the tab value goes into name and 3 into id.
        try (PostgresCopyOutputStream out = new PostgresCopyOutputStream(second, table, "name", "id")) {
            out.write(Postgres.buildCopyRow("c\td", "3"));
            out.write("");
        }
        assertTrue(second.isClosed());

        try (PostgresCopyOutputStream out = new PostgresCopyOutputStream(m_conn, true, table, "id")) {
            out.writeRecord("4");
        }
        assertFalse(m_conn.isClosed());
        // Two rows come from the first stream, one from the second and one from the third; the
        // empty write added none.
        assertEquals(4, count("rows"));
        assertEquals(1, count("rows WHERE id = 3 AND name = 'c\td'"));
        assertEquals(1, count("rows WHERE id = 2 AND name IS NULL"));
    }

    @Test
    public void streamBufferSendsBatches() throws Exception
    {
        m_stmt.execute("CREATE TABLE batch (id INT, name TEXT)");
        PostgresCopyStreamBuffer buffer = new PostgresCopyStreamBuffer(m_conn, 2, m_schema + ".batch", "id", "name");
        for (int i = 1; i <= 5; i++) {
            buffer.writeRecord(Integer.toString(i), "row " + i);
            // With batch size 2, rows 1 and 2 stay held; row 3 pushes the count past 2 and all
            // three are sent; rows 4 and 5 are held again.
            assertEquals(i < 3 ? 0 : 3, count("batch"));
        }
        buffer.checkAndFlush(false);
        assertEquals(3, count("batch"));
        buffer.checkAndFlush(true);
        assertEquals(5, count("batch"));
        assertEquals(1, count("batch WHERE id = 5 AND name = 'row 5'"));
        assertFalse(m_conn.isClosed());
    }
}
