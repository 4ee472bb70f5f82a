package com.belbeno.db.postgres.ds;

import com.belbeno.contracts.Contracts;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * A connection configuring data source which will apply a
 * {@link IConnectionConfigurer} configurer to all JDBC connections
 * retrieved from the data source, allowing default configuration of these
 * connections.
 *
 * @param <D> The data source being wrapped.
 * @see IConnectionConfigurer
 * @see DataSource
 */
public class ConfiguringDataSource<D extends DataSource> extends DelegatingDataSource<D>
{
    /**
     * Creates a new connection configuring data source, delegating to the given
     * data source and configuring all connections with the provided
     * connection configurer.
     * @param delegate The data source to delegate to.
     * @param connectionConfigurer The connection configurer to use to configure
     *                             all {@link Connection} objects returned by
     *                             the data source.
     */
    public ConfiguringDataSource(D delegate, IConnectionConfigurer<Connection> connectionConfigurer)
    {
        super(delegate);
        // The configurer is required at construction, so getConnection never has to check it.
        m_connectionConfigurer = Contracts.nonNullValue(connectionConfigurer, "connection configurer");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Connection getConnection() throws SQLException
    {
        // Every connection is configured before it is handed out.
        Connection connection = super.getConnection();
        // If configure throws, the connection is closed and the exception propagates, so the caller
        // never receives it.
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

    private IConnectionConfigurer<Connection> m_connectionConfigurer;
}
