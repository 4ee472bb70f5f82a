/*
 * Gives every test a fresh connection and a new schema named t_ plus the hex of System.nanoTime.
 * The schema is set as the only entry on the search path, so unqualified names in tests resolve
 * into it and tables in public stay out of reach. After each test the schema is dropped together
 * with its contents, then the connection is closed. Subclasses share m_conn and m_stmt and read
 * single numbers through count and longValue.
 */
package com.belbeno.db.postgres;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.postgresql.jdbc.PgConnection;

/**
 * Base of the tests: a connection to the server named by PGHOST, PGPORT, PGUSER and PGDATABASE,
 * with a schema of its own on the search path, dropped afterwards.
 */
public abstract class PgTest
{
    /**
     * Each call opens a new connection owned by the caller; PGPASSWORD has no fallback and may be
     * null.
     */
    public static PgConnection connect() throws SQLException
    {
        String url = "jdbc:postgresql:" + Postgres.composeDbUrl(env("PGHOST", "localhost"),
                Integer.parseInt(env("PGPORT", "5432")), env("PGDATABASE", "postgres"));
        return DriverManager.getConnection(url, env("PGUSER", "postgres"), System.getenv("PGPASSWORD"))
                .unwrap(PgConnection.class);
    }

    @BeforeEach
    public void openSchema() throws SQLException
    {
        m_schema = "t_" + Long.toHexString(System.nanoTime());
        m_conn = connect();
        m_stmt = m_conn.createStatement();
        m_stmt.execute("CREATE SCHEMA " + m_schema);
        Postgres.setSearchPath(m_conn, new Schema(m_schema));
    }

    @AfterEach
    public void dropSchema() throws SQLException
    {
        Postgres.dropSchema(m_stmt, m_schema);
        m_conn.close();
    }

    protected long count(String table) throws SQLException
    {
        return longValue("SELECT count(*) FROM " + table);
    }

    protected long longValue(String sql) throws SQLException
    {
        // A separate statement keeps any result set open on m_stmt from being closed by this
        // query.
        try (Statement s = m_conn.createStatement(); var rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    protected static String env(String name, String fallback)
    {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    protected PgConnection m_conn;
    protected Statement m_stmt;
    protected String m_schema;
}
