package host;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** The tests' database. */
public class TestDatabase {

    /** Drops every table, so that the next start is a cold start that creates the schema as it is now. */
    public static void dropTables() throws Exception {
        try (Connection c = Database.dataSource().getConnection(); Statement s = c.createStatement()) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[] {"TABLE"})) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            s.execute("SET FOREIGN_KEY_CHECKS=0");
            for (String t : tables) {
                s.execute("DROP TABLE `" + t + "`");
            }
        }
    }
}
