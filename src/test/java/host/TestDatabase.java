package host;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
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

    /** A row of the table with the given column, value pairs. */
    public static Row row(String table, Object... columnsAndValues) {
        Row r = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            r.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return r;
    }

    /** Adds the rows; returns the first row as stored (generated ids filled). */
    public static Row add(Row... rows) throws Exception {
        DataObject d = DataAccess.constructDataObject();
        for (Row r : rows) {
            d.addRow(r);
        }
        return DataAccess.add(d).getFirstRow(rows[0].getTableName());
    }
}
