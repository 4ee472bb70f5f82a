package com.belbeno.db.postgres.ds;

import com.belbeno.contracts.Contracts;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * An abstract data source that delegates to an underlying data source to
 * provide all functionality to the end user. This class is meant to be
 * inherited rather than used directly.
 *
 * @param <D> The wrapped data source being delegated to.
 */
public abstract class DelegatingDataSource<D extends DataSource> implements DataSource
{
    /**
     * Creates a new {@code DelegatingDataSource} configured with the given
     * data source delegate.
     * @param delegate The data source to delegate all functionality to.
     * @throws NullPointerException if {@code delegate} is null.
     */
    public DelegatingDataSource(D delegate)
    {
        // The delegate is checked once here, so every forwarding method below can call it without
        // a null check.
        m_delegate = Contracts.nonNullValue(delegate, "delegate");
    }

    //
    // Not Supported
    //

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        // Never forwarded to the delegate. This always throws.
        throw new SQLFeatureNotSupportedException();
    }

    //
    // Delegating
    //

    @Override
    public PrintWriter getLogWriter() throws SQLException
    {
        return m_delegate.getLogWriter();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException
    {
        m_delegate.setLogWriter(out);
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException
    {
        m_delegate.setLoginTimeout(seconds);
    }

    @Override
    public int getLoginTimeout() throws SQLException
    {
        return m_delegate.getLoginTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // unwrap and isWrapperFor answer for the delegate, not for this wrapper class itself.
        return m_delegate.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return m_delegate.isWrapperFor(iface);
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // Subclasses override this to post-process or narrow the connection. Everything else
        // passes through unchanged.
        return m_delegate.getConnection();
    }

    /**
     * UnsupportedOperationException is unchecked, so callers catching only SQLException will not
     * handle it.
     */
    @Override
    public Connection getConnection(String username, String password) throws SQLException
    {
        // Connections with explicit credentials are not supported.
        throw new UnsupportedOperationException();
    }

    //
    // Protected
    //

    protected final D m_delegate;
}
