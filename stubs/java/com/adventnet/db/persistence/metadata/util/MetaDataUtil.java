/*
 * Stand-in for the persistence framework's MetaDataUtil: the registry of loaded data dictionaries
 * and their table definitions (kept in memory; the tables themselves live in MariaDB).
 */
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.parser.DataDictionaryParser;
import com.adventnet.persistence.DataAccess;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;

public class MetaDataUtil {
    private static final Map<String, DataDictionary> DICTIONARIES = new LinkedHashMap<>();
    private static final Map<String, TableDefinition> TABLES = new LinkedHashMap<>();

    private MetaDataUtil() {
    }

    public static DataDictionary loadDataDictionary(URL url, boolean createTables) throws MetaDataException {
        return loadDataDictionary(url, createTables, null);
    }

    /** Parses and registers a dictionary (under moduleName when given); if asked, creates its tables and records it (schema browser). */
    public static synchronized DataDictionary loadDataDictionary(URL url, boolean createTables, String moduleName)
            throws MetaDataException {
        if (url == null) {
            throw new MetaDataException("no data dictionary file");
        }
        DataDictionary dd;
        try (InputStream in = url.openStream()) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            DataDictionaryParser parser = new DataDictionaryParser(doc, url.toString());
            parser.parseDocument();
            dd = parser.getDataDictionary();
        } catch (MetaDataException e) {
            throw e;
        } catch (Exception e) {
            throw new MetaDataException("cannot read " + url + ": " + e.getMessage(), e);
        }
        if (moduleName != null) {
            DataDictionary named = new DataDictionary(moduleName);
            named.getTableDefinitions().addAll(dd.getTableDefinitions());
            dd = named;
        }
        DICTIONARIES.put(dd.getName(), dd);
        for (TableDefinition td : dd.getTableDefinitions()) {
            TABLES.put(td.getTableName().toLowerCase(), td);
        }
        if (createTables) {
            try {
                DataAccess.addDataDictionary(dd);
            } catch (Exception e) {
                throw new MetaDataException("cannot create the tables of " + dd.getName() + ": " + e.getMessage(), e);
            }
        }
        return dd;
    }

    public static synchronized String[] getAllDataDictionarNames() {
        return DICTIONARIES.keySet().toArray(new String[0]);
    }

    public static synchronized DataDictionary getDataDictionary(String name) {
        return DICTIONARIES.get(name);
    }

    /** The definition of a table of a loaded dictionary; MetaDataException when there is none. */
    public static synchronized TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        TableDefinition td = tableName == null ? null : TABLES.get(tableName.toLowerCase());
        if (td == null) {
            throw new MetaDataException("no table " + tableName + " in the loaded data dictionaries");
        }
        return td;
    }

    /** The definitions of the tables that refer to the table through a foreign key. */
    public static synchronized java.util.List getAllRelatedTableDefinitions(String tableName) {
        java.util.List<TableDefinition> related = new java.util.ArrayList<>();
        for (TableDefinition td : TABLES.values()) {
            for (com.adventnet.db.persistence.metadata.ForeignKeyDefinition fk : td.getForeignKeyList()) {
                if (fk.getMasterTableName().equalsIgnoreCase(tableName) && !related.contains(td)) {
                    related.add(td);
                }
            }
        }
        return related;
    }

    /** The foreign key of that name (the schema's name attribute, else TABLE_FKn) among the loaded tables. */
    public static synchronized com.adventnet.db.persistence.metadata.ForeignKeyDefinition getForeignKeyDefinitionByName(String name) throws MetaDataException {
        for (TableDefinition td : TABLES.values()) {
            for (com.adventnet.db.persistence.metadata.ForeignKeyDefinition fk : td.getForeignKeyList()) {
                if (fk.getName().equals(name)) {
                    return fk;
                }
            }
        }
        throw new MetaDataException("no foreign key " + name + " in the loaded data dictionaries");
    }
}
