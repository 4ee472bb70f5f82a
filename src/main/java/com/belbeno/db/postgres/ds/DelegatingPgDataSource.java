package com.belbeno.db.postgres.ds;

import java.sql.SQLException;

import org.postgresql.jdbc.PgConnection;

/**
 * An implementation of {@link IPgDataSource} which simply delegates
 * all calls to the delegate data source object.
 *
 * @param <D> The underlying delegate data source type.
 */
public class DelegatingPgDataSource<D extends IPgDataSource> extends DelegatingDataSource<D> implements IPgDataSource
{
    /**
     * Creates a new {@code DelegatingPgDataSource} configured with the given
     * data source delegate.
     * @param dataSource The data source to delegate all functionality to.
     * @throws NullPointerException if {@code dataSource} is null.
     */
    public DelegatingPgDataSource(D dataSource)
    {
        super(dataSource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PgConnection getConnection() throws SQLException
    {
        // The delegate already returns PgConnection, so no unwrap is needed. The return type is
        // narrowed covariantly.
        return m_delegate.getConnection();
    }
}
