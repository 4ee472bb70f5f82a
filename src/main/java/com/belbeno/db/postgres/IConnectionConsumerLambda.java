/*
 * Functional interface for code that works with a JDBC Connection, returns nothing, and may throw
 * SQLException.
 */
package com.belbeno.db.postgres;

import java.sql.Connection;
import java.sql.SQLException;

@FunctionalInterface
public interface IConnectionConsumerLambda
{
    void apply(Connection connection) throws SQLException;
}
