/*
 * Stand-in for the persistence framework's PersonalityConfigurationUtil. A module's personality
 * configuration (a personality: a named group of tables led by a dominant table) is the rows of a
 * personality-configuration.xml file (Xml2DoConverter form) over the tables Personality and
 * PersonalityTable (meta-dd.xml), or, once stored, those rows read back from the database.
 * A personality's configuration as its users read it is its ConstituentTable rows (TABLEID: the
 * SB_Tables id, MANDATORY), made from its PersonalityTable rows.
 */
package com.adventnet.persistence.personality;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;

public class PersonalityConfigurationUtil {
    private PersonalityConfigurationUtil() {
    }

    /** The module's configuration: read from the file when a URL is given (rows marked with the module), else from the database. */
    public static DataObject initializePersonalityConfiguration(String moduleName, URL url) throws DataAccessException {
        if (url == null) {
            return DataAccess.get(Arrays.asList("Personality", "PersonalityTable"),
                    new Criteria(new Column("Personality", "MODULENAME"), moduleName, 0));
        }
        DataObject data;
        try {
            data = Xml2DoConverter.transform(url);
        } catch (Exception e) {
            throw new DataAccessException("cannot read " + url + ": " + e.getMessage(), e);
        }
        for (Iterator<?> it = data.getRows("Personality"); it.hasNext();) {
            Row r = (Row) it.next();
            if (r.get("MODULENAME") == null) {
                r.set("MODULENAME", moduleName);
            }
        }
        return data;
    }

    /** Deletes the module's stored personalities (their tables' rows go with them). */
    public static void removePersonalityConfiguration(String moduleName) throws DataAccessException {
        DataAccess.delete(new Criteria(new Column("Personality", "MODULENAME"), moduleName, 0));
    }

    /** The personality's Personality row and one ConstituentTable row per table. */
    public static DataObject getPersonalityConfiguration(String personality) throws DataAccessException {
        DataObject stored = DataAccess.get(Arrays.asList("Personality", "PersonalityTable"),
                new Criteria(new Column("Personality", "PERSONALITYNAME"), personality, 0));
        if (!stored.containsTable("Personality")) {
            throw new DataAccessException("no personality " + personality);
        }
        com.adventnet.persistence.WritableDataObject conf = new com.adventnet.persistence.WritableDataObject();
        conf.addRow(stored.getFirstRow("Personality"));
        for (Iterator<?> it = stored.getRows("PersonalityTable"); it.hasNext();) {
            Row t = (Row) it.next();
            Row c = new Row("ConstituentTable");
            c.set("PERSONALITYID", t.get("PERSONALITYID"));
            c.set("TABLEID", DataAccess.get("SB_Tables", new Criteria(new Column("SB_Tables", "TABLENAME"), t.get("TABLENAME"), 0))
                    .getFirstValue("SB_Tables", "TABLEID"));
            c.set("MANDATORY", t.get("MANDATORY"));
            conf.addRow(c);
        }
        conf.clearOperations();
        return conf;
    }

    public static String getDominantTableForPersonality(String personality) throws DataAccessException {
        return (String) DataAccess.get("Personality", new Criteria(new Column("Personality", "PERSONALITYNAME"), personality, 0))
                .getFirstValue("Personality", "DOMINANTTABLE");
    }

    /** The personality's tables, the dominant first and each later one with a foreign key to an earlier one. */
    public static java.util.List<String> getTables(String personality) throws DataAccessException {
        java.util.List<String> rest = tables(personality, false);
        java.util.List<String> order = new java.util.ArrayList<>();
        order.add(getDominantTableForPersonality(personality));
        rest.removeAll(order);
        while (!rest.isEmpty()) {
            String next = rest.get(0);
            for (String t : rest) {
                if (refersTo(t, order)) {
                    next = t;
                    break;
                }
            }
            rest.remove(next);
            order.add(next);
        }
        return order;
    }

    public static java.util.List<String> getMandatoryTables(String personality) throws DataAccessException {
        return tables(personality, true);
    }

    /** The personalities whose dominant table is the given one. */
    public static java.util.List<String> getPersonalities(String dominantTable) throws DataAccessException {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Iterator<?> it = DataAccess.get("Personality", new Criteria(new Column("Personality", "DOMINANTTABLE"), dominantTable, 0))
                .getRows("Personality"); it.hasNext();) {
            names.add((String) ((Row) it.next()).get("PERSONALITYNAME"));
        }
        return names;
    }

    private static java.util.List<String> tables(String personality, boolean mandatoryOnly) throws DataAccessException {
        java.util.List<String> names = new java.util.ArrayList<>();
        DataObject stored = DataAccess.get(Arrays.asList("Personality", "PersonalityTable"),
                new Criteria(new Column("Personality", "PERSONALITYNAME"), personality, 0));
        for (Iterator<?> it = stored.getRows("PersonalityTable"); it.hasNext();) {
            Row t = (Row) it.next();
            if (!mandatoryOnly || !Boolean.FALSE.equals(t.get("MANDATORY"))) {
                names.add((String) t.get("TABLENAME"));
            }
        }
        return names;
    }

    private static boolean refersTo(String table, java.util.List<String> masters) {
        try {
            for (com.adventnet.db.persistence.metadata.ForeignKeyDefinition fk
                    : com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(table).getForeignKeyList()) {
                if (masters.contains(fk.getMasterTableName())) {
                    return true;
                }
            }
        } catch (com.adventnet.db.persistence.metadata.MetaDataException e) {
            return false;
        }
        return false;
    }
}
