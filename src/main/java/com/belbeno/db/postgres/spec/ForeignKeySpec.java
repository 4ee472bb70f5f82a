/*
 * Records one single-column foreign key: the constrained table and column, the referenced table
 * and column, and the delete rule code.
 */
package com.belbeno.db.postgres.spec;

public class ForeignKeySpec
{
    public ForeignKeySpec(
            String name,
            String table,
            String column,
            String refTable,
            String refColumn,
            short deleteRule)
    {
        m_name = name;
        m_tableName = table;
        m_columnName = column;
        m_refTableName = refTable;
        m_refColumnName = refColumn;
        m_deleteRule = deleteRule;
    }

    public String getName() { return m_name; }
    public String getTableName() { return m_tableName; }
    public String getColumnName() { return m_columnName; }
    public String getReferencedTableName() { return m_refTableName; }
    public String getReferencedColumnName() { return m_refColumnName; }
    public short getDeleteRule() { return m_deleteRule; }

    /**
     * Equality and the hash code use only the name, so two keys with the same name but different
     * columns are equal. The name must be non-null for either call.
     */
    @Override
    public boolean equals(Object o)
    {
        if( !(o instanceof ForeignKeySpec) )
            return false;
        return m_name.equals(((ForeignKeySpec)o).getName());
    }

    @Override
    public int hashCode()
    {
        return m_name.hashCode();
    }

    private String m_name;
    private String m_tableName;
    private String m_columnName;
    private String m_refTableName;
    private String m_refColumnName;
    private short m_deleteRule;
}
