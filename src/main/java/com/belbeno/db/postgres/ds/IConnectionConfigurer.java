package com.belbeno.db.postgres.ds;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A functional interface, so a lambda such as c -> c.setAutoCommit(false) can serve as a
 * configurer.
 */
@FunctionalInterface
public interface IConnectionConfigurer<C extends Connection>
{
    /**
     * Configures the {@link Connection} passed to this function.
     *
     * @param connection The connection to configure.
     * @throws SQLException  if a database access error occurs or this method is
     *                       called on a closed connection.
     */
    void configure(C connection) throws SQLException;
}
