/* Stand-in for the persistence framework's ColumnDefinition: one column of a table in the schema. */
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class ColumnDefinition implements Serializable {
    private final String tableName;
    private final String columnName;
    private final String dataType;
    final int maxLength;
    final boolean nullable;
    final boolean generated;
    final String defaultValue;

    public ColumnDefinition(String tableName, String columnName, String dataType, int maxLength,
            boolean nullable, boolean generated, String defaultValue) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.dataType = dataType.toUpperCase();
        this.maxLength = maxLength;
        this.nullable = nullable;
        this.generated = generated;
        this.defaultValue = defaultValue;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isNullable() {
        return nullable;
    }

    /** True when the database generates the value (AUTO_INCREMENT). */
    public boolean isGenerated() {
        return generated;
    }

    /** A value for this column in its Java type, from a string (XML) or a JDBC value. */
    public Object convert(Object value) {
        if (value == null || value instanceof String && ((String) value).isEmpty() && !isText()) {
            return null;
        }
        String s = value.toString();
        switch (dataType) {
            case "INTEGER": case "INT": case "TINYINT": case "SMALLINT":
                return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(s.trim());
            case "BIGINT":
                return value instanceof Number ? Long.valueOf(((Number) value).longValue())
                        : value instanceof java.util.Date ? Long.valueOf(((java.util.Date) value).getTime()) : Long.valueOf(s.trim());
            case "BOOLEAN":
                return value instanceof Boolean ? value : value instanceof Number ? ((Number) value).intValue() != 0
                        : Boolean.valueOf(s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
            case "DOUBLE":
                return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(s.trim());
            case "FLOAT":
                return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : Float.valueOf(s.trim());
            case "BLOB":
                return value;
            default:
                return isText() ? s : value;
        }
    }

    boolean isText() {
        return dataType.endsWith("CHAR") || dataType.equals("TEXT");
    }

    /** The column's SQL (MariaDB) type. */
    public String getSQLType() {
        switch (dataType) {
            case "CHAR": case "NCHAR": case "SCHAR": case "VARCHAR":
                return "VARCHAR(" + (maxLength > 0 ? maxLength : 255) + ")";
            case "INTEGER": return "INT";
            case "BOOLEAN": return "BOOLEAN";
            default: return dataType;
        }
    }

    public String toString() {
        return tableName + "." + columnName + " " + dataType;
    }
}
