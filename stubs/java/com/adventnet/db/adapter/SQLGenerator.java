/* Stand-in for the persistence framework's SQLGenerator: writes the DDL of a table (MariaDB). */
package com.adventnet.db.adapter;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import java.util.List;

public class SQLGenerator {
    public String getSQLForCreateTable(TableDefinition td) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(td.getTableName()).append("` (");
        for (ColumnDefinition c : td.getColumnList()) {
            sb.append('`').append(c.getColumnName()).append("` ").append(c.getSQLType())
              .append(c.isNullable() ? "" : " NOT NULL").append(c.isGenerated() ? " AUTO_INCREMENT" : "").append(", ");
        }
        List<String> pk = td.getPrimaryKey().getColumnList();
        if (!pk.isEmpty()) {
            sb.append("PRIMARY KEY ").append(names(pk)).append(", ");
        }
        for (List<String> u : td.getUniqueKeys()) {
            sb.append("UNIQUE ").append(names(u)).append(", ");
        }
        for (ForeignKeyDefinition fk : td.getForeignKeyList()) {
            StringBuilder local = new StringBuilder();
            StringBuilder ref = new StringBuilder();
            for (ForeignKeyColumnDefinition c : fk.getForeignKeyColumns()) {
                local.append(local.length() == 0 ? "`" : ", `").append(c.getLocalColumnDefinition().getColumnName()).append('`');
                ref.append(ref.length() == 0 ? "`" : ", `").append(c.getReferencedColumnDefinition().getColumnName()).append('`');
            }
            sb.append("CONSTRAINT `").append(fk.getName()).append("` FOREIGN KEY (").append(local).append(") REFERENCES `")
              .append(fk.getMasterTableName()).append("` (").append(ref).append(')')
              .append(fk.isCascade() ? " ON DELETE CASCADE" : "").append(", ");
        }
        sb.setLength(sb.length() - 2);
        return sb.append(") ENGINE=InnoDB").toString();
    }

    public String getSQLForDropTable(String tableName) {
        return "DROP TABLE IF EXISTS `" + tableName + "`";
    }

    private static String names(List<String> cols) {
        return "(`" + String.join("`, `", cols) + "`)";
    }
}
