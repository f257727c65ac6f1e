/*
 * Stand-in for the persistence framework's SchemaBrowserUtil: records which data dictionaries
 * and tables the database holds, in the tables SB_Applications and SB_Tables (meta-dd.xml).
 * Dictionaries handed over before those tables can be written are kept until dumpData.
 */
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SchemaBrowserUtil {
    private static final List<DataDictionary> PENDING = new ArrayList<>();
    private static boolean ready;

    private SchemaBrowserUtil() {
    }

    public static synchronized void init() {
        PENDING.clear();
        ready = false;
    }

    public static synchronized void setReady(boolean isReady) {
        ready = isReady;
    }

    /** True when the dictionary is recorded in the database. */
    public static boolean isDDExists(String ddName) throws DataAccessException {
        return DataAccess.get("SB_Applications", new Criteria(new Column("SB_Applications", "APPNAME"), ddName, 0))
                .containsTable("SB_Applications");
    }

    /** Dictionaries to record at the next dumpData. */
    public static synchronized void setTempSBData(DataDictionary[] dds) {
        for (DataDictionary dd : dds) {
            PENDING.add(dd);
        }
    }

    /** Records the dictionaries handed over with setTempSBData that are not yet recorded. */
    public static synchronized void dumpData() throws DataAccessException {
        for (DataDictionary dd : PENDING) {
            record(dd);
        }
        PENDING.clear();
    }

    /**
     * Stores a personality configuration (its rows, with ConfFile and ConfFileToModule rows when
     * present) and returns the tables its personalities are made of, to be created when absent.
     */
    public static List updateSBWithPCData(DataObject pcData) throws DataAccessException {
        DataAccess.add(pcData);
        Set<String> tables = new LinkedHashSet<>();
        for (Iterator<?> it = pcData.getRows("PersonalityTable"); it.hasNext();) {
            tables.add((String) ((Row) it.next()).get("TABLENAME"));
        }
        return new ArrayList<>(tables);
    }

    static void record(DataDictionary dd) throws DataAccessException {
        if (isDDExists(dd.getName())) {
            return;
        }
        DataObject data = DataAccess.constructDataObject();
        Row app = new Row("SB_Applications");
        app.set("APPNAME", dd.getName());
        data.addRow(app);
        for (TableDefinition td : dd.getTableDefinitions()) {
            Row t = new Row("SB_Tables");
            t.set("APPID", app.get("APPID"));
            t.set("TABLENAME", td.getTableName());
            data.addRow(t);
        }
        DataAccess.add(data);
    }

    static void forget(String ddName) throws DataAccessException {
        DataAccess.delete(new Criteria(new Column("SB_Applications", "APPNAME"), ddName, 0));
    }
}
