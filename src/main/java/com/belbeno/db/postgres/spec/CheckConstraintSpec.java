/*
 * Describes a column check constraint as a map from SQL operator to a literal that is already
 * quoted when needed. The column's JDBC type decides how values are written. addCheck runs each
 * value through addQuotes before storing it, so getChecks returns the written form, not the raw
 * input.
 */
package com.belbeno.db.postgres.spec;

import com.belbeno.db.postgres.Postgres;
import com.belbeno.db.postgres.SqlOperator;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CheckConstraintSpec
{
    public enum CheckType
    {
        AND,
        OR;
    }

    public CheckConstraintSpec(int jdbcType)
    {
        m_jdbcType = jdbcType;
    }

    public CheckConstraintSpec addCheck(SqlOperator operator, String value)
    {
        String putVal = value;
        // Character and date/time types get single quotes, with quotes inside doubled, so VARCHAR
        // "abc" is stored as 'abc' and a numeric "5" stays 5.
        if( addQuotes() ) {
            putVal = '\'' + Postgres.escapeSQLString(putVal) + '\'';
        }

        // Keyed by operator, so a second check with the same operator replaces the first.
        m_checks.put(operator, putVal);
        return this;
    }

    public Map<SqlOperator, String> getChecks()
    {
        // Returns the live map, so changes made by callers alter this spec's equality and hash
        // code.
        return m_checks;
    }

    public CheckType getCheckType()
    {
        // Defaults to AND, and nothing in this class changes it.
        return m_checkType;
    }

    public String getName()
    {
        return m_name;
    }

    @Override
    public boolean equals(Object o)
    {
        if( !(o instanceof CheckConstraintSpec) )
            return false;
        CheckConstraintSpec ccs = (CheckConstraintSpec)o;
        return Objects.equals(m_name, ccs.m_name) &&
               Objects.equals(m_checkType, ccs.m_checkType) &&
               Objects.equals(m_checks, ccs.m_checks) &&
               Objects.equals(m_jdbcType, ccs.m_jdbcType);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_jdbcType, m_name, m_checks, m_checkType);
    }

    /**
     * Only the six types below are quoted. Any other type code is stored exactly as passed.
     */
    private boolean addQuotes()
    {
        switch( m_jdbcType ) {
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return true;
            default:
                return false;
        }
    }

    private int m_jdbcType;
    private String m_name;
    private Map<SqlOperator, String> m_checks = new HashMap<>();
    private CheckType m_checkType = CheckType.AND;
}
