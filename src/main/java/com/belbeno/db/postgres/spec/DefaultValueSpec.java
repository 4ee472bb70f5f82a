/*
 * Pairs a column's default value expression with its JDBC type code. Both are set once in the
 * constructor and together define equality and the hash code.
 */
package com.belbeno.db.postgres.spec;

import java.util.Objects;

public class DefaultValueSpec
{
    /**
     * Default value expression for the current timestamp.
     */
    public static final String CURRENT_TIMESTAMP = "current_timestamp";

    public DefaultValueSpec(int type, String value)
    {
        m_jdbcType = type;
        // Stored as given, without quoting. CURRENT_TIMESTAMP supplies the expression text for the
        // current timestamp.
        m_value = value;
    }

    public int getType()
    {
        return m_jdbcType;
    }

    public String getValue()
    {
        return m_value;
    }

    @Override
    public boolean equals(Object o)
    {
        if( !(o instanceof DefaultValueSpec) )
            return false;
        DefaultValueSpec dvs = (DefaultValueSpec)o;
        return Objects.equals(m_jdbcType, dvs.m_jdbcType) &&
               Objects.equals(m_value, dvs.m_value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_jdbcType, m_value);
    }

    private int m_jdbcType;
    private String m_value;
}
