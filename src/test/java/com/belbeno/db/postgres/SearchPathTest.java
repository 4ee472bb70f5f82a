/*
 * Checks SearchPath parsing and rendering and its round trip through setSearchPath and
 * getSearchPath, both on the test connection and on a fresh one holding the server default.
 */
package com.belbeno.db.postgres;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.Test;

public class SearchPathTest extends PgTest
{
    @Test
    public void searchPathIsSetAndReadBack() throws Exception
    {
        assertEquals(new SearchPath(m_schema), Postgres.getSearchPath(m_conn));

        // Parsing drops the space after the comma and the quotes around b-c; getPath writes the
        // list back without spaces and with b-c quoted again, since the hyphen needs quoting.
        SearchPath path = new SearchPath("a, \"b-c\"").prepend(new Schema(m_schema)).append(new Schema("public"));
        assertEquals(List.of(new Schema(m_schema), new Schema("a"), new Schema("b-c"), new Schema("public")), path.getSchemas());
        assertEquals(m_schema + ",a,\"b-c\",public", path.getPath());
        assertEquals(new Schema(m_schema), path.firstSchema());
        assertEquals(new Schema("public"), path.lastSchema());
        assertThrows(UnsupportedOperationException.class, () -> path.getSchemas().clear());
        assertNull(new SearchPath().firstSchema());

        Postgres.setSearchPath(m_conn, path);
        assertEquals(path, Postgres.getSearchPath(m_conn));
        // The varargs form keeps its order, so m_schema ends up last.
        Postgres.setSearchPath(m_conn, new Schema("public"), new Schema(m_schema));
        assertEquals(new Schema(m_schema), Postgres.getSearchPath(m_conn).lastSchema());
    }

    @Test
    public void serverDefaultPathSetsBack() throws Exception
    {
        try (Connection conn = connect()) {
            SearchPath path = Postgres.getSearchPath(conn);
            // Expects the server's default search_path of $user then public.
            assertEquals(List.of(new Schema("$user"), new Schema("public")), path.getSchemas());
            Postgres.setSearchPath(conn, path);
            assertEquals(path, Postgres.getSearchPath(conn));
        }
    }
}
