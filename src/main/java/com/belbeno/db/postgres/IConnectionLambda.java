/*
 * Functional interface for code that computes a result of type T from a JDBC Connection and may
 * throw SQLException.
 */
package com.belbeno.db.postgres;

import java.sql.Connection;
import java.sql.SQLException;

@FunctionalInterface
public interface IConnectionLambda<T>
{
    T apply(Connection connection) throws SQLException;
}
