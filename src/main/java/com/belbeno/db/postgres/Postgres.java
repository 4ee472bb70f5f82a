package com.belbeno.db.postgres;

import com.belbeno.contracts.Contracts;
import com.belbeno.db.postgres.spec.CheckConstraintSpec;
import com.belbeno.db.postgres.spec.ChildTableSpec;
import com.belbeno.db.postgres.spec.ColSpec;
import com.belbeno.db.postgres.spec.DefaultValueSpec;
import com.belbeno.db.postgres.spec.ForeignKeySpec;
import com.belbeno.db.postgres.spec.IndexColSpec;
import com.belbeno.db.postgres.spec.IndexSpec;
import com.belbeno.db.postgres.spec.TableSpec;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Postgres specific SQL constants and utilities.
 */
public final class Postgres {

    public static final char VALUE_DELIM = 0x09;  //tab
    public static final char ROW_DELIM = 0x0A;    //newline
    public static final String NULL_SQL_VALUE = "\\N";
    public static final String DBMS = "postgresql";
    
    private static final char NUL_BYTE = '\u0000';
    static final String SHOW_SEARCH_PATH_SQL = "SHOW search_path";
    static final String SET_SEARCH_PATH_SQL = "SET search_path TO";
    static final String SEARCH_PATH_COLUMN_NAME = "search_path";

    public static String composeDbUrl(final String host, final int port, final String database) {
        if (host == null || host.length() == 0)
            throw new IllegalArgumentException("Invalid host: "+host);
        if (port <= 0 || port >= 0x10000)
            throw new IllegalArgumentException("Invalid port: "+port);
        if (database == null || database.length() == 0)
            throw new IllegalArgumentException("Invalid database: "+database);
        return "//" + host + ":" + port + "/" + database;
    }

    public static String removeNullBytes(final String input) {
        //normal case
        if (input == null || !input.contains("\0"))
            return input;

        StringBuilder ret = new StringBuilder();
        for (char ch: input.toCharArray())
        {
            if (ch != NUL_BYTE)
                ret.append(ch);
        }
        return ret.toString();
    }

    /**
     * Escapes a string so that it may be placed into the Postgres
     * definition of COPY format; specifically:
     * 
     *   - escape characters are prefixed with a backslash.
     *   - the control characters backspace, form feed, newline, carriage
     *     return and tab are represented by their equivalent backslash
     *     sequences (e.g. 0x0A to \n); NUL bytes are dropped.
     */
    public static String escapePGCopy(final String input) {

        //null is trivial
        if (input == null)
            return NULL_SQL_VALUE;

        //normal case
        if (!needsEscaping(input))
            return input;

        StringBuilder ret = new StringBuilder((int)(input.length()*1.05));
        for (char ch: input.toCharArray())
        {
            switch (ch) {
            case '\b': ret.append("\\b"); break;
            case '\f': ret.append("\\f"); break;
            case '\n': ret.append("\\n"); break;
            case '\r': ret.append("\\r"); break;
            case '\t': ret.append("\\t"); break;
             /*NUL bytes are dropped*/
            case NUL_BYTE: break;
            case '\\': ret.append("\\\\"); break;
            default: ret.append(ch); break;
            }
        }
        return ret.toString();
    }

    /**
     * Escape SQL strings. Replace single quotes with two single
     * quotes (i.e. escaping it)
     * 
     * @param str
     *          The SQL string to be escaped.
     * 
     * @return the escaped string.
     * 
     * @throws NullPointerException
     *           if the specified string is null.
     */
    public static String escapeSQLString(String str) {
        Contracts.nonNullValue(str, "SQL string");

        return str.replaceAll("'", "''");
    }

    /**
     * Escape an object name such as an index, table, or
     * column name for use as a table or column alias.
     * 
     * This should only be called on object names that are
     * known to not already be escaped and do not have any
     * leading or trailing spaces.
     */
    public static String escapeName(String name) {
        if (name == null)
            return null;
        
        if (name.startsWith("\"") && name.endsWith("\""))
            return name;

        if (name.contains("-") || name.startsWith("$"))
            return "\"" + name + "\"";

        return name;
    }

    /**
     * If necessary, unescapes the identifier name.
     *
     * @return  the unescaped name
     */
    public static String unescapeName(String name) {
        if (name == null)
            return null;

        if (name.startsWith("\"") && name.endsWith("\""))
            return name.substring(1, name.length() - 1);

        return name;
    }

    public static String canonicalizeName(String name) {
        return ((name.toLowerCase()).replace("-", "_"));
    }

    /**
     * Reports whether or not the specified user name exists.
     * 
     * @param stmt
     *            An open statement.
     * @param userName
     *            The user name.
     * 
     * @return True if the specified user name exists.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static boolean userExists(Statement stmt, String userName)
            throws SQLException {
        try (ResultSet rs = stmt.executeQuery("SELECT 1 FROM pg_roles where rolname = '" + escapeSQLString(userName) + "'")) {
            return rs.next();
        }
    }

    /**
     * Revokes usage of the specified schema from the specified role.
     * 
     * @param stmt
     *            An open statement.
     * @param schemaName
     *            The schema name.
     * @param role
     *            The role name.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static void revokeUsage(Statement stmt, String schemaName, String role) throws SQLException {
        stmt.execute("REVOKE USAGE ON SCHEMA " + schemaName + " FROM " + role);
    }

    /**
     * Drop the role with the specified name.
     * 
     * @param stmt
     *            An open statement.
     * @param role
     *            The name of the role to remove.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static void dropRole(Statement stmt, String role) throws SQLException {
        stmt.execute("DROP ROLE " + role);
        return;
    }

    /**
     * Reports whether or not the specified schema exists.
     * 
     * @param stmt
     *            An open statement.
     * @param schemaName
     *            The schema name.
     * 
     * @return True if the specified schema exists.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static boolean schemaExists(Statement stmt, String schemaName)
            throws SQLException {
        try (ResultSet rs = stmt.executeQuery("SELECT schema_name FROM information_schema.schemata WHERE schema_name = '"
                + escapeSQLString(schemaName) + "'")) {
            return rs.next();
        }
    }

    /**
     * Drop the schema with the specified name.
     * 
     * @param stmt
     *            An open statement.
     * @param schemaName
     *            The schema name.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static void dropSchema(Statement stmt, String schemaName)
            throws SQLException {
        stmt.execute("DROP SCHEMA " + schemaName + " CASCADE");
        return;
    }

    /**
     * Reports whether or not the specified index is valid and also may
     * be safely used by create index concurrently.
     * 
     * @param stmt
     *            An open statement.
     * @param schema
     *            The schema name.
     * @param indexName
     *            The index name.
     * 
     * @return True if the specified index is valid and also may
     * be safely used by create index concurrently.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */    
    public static boolean isValidIndex(Statement stmt, String schema, String indexName)
            throws SQLException {
        String query = "select * "+
                       "FROM pg_class pc JOIN pg_index pi ON pc.oid = pi.indexrelid "+
                       "WHERE relname = '" + escapeSQLString(indexName) + "' AND indisvalid = true AND indisready = true "+
                       "AND pc.relnamespace = (SELECT oid FROM pg_namespace WHERE nspname = '" + escapeSQLString(schema) + "')";
        try (ResultSet rs = stmt.executeQuery(query)) {
            return rs.next();
        }
    }

    /**
     * Get a list of all tables in the database.
     *
     * @param conn
     *          An open connection.
     * @param schemaName
     *          The schema name.
     *
     * @return  list of table names.
     *
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static String[] getTableNames(Connection conn, String catalog, String schemaName)
            throws SQLException {


        DatabaseMetaData dbMeta = conn.getMetaData();

        //get table names..
        try (ResultSet rs = dbMeta.getTables(catalog, schemaName, "%", new String[]{"TABLE"})) {
            ArrayList<String> l = new ArrayList<>(20);
            while (rs.next()) {
                l.add(rs.getString(3));
            }

            String[] ret = new String[l.size()];
            if (ret.length != 0)
                l.toArray(ret);

            return ret;
        }

    }

    /**
     * Reports whether or not the specified table exists.
     * 
     * @param stmt
     *            An open statement.
     * @param tableName
     *            The table name.
     * 
     * @return True if the specified table exists.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static boolean tableExists(Statement stmt, String tableName)
            throws SQLException {
        try (ResultSet rs = stmt
                .executeQuery("SELECT relname FROM pg_class WHERE relname = '"
                        + escapeSQLString(tableName.toLowerCase()) + "'")) {
            return rs.next();
        }
    }

    /**
     * Reports whether or not the specified index name exists
     * in any of the schemas in the search path.
     * 
     * @param stmt
     *            An open statement.
     * @param indexName
     *            The index name.
     * 
     * @return True if the specified index name exists.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static boolean indexExists(Statement stmt, String indexName)
            throws SQLException {
        String[] schemas = null;

         try (ResultSet rs = stmt.executeQuery(SHOW_SEARCH_PATH_SQL)) {
             if (rs.next())
                schemas = (rs.getString(1)).split(",");
            else
                return false;
        }

        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM pg_indexes WHERE indexname = '");
        query.append(escapeSQLString(indexName.toLowerCase()));
        query.append("' AND schemaname IN (");

        for (String schema: schemas) {
            query.append('\'');
            query.append(escapeSQLString(schema.trim().toLowerCase()));
            query.append("',");
        }

        int lastComma = query.lastIndexOf(",");
        query.replace(lastComma, lastComma + 1, ")");

        try (ResultSet rs = stmt.executeQuery(query.toString())) {
            return rs.next();
        }
    }

    /**
     * Reports whether a sequence exists.
     * 
     * @param stmt
     *            An open statement.
     * @param sequenceName
     *            The sequence name.
     * 
     * @return True if sequence exists in the specified schema
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static boolean sequenceExists(Statement stmt,
            String sequenceName, String schemaName) throws SQLException {
        try (ResultSet rs = stmt.executeQuery("SELECT sequence_name FROM information_schema.sequences "
                + " WHERE sequence_name = '" + escapeSQLString(sequenceName.toLowerCase()) + "' AND sequence_schema = '" + escapeSQLString(schemaName) + "'")) {
            return rs.next();
        }
    }
    
    /**
     * Reports whether a table exists.
     * 
     * @param stmt
     *            An open statement.
     * @param tableName
     *            The table name.
     * 
     * @return True if table exists in the specified schema
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static boolean tableExists(Statement stmt,
            String tableName, String schemaName) throws SQLException {
        try (ResultSet rs = stmt.executeQuery("SELECT table_name FROM information_schema.tables"
                + " WHERE table_name = '" + escapeSQLString(tableName.toLowerCase()) + "' AND table_schema = '" + escapeSQLString(schemaName) + "'")) {
            return rs.next();
        }
    }    
 
    /**
     * Tests if the rule exist in the specified schema
     *  
     * @param stmt
     *      Open Statement object.
     * @param ruleName
     *      The rule name.
     * @param schemaName
     *           The schema.
     * @return  true if the rule exists in the specified schema.
     * @throws SQLException
     *      if a SQL error occurs.
     */
    public static boolean ruleExists(Statement stmt, String ruleName, String schemaName) 
            throws SQLException {
        try (ResultSet rs = stmt.executeQuery("SELECT rulename FROM pg_rules"
                + " WHERE rulename = '" + escapeSQLString(ruleName) + "' AND schemaname = '" + escapeSQLString(schemaName) + "'")) {
            return rs.next();
        }
    }    
    
    /**
     * @param stmt
     *      Open Statement object.
     * @param functionName
     *      The function name.
     * @param argumentList
     *      function argument list
     * @param schemaName
     *      The schema.
     * @return  true if the function exists in the specified schema.
     * @throws SQLException
     *      if a SQL error occurs.
     */
    public static boolean functionExists(Statement stmt, String functionName, List<String> argumentList,
            String schemaName) throws SQLException {
        
        StringBuilder queryString = new StringBuilder(
                ("SELECT count(p.proname) FROM pg_namespace ns, pg_proc p WHERE ns.oid = p.pronamespace AND "
                        + "ns.nspname = '" + escapeSQLString(schemaName) + "' AND p.proname ='" + escapeSQLString(functionName.trim().toLowerCase()) + "'"));
        
        if (argumentList != null && argumentList.size() > 0) {
            queryString.append(" AND p.proargnames = '{");
            Iterator<String> listIterator = argumentList.iterator();
            while (listIterator.hasNext()) {
                queryString.append(escapeSQLString(listIterator.next().trim().toLowerCase()));
                queryString.append((listIterator.hasNext()) ? "," : "");
            }
            queryString.append("}' ");
        }
        
        try (ResultSet rs = stmt.executeQuery(queryString.toString())) {
            if (rs.next()) {
                int rowCount = rs.getInt(1);
                if (rowCount == 1) {
                    return true;
                } else if (rowCount == 0) {
                    return false;
                } else {
                    throw new SQLException("The function '" +functionName+ "' exits more than once with same parameter names.");
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * Builds a PostgreSQL COPY data row.
     * 
     * @param row
     *            The column values
     * 
     * @return the row (never null). Note that the row will end with
     *         a row delimeter.
     */
    public static String buildCopyRow(String... row) {
        if (row == null || row.length == 0)
            return Character.toString(ROW_DELIM);

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (String value: row) {
            if (!first)
                sb.append(VALUE_DELIM);
            
            sb.append(escapePGCopy(value));
            first = false;
        }

        sb.append(ROW_DELIM);

        return sb.toString();
    }

    /**
     * Returns the current {@link SearchPath} associated with the Connection
     * 
     * 
     * @param connection
     *            the connection to use to retrieve the search path for.
     * @exception SQLException
     *                if a SQL error occurs.
     * @return the search path
     */
    public static SearchPath getSearchPath(final Connection connection) throws SQLException {
        try (Statement statement = Contracts.nonNullValue(connection, "connection").createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(SHOW_SEARCH_PATH_SQL)) {
                resultSet.next();
                return new SearchPath(resultSet.getString(SEARCH_PATH_COLUMN_NAME));
            }
        }
    }

    /**
     * Sets the current {@link SearchPath} associated with the Connection
     * 
     * 
     * @param connection
     *            the connection to set the search_path for
     * @param searchPath
     *            a comma separated series of schemas 
     * 
     * @throws SQLException
     *                    if a SQL error occurs.
     */
    public static void setSearchPath(final Connection connection, final SearchPath searchPath) throws SQLException {
        try (Statement statement = Contracts.nonNullValue(connection, "connection").createStatement()) {
            statement.executeUpdate(SET_SEARCH_PATH_SQL + ' ' + searchPath.getPath());
        }
    }

    /**
     * Sets the current {@link SearchPath} associated with the Connection
     *
     *
     * @param connection
     *            the connection to set the search_path for
     * @param schemas
     *            a series of schemas
     *
     * @throws SQLException
     *                    if a SQL error occurs.
     */
    public static void setSearchPath(final Connection connection, ISchema... schemas) throws SQLException {
        setSearchPath(connection, new SearchPath(schemas));
    }
    
    
    /**
     * Returns an array of specifications for foreign key constraints
     * defined in the specified table. 
     * 
     * @param conn
     *          An open connection.
     * @param schemaName
     *          The schema.
     * @param tabName
     *          The table name.
     * 
     * @return a list of specifications for foreign key constraints.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static ForeignKeySpec[] getForeignKeys(Connection conn, String schemaName, String tabName)
            throws SQLException {
        DatabaseMetaData dbMeta = conn.getMetaData();

        //lookup the foreign keys
        try (ResultSet rs = dbMeta.getImportedKeys(null, schemaName, canonicalizeName(tabName))) {
            ArrayList<ForeignKeySpec> l = new ArrayList<>(20);

            while (rs.next()) {
                String pkTab = rs.getString(3);
                String pkCol = rs.getString(4);
                String fkTab = rs.getString(7);
                String fkCol = rs.getString(8);
                String fkName = rs.getString(12);
                short deleteRule = rs.getShort(11);
                ForeignKeySpec fs = new ForeignKeySpec(fkName, fkTab, fkCol, pkTab, pkCol, deleteRule);
                if (!l.contains(fs))
                    l.add(fs);
            }

            ForeignKeySpec[] ret = new ForeignKeySpec[l.size()];
            if (ret.length != 0)
                l.toArray(ret);

            return ret;
        }
    }

    /**
     * Drop the specified index with the specified name.
     * 
     * @param stmt
     *            An open statement.
     * @param indexName
     *            The index name.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static void dropIndex(Statement stmt, String indexName) throws SQLException {
        stmt.execute("DROP INDEX IF EXISTS " + indexName);
    }

    /**
     * Builds and executes the DDL to create the index as specified by the
     * {@link IndexSpec}. This method will build the SQL statement and then
     * invoke the {@link Statement#executeUpdate(String)} method.
     * 
     * @param stmt
     *            an open statement.
     * @param index
     *            the specification for the index to create.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static void createIndex(Statement stmt, IndexSpec index) throws SQLException {
        createIndex(stmt, index, false);
    }

    /**
     * Drop the specified table.  Note: this method uses "IF EXISTS"
     * in it's implementation.
     * 
     * @param s
     *            An open statement.
     * @param tableName
     *            The table name.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     * 
     * @see #dropTableQuery(String)
     */
    public static void dropTable(final Statement s, final String tableName)
            throws SQLException {
        s.executeUpdate(Postgres.dropTableQuery(tableName));
    }

    /**
     * Build the SQL needed to drop a table.  Note: this method uses
     * "IF EXISTS" in it's implementation.
     * 
     * @param tableName
     * @return  an SQL string that will drop the table.
     */
    public static String dropTableQuery(final String tableName) {
        return "DROP TABLE IF EXISTS " + Contracts.nonNullValue(tableName, "table name");
    }

    public static void analyze(final Statement s, final String tableName) throws SQLException {
        s.executeUpdate("ANALYZE " + tableName);
    }

    /**
     * This method issues "VACUUM FULL ANALYZE" against
     * the current database.
     * @param   conn
     *              an open connection.
     * @throws SQLException
     *              If the SQL fails.
     */
    public static void analyzeFull(final Connection conn)
    	    throws SQLException {
        try (Statement s = conn.createStatement()) {
            s.execute("VACUUM FULL ANALYZE");
        }
    }    
    
    /**
     * Builds and executes the DDL to create the index as specified by the
     * {@link IndexSpec}. This method will build the SQL statement and then
     * invoke the {@link java.sql.Statement#executeUpdate(String)} method.
     * Use this method with {@code concurrent} = true to build an index using the CREATE INDEX CONCURRENTLY
     * method in PostgreSQL. This method does not fail if the index already exists.
     * 
     * @param stmt
     *            an open statement.
     * @param index
     *            the specification for the index to create.
     * @param concurrent
     *            flag whether to add a concurrently directive to the SQL statement
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static void createIndex(Statement stmt, IndexSpec index, boolean concurrent) throws SQLException {

        if (!indexExists(stmt, index.getName())) {
            StringBuilder buf = new StringBuilder();

            buf.append("CREATE ");

            if (index.isUnique())
                buf.append("UNIQUE ");

            buf.append("INDEX ");

            if (concurrent)
                buf.append(" CONCURRENTLY ");

            buf.append(index.getName());

            buf.append(" ON ");
            buf.append(index.getTableName());
            buf.append(" (");

            for (Iterator<IndexColSpec> i = index.columns(); i.hasNext();) {
                IndexColSpec cs = i.next();

                buf.append(cs.getName());

                if (!cs.isAscending())
                    buf.append(" DESC");

                if (i.hasNext())
                    buf.append(", ");
            }

            buf.append(')');

            if (index.hasPartialCondition()) {
                buf.append(" WHERE ");
                buf.append(index.getConditionColumn());
                buf.append(" ");
                buf.append(index.getConditionOperator().getSQL());
                buf.append( (index.getConditionValue() == null) ? " NULL " : index.getConditionValue());
            }

            stmt.executeUpdate(buf.toString());
        }
    }

    /**
     * Returns the owner of the specified table.
     * 
     * @param stmt
     *            An open statement.
     * @param tableName
     *            The table name.
     * 
     * @return The owner of the table.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static String getTableOwner(Statement stmt, String tableName, String schema)
        throws SQLException {

        String owner = null;

        try (ResultSet rs = stmt
                .executeQuery("SELECT tableowner FROM pg_tables WHERE tablename = '" + escapeSQLString(tableName.toLowerCase())
                        + "' AND schemaname = '" + escapeSQLString(schema.toLowerCase()) + "'")) {
            if (rs.next())
                owner = rs.getString(1);

            return owner;
        }
    }

    /**
     * Transfers ownership of a table.
     * 
     * @param stmt
     *          An open statement.
     * @param tableName
     *          The table name.
     * @param owner
     *          The name of the new owner.
     *          
     * @exception SQLException
     *                if a SQL error occurs.
     *                
     */
    public static void setTableOwner(Statement stmt, String tableName, String owner, String schema)
            throws SQLException {

        stmt.executeUpdate("ALTER TABLE \"" + schema.toLowerCase() + "\"." + tableName.toLowerCase() + " OWNER TO \""
                + owner + "\"");

        return;
    }

    /**
     * Returns the specifications for indexes defined in the specified table.
     * 
     * @param conn
     *          An open connection.
     * @param table
     *          The table name.
     * @param schema
     *          The schema.
     * 
     * @return a collection of specifications for indexes.
     * 
     * @exception SQLException
     *                if a SQL error occurs.
     */
    public static Collection<IndexSpec> getIndexSpecs(final Connection conn, final String table, final String schema)
            throws SQLException {
        DatabaseMetaData dbMeta = conn.getMetaData();
        Map<String, IndexSpec> indexes = new HashMap<>();

        try (ResultSet rs = dbMeta.getIndexInfo(null, schema, canonicalizeName(table), false, true)) {
                  while (rs.next()) {

            String indexName = rs.getString(6);

            // skip primary key index
            if (indexName.toLowerCase().endsWith("_pkey"))
                continue;

            IndexSpec index = indexes.get(indexName);
            IndexColSpec cs = new IndexColSpec(rs.getString(9), "A".equals(rs.getString(10)));

            if (index == null) {
                index = new IndexSpec(
                        indexName,
                        rs.getString(3), //table name
                        !rs.getBoolean(4), //unique.. Returns false if unique = true, so invert.
                        cs);
                indexes.put(indexName, index);
            } else
                index.addIndexColSpec(cs); //add cs to existing index
        }
        }

        return indexes.values();
    }

    public static TableSpec getTable(final Connection conn, final String tableName,
            final String schema) throws SQLException {

        DatabaseMetaData dbMeta = conn.getMetaData();
        ArrayList<ColSpec> columns = new ArrayList<>();
        ForeignKeySpec[] fkeys = getForeignKeys(conn, schema, tableName);
        Set<String> primaryKeys = new HashSet<>();
        try (ResultSet primaryRs = dbMeta.getPrimaryKeys(null, schema, canonicalizeName(tableName))) {
            while (primaryRs.next())
                primaryKeys.add(primaryRs.getString(4));
        }

        try (ResultSet rs = dbMeta.getColumns(null, schema, canonicalizeName(tableName), "%")) {
            while (rs.next()) {
                ForeignKeySpec fkey = null;
                String colName = rs.getString(4);
                String defaultValue = rs.getString(13);
                int sqlType = rs.getInt(5);
                DefaultValueSpec dvs = null;
                if( defaultValue != null) {
                    dvs = new DefaultValueSpec(sqlType,defaultValue);
                }
                for (ForeignKeySpec foreignKey : fkeys) {
                    if (foreignKey.getColumnName().equals(colName))
                        fkey = foreignKey;
                }

                columns.add(new ColSpec(colName,
                                        sqlType,
                                        rs.getInt(16),
                                        rs.getInt(11) == DatabaseMetaData.columnNoNulls,
                                        primaryKeys.contains(colName),
                                        "YES".equals(rs.getString(23)),
                                        fkey,
                                        dvs));
            }
        }

        return new TableSpec(tableName, false, columns);
    }

    public static void createTable(Statement stmt, TableSpec tspec)
            throws SQLException {
        stmt.executeUpdate(createTableSQL(tspec));
    }

    public static String createTableSQL(TableSpec tspec) {
        Objects.requireNonNull(tspec, "The table specification cannot be null");

        StringBuilder buf = new StringBuilder();

        buf.append("CREATE ");

        if (tspec.isTemp())
            buf.append("TEMPORARY ");

        buf.append("TABLE ");
        buf.append(tspec.getName());
        buf.append(" (");

        for (Iterator<ColSpec> i = tspec.columns(); i.hasNext();) {

            ColSpec cs = i.next();

            writeColSpec(buf, cs);

            if (i.hasNext())
                buf.append(", ");
        }

        appendPrimaryKeys(buf, tspec, true);

        buf.append(")");
        return buf.toString();
    }

    public static void createChildTable(Statement stmt, ChildTableSpec tspec)
            throws SQLException {

        StringBuilder buf = new StringBuilder();

        buf.append("CREATE TABLE ");
        buf.append(tspec.getName());
        buf.append(" (");

        boolean columns = false;
        for (Iterator<ColSpec> i = tspec.childColumnIterator(); i.hasNext();) {

            ColSpec cs = i.next();

            writeColSpec(buf, cs);

            if (i.hasNext())
                buf.append(", ");

            columns = true;
        }

        boolean primaryKey = appendPrimaryKeys(buf, tspec, columns);
        boolean foreignKey = appendForeignKeys(buf, tspec, columns || primaryKey);
        appendCheckConstraints(buf, tspec, columns || primaryKey || foreignKey);

        buf.append(") INHERITS(");
        buf.append(tspec.getParentTable().getName());
        buf.append(')');

        stmt.executeUpdate(buf.toString());

        return;
    }

    /**
     * Sets PostgreSQL configuration to globally enable or disable sequential
     * scans.
     *
     * @param connection the connection object to set the configuration on
     * @param enabled {@code true} if sequential scans should be enabled;
     *                 {@code false} if they should be disabled
     * @throws SQLException
     */
    public static void enableSequenceScans(final Connection connection, final boolean enabled) throws SQLException {

        final Statement statement = connection.createStatement();

        try {
            statement.executeUpdate("SET enable_seqscan TO " + enabled);
        } finally {
            statement.close();
        }
    }

    private static void writeColSpec(StringBuilder buf, ColSpec cs) {

        buf.append(cs.getName());
        buf.append(' ');

        switch (cs.getJdbcDataType()) {

            // VARCHAR falls through to CHAR to produce VARCHAR(n)
            case Types.VARCHAR:
                buf.append("VAR");

            case Types.CHAR:
                buf.append("CHAR(");
                buf.append(cs.getLength());
                buf.append(")");
                break;
            case Types.BIGINT:

                if (cs.isAutoGenerated())
                    buf.append("BIGSERIAL");
                else
                    buf.append("BIGINT");

                break;
            case Types.INTEGER:

                if (cs.isAutoGenerated())
                    buf.append("SERIAL");
                else
                    buf.append("INT");

                break;
            case Types.SMALLINT:
            case Types.TINYINT:
                buf.append("SMALLINT");
                break;

            case Types.DATE:
                buf.append("DATE");
                break;
            case Types.TIME:
                buf.append("TIME");
                break;
            case Types.TIMESTAMP:
                buf.append("TIMESTAMP");
                break;
            case Types.REAL:
                buf.append("REAL");
                break;
            case Types.LONGVARBINARY:
            case Types.BINARY:
            case Types.VARBINARY:
                buf.append("BYTEA");
                break;
            case Types.LONGVARCHAR:
                buf.append("TEXT");
                break;
            case Types.FLOAT:
                buf.append("FLOAT");
                break;

            default:
                throw new RuntimeException("Unsupported JDBC type: " + cs.getJdbcDataType());
        }

        if (cs.isRequired())
            buf.append(" NOT NULL");
    }

    private static boolean appendPrimaryKeys(StringBuilder buf, TableSpec tspec, boolean preceded) {
        int pkeys = 0;

        for (Iterator<ColSpec> i = tspec.columns(); i.hasNext();) {
            ColSpec cs = i.next();

            if (cs.isPrimaryKey()) {
                if (pkeys == 0)
                    if (!preceded)
                        buf.append(" PRIMARY KEY (");
                    else
                        buf.append(", PRIMARY KEY (");
                else
                    buf.append(", ");

                buf.append(cs.getName());
                pkeys++;
            }
        }

        if (pkeys > 0)
            buf.append(')');

        return pkeys > 0;
    }

    private static boolean appendForeignKeys(StringBuilder buf, TableSpec tspec, boolean preceded) {
        boolean foreignKey = false;
        for (Iterator<ColSpec> i = tspec.columns(); i.hasNext();) {

            ColSpec cs = i.next();
            ForeignKeySpec ref = cs.getForeignKey();

            if (ref != null) {

                if (preceded || foreignKey)
                    buf.append(", ");

                buf.append("CONSTRAINT fk_");
                buf.append(tspec.getName());
                buf.append("_");
                buf.append(cs.getName());
                buf.append(" FOREIGN KEY (");
                buf.append(cs.getName());
                buf.append(") REFERENCES ");
                buf.append(ref.getReferencedTableName());
                buf.append(" (");
                buf.append(ref.getReferencedColumnName());
                buf.append(") ON DELETE ");
                short deleteRule = ref.getDeleteRule();
                switch (deleteRule) {
                    case DatabaseMetaData.importedKeyCascade:
                        buf.append("CASCADE");
                        break;
                    case DatabaseMetaData.importedKeyRestrict:
                        buf.append("RESTRICT");
                        break;
                    case DatabaseMetaData.importedKeySetNull:
                        buf.append("SET NULL");
                        break;
                    case DatabaseMetaData.importedKeySetDefault:
                        buf.append("SET DEFAULT");
                        break;
                    case DatabaseMetaData.importedKeyNoAction:
                    default:
                        buf.append("NO ACTION");
                        break;
                }

                foreignKey = true;
            }
        }
        return foreignKey;
    }

    private static void appendCheckConstraints(StringBuilder buf, TableSpec tspec, boolean preceded) {
        for (Iterator<ColSpec> i = tspec.columns(); i.hasNext();) {

            ColSpec cs = i.next();
            CheckConstraintSpec check = cs.getCheckSpec();

            if (check != null) {

                if (preceded)
                    buf.append(", ");
                preceded = true;

                if (check.getName() != null) {
                    buf.append("CONSTRAINT ");
                    buf.append(check.getName());
                    buf.append(' ');
                }
                buf.append("CHECK (");

                Map<SqlOperator, String> checks = check.getChecks();
                CheckConstraintSpec.CheckType type = check.getCheckType();

                String colName = cs.getName();

                for (Iterator<Map.Entry<SqlOperator, String>> entryItr = checks.entrySet().iterator(); entryItr.hasNext(); ) {
                    Map.Entry<SqlOperator, String> entry = entryItr.next();
                    buf.append(colName);
                    buf.append(' ');
                    buf.append(entry.getKey().getSQL());
                    buf.append(' ');
                    buf.append(entry.getValue());
                    if (entryItr.hasNext()) {
                        buf.append(' ');
                        buf.append(type.toString());
                        buf.append(' ');
                    }
                }
                buf.append(" )");
            }

        }
    }

	/**
	 * private ctor to avoid instantiation
	 */
	private Postgres() { }

    private static boolean needsEscaping(final String input) {
        for (char ch: input.toCharArray())
        {
            switch (ch) {
            case '\b':
            case '\f':
            case '\n':
            case '\r':
            case '\t':
            case '\\':
            case NUL_BYTE:
                return true;
            }
        }
        return false;
    }
}
