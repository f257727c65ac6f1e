/* Stand-in for the persistence framework's XmlDoUtil: what data-file readers ask about handlers and column types. */
package com.adventnet.persistence.xml;

import java.math.BigDecimal;

public class XmlDoUtil {
    private XmlDoUtil() {
    }

    /** Whether a dynamic value handler is registered for the table ("T") or the column ("T:C"). */
    public static boolean checkIfDynamicValueGeneratorExists(String key) {
        int colon = key.indexOf(':');
        return colon < 0 ? DynamicValueHandlerRepositry.hasHandler(key, null)
                : DynamicValueHandlerRepositry.hasHandler(key.substring(0, colon), key.substring(colon + 1));
    }

    /** The text as a value of the column type (INTEGER, BIGINT, BOOLEAN, DOUBLE/FLOAT/DECIMAL, else the text). */
    public static Object convert(String value, String dataType) {
        if (value == null || dataType == null) {
            return value;
        }
        switch (dataType.toUpperCase()) {
            case "INTEGER": case "INT": case "TINYINT": case "SMALLINT":
                return value.isEmpty() ? null : Integer.valueOf(value.trim());
            case "BIGINT":
                return value.isEmpty() ? null : Long.valueOf(value.trim());
            case "BOOLEAN":
                return Boolean.valueOf(value.trim());
            case "DOUBLE": case "FLOAT": case "DECIMAL":
                return value.isEmpty() ? null : new BigDecimal(value.trim());
            default:
                return value;
        }
    }
}
