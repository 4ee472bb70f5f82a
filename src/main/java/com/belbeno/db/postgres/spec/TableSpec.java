/*
 * Describes a table as a name, a temporary flag and an ordered list of column specs, and lets a
 * check constraint be attached to a column by name. Subclasses such as ChildTableSpec fill the
 * protected column list directly, and equality rests on the name, the temp flag and the columns.
 */
package com.belbeno.db.postgres.spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class TableSpec
{
    public TableSpec(String name, boolean isTemp)
    {
        m_name = name;
        m_isTemp = isTemp;
        m_columns = new ArrayList<>();
    }

    public TableSpec(String name, boolean isTemp, List<ColSpec> columns)
    {
        m_name = name;
        m_isTemp = isTemp;
        // Copies the list, so later changes to the caller's list do not reach this spec.
        m_columns = new ArrayList<>(columns);
    }

    public TableSpec(String name, boolean isTemp, ColSpec[] columns)
    {
        m_name = name;
        m_isTemp = isTemp;
        m_columns = new ArrayList<>();
        for( ColSpec column : columns ) {
            m_columns.add(column);
        }
    }

    public String getName() { return m_name; }
    public boolean isTemp() { return m_isTemp; }
    public int getColumnCount() { return m_columns.size(); }
    public ColSpec getColumn(int index) { return m_columns.get(index); }
    public Iterator<ColSpec> columns() { return m_columns.iterator(); }
    /**
     * Returns the live list, so callers that add or remove columns change this spec's equality and
     * hash code.
     */
    public List<ColSpec> getColumns() { return m_columns; }
    public boolean isChildTable() { return false; }

    /**
     * Assigns the given check constraint to the defined column.
     *
     * @param check A valid check constraint.
     * @param columnName The name of the column for which to enforce the constraint.
     * @return a flag indicating whether or not the assignment was successful
     */
    public boolean addCheckSpec(CheckConstraintSpec check, String columnName)
    {
        boolean assigned = false;

        // Only the first column whose name matches exactly, case included, receives the check.
        // Later columns with the same name are left untouched.
        Iterator<ColSpec> it = columns();
        while( it.hasNext() ) {
            ColSpec curSpec = it.next();
            if( curSpec.getName().equals(columnName) ) {
                curSpec.setCheckSpec(check);
                assigned = true;
                break;
            }
        }

        // False when no column matches, including when columnName is null.
        return assigned;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_name, m_isTemp, m_columns);
    }

    @Override
    public boolean equals(Object o)
    {
        // instanceof accepts subclasses, so a ChildTableSpec equals a TableSpec with the same
        // name, flag and columns.
        if( !(o instanceof TableSpec) )
            return false;
        TableSpec ts = (TableSpec)o;
        return Objects.equals(m_name, ts.m_name) &&
               Objects.equals(m_isTemp, ts.m_isTemp) &&
               Objects.equals(m_columns, ts.m_columns);
    }

    private String m_name;
    private boolean m_isTemp;
    protected List<ColSpec> m_columns;
}
