/*
 * Describes a non-temporary table that inherits the columns of a non-temporary parent table,
 * keeping its own added columns in a separate list. getColumns returns inherited and own columns
 * together, while getChildColumns returns only the own ones.
 */
package com.belbeno.db.postgres.spec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class ChildTableSpec extends TableSpec
{
    public ChildTableSpec(String name, TableSpec parentTable)
    {
        // A child table is always non-temporary, and a temporary parent is rejected only after
        // this super call.
        super(name, false);
        Objects.requireNonNull(parentTable, "Must specify a parent table");
        if( parentTable.isTemp() ) {
            throw new IllegalArgumentException("The parent table cannot be a temp table");
        }

        m_parent = parentTable;
        // The parent's columns are copied at construction, so columns added to the parent later do
        // not appear here.
        m_columns.addAll(parentTable.getColumns());
        m_childColumns = new ArrayList<>();
    }

    public ChildTableSpec(String name, ColSpec[] childColumns, TableSpec parentTable)
    {
        super(name, false, childColumns);
        Objects.requireNonNull(parentTable, "Must specify a parent table");
        if( parentTable.isTemp() ) {
            throw new IllegalArgumentException("The parent table cannot be a temp table");
        }

        m_parent = parentTable;
        // The child columns are already in m_columns from the super call, so the combined list
        // holds child columns first, then parent columns.
        m_columns.addAll(parentTable.getColumns());
        for( ColSpec col : childColumns ) {
            m_childColumns.add(col);
        }
    }

    public Iterator<ColSpec> childColumnIterator()
    {
        return m_childColumns.iterator();
    }

    public List<ColSpec> getChildColumns()
    {
        return m_childColumns;
    }

    public TableSpec getParentTable()
    {
        return m_parent;
    }

    @Override
    public boolean isChildTable()
    {
        return true;
    }

    private List<ColSpec> m_childColumns = new ArrayList<>();
    private TableSpec m_parent;
}
