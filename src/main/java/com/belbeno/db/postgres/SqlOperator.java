package com.belbeno.db.postgres;

/**
 * SQL comparison operators, as written between a column and a value in check constraints and
 * partial index conditions.
 */
public enum SqlOperator
{
    EQUAL("="),
    NOT_EQUAL("<>"),
    LESS_THAN("<"),
    LESS_THAN_OR_EQUAL("<="),
    GREATER_THAN(">"),
    GREATER_THAN_OR_EQUAL(">="),
    IS("IS"),
    IS_NOT("IS NOT");

    SqlOperator(String sql)
    {
        m_sql = sql;
    }

    /**
     * @return the operator's SQL text
     */
    public String getSQL()
    {
        return m_sql;
    }

    private final String m_sql;
}
