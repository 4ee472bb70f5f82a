package com.belbeno.db.postgres.ds;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.postgresql.jdbc.PgConnection;

/**
 * An {@link IPgDataSource} data source which will simply unwrap the
 * {@link java.sql.Connection} returned by the underlying data source as a {@link PgConnection}.
 *
 * @param <D> The data source being wrapped.
 * @see IPgDataSource
 */
public class PgConnectionUnwrappingDataSource<D extends DataSource> extends DelegatingDataSource<D>
    implements IPgDataSource
{
    /**
     * Creates a new {@code PgConnectionUnwrappingDataSource} configured to delegate to the underlying data source.
     * @param dataSource The data source to delegate to.
     * @throws NullPointerException if {@code dataSource} is null.
     */
    public PgConnectionUnwrappingDataSource(D dataSource)
    {
        super(dataSource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PgConnection getConnection() throws SQLException
    {
        // Unwrapping reaches a driver connection hidden behind a wrapping connection. JDBC unwrap
        // throws SQLException when no PgConnection can be found.
        return super.getConnection().unwrap(PgConnection.class);
    }
}
