/*
 * Holds an ordered, mutable list of schemas and converts it to and from the comma-separated text
 * form of a PostgreSQL search path. The string constructor passes each name through
 * Postgres.unescapeName, and getPath rebuilds the text with Postgres.escapeName.
 */
package com.belbeno.db.postgres;

import com.belbeno.contracts.Contracts;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SearchPath
{
    public SearchPath(String searchPath)
    {
        // Splits on every comma and trims each piece before unescaping it, so " a, b" yields two
        // schemas built from "a" and "b", in that order.
        m_schemas = Stream.of(Contracts.nonNullValue(searchPath, "search path").split(","))
                .map(String::trim)
                .map(Postgres::unescapeName)
                .map(Schema::new)
                .collect(Collectors.toList());
    }

    public SearchPath(ISchema... schemas)
    {
        m_schemas = new ArrayList<>();
        // A null array gives an empty path, for which firstSchema and lastSchema return null and
        // length returns 0.
        if( schemas != null ) {
            for(final ISchema schema : schemas) {
                m_schemas.add(schema);
            }
        }
    }

    /**
     * Mutates this path in place and returns it for chaining. A null schema is rejected through
     * Contracts.
     */
    public SearchPath prepend(ISchema schema)
    {
        m_schemas.add(0, Contracts.nonNullValue(schema, "schema"));
        return this;
    }

    public SearchPath append(ISchema schema)
    {
        m_schemas.add(Contracts.nonNullValue(schema, "schema"));
        return this;
    }

    public String getPath()
    {
        return m_schemas.stream()
            .map(ISchema::getName)
            .map(Postgres::escapeName)
            .collect(Collectors.joining(","));
    }

    public List<ISchema> getSchemas()
    {
        return Contracts.nonNullImmutableList(m_schemas);
    }

    public ISchema firstSchema()
    {
        return m_schemas.isEmpty() ? null : m_schemas.get(0);
    }

    public ISchema lastSchema()
    {
        return m_schemas.isEmpty() ? null : m_schemas.get(m_schemas.size() - 1);
    }

    public int length()
    {
        return m_schemas.size();
    }

    @Override
    public String toString()
    {
        return getPath();
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_schemas);
    }

    @Override
    public boolean equals(Object obj)
    {
        if( obj == this ) {
            return true;
        }
        if( ! (obj instanceof SearchPath) ) {
            return false;
        }
        SearchPath other = (SearchPath)obj;
        // Equality is order-sensitive: paths a,b and b,a differ, and each element is compared with
        // its own equals.
        return Objects.equals(m_schemas, other.m_schemas);
    }
    //
    // private
    //

    private List<ISchema> m_schemas;
}
