/*
 * Runs the Postgres helper methods against the per-test schema from PgTest and checks their effect
 * in the server catalog. The areas covered are URL composition, COPY text escaping, quoting, role,
 * schema and ownership changes, existence checks, tables, child tables and indexes built from spec
 * objects and read back, and maintenance commands. Constraint failures are checked through
 * assertState by SQLSTATE: 23505 for a unique violation, 23503 for a foreign key violation and
 * 23514 for a check violation.
 */
package com.belbeno.db.postgres;

import static org.junit.jupiter.api.Assertions.*;

import com.belbeno.db.postgres.spec.CheckConstraintSpec;
import com.belbeno.db.postgres.spec.ChildTableSpec;
import com.belbeno.db.postgres.spec.ColSpec;
import com.belbeno.db.postgres.spec.ForeignKeySpec;
import com.belbeno.db.postgres.spec.IndexColSpec;
import com.belbeno.db.postgres.spec.IndexSpec;
import com.belbeno.db.postgres.spec.TableSpec;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.postgresql.copy.CopyManager;

public class PostgresTest extends PgTest
{
    @Test
    public void composeDbUrlRejectsBadParts()
    {
        // The result is the part after jdbc:postgresql:, as //host:port/database; an empty host,
        // port 0 or 65536 and a null database name all throw IllegalArgumentException.
        assertEquals("//db.local:5432/app", Postgres.composeDbUrl("db.local", 5432, "app"));
        assertThrows(IllegalArgumentException.class, () -> Postgres.composeDbUrl("", 5432, "app"));
        assertThrows(IllegalArgumentException.class, () -> Postgres.composeDbUrl("h", 0, "app"));
        assertThrows(IllegalArgumentException.class, () -> Postgres.composeDbUrl("h", 65536, "app"));
        assertThrows(IllegalArgumentException.class, () -> Postgres.composeDbUrl("h", 5432, null));
    }

    @Test
    public void copyTextLoadsBackUnchanged() throws Exception
    {
        m_stmt.execute("CREATE TABLE c (a TEXT, b TEXT, n TEXT)");
        // Tab, backslash, newline, carriage return, backspace and form feed all need escaping in
        // COPY text format, and the null column must become the COPY null marker, for this row to
        // come back unchanged.
        String[] row = {"tab\there\\", "line\nbreak\r\b\f", null};
        // A NUL character cannot be stored in Postgres text, so the built row is expected to drop
        // it the way removeNullBytes does, giving nulbyte.
        String line = Postgres.buildCopyRow("nul\0byte", "plain", "x");
        assertEquals(Postgres.buildCopyRow(row), PostgresCopyStreamBuffer.buildCopyRow(row));
        // The two rows are simply concatenated, so each built row must end with its own line
        // terminator for COPY to see two rows.
        new CopyManager(m_conn).copyIn("COPY c FROM STDIN", new StringReader(Postgres.buildCopyRow(row) + line));

        try (ResultSet rs = m_stmt.executeQuery("SELECT a, b, n FROM c ORDER BY b")) {
            assertTrue(rs.next());
            assertArrayEquals(row, new String[] {rs.getString(1), rs.getString(2), rs.getString(3)});
            assertTrue(rs.next());
            assertEquals(Postgres.removeNullBytes("nul\0byte"), rs.getString(1));
            assertEquals("nulbyte", rs.getString(1));
        }
    }

    @Test
    public void sqlTextAndNames() throws SQLException
    {
        try (ResultSet rs = m_stmt.executeQuery("SELECT '" + Postgres.escapeSQLString("it's") + "'")) {
            rs.next();
            assertEquals("it's", rs.getString(1));
        }
        assertThrows(NullPointerException.class, () -> Postgres.escapeSQLString(null));

        // The hyphen forces quoting; escaping an already quoted name leaves it as is, and
        // unescapeName gives back the bare name that the catalog lookup expects.
        String name = Postgres.escapeName("my-table");
        m_stmt.execute("CREATE TABLE " + name + " (id INT)");
        assertEquals(name, Postgres.escapeName(name));
        assertTrue(Postgres.tableExists(m_stmt, Postgres.unescapeName(name), m_schema));
        // canonicalizeName lower-cases and turns the hyphen into an underscore: My-Table becomes
        // my_table.
        assertEquals("my_table", Postgres.canonicalizeName("My-Table"));
    }

    @Test
    public void rolesAreRevokedAndDropped() throws SQLException
    {
        // Roles belong to the whole cluster, not to the schema, so dropping the schema after the
        // test would not remove this one; it is dropped here, and the schema name inside it keeps
        // runs apart.
        String role = m_schema + "_role";
        m_stmt.execute("CREATE ROLE " + role);
        m_stmt.execute("GRANT USAGE ON SCHEMA " + m_schema + " TO " + role);
        assertTrue(Postgres.userExists(m_stmt, role));

        // Revoking first removes the grant that would otherwise stop DROP ROLE.
        Postgres.revokeUsage(m_stmt, m_schema, role);
        try (ResultSet rs = m_stmt.executeQuery("SELECT has_schema_privilege('" + role + "', '" + m_schema + "', 'USAGE')")) {
            rs.next();
            assertFalse(rs.getBoolean(1));
        }
        Postgres.dropRole(m_stmt, role);
        assertFalse(Postgres.userExists(m_stmt, role));
    }

    @Test
    public void schemaIsDroppedWithItsTables() throws SQLException
    {
        String other = m_schema + "_x";
        m_stmt.execute("CREATE SCHEMA " + other);
        m_stmt.execute("CREATE TABLE " + other + ".t (id INT)");
        assertTrue(Postgres.schemaExists(m_stmt, other));
        // The schema still holds table t, so dropSchema has to remove its contents too.
        Postgres.dropSchema(m_stmt, other);
        assertFalse(Postgres.schemaExists(m_stmt, other));
    }

    @Test
    public void existenceChecks() throws SQLException
    {
        m_stmt.execute("CREATE TABLE things (id INT)");
        m_stmt.execute("CREATE SEQUENCE things_seq");
        m_stmt.execute("CREATE RULE things_rule AS ON INSERT TO things DO INSTEAD NOTHING");
        m_stmt.execute("CREATE FUNCTION add_one(val INT) RETURNS INT AS 'SELECT val + 1' LANGUAGE SQL");
        m_stmt.execute("CREATE INDEX things_idx ON things (id)");

        // The table was created as things, so lookups ignore case; without a schema argument the
        // table is still found, while asking for public returns false.
        assertTrue(Postgres.tableExists(m_stmt, "Things"));
        assertTrue(Postgres.tableExists(m_stmt, "Things", m_schema));
        assertFalse(Postgres.tableExists(m_stmt, "things", "public"));
        assertTrue(Postgres.sequenceExists(m_stmt, "things_seq", m_schema));
        assertTrue(Postgres.ruleExists(m_stmt, "things_rule", m_schema));
        // A null parameter list matches the function whatever its parameters; a given list must
        // match the parameter names, so val passes and other fails.
        assertTrue(Postgres.functionExists(m_stmt, "add_one", null, m_schema));
        assertTrue(Postgres.functionExists(m_stmt, "Add_One", List.of("val"), m_schema));
        assertFalse(Postgres.functionExists(m_stmt, "add_one", List.of("other"), m_schema));
        assertTrue(Postgres.indexExists(m_stmt, "things_idx"));
        assertTrue(Postgres.isValidIndex(m_stmt, m_schema, "things_idx"));
        assertFalse(Postgres.indexExists(m_stmt, "missing_idx"));
    }

    @Test
    public void tableIsCreatedAndDropped() throws SQLException
    {
        // ColSpec takes name, JDBC type, length and three flags; the expected SQL shows the first
        // puts NOT NULL, the second lists the column in PRIMARY KEY and the third turns BIGINT
        // into BIGSERIAL.
        TableSpec spec = new TableSpec("things", false, new ColSpec[] {
                new ColSpec("id", Types.BIGINT, 0, true, true, true),
                new ColSpec("label", Types.VARCHAR, 10, false, false, false)});
        assertEquals("CREATE TABLE things (id BIGSERIAL NOT NULL, label VARCHAR(10), PRIMARY KEY (id))",
                Postgres.createTableSQL(spec));
        Postgres.createTable(m_stmt, spec);
        m_stmt.execute("INSERT INTO things (label) VALUES ('a')");
        assertEquals(1, count("things"));

        // IF EXISTS means dropping a table that is not there does not fail.
        assertEquals("DROP TABLE IF EXISTS things", Postgres.dropTableQuery("things"));
        Postgres.dropTable(m_stmt, "things");
        assertFalse(Postgres.tableExists(m_stmt, "things", m_schema));
    }

    @Test
    public void childTableKeepsKeysAndChecks() throws SQLException
    {
        m_stmt.execute("CREATE TABLE owners (id INT PRIMARY KEY)");
        m_stmt.execute("INSERT INTO owners VALUES (1)");
        TableSpec items = new TableSpec("items", false, new ColSpec[] {
                new ColSpec("id", Types.INTEGER, 0, true, true, false),
                new ColSpec("owner_id", Types.INTEGER, 0, false, false, false, ownerKey("owner_id"), null),
                new ColSpec("qty", Types.INTEGER, 0, false, false, false)});
        Postgres.createTable(m_stmt, items);
        // The child is built from items alone, yet the inserts below expect it to carry the
        // parent's primary key, foreign key and the added check; counting items afterwards sees
        // the one row inserted into the child.
        ChildTableSpec child = new ChildTableSpec("items_a", items);
        assertTrue(child.addCheckSpec(new CheckConstraintSpec(Types.INTEGER).addCheck(SqlOperator.GREATER_THAN, "0"), "qty"));
        Postgres.createChildTable(m_stmt, child);

        m_stmt.execute("INSERT INTO items_a VALUES (1, 1, 5)");
        // Same id 1 as the row above.
        assertState("23505", "INSERT INTO items_a VALUES (1, 1, 6)");
        // Owner 9 has no row in owners.
        assertState("23503", "INSERT INTO items_a VALUES (2, 9, 5)");
        // qty 0 fails the check qty > 0.
        assertState("23514", "INSERT INTO items_a VALUES (3, 1, 0)");
        assertEquals(1, count("items"));
        // ChildTableSpec refuses a parent TableSpec built with true as its second argument.
        assertThrows(IllegalArgumentException.class, () -> new ChildTableSpec("x", new TableSpec("tmp", true)));
    }

    @Test
    public void childTableSeparatesEveryPart() throws SQLException
    {
        m_stmt.execute("CREATE TABLE owners (id INT PRIMARY KEY)");
        TableSpec base = new TableSpec("base", false, new ColSpec[] {
                new ColSpec("n", Types.INTEGER, 0, false, false, false),
                new ColSpec("m", Types.VARCHAR, 5, false, false, false)});
        Postgres.createTable(m_stmt, base);

        // Each child here differs in one part: an extra primary key column, an extra foreign key
        // column, foreign keys taken from refs, and checks on two columns of different types.
        Postgres.createChildTable(m_stmt, new ChildTableSpec("with_pk",
                new ColSpec[] {new ColSpec("extra", Types.INTEGER, 0, true, true, false)}, base));
        Postgres.createChildTable(m_stmt, new ChildTableSpec("with_fk", new ColSpec[] {
                new ColSpec("a_id", Types.INTEGER, 0, false, false, false, ownerKey("a_id"), null)}, base));
        TableSpec refs = new TableSpec("refs", false, new ColSpec[] {
                new ColSpec("a_id", Types.INTEGER, 0, false, false, false, ownerKey("a_id"), null),
                new ColSpec("b_id", Types.INTEGER, 0, false, false, false, ownerKey("b_id"), null)});
        Postgres.createTable(m_stmt, refs);
        Postgres.createChildTable(m_stmt, new ChildTableSpec("with_fks", refs));
        // owners is empty in this test, so any owner id fails.
        assertState("23503", "INSERT INTO with_fk (a_id) VALUES (7)");
        assertState("23503", "INSERT INTO with_fks (b_id) VALUES (7)");

        ChildTableSpec checked = new ChildTableSpec("with_checks", base);
        checked.addCheckSpec(new CheckConstraintSpec(Types.INTEGER).addCheck(SqlOperator.LESS_THAN, "10"), "n");
        // The VARCHAR check compares against text; inserting bad must be rejected with 23514.
        checked.addCheckSpec(new CheckConstraintSpec(Types.VARCHAR).addCheck(SqlOperator.NOT_EQUAL, "bad"), "m");
        Postgres.createChildTable(m_stmt, checked);
        assertState("23514", "INSERT INTO with_checks VALUES (1, 'bad')");
        assertTrue(Postgres.tableExists(m_stmt, "with_pk", m_schema));
    }

    @Test
    public void indexesAreCreatedReadAndDropped() throws SQLException
    {
        m_stmt.execute("CREATE TABLE idx_t (id INT, flag INT)");
        // The expected index definition shows that IndexColSpec with false sorts descending and
        // with true ascending.
        IndexSpec unique = new IndexSpec("idx_u", "idx_t", true, new IndexColSpec("id", false));
        unique.setPartialCondition("flag", SqlOperator.GREATER_THAN_OR_EQUAL, 5);
        Postgres.createIndex(m_stmt, unique);
        // Creating the same index a second time must not throw.
        Postgres.createIndex(m_stmt, unique);
        IndexSpec partial = new IndexSpec("idx_p", "idx_t", false,
                new IndexColSpec[] {new IndexColSpec("flag", true), new IndexColSpec("id", true)});
        // With IS, the null value becomes flag IS NULL.
        partial.setPartialCondition("flag", SqlOperator.IS, null);
        Postgres.createIndex(m_stmt, partial, true);

        assertTrue(Postgres.isValidIndex(m_stmt, m_schema, "idx_p"));
        // Postgres prints the partial condition in parentheses and leaves ascending columns
        // without a keyword.
        assertTrue(indexDef("idx_u").endsWith("(id DESC) WHERE (flag >= 5)"), indexDef("idx_u"));
        assertTrue(indexDef("idx_p").endsWith("(flag, id) WHERE (flag IS NULL)"), indexDef("idx_p"));
        // The upper-case table name still finds the indexes; each one read back is compared with
        // the spec that made it.
        for (IndexSpec spec : Postgres.getIndexSpecs(m_conn, "IDX_T", m_schema)) {
            IndexSpec made = spec.getName().equals("idx_u") ? unique : partial;
            assertEquals(made.isUnique(), spec.isUnique());
            assertEquals(made.getColumnCount(), spec.getColumnCount());
            assertEquals(made.getColumn(0), spec.getColumn(0));
        }

        Postgres.dropIndex(m_stmt, "idx_u");
        assertFalse(Postgres.indexExists(m_stmt, "idx_u"));
        assertEquals(1, Postgres.getIndexSpecs(m_conn, "idx_t", m_schema).size());
    }

    @Test
    public void tableIsReadBack() throws SQLException
    {
        m_stmt.execute("CREATE TABLE parent (id SERIAL PRIMARY KEY, name VARCHAR(20) NOT NULL, note VARCHAR(30) DEFAULT 'n/a')");
        m_stmt.execute("CREATE TABLE kid (id INT, parent_id INT REFERENCES parent (id) ON DELETE CASCADE)");
        m_stmt.execute("CREATE UNIQUE INDEX kid_idx ON kid (id)");
        // Sorted so the check does not depend on the order getTableNames returns; with null as the
        // second argument both tables are still listed.
        assertEquals(List.of("kid", "parent"), Arrays.stream(Postgres.getTableNames(m_conn, null, m_schema)).sorted().toList());

        TableSpec parent = Postgres.getTable(m_conn, "Parent", m_schema);
        ColSpec id = parent.getColumn(0);
        ColSpec name = parent.getColumn(1);
        ColSpec note = parent.getColumn(2);
        assertEquals(List.of("id", "name", "note"), List.of(id.getName(), name.getName(), note.getName()));
        assertEquals(List.of(true, true, false), List.of(id.isRequired(), name.isRequired(), note.isRequired()));
        assertEquals(List.of(true, false, false), List.of(id.isPrimaryKey(), name.isPrimaryKey(), note.isPrimaryKey()));
        assertTrue(id.isAutoGenerated() && !name.isAutoGenerated());
        assertEquals(Types.INTEGER, id.getJdbcDataType());
        assertEquals(Types.VARCHAR, name.getJdbcDataType());
        assertEquals(20, name.getLength());
        // The default comes back as the catalog's expression text, cast included; a column without
        // a default gives null.
        assertEquals("'n/a'::character varying", note.getDefaultValue().getValue());
        assertNull(name.getDefaultValue());

        ForeignKeySpec fk = Postgres.getTable(m_conn, "kid", m_schema).getColumn(1).getForeignKey();
        assertArrayEquals(new ForeignKeySpec[] {fk}, Postgres.getForeignKeys(m_conn, m_schema, "kid"));
        assertEquals(List.of("kid", "parent_id", "parent", "id"), List.of(fk.getTableName(), fk.getColumnName(),
                fk.getReferencedTableName(), fk.getReferencedColumnName()));
        // The column was declared ON DELETE CASCADE, and 0 is DatabaseMetaData.importedKeyCascade.
        assertEquals(0, fk.getDeleteRule());
        Collection<IndexSpec> indexes = Postgres.getIndexSpecs(m_conn, "kid", m_schema);
        assertEquals(1, indexes.size());
        assertTrue(indexes.iterator().next().isUnique());
    }

    @Test
    public void ownershipIsTransferred() throws SQLException
    {
        String role = m_schema + "_owner";
        m_stmt.execute("CREATE TABLE owned (id INT)");
        m_stmt.execute("CREATE ROLE " + role);
        // The test expects postgres as the first owner, which is the user connect() falls back to;
        // the mixed-case name still finds the table.
        assertEquals("postgres", Postgres.getTableOwner(m_stmt, "Owned", m_schema));
        Postgres.setTableOwner(m_stmt, "owned", role, m_schema);
        assertEquals(role, Postgres.getTableOwner(m_stmt, "owned", m_schema));
        // Ownership goes back to postgres first because Postgres will not drop a role that still
        // owns objects.
        Postgres.setTableOwner(m_stmt, "owned", "postgres", m_schema);
        Postgres.dropRole(m_stmt, role);
    }

    @Test
    public void maintenance() throws SQLException
    {
        m_stmt.execute("CREATE TABLE stats (id INT)");
        m_stmt.execute("INSERT INTO stats SELECT generate_series(1, 3)");
        // relfilenode names the table's storage file; a different value after analyzeFull shows
        // the table was rewritten.
        long fileNode = longValue("SELECT relfilenode FROM pg_class WHERE oid = 'stats'::regclass");
        Postgres.analyze(m_stmt, "stats");
        // reltuples holds the row estimate that analyze sets, 3 here.
        assertEquals(3, longValue("SELECT reltuples FROM pg_class WHERE oid = 'stats'::regclass"));
        Postgres.analyzeFull(m_conn);
        assertNotEquals(fileNode, longValue("SELECT relfilenode FROM pg_class WHERE oid = 'stats'::regclass"));

        // false turns enable_seqscan off for this connection's session.
        Postgres.enableSequenceScans(m_conn, false);
        try (ResultSet rs = m_stmt.executeQuery("SHOW enable_seqscan")) {
            rs.next();
            assertEquals("off", rs.getString(1));
        }
    }

    private static ForeignKeySpec ownerKey(String column)
    {
        // Refers to owners.id from the given column; the first two arguments are null.
        return new ForeignKeySpec(null, null, column, "owners", "id", (short)3);
    }

    private void assertState(String state, String sql)
    {
        // Runs the SQL, expects it to fail and compares the SQLSTATE of the thrown SQLException.
        assertEquals(state, assertThrows(SQLException.class, () -> m_stmt.execute(sql)).getSQLState());
    }

    private String indexDef(String index) throws SQLException
    {
        // Reads the definition text Postgres keeps for the index in pg_indexes; the name is
        // spliced into the query.
        try (ResultSet rs = m_stmt.executeQuery("SELECT indexdef FROM pg_indexes WHERE indexname = '" + index + "'")) {
            rs.next();
            return rs.getString(1);
        }
    }
}
