package com.belbeno.db.postgres;

import java.util.Objects;

/**
 * A Postgres schema known by its name. Two schemas are equal when their names are.
 */
public final class Schema implements ISchema
{
    public Schema(String name)
    {
        m_name = name;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(m_name);
    }

    @Override
    public boolean equals(Object o)
    {
        if( !(o instanceof ISchema) )
            return false;
        return Objects.equals(m_name, ((ISchema)o).getName());
    }

    private final String m_name;
}
