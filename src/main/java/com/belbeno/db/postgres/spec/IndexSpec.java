/*
 * Describes an index on one table: its name, uniqueness, an ordered list of column entries and an
 * optional partial condition given as column, operator and value. Columns are kept in insertion
 * order, so getColumn(0) is the first key column. The name and table name can be changed after
 * construction.
 */
package com.belbeno.db.postgres.spec;

import com.belbeno.db.postgres.SqlOperator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class IndexSpec
{
    public IndexSpec(String name, String tableName, boolean isUnique, IndexColSpec column)
    {
        Objects.requireNonNull(column, "A column must be provided.");

        m_name = name;
        m_tableName = tableName;
        m_isUnique = isUnique;
        m_columns.add(column);
    }

    public IndexSpec(String name, String tableName, boolean isUnique, IndexColSpec[] columns)
    {
        // Only the array itself is checked, and null elements are added as they are.
        Objects.requireNonNull(columns, "A columns must be provided.");

        m_name = name;
        m_tableName = tableName;
        m_isUnique = isUnique;
        for( IndexColSpec colSpec : columns ) {
            m_columns.add(colSpec);
        }
    }

    public String getName()
    {
        return m_name;
    }


    public String getTableName()
    {
        return m_tableName;
    }

    public void setTableName(String tableName)
    {
        m_tableName = tableName;
    }

    public boolean isUnique()
    {
        return m_isUnique;
    }

    public int getColumnCount()
    {
        return m_columns.size();
    }

    public IndexColSpec getColumn(int index)
    {
        return m_columns.get(index);
    }

    public Iterator<IndexColSpec> columns()
    {
        // Iterates the live list, so calling remove on the iterator deletes the column from this
        // spec.
        return m_columns.iterator();
    }

    public void addIndexColSpec(IndexColSpec colSpec)
    {
        m_columns.add(colSpec);
    }

    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Replaces any earlier condition. Passing a null column or operator makes hasPartialCondition
     * report no condition.
     */
    public void setPartialCondition(String column, SqlOperator operator, Object value)
    {
        m_partialConditionColumn = column;
        m_partialConditionOperator = operator;
        m_partialConditionValue = value;
    }

    public boolean hasPartialCondition() {
        // The value is not required, so a condition whose value is null still counts.
        return m_partialConditionColumn != null && m_partialConditionOperator != null;
    }

    public String getConditionColumn() {
        return m_partialConditionColumn;
    }

    public SqlOperator getConditionOperator() {
        return m_partialConditionOperator;
    }

    public Object getConditionValue() {
        return m_partialConditionValue;
    }

    private String m_name;
    private String m_tableName;
    private boolean m_isUnique;
    private List<IndexColSpec> m_columns = new ArrayList<>();
    private String m_partialConditionColumn;
    private SqlOperator m_partialConditionOperator;
    private Object m_partialConditionValue;
}
