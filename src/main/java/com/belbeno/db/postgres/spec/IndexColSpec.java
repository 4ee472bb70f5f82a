/*
 * Names one column of an index together with its sort direction. Instances are compared by both
 * values, so the same column ascending and descending are different entries.
 */
package com.belbeno.db.postgres.spec;

import java.util.Objects;

public class IndexColSpec
{
    public IndexColSpec(String name, boolean ascending)
    {
        m_name = name;
        m_ascending = ascending;
    }

    public String getName() { return m_name; }
    public boolean isAscending() { return m_ascending; }

    @Override
    public boolean equals(Object o)
    {
        if( !(o instanceof IndexColSpec) )
            return false;
        IndexColSpec ics = (IndexColSpec)o;
        return Objects.equals(m_ascending, ics.m_ascending) &&
               Objects.equals(m_name, ics.m_name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_ascending, m_name);
    }

    private String m_name;
    private boolean m_ascending;
}
