/*
 * Checks how PostgresTranslatedException reads a driver exception. A server error yields a state,
 * an error position and a three-line message, while a connection failure without a server message,
 * a bare message and a plain SQLException all yield UNKNOWN. Both constructors must give the same
 * result for the same driver exception, and sqlStateCodes checks every PostgresSQLState code and
 * its lookup.
 */
package com.belbeno.db.postgres;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.postgresql.util.PSQLException;

public class PostgresTranslatedExceptionTest extends PgTest
{
    @Test
    public void serverErrorIsTranslated()
    {
        PSQLException error = assertThrows(PSQLException.class, () -> m_stmt.execute("SELECT 1 FROM nowhere"));
        for (PostgresTranslatedException e : new PostgresTranslatedException[] {
                new PostgresTranslatedException(error), new PostgresTranslatedException((SQLException)error)}) {
            assertEquals(PostgresSQLState.UNDEFINED_TABLE, e.getErrorState());
            assertEquals(PostgresSQLState.PostgresSQLStateCategory.SYNTAX, e.getErrorState().getCategory());
            // The position is 1-based: SELECT 1 FROM takes 14 characters with its trailing space,
            // so nowhere starts at 15.
            assertEquals(15, e.getErrorPosition());
            assertEquals("ERROR: relation \"nowhere\" does not exist\nColumn: 15\nState: undefined_table", e.getMessage());
        }
        assertEquals("ERROR: boom\nColumn: 0\nState: unknown", new PostgresTranslatedException("boom").getMessage());
        SQLException plain = new SQLException("plain", "42P01");
        // 42P01 is the code of undefined_table, yet a plain SQLException carrying it still maps to
        // UNKNOWN, so the state is not taken from getSQLState.
        assertEquals(PostgresSQLState.UNKNOWN, new PostgresTranslatedException(plain).getErrorState());
    }

    @Test
    public void errorWithoutServerMessageKeepsSeverity() throws Exception
    {
        // Binding port 0 picks a free port; closing the socket right away leaves nothing listening
        // there, so the connection attempt fails before any server reply.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "jdbc:postgresql:" + Postgres.composeDbUrl(env("PGHOST", "localhost"), port, "postgres");
        PSQLException refused = assertThrows(PSQLException.class, () -> DriverManager.getConnection(url, "postgres", null));
        PostgresTranslatedException e = new PostgresTranslatedException(refused);
        assertEquals(PostgresSQLState.UNKNOWN, e.getErrorState());
        assertTrue(e.getMessage().startsWith("ERROR: Connection to "), e.getMessage());
        assertEquals(new PostgresTranslatedException((SQLException)refused).getMessage(), e.getMessage());
    }

    @Test
    public void sqlStateCodes()
    {
        for (PostgresSQLState state : PostgresSQLState.values()) {
            if (state != PostgresSQLState.UNKNOWN && state != PostgresSQLState.INVALID_QUERY) {
                assertTrue(state.getCode().matches("[0-9A-Z]{5}"), state.name() + ": " + state.getCode());
                // The lower-cased code must give the same constant, so lookup ignores case; ZZ999
                // and null both map to UNKNOWN.
                assertSame(state, PostgresSQLState.fromSQLStateCode(state.getCode().toLowerCase()));
            }
        }
        assertSame(PostgresSQLState.WARNING, PostgresSQLState.fromSQLStateCode("01000"));
        assertSame(PostgresSQLState.SUCCESSFUL_COMPLETION, PostgresSQLState.fromSQLStateCode("00000"));
        assertSame(PostgresSQLState.UNKNOWN, PostgresSQLState.fromSQLStateCode("ZZ999"));
        assertSame(PostgresSQLState.UNKNOWN, PostgresSQLState.fromSQLStateCode(null));
    }
}
