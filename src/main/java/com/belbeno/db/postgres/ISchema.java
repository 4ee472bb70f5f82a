package com.belbeno.db.postgres;

/**
 * Stable contract for Postgres schema-related operations
 *
 */
public interface ISchema
{
    /**
     * @return a schema name
     */
    public String getName();

    /**
     * @return a schema-aware hash code
     */
    @Override
    public int hashCode();

    /**
     * @return a schema-aware equality evaluation
     */
    @Override
    public boolean equals(Object o);
}
