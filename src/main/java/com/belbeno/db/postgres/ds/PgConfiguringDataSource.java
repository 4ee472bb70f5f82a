package com.belbeno.db.postgres.ds;

import com.belbeno.contracts.Contracts;

import java.sql.SQLException;

import org.postgresql.jdbc.PgConnection;

/**
 * A connection configuring data source which will apply a
 * {@link IConnectionConfigurer} configurer to all JDBC connections
 * retrieved from the data source, allowing default configuration of these
 * connections.
 *
 * @param <D> The data source being wrapped.
 * @see IConnectionConfigurer
 * @see IPgDataSource
 */
public class PgConfiguringDataSource<D extends IPgDataSource> extends DelegatingPgDataSource<D>
{
    /**
     * Creates a new connection configuring data source, delegating to the given
     * data source and configuring all connections with the provided
     * {@link PgConnection} connection configurer.
     *
     * @param delegate The data source to delegate to.
     * @param connectionConfigurer The connection configurer to use to configure
     *                             all {@link PgConnection} objects returned by
     *                             the data source.
     */
    public PgConfiguringDataSource(D delegate, IConnectionConfigurer<PgConnection> connectionConfigurer)
    {
        super(delegate);
        // Rejected when null, so getConnection can apply it unconditionally.
        m_connectionConfigurer = Contracts.nonNullValue(connectionConfigurer, "connection configurer");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PgConnection getConnection() throws SQLException
    {
        // The connection comes from the delegate already typed as PgConnection.
        PgConnection connection = super.getConnection();
        // Applied on every call, before the connection is returned. If it throws, the connection is
        // closed and the caller never gets it.
        try {
            m_connectionConfigurer.configure(connection);
        } catch (SQLException | RuntimeException e) {
            connection.close();
            throw e;
        }
        return connection;
    }

    //
    // Private
    //

    private IConnectionConfigurer<PgConnection> m_connectionConfigurer;
}
