package com.belbeno.db.postgres.ds;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.postgresql.jdbc.PgConnection;

/**
 * An extension of {@link DataSource} which returns specific
 * {@link PgConnection} objects.
 */
public interface IPgDataSource extends DataSource
{
    /**
     * {@inheritDoc}
     */
    @Override
    PgConnection getConnection() throws SQLException;
}
