/* Stand-in for the persistence framework's DVHandlerTemplate: a registered dynamic value handler (table, column, class, attributes). */
package com.adventnet.persistence.xml;

import java.util.Properties;

public class DVHandlerTemplate {
    private final String tableName;
    private final String columnName;
    private final String handlerClass;
    private final Properties configuredAttributes;

    public DVHandlerTemplate(String tableName, String columnName, String handlerClass, Properties configuredAttributes) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.handlerClass = handlerClass;
        this.configuredAttributes = configuredAttributes;
    }

    /** A new instance of the handler class, or null when it cannot be made. */
    public DynamicValueHandler getDynamicValueHandler() {
        try {
            return (DynamicValueHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public Properties getConfiguredAttributes() {
        return configuredAttributes;
    }
}
