/*
 * Wraps one PGSimpleDataSource, set up from the test connection's URL and user, in each data
 * source wrapper. ConfiguringDataSource and PgConfiguringDataSource run a configurer on every
 * connection they hand out, PgConnectionUnwrappingDataSource hands out PgConnection, and unwrap
 * reaches the simple source through two layers. When a configurer throws, the caller gets that
 * same exception and the connection it was given is already closed.
 */
package com.belbeno.db.postgres.ds;

import static org.junit.jupiter.api.Assertions.*;

import com.belbeno.db.postgres.PgTest;
import com.belbeno.db.postgres.Postgres;
import com.belbeno.db.postgres.Schema;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;
import org.postgresql.jdbc.PgConnection;

public class DataSourceTest extends PgTest
{
    @Test
    public void wrappersHandOutConfiguredConnections() throws Exception
    {
        PGSimpleDataSource simple = new PGSimpleDataSource();
        // The URL and user carry over, but the search path does not, which is why the configurer
        // below sets it.
        simple.setURL(m_conn.getMetaData().getURL());
        simple.setUser(m_conn.getMetaData().getUserName());
        simple.setPassword(System.getenv("PGPASSWORD"));

        try (Connection c = new ConfiguringDataSource<>(simple, conn -> conn.setAutoCommit(false)).getConnection()) {
            assertFalse(c.getAutoCommit());
        }
        PgConnectionUnwrappingDataSource<PGSimpleDataSource> unwrapping = new PgConnectionUnwrappingDataSource<>(simple);
        try (PgConnection c = new DelegatingPgDataSource<>(unwrapping).getConnection()) {
            // No configurer ran on this connection, so auto-commit keeps the driver default of
            // true.
            assertTrue(c.getAutoCommit());
        }
        IConnectionConfigurer<PgConnection> configurer = conn -> Postgres.setSearchPath(conn, new Schema(m_schema));
        PgConfiguringDataSource<IPgDataSource> configuring = new PgConfiguringDataSource<>(unwrapping, configurer);
        try (PgConnection c = configuring.getConnection()) {
            assertEquals(new Schema(m_schema), Postgres.getSearchPath(c).firstSchema());
        }
        assertSame(simple, configuring.unwrap(PGSimpleDataSource.class));

        // An array, because a lambda can only capture effectively final locals; its elements
        // record each connection the configurers saw.
        Connection[] configured = new Connection[2];
        SQLException refused = new SQLException("refused");
        assertSame(refused, assertThrows(SQLException.class, () -> new ConfiguringDataSource<>(simple, conn -> {
            configured[0] = conn;
            throw refused;
        }).getConnection()));
        assertSame(refused, assertThrows(SQLException.class, () -> new PgConfiguringDataSource<>(unwrapping, conn -> {
            configured[1] = conn;
            throw refused;
        }).getConnection()));
        assertTrue(configured[0].isClosed());
        assertTrue(configured[1].isClosed());
    }

    @Test
    public void wrappersRejectWhatTheyCannotServe()
    {
        assertThrows(NullPointerException.class, () -> new PgConnectionUnwrappingDataSource<>(null));
        assertThrows(NullPointerException.class, () -> new ConfiguringDataSource<>(new PGSimpleDataSource(), null));
        // getConnection with a user and password is not supported by the unwrapping source.
        assertThrows(UnsupportedOperationException.class,
                () -> new PgConnectionUnwrappingDataSource<>(new PGSimpleDataSource()).getConnection("u", "p"));
    }
}
