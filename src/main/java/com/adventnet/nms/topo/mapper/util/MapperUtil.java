/*
 * Maps a device response, given as a ProtocolTableRecord and/or a map from response element names
 * to values, onto a persistence DataObject for a named personality, then runs that personality's
 * data type converters over the result. processResponse drives the flow: it loads the
 * personality's AgentRelation rows and flattens the record into a key/value map. It then groups
 * the "Table.Column" keys by table, finds the anchor row whose primary key ties the response to
 * the instance data, adds or updates rows one column at a time, and applies the foreign key
 * relations. Remote access goes through EJBs looked up by JNDI name and held in static fields
 * after the first successful lookup, and checked failures are rethrown as MapperException.
 */
package com.adventnet.nms.topo.mapper.util;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for operations like accessing persistency records, retrieving SelectQuery,
 * converting a table response to datatype conversions etc.
 */
public class MapperUtil {

    private static Logger logger = Logger.getLogger(MapperUtil.class.getName());
    /**
     * Set by getConfigurationAPI on its first successful lookup and returned by every later call;
     * it stays null while lookups fail, so each call retries until one succeeds.
     */
    private static ConfigurationRecord cisAPI = null;
    /**
     * Set by getPersistence on its first successful lookup and reused afterwards; it stays null
     * until a lookup succeeds.
     */
    private static PersistenceRemote persistence = null;

    /**
     * Looks up the Persistence EJB and gets access to it.
     * 
     * @return PersistenceRemote
     * @throws MapperException
     */
    public static PersistenceRemote getPersistence() throws MapperException {
        if (persistence != null) {
            return persistence;
        }
        try {
            InitialContext ic = new InitialContext();
            Object obj = ic.lookup("Persistence");
            // Narrows the JNDI result before casting, as RMI-IIOP requires for remote home
            // objects.
            PersistenceRemoteHome home = (PersistenceRemoteHome) PortableRemoteObject.narrow(obj,
                    PersistenceRemoteHome.class);
            persistence = home.create();
            return persistence;
        }
        catch (NamingException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (RemoteException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (CreateException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /*
     * Models the table relationship defined in the personality.
     */
    private static DataObject modelOtherRelation(DataObject resourceDO, HashMap relationsMap,
            Row agtRel, Row relRow, PrimaryKeyDefinition pkdf, List updatedResources)
            throws MapperException {

        final Object p[] = { agtRel };
        logger.entering("MapperUtil", "modelOtherRelation", p);
        // RELATIONSHIPFIELD is resolved below as the name of a foreign key definition, and
        // QUERYNAME names a stored query whose criteria pick the source row on the master side.
        String relationField = (String) agtRel.get("RELATIONSHIPFIELD");
        String queryName = (String) agtRel.get("QUERYNAME");
        try {
            relRow.get("RESOURCEID");
            String baseTable = "Resources";
            String[] base = { "RESOURCEID" };
            // The foreign key fixes both tables: the source row is read from its master table and
            // the result is written to its slave table. Its column pairs say which master values
            // go into which slave columns.
            ForeignKeyDefinition fkDef = MetaDataUtil
                    .getForeignKeyDefinitionByName(relationField);
            String masterTab = fkDef.getMasterTableName();
            String slaveTab = fkDef.getSlaveTableName();
            SelectQuery squery = getSelectQuery(queryName, relationsMap);
            logger.log(Level.FINER, "masterTab {0} criteria {1}", new Object[] { masterTab,
                    squery.getCriteria() });
            // Searches the master-table rows already held in resourceDO with the query's criteria.
            // When no master row matches, the relation cannot be modelled and resourceDO is
            // returned unchanged.
            Iterator tempIt = resourceDO.getRows(masterTab, squery.getCriteria());
            if (!tempIt.hasNext()) {
                return resourceDO;
            }
            // Only the first matching master row is used as the source, even when several match.
            Row sourceRow = (Row) tempIt.next();

            // Probe row for the slave table that carries only relRow's primary key values, so
            // getRows finds the slave rows sharing the anchor's key. The same row object becomes
            // the new row when nothing matches.
            Row tempRow = new Row(slaveTab);
            List pkList = pkdf.getColumnList();
            for (int i = 0; i < pkList.size(); i++) {
                String colName = (String) pkList.get(i);
                tempRow.set(colName, relRow.get(colName));
            }
            Iterator tableList = null;
            // A DataAccessException here is treated like no match, so the code takes the path that
            // adds a new slave row.
            try {
                tableList = resourceDO.getRows(slaveTab, tempRow);
            }
            catch (DataAccessException dae) {
            }

            // No slave row yet: each local foreign key column is filled from its referenced master
            // column, and the probe row is added. For example, if the key maps slave column
            // PARENTID to master column RESOURCEID and the source row has RESOURCEID 42, the new
            // row holds relRow's key values plus PARENTID 42.
            if ((tableList == null) || (!tableList.hasNext())) {
                List fkList = fkDef.getForeignKeyColumns();
                for (int i = 0; i < fkList.size(); i++) {
                    ForeignKeyColumnDefinition fkCol = (ForeignKeyColumnDefinition) fkList.get(i);
                    String relcolumnName = fkCol.getLocalColumnDefinition().getColumnName();
                    String sourceRelColName = fkCol.getReferencedColumnDefinition().getColumnName();
                    final Object[] logParam = { relcolumnName, sourceRelColName };
                    logger.log(Level.FINEST, " relcolumnName :: {0} :: sourceRelColName :: {1}",
                            logParam);
                    tempRow.set(relcolumnName, sourceRow.get(sourceRelColName));
                }
                resourceDO.addRow(tempRow);
            }
            else {
                // Existing slave rows each get the same foreign key values copied from the source
                // row. Each one is reported through updatedResources when the caller passed a
                // list; a newly added row is not reported there.
                while (tableList.hasNext()) {
                    Row tempUpRow = (Row) tableList.next();
                    List fkList = fkDef.getForeignKeyColumns();
                    for (int i = 0; i < fkList.size(); i++) {
                        ForeignKeyColumnDefinition fkCol = (ForeignKeyColumnDefinition) fkList
                                .get(i);
                        String relcolumnName = fkCol.getLocalColumnDefinition().getColumnName();
                        String sourceRelColName = fkCol.getReferencedColumnDefinition()
                                .getColumnName();
                        final Object[] logParam = { relcolumnName, sourceRelColName };
                        logger.log(Level.FINEST, " relcolumnName :: {0} :: sourceRelColName :: {1}",
                                logParam);
                        tempUpRow.set(relcolumnName, sourceRow.get(sourceRelColName));
                    }
                    logger.log(Level.FINEST, "modelOtherRelation before row updation {0}",
                            resourceDO);
                    resourceDO.updateRow(tempUpRow);
                    if (updatedResources != null) {
                        updatedResources.add(tempUpRow);
                    }
                    logger.log(Level.FINEST, "modelOtherRelation after row updation {0}", resourceDO);
                }
            }
        }
        catch (MetaDataException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
        finally {
            logger.exiting("MapperUtil", "modelOtherRelation", resourceDO);
        }
        return resourceDO;
    }

    /*
     * Gets all other relation defined from the personality and models it 
     */
    private static DataObject modelRelation(DataObject resourceDO, DataObject agentRelDO,
            HashMap relationsMap, Row relRow, PrimaryKeyDefinition pkdf, List updatedResources)
            throws MapperException {

        final Object p[] = {};
        logger.entering("MapperUtil", "modelRelation", p);
        try {
            // Picks AgentRelation rows with comparator code 1 against PK_RELATION and
            // ROW_PK_RELATION combined by AND. getPKDefinedTables and the list form of
            // getPKRowForPersonality use code 0 with a single type name.
            Criteria ct = new Criteria(new Column("AgentRelation", "RELATIONTYPE"),
                    "PK_RELATION", 1);
            ct = ct.and(new Criteria(new Column("AgentRelation", "RELATIONTYPE"),
                    "ROW_PK_RELATION", 1));
            Iterator relIt = agentRelDO.getRows("AgentRelation", ct);
            // Relations are applied one after another on the same DataObject, so a later relation
            // sees the rows that earlier ones added or updated.
            while (relIt.hasNext()) {
                Row agtRel = (Row) relIt.next();
                resourceDO = modelOtherRelation(resourceDO, relationsMap, agtRel, relRow, pkdf,
                        updatedResources);
            }
        }
        catch (DataAccessException dae) {
            throw new MapperException(dae.getMessage(), dae);
        }
        finally {
            logger.exiting("MapperUtil", "modelRelation");
        }
        return resourceDO;
    }

    /*
     * Gets the first row matching the criteria of the relation's query.
     */
    private static Row getPKRowForPersonality(DataObject resourceDO, HashMap relationsMap, Row agtRow)
            throws DataAccessException, MapperException {
        final Object p[] = {};
        logger.entering("MapperUtil", "getPKRowForPersonality", p);
        Row retRow = null;
        try {
            // Builds the relation's named query with the current response values. It then returns
            // the first row of the query's first table in resourceDO that meets the criteria, or
            // null when the instance has no such row yet.
            String queryName = (String) agtRow.get("QUERYNAME");
            SelectQuery squery = getSelectQuery(queryName, relationsMap);
            Criteria ct = squery.getCriteria();
            String criteriaTable = ((Table) squery.getTableList().get(0)).getTableName();
            Iterator tableList = null;
            // A lookup failure is treated like an empty result, so the method returns null rather
            // than throwing.
            try {
                tableList = resourceDO.getRows(criteriaTable, ct);
            }
            catch (DataAccessException dae) {
            }
            if ((tableList == null) || (!tableList.hasNext())) {
                logger.log(Level.FINEST, "Could not locate contained element {0}", ct);
                return null;
            }
            retRow = (Row) tableList.next();
            return retRow;
        }
        finally {
            logger.exiting("MapperUtil", "getPKRowForPersonality", retRow);
        }

    }

    /**
     * Returns an iterator over the rows of resourceDO that the table's ROW_PK_RELATION query
     * selects, or null when the table has no such relation or nothing matches. Only the first
     * AgentRelation row found for the table is used, even if more are configured.
     */
    private static Iterator getRelationRowForTable(DataObject resourceDO, HashMap relationsMap,
            DataObject agentRelDO, String tableName) throws DataAccessException, MapperException {
        final Object p[] = {};
        logger.entering("MapperUtil", "getRelationRowForTable", p);
        Criteria agtct = new Criteria(new Column("AgentRelation", "RELATIONTYPE"),
                "ROW_PK_RELATION", 0);
        agtct = agtct.and(new Criteria(new Column("AgentRelation", "TABLENAME"), tableName,
                0));
        Iterator relIt = agentRelDO.getRows("AgentRelation", agtct);
        Row agtRow = null;
        if (relIt.hasNext()) {
            agtRow = (Row) relIt.next();
        }
        if (agtRow == null) {
            return null;
        }
        try {
            String queryName = (String) agtRow.get("QUERYNAME");
            SelectQuery squery = getSelectQuery(queryName, relationsMap);
            Criteria ct = squery.getCriteria();
            String criteriaTable = ((Table) squery.getTableList().get(0)).getTableName();
            Iterator tableList = null;
            try {
                tableList = resourceDO.getRows(criteriaTable, ct);
            }
            catch (DataAccessException dae) {
            }
            if ((tableList == null) || (!tableList.hasNext())) {
                logger.log(Level.FINEST, "Could not locate contained element {0}", ct);
                return null;
            }
            return tableList;
        }
        finally {
            logger.exiting("MapperUtil", "getRelationRowForTable");
        }
    }

    /**
     * Loads every AgentRelation row of the personality in one configuration-record query. The
     * other methods then filter this DataObject by RELATIONTYPE and TABLENAME instead of querying
     * again.
     */
    private static DataObject getAgentRelation(String personalityname) throws MapperException {
        Table ent = new Table("AgentRelation");
        SelectQuery selectquery = new SelectQueryImpl(ent);
        Column selectAtt = new Column("AgentRelation", "*");
        selectquery.addSelectColumn(selectAtt);
        Column at = new Column("AgentRelation", "PERSONALITYNAME");
        Criteria ct = new Criteria(at, personalityname, 0);
        selectquery.setCriteria(ct);
        DataObject agentRelDO = getConfigurationRecord(selectquery);
        return agentRelDO;
    }

    /**
     * Gets all the ConversionList record given the personality name.
     * 
     * @param personality Personality name.
     * @return DataObject conversion records.
     * @throws MapperException In case of errors while querying data from DB.
     */
    public static DataObject getConversionData(String personality) throws MapperException {
        try {
            // Joins Conversion to its ConversionList rows on CONVERSIONID, keeps the personality's
            // conversions and orders them by CONVERSIONSEQUENCE. convertData runs the converters
            // in the order getRows returns these rows.
            Criteria ct = new Criteria(new Column("Conversion", "PERSONALITYNAME"), personality,
                    0);
            SortColumn srt = new SortColumn(new Column("ConversionList", "CONVERSIONSEQUENCE"),
                    true);
            SelectQuery query = new SelectQueryImpl(new Table("Conversion"));
            query.addSelectColumn(new Column("Conversion", "*"));
            query.addSelectColumn(new Column("ConversionList", "*"));
            query.addJoin(new Join("Conversion", "ConversionList", new String[] { "CONVERSIONID" },
                    new String[] { "CONVERSIONID" }, 2));
            query.setCriteria(ct);
            query.addSortColumn(srt);
            DataObject convDO = getConfigurationAPI().getRecord(new SegmentationParameters(), query);
            return convDO;
        }
        catch (CISException e) {
            throw new MapperException(e.getMessage(), e);
        }
        catch (RemoteException e) {
            throw new MapperException(e.getMessage(), e);
        }

    }

    private static DataObject getConversionData(String recordID, String personality)
            throws MapperException {
        try {
            // Record-specific variant: the extra RecordConversion join keeps only conversions
            // linked to both the personality and recordID, and no sort column is added.
            // processResponse falls back to the personality-wide query when this result is null or
            // empty.
            Criteria ct = new Criteria(new Column("RecordConversion", "PERSONALITYNAME"),
                    personality, 0);
            ct = ct.and(new Criteria(new Column("RecordConversion", "RECORDID"), recordID,
                    0));
            SelectQuery query = new SelectQueryImpl(new Table("Conversion"));
            query.addSelectColumn(new Column("Conversion", "*"));
            query.addSelectColumn(new Column("ConversionList", "*"));
            query.addJoin(new Join("Conversion", "RecordConversion",
                    new String[] { "CONVERSIONID" }, new String[] { "CONVERSIONID" },
                    2));
            query.addJoin(new Join("Conversion", "ConversionList", new String[] { "CONVERSIONID" },
                    new String[] { "CONVERSIONID" }, 2));
            query.setCriteria(ct);
            DataObject convDO = getConfigurationAPI().getRecord(new SegmentationParameters(), query);
            return convDO;
        }
        catch (CISException e) {
            throw new MapperException(e.getMessage(), e);
        }
        catch (RemoteException e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    private static List getPKRowForPersonality(String personality, DataObject instanceDefnDO,
            DataObject agentRelDO, HashMap relationsMap, HashMap tableListMap, DataObject defDO)
            throws MapperException {
        // Finds the anchor row whose primary key values link response rows to the instance and
        // returns a two-element list. Index 0 holds that Row and index 1 holds the name passed to
        // getTableDefinitionByName to obtain the primary key definition.
        final Object p[] = { personality, tableListMap };
        logger.entering("MapperUtil", "getPKRowForPersonality", p);
        List retList = new ArrayList();
        try {
            Row relRow = null;
            String relationshipfield = null;
            // When PK_RELATION relations exist, each one is resolved in turn and the values of the
            // last one processed are kept. This includes a null row when that relation's query
            // found nothing.
            Iterator relIt = agentRelDO.getRows("AgentRelation", new Criteria(new Column(
                    "AgentRelation", "RELATIONTYPE"), "PK_RELATION", 0));
            if (relIt.hasNext()) {
                while (relIt.hasNext()) {
                    Row agtRow = (Row) relIt.next();
                    relRow = getPKRowForPersonality(instanceDefnDO, relationsMap, agtRow);
                    relationshipfield = (String) agtRow.get("RELATIONSHIPFIELD");
                }
            }
            else {
                // Without any PK_RELATION the personality's dominant table is the anchor and its
                // first row in instanceDefnDO is taken; a failed lookup leaves relRow null.
                String tableName = PersonalityConfigurationUtil
                        .getDominantTableForPersonality(personality);
                relationshipfield = tableName;
                try {
                    relRow = instanceDefnDO.getFirstRow(tableName);
                }
                catch (DataAccessException dae) {
                }
            }

            // No anchor row in the instance: a clone of defDO supplies the dominant-table row and
            // is merged into instanceDefnDO, so later rows can copy that row's key values. defDO
            // must be non-null on this path, and cloning keeps the default object itself
            // unchanged.
            if (relRow == null) {
                DataObject tempInstanceDefnDO = (DataObject) defDO.clone();
                final Object[] logParam = { personality, tableListMap };
                logger.log(Level.FINEST, "Creating new DataObject for {0} :: tableListMap :: {1}",
                        logParam);
                String tableName = PersonalityConfigurationUtil
                        .getDominantTableForPersonality(personality);
                relRow = tempInstanceDefnDO.getFirstRow(tableName);
                relationshipfield = tableName;
                instanceDefnDO.merge(tempInstanceDefnDO);
            }
            retList.add(relRow);
            retList.add(relationshipfield);
            return retList;
        }
        catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
        finally {
            logger.exiting("MapperUtil", "getPKRowForPersonality", retList);
        }
    }

    /**
     * Writes one response into the instance data and the plain property map. Unqualified record
     * columns are copied into tempProp, while qualified "Table.Column" values reach the DataObject
     * only through tableListMap, which getResponseInList built from the same record.
     */
    private static DataObject processNonIndexResponse(DataObject instanceDefnDO,
            ProtocolTableRecord protocolTableRecord, Row relRow, HashMap relationsMap,
            HashMap tableListMap, HashMap tempProp, PrimaryKeyDefinition pkdf, List pkTableList,
            DataObject agentRelDO, List updatedResources) throws MapperException {
        final Object p[] = { relRow };
        logger.entering("MapperUtil", "processNonIndexResponse", p);
        try {
            if (protocolTableRecord != null) {
                int columnCount = protocolTableRecord.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    String key = null;
                    // A failing label read falls back to the column name, the same as a null
                    // label.
                    try {
                        key = protocolTableRecord.getColumnLabel(i);
                    }
                    catch (ResourceException e) {
                    }
                    if (key == null) {
                        key = protocolTableRecord.getColumnName(i);
                    }
                    // The same $ stripping and string trimming as in getResponseInMap keeps the
                    // values in tempProp identical to those in relationsMap.
                    if (key.startsWith("$")) {
                        key = key.substring(1);
                    }
                    Object currentValue = protocolTableRecord.getObject(i);
                    if (currentValue instanceof String) {
                        currentValue = ((String) currentValue).trim();
                    }
                    // Only a key with a dot has a table part. For example "Port.NAME" gives table
                    // Port and column NAME and is skipped here, while "sysName" has no table and
                    // goes into tempProp. With three or more parts, only the first two tokens are
                    // read.
                    StringTokenizer stTok = new StringTokenizer(key, ".");
                    String tableName = null;
                    if (stTok.countTokens() > 1) {
                        tableName = stTok.nextToken();
                    }
                    String columnName = stTok.nextToken();
                    if (tableName == null) {
                        tempProp.put(columnName, currentValue);
                    }

                }
            }

            // Each table's columns are handed to addColumn. When it returns true it has just added
            // a whole new row holding every column of that table from tableListMap, so the table's
            // remaining columns are skipped rather than written again.
            if (tableListMap != null) {
                Iterator retIt = tableListMap.keySet().iterator();
                while (retIt.hasNext()) {
                    String tableName = (String) retIt.next();
                    HashMap tempHashMap = (HashMap) tableListMap.get(tableName);
                    Iterator colretIt = tempHashMap.keySet().iterator();
                    while (colretIt.hasNext()) {
                        String columnName = (String) colretIt.next();
                        Object currentValue = tempHashMap.get(columnName);
                        if (addColumn(instanceDefnDO, relRow, tableName, columnName, currentValue,
                                pkdf, pkTableList, agentRelDO, relationsMap, tableListMap,
                                updatedResources)) {
                            break;
                        }
                    }
                }
            }
        }
        catch (DataAccessException me) {
            logger.logp(Level.FINEST, "MapperUtil", "processNonIndexResponse", me.getMessage(), me);
            throw new MapperException(me.getMessage(), me);
        }
        catch (ResourceException me1) {
            logger.logp(Level.FINEST, "MapperUtil", "processNonIndexResponse", me1.getMessage(),
                    me1);
            throw new MapperException(me1.getMessage(), me1);
        }
        finally {
            logger.exiting("MapperUtil", "processNonIndexResponse");
        }
        return instanceDefnDO;
    }

    /**
     * Regroups dotted keys by table: {"Port.NAME"=a, "Port.SPEED"=10, "sysName"=x} becomes
     * {Port={NAME=a, SPEED=10}}. Keys without a dot are left out, and segments after the second
     * are dropped.
     */
    private static HashMap getResponseInList(HashMap relationsMap, DataObject agentRelDO)
            throws MapperException {
        // A null map yields null, and processNonIndexResponse then skips the row-writing loop.
        if (relationsMap == null) {
            return null;
        }

        HashMap tableListMap = new HashMap();
        Iterator retIt = relationsMap.keySet().iterator();
        while (retIt.hasNext()) {
            String key = (String) retIt.next();
            StringTokenizer stTok = new StringTokenizer(key, ".");

            if (stTok.countTokens() <= 1) {
                continue;
            }
            String parentTableName = stTok.nextToken();
            String parentColumnName = stTok.nextToken();
            Object currentValue = relationsMap.get(key);
            HashMap tempTabMap = (HashMap) tableListMap.get(parentTableName);
            if (tempTabMap == null) {
                tempTabMap = new HashMap();
            }
            tempTabMap.put(parentColumnName, currentValue);
            tableListMap.put(parentTableName, tempTabMap);
        }
        return tableListMap;
    }

    /**
     * Copies each record column into relationsMap under its label, or under its name when the
     * label is null or unreadable, with a leading $ removed and strings trimmed. For example,
     * label "$Port.NAME" with value " eth0 " is stored as Port.NAME=eth0, and a later column with
     * the same key overwrites the earlier one. The given map is changed in place. A new map is
     * created only at the first column, so a record with no columns returns the null it was
     * passed.
     */
    private static HashMap getResponseInMap(ProtocolTableRecord protocolTableRecord,
            HashMap relationsMap) throws MapperException {

        try {
            int columnCount = protocolTableRecord.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String key = null;
                try {
                    key = protocolTableRecord.getColumnLabel(i);
                }
                catch (ResourceException e) {
                }
                if (key == null) {
                    key = protocolTableRecord.getColumnName(i);
                }
                if (key.startsWith("$")) {
                    key = key.substring(1);
                }
                Object currentValue = protocolTableRecord.getObject(i);
                if (currentValue instanceof String) {
                    currentValue = ((String) currentValue).trim();
                }
                if (relationsMap == null) {
                    relationsMap = new HashMap();
                }
                relationsMap.put(key, currentValue);
            }
        }
        catch (ResourceException me) {
            throw new MapperException(me.getMessage(), me);
        }
        return relationsMap;
    }

    /**
     * Writes one column value for tableName and returns true when it created a new row or false
     * when it updated existing rows; processNonIndexResponse relies on this result to stop
     * processing a table.
     */
    private static boolean addColumn(DataObject instanceDefnDO, Row relRow, String tableName,
            String columnName, Object currentValue, PrimaryKeyDefinition pkdf, List pkTableList,
            DataObject agentRelDO, HashMap relationsMap, HashMap tableListMap, List updatedResources)
            throws DataAccessException, MapperException {
        Iterator rowList = null;
        try {
            // Tables that have a ROW_PK_RELATION are located through their own stored query. Other
            // tables are located by matching the anchor's primary key values held in relRow.
            if (pkTableList.contains(tableName)) {
                rowList = getRelationRowForTable(instanceDefnDO, relationsMap, agentRelDO,
                        tableName);
                logger.log(Level.FINEST, "pkTableList check called rowList {0} ", rowList);
            }
            else if (relRow != null) {
                Criteria ct = null;
                // Builds an AND of one criterion per primary key column of the anchor table, each
                // compared with relRow's value. Without pkdf the criteria stay null.
                if (pkdf != null) {
                    List pkList = pkdf.getColumnList();
                    for (int i = 0; i < pkList.size(); i++) {
                        String colName = (String) pkList.get(i);
                        Criteria ct1 = new Criteria(new Column(tableName, colName),
                                relRow.get(colName), 0);
                        if (ct == null) {
                            ct = ct1;
                        }
                        else {
                            ct = ct.and(ct1);
                        }
                    }
                }
                rowList = instanceDefnDO.getRows(tableName, ct);
                logger.log(Level.FINEST, "relrow check called rowList {0} ", rowList);
            }
        }
        catch (DataAccessException de) {
        }

        // No existing row, or the lookup failed: a new row is built from relRow's primary key
        // values, then every grouped column of this table, then this column last. This creates one
        // complete row per table instead of one per column.
        if ((rowList == null) || (!rowList.hasNext())) {
            Row tempRow = new Row(tableName);
            if (pkdf != null) {
                List pkList = pkdf.getColumnList();
                for (int i = 0; i < pkList.size(); i++) {
                    String colName = (String) pkList.get(i);
                    tempRow.set(colName, relRow.get(colName));
                }
            }
            HashMap tempMap = (HashMap) tableListMap.get(tableName);
            logger.log(Level.FINEST, "tempMap is {0} tableListMap is {1}", new Object[] { tempMap,
                    tableListMap });
            if (tempMap != null) {
                Iterator colretIt = tempMap.keySet().iterator();
                while (colretIt.hasNext()) {
                    String colName = (String) colretIt.next();
                    tempRow.set(colName, tempMap.get(colName));
                }
            }
            tempRow.set(columnName, currentValue);
            logger.log(Level.FINEST, "Row added is {0}", tempRow);
            instanceDefnDO.addRow(tempRow);
            return true;
        }
        else {
            // Existing rows: only this column is set on each matching row. Each row is added to
            // updatedResources when a list was given, so a row touched for several columns appears
            // once per column.
            while (rowList.hasNext()) {
                Row tempRow = (Row) rowList.next();
                tempRow.set(columnName, currentValue);
                logger.log(Level.FINEST, "instanceDefnDO before row updation {0}", instanceDefnDO);
                logger.log(Level.FINEST, "Row updated is {0}", tempRow);
                instanceDefnDO.updateRow(tempRow);
                if (updatedResources != null) {
                    updatedResources.add(tempRow);
                }
                logger
                        .log(Level.FINEST, "instanceDefnDO after row updation {0}", instanceDefnDO);
            }
        }
        return false;
    }

    /**
     * Method that processes the response from the device which is in the form of response map given the personality.
     *
     * @param personality Personality name.
     * @param proTabRec Response table record form device.
     * @param inputDO Input datbase record created from metadata.
     * @param recordID Record id used to look up record specific conversions.
     * @param relationsMap relationMap in which response element name are key and values are in property list.
     * @param defaultDO Response dataobject .
     * @param updatedResources List collecting the updated rows, may be null.
     * @return HashMap containing response element name and value.
     * @throws MapperException In case of errors.
     */
    public static HashMap processResponse(String personality, ProtocolTableRecord proTabRec,
            DataObject inputDO, String recordID, HashMap relationsMap, DataObject defaultDO,
            List updatedResources) throws MapperException {
        final Object p[] = { proTabRec, recordID };
        logger.entering("MapperUtil", "processResponse", p);
        HashMap retProp = null;
        try {
            DataObject agtRelDO = getAgentRelation(personality);
            logger.log(Level.FINEST, "Agentrelation DO :: {0}", agtRelDO);
            HashMap tempRelationsMap = null;
            // The caller's map becomes the returned property map and receives the unqualified
            // response values. A clone, extended with the record's columns, drives the row
            // mapping, so record keys never reach the caller's map through this step.
            if (relationsMap != null) {
                tempRelationsMap = (HashMap) relationsMap.clone();
                retProp = relationsMap;
            }
            else {
                retProp = new HashMap();
            }
            if (proTabRec != null) {
                // Record columns are added to the clone, which is created here when no map was
                // passed.
                tempRelationsMap = getResponseInMap(proTabRec, tempRelationsMap);
            }
            HashMap tableListMap = getResponseInList(tempRelationsMap, agtRelDO);
            List retList = getPKRowForPersonality(personality, inputDO, agtRelDO,
                    tempRelationsMap, tableListMap, defaultDO);
            Row relationRow = (Row) retList.get(0);
            String relationshipfield = (String) retList.get(1);
            logger.log(Level.FINEST, "relationshipfield is {0}", relationshipfield);
            // The primary key of this table gives the columns that addColumn and
            // modelOtherRelation copy from relationRow into new rows, and that addColumn uses to
            // find existing ones.
            TableDefinition tbDef = MetaDataUtil.getTableDefinitionByName(relationshipfield);
            PrimaryKeyDefinition pkdf = tbDef.getPrimaryKey();
            // Tables listed here are located by their own query in addColumn instead of by the
            // anchor's primary key.
            List pkTableList = getPKDefinedTables(agtRelDO);
            final Object[] logParam = { tempRelationsMap, tableListMap, relationRow, recordID,
                    pkdf, pkTableList };
            logger
                    .log(
                            Level.FINEST,
                            "Processresponse :: tempRelationsMap {0} :: tableListMap {1} :: relationRow {2} :: recordID {3} :: pkTableList {4}",
                            logParam);
            inputDO = processNonIndexResponse(inputDO, proTabRec, relationRow, tempRelationsMap,
                    tableListMap, retProp, pkdf, pkTableList, agtRelDO, updatedResources);
            // Relations are modelled after the row writes, so that master rows added by
            // processNonIndexResponse can be found by modelOtherRelation.
            if (tempRelationsMap != null) {
                inputDO = modelRelation(inputDO, agtRelDO, tempRelationsMap, relationRow, pkdf,
                        updatedResources);

            }

            logger.log(Level.FINER, "DataObject before conversion is {0}", inputDO);
            DataObject convDO = null;
            // Record-specific conversions take priority; the personality-wide list is used when
            // recordID is null or when the record query finds nothing.
            if (recordID != null) {
                convDO = getConversionData(recordID, personality);
            }

            if ((convDO == null) || (convDO.isEmpty())) {
                convDO = getConversionData(personality);
            }

            if (convDO != null) {
                convertData(inputDO, convDO, retProp, relationRow);
            }
            
        }
        catch (MetaDataException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
        finally {
            logger.exiting("MapperUtil", "processResponse", retProp);
        }
        return retProp;
    }

    /**
     * Method that processes the response from the device which is in the form of response map given the personality.
     *
     * @param personality Personality name.
     * @param proTabRec Response table record form device.
     * @param relationsMap relationMap in which response element name are key and values are in property list.
     * @param inputDO Input datbase record created from metadata.
     * @return HashMap containing response element name and value.
     * @throws MapperException In case of errors.
     */
    public static HashMap processResponse(String personality, ProtocolTableRecord proTabRec,
            DataObject inputDO, HashMap relationsMap) throws MapperException {
        // Delegates to the convDO overload with no conversion DataObject and no relation row. Only
        // the personality-wide conversions run, and the AgentRelation row mapping of the recordID
        // overload is skipped.
        return processResponse(personality, proTabRec, inputDO, null, relationsMap, null);
    }

    /**
     * Method that processes the response from the device which is in the form of response map given the personality.
     *
     * @param personality Personality name.
     * @param proTabRec Response table record form device.
     * @param relationsMap relationMap in which response element name are key and values are in property list.
     * @param inputDO Input datbase record created from metadata.
     * @param convDO DataObject containing the ConversionList records.
     * @return HashMap containing response element name and value.
     * @throws MapperException In case of errors.
     */
    public static HashMap processResponse(String personality, ProtocolTableRecord proTabRec,
            DataObject inputDO, DataObject convDO, HashMap relationsMap, Row relRow)
            throws MapperException {
        final Object p[] = { proTabRec };
        logger.entering("MapperUtil", "processResponse", p);
        try {
            // Unlike the recordID overload, the record's columns go straight into the caller's
            // map, which is also the returned map. No AgentRelation row mapping runs, so inputDO
            // is only handed to the converters.
            relationsMap = getResponseInMap(proTabRec, relationsMap);
            logger.log(Level.FINER, "DataObject before conversion is {0}", inputDO);
            // A caller-supplied conversion list is used as given; it is replaced only when it is
            // null or empty.
            if ((convDO == null) || (convDO.isEmpty())) {
                convDO = getConversionData(personality);
            }

            if (convDO != null) {
                convertData(inputDO, convDO, relationsMap, relRow);
            }
        }
        finally {
            logger.exiting("MapperUtil", "processResponse", relationsMap);
        }
        return relationsMap;
    }

    /**
     * Method that convert the response from the device to Database supported
     * types. It uses the DataTypeConverter to convert data for each row.
     * @param inputDO Input database record created from metadata.
     * @param convDO DataObject containing the ConversionList records.
     * @param prop relationMap in which response element name are key and values are in
     * property list.
     * @throws MapperException In case of errors.
     * @return DataObject Data Object containing the converted data.
     */
    public static DataObject convertData(DataObject inputDO, DataObject convDO, HashMap prop,
            Row relRow) throws MapperException {
        logger.log(Level.FINER, "entering convertData {0}", convDO);
        try {
            // Each ConversionList row names a DataTypeConverter class. The class is loaded through
            // the thread context class loader and instantiated anew for every row, so it needs an
            // accessible no-argument constructor. A false return stops the rest: with three rows
            // where the second returns false, the third never runs.
            Iterator dataTypeCon = convDO.getRows("ConversionList");
            while (dataTypeCon.hasNext()) {
                Row tempDataTypeCon = (Row) dataTypeCon.next();
                String className = (String) tempDataTypeCon.get("CLASSNAME");
                DataTypeConverter dc = (DataTypeConverter) Thread.currentThread()
                        .getContextClassLoader().loadClass(className).newInstance();
                if (!dc.convertData(inputDO, prop, relRow, tempDataTypeCon)) {
                    break;
                }
            }

        }
        catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (ClassNotFoundException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (IllegalAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (InstantiationException me) {
            throw new MapperException(me.getMessage(), me);
        }
        // Returns the DataObject that was passed in, not a new one.
        return inputDO;
    }

    /**
     * Lazily creates the ConfigurationRecord bean from its JNDI home and keeps it in cisAPI for
     * later calls. Every configuration query in this class goes through this bean.
     */
    public static ConfigurationRecord getConfigurationAPI() throws MapperException {
        if (cisAPI != null) {
            return cisAPI;
        }

        try {
            InitialContext ic = new InitialContext();
            ConfigurationRecordHome confHome = (ConfigurationRecordHome) ic
                    .lookup("ConfigurationRecord");
            cisAPI = confHome.create();
            return cisAPI;
        }
        catch (NamingException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (RemoteException me) {
            throw new MapperException(me.getMessage(), me);
        }
        catch (CreateException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Generates a DataObject for the given SelectQuery.
     *
     * @param squery Query to execute.
     * @return DataObject
     * @throws MapperException
     */
    public static DataObject getConfigurationRecord(SelectQuery squery) throws MapperException {
        try {
            // Each query runs with a freshly constructed SegmentationParameters, like the other
            // getRecord calls in this class.
            return getConfigurationAPI().getRecord(new SegmentationParameters(), squery);
        }
        catch (CISException e) {
            throw new MapperException(e.getMessage(), e);
        }
        catch (RemoteException e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Resolves a query stored by name: the name leads to a QUERYID in MapperQueries, QueryUtil
     * loads that query, and a copy gets criteria rebuilt from relationsMap by
     * QueryUtil.getTemplateReplacedCriteria. Callers use only the criteria and the first table of
     * the result.
     */
    private static SelectQuery getSelectQuery(String queryName, HashMap relationsMap)
            throws MapperException {
        final Object p[] = { queryName, relationsMap };
        logger.entering("MapperUtil", "getSelectQuery", p);
        SelectQuery sql = null;
        try {
            // A MapperQueries row with only NAME set is the lookup key handed to getRecord.
            Row mapperquery = new Row("MapperQueries");
            mapperquery.set("NAME", queryName);
            DataObject mapperdo = getConfigurationAPI().getRecord(new SegmentationParameters(),
                    mapperquery);
            Long queryid = (Long) mapperdo.getFirstRow("MapperQueries").get("QUERYID");
            sql = QueryUtil.getSelectQuery(queryid);
            // The rebuilt criteria are set on a clone, so the SelectQuery that QueryUtil returned
            // keeps its own criteria for later calls with other values.
            sql = (SelectQuery) ((SelectQueryImpl) sql).clone();
            Criteria c = sql.getCriteria();
            Criteria x = QueryUtil.getTemplateReplacedCriteria(c, relationsMap);
            sql.setCriteria(x);
            return sql;
        }
        catch (CISException e) {
            throw new MapperException(e.getMessage(), e);
        }
        catch (DataAccessException e) {
            throw new MapperException(e.getMessage(), e);
        }
        catch (QueryConstructionException e) {
            throw new MapperException(e.getMessage(), e);
        }
        catch (RemoteException e) {
            throw new MapperException(e.getMessage(), e);
        }
        finally {
            logger.exiting("MapperUtil", "getSelectQuery", sql);
        }

    }

    /**
     * Lists the TABLENAME of every ROW_PK_RELATION relation. addColumn locates rows of these
     * tables through getRelationRowForTable instead of through the anchor's primary key.
     */
    private static List getPKDefinedTables(DataObject agtRelDO) throws DataAccessException {
        Iterator relIt = agtRelDO.getRows("AgentRelation", new Criteria(new Column("AgentRelation",
                "RELATIONTYPE"), "ROW_PK_RELATION", 0));
        List retList = new ArrayList();
        while (relIt.hasNext()) {
            Row tempRow = (Row) relIt.next();
            retList.add(tempRow.get("TABLENAME"));
        }
        logger.log(Level.FINEST, "PK Defined Tables are {0}", retList);
        return retList;
    }
}
