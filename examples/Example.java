/*
 * Builds a JDBC URL from the PG environment variables, creates the schema example and puts it
 * ahead of public on the search path, so the unqualified name fruit lands there. The fruit table
 * is dropped and recreated, three rows go in through a PostgresCopyStreamBuffer, and the final
 * forced flush sends any rows the buffer still holds. The table's columns are then read back from
 * the catalog and printed, followed by a row count.
 */
import com.belbeno.db.postgres.Postgres;
import com.belbeno.db.postgres.PostgresCopyStreamBuffer;
import com.belbeno.db.postgres.Schema;
import com.belbeno.db.postgres.spec.ColSpec;
import com.belbeno.db.postgres.spec.TableSpec;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.postgresql.jdbc.PgConnection;

/**
 * Creates a table in a schema of its own, bulk loads a few rows through COPY and reads the table
 * back, on the server named by PGHOST, PGPORT, PGUSER and PGDATABASE.
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // PGPORT has no fallback here, so an unset variable makes parseInt throw
        // NumberFormatException before any connection is made.
        String url = "jdbc:postgresql:" + Postgres.composeDbUrl(System.getenv("PGHOST"),
                Integer.parseInt(System.getenv("PGPORT")), System.getenv("PGDATABASE"));
        try (PgConnection conn = DriverManager.getConnection(url, System.getenv("PGUSER"), System.getenv("PGPASSWORD"))
                .unwrap(PgConnection.class);
             Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE SCHEMA IF NOT EXISTS example");
            Postgres.setSearchPath(conn, new Schema("example"), new Schema("public"));
            // Dropping first lets the example run again; the drop uses IF EXISTS, so a first run
            // without the table does not fail.
            Postgres.dropTable(stmt, "fruit");
            Postgres.createTable(stmt, new TableSpec("fruit", false, new ColSpec[] {
                    new ColSpec("id", Types.INTEGER, 0, true, true, false),
                    new ColSpec("name", Types.VARCHAR, 20, true, false, false)}));

            PostgresCopyStreamBuffer buffer = new PostgresCopyStreamBuffer(conn, "fruit", "id", "name");
            String[] names = {"apple", "pear", "plum"};
            for (int i = 0; i < names.length; i++)
                buffer.writeRecord(Integer.toString(i + 1), names[i]);
            buffer.checkAndFlush(true);

            for (ColSpec col : Postgres.getTable(conn, "fruit", "example").getColumns())
                System.out.println("column " + col.getName() + " type " + col.getJdbcDataType()
                        + " length " + col.getLength() + " required " + col.isRequired() + " primary key " + col.isPrimaryKey());
            try (ResultSet rs = stmt.executeQuery("SELECT count(*) FROM fruit")) {
                rs.next();
                System.out.println("rows loaded: " + rs.getLong(1));
            }
        }
    }
}
