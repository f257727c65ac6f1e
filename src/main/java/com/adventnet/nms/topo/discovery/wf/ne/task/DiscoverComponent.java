package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.CciConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.workengine.message.ObjectStore;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

public class DiscoverComponent
{

    String ipAddress = null;

    HashMap tableColumnMap = new HashMap();

    private static Logger logger = Logger.getLogger(DiscoverComponent.class.getName());

    /**
     * It accepts the NetworkelementId,resourceType, Discriminator for customization. It discovers the NEComponent for the given Discriminator and gives the discovered resource after discovery
     *
     * @param neId the NetworkelementId
     * @param discDO Discriminator for customization
     * @param resourceType the personality under consideration
     * @param serviceName Given NEService name
     * @param isMapper boolean indicate request send through Mapper/dataretrieval requests
     * 
     * @throws TopoException If any exception occurs during processing
     */
    public void startDiscovery(Long neId, Object discDO, String resourceType,
            boolean isMapper, String serviceName) throws TopoException
    {
        // getIp must run before anything else here, because deleteResources and the logging in
        // processResponse read ipAddress.
        if (checkIfNEPresent(neId)) {
            getIp(neId);
            NetworkElementDiscoveryContext neCtxt = new NetworkElementDiscoveryContext();
            neCtxt.setRemoteHost(ipAddress);
            ObjectStore store = new ObjectStore();
            try {
                // The NE's stored connection is given to the retrieval as the previous connection.
                neCtxt.setPreviousConnectionList(getPreviousConnectionList(neId));
                store.addObject("NetworkElementDiscoveryContext", neCtxt);
                if (isMapper) 
                {
                    List respList = DataRetrievalTask.sendMapperRequest(store, (DataObject)discDO,neCtxt);
                    List connList = neCtxt.getConnectionList();
                    Row discConf = ((DataObject)discDO).getFirstRow("DiscoveryMapperConfiguration");
                    // When no connection could be made, components of this personality found
                    // earlier over the configured connections are deleted, and nothing is
                    // rediscovered.
                    if (connList == null || connList.size() == 0) {
                        logger.log(
                                Level.FINE,
                                "Connection could not be established for discovering NEComponent"
                                        + " with personality {0} for NetworkElement with RESOURCEID {1}",
                                new Object[] { resourceType, neId });
                        deleteResources(neId, discConf, resourceType, null);
                        return;
                    }
                    // Only the first established connection is recorded, and it is used for every
                    // response.
                    String connectionId = (String) neCtxt.getConnectionList().get(0);
                    for(int i=0 ; i< respList.size() ; i++)
                    {                        
                        processResponse((DataRetrievalResponseRecord)respList.get(i), neId, resourceType, connectionId, null, serviceName);
                    }                    
                } 
                else 
                {
                    // In this mode discDO is a single configuration Row, not a DataObject.
                    Row discConf = (Row)discDO;
                    DataRetrievalResponseRecord drr = DataRetrievalTask.sendDataRetrievalRequest(store,discConf,neCtxt);
                    List connList = neCtxt.getConnectionList();
                    if (connList == null || connList.size() == 0) {
                        logger.log(
                                Level.FINE,
                                "Connection could not be established for discovering NEComponent"
                                        + " with personality {0} for NetworkElement with RESOURCEID {1}",
                                new Object[] { resourceType, neId });
                        deleteResources(neId, discConf, resourceType, null);
                        return;
                    }
                    String connectionId = (String) neCtxt.getConnectionList().get(0);
                    processResponse(drr,neId, resourceType, connectionId, null, serviceName);
                }
            } 
            catch (TopoException te) {
                throw new TopoException(te.getMessage(), te);
            } catch (ResourceException re) {
                throw new TopoException(re.getMessage(), re);
            } catch (DataAccessException dae) {
                throw new TopoException(dae.getMessage(), dae);
            } catch (MapperException me) {
                throw new TopoException(me.getMessage(), me);
            } catch (RemoteException re) {
                throw new TopoException(re.getMessage(), re);
            }
        }
    }

    /**
     * It accepts NetworkelementId,personality,operation,protocol,indexColumns and connectionList for getting the mapper response.
     * It processes the mapper response to discover the NEComponent.
     *
     * @param neId the NetworkelementId
     * @param personality the personality under consideration
     * @param operation Operation
     * @param protocol Protocol
     * @param indexColumns HashMap of criteria columns
     * @param connectionList List of connections
     * 
     * @throws TopoException
     *             if any exception occurs during processing
     */

    public void startDiscovery(Long neId, String personality, String operation,
            String protocol, HashMap indexColumns, List connectionList) throws TopoException
    {
        if (checkIfNEPresent(neId)) {
            getIp(neId);
            boolean isRecordCustomizationRequired = false;
            List operations = new ArrayList();
            operations.add(operation);
            NetworkElementDiscoveryContext neCtxt = new NetworkElementDiscoveryContext();
            neCtxt.setRemoteHost(ipAddress);
            neCtxt.setJCAProperties(indexColumns);
            ObjectStore store = new ObjectStore();
            // A non-empty index map turns on record customization; the map is also passed as JCA
            // properties.
            if (indexColumns != null && indexColumns.size() > 0) {
                isRecordCustomizationRequired = true;
            }

            try {
                store.addObject("NetworkElementDiscoveryContext", neCtxt);
                neCtxt.setPreviousConnectionList(getPreviousConnectionList(neId));
                List respList = DataRetrievalTask.getMapperResponse(store, neCtxt, personality , connectionList,operations, null, null,
                        protocol, isRecordCustomizationRequired);
                List connections = neCtxt.getConnectionList();
                if (connections == null || connections.size() == 0) {
                    logger.log(
                            Level.FINE,
                            "Connection could not be established for discovering NEComponent"
                                    + " with personality {0} for NetworkElement with RESOURCEID {1}",
                            new Object[] { personality, neId });

                    // A bare Resources row matches neither configuration table in deleteResources,
                    // so the connectionList argument is used. That list must then be non-empty and
                    // hold Rows with CONNECTIONID.
                    Row row = new Row("Resources");
                    deleteResources(neId, row, personality, connectionList);
                    return;
                }
                String connectionId = (String) connections.get(0);
                for( int i=0 ; i<respList.size(); i++ )
                {
                    // The personality is also passed as the service name for rows that have none.
                    processResponse((DataRetrievalResponseRecord)respList.get(i) , neId, personality , connectionId, indexColumns , personality);
                }
            }
            catch (TopoException te) {
                throw new TopoException(te.getMessage(), te);
            } catch (ResourceException re) {
                throw new TopoException(re.getMessage(), re);
            } catch (DataAccessException dae) {
                throw new TopoException(dae.getMessage(), dae);
            } catch (MapperException me) {
                throw new TopoException(me.getMessage(), me);
            } catch (RemoteException re) {
                throw new TopoException(re.getMessage(), re);
            }
        }
    }

    /** 
     * It frames the discovere DataObject from the response received.
     * @param dRec DataRetrievalResponseRecord for NEComponent discovery
     * @param neId NetworkElement's resourceId
     * @param currentpersonality personality specified
     * @param tempConnectionID ConnectionId for corresponding response
     * @param indexColumns HashMap of criteria columns
     * @param serviceName Name of the NEService
     * @return false if the record is null or a protocol response failed, true otherwise
     * 
     * @throws ResourceException if any exception occurs during getting remote resources for discovery
     * @throws MapperException if any exception occurs during mapper did not process
     * @throws TopoException if any exception occurs during processing
     * @throws DataAccessException if any exception occurs during excessing datobject
     * @throws RemoteException if any exception occurs during applying criteria
     */
    private boolean processResponse(DataRetrievalResponseRecord dRec , Long neId, String currentpersonality, String tempConnectionID, HashMap indexColumns, String serviceName) 
    							throws ResourceException, MapperException, TopoException, DataAccessException, RemoteException
    {
        if(dRec == null)
            return false;
        HashMap protocolMap = dRec.getResponseMap();                
        if(protocolMap != null)
        {
            Iterator retIt = protocolMap.keySet().iterator();
            HashMap newMap = null;
            boolean updateFinalResourceDO = true; // It says whether to update
            // all the component's all the
            // related resources.
            DataObject idenDO = getDiscoveredDO(neId, currentpersonality, indexColumns);
            logger.log(Level.FINEST,"DiscoveredDO is ===== {0}",idenDO);
            if(idenDO == null)
            {
                logger.log(Level.FINEST, "NEComponent with personality ::{0} has not been discovered for NE with RESOURCEID ::{1}",new Object[]{currentpersonality ,neId});
                idenDO = DiscoveryUtil.getPersistence().constructDataObject();
                // Nothing is stored yet, so nothing can be stale and pruning is turned off.
                updateFinalResourceDO = false;
            }
            logger.log(Level.FINEST,"idenDO before processResponse {0}",idenDO);
            ProtocolTableRecord protocolTableRecord = null;
            List updatedResources = new ArrayList();
            while (retIt.hasNext()) {
                String recordID = (String) retIt.next();
                ProtocolResponseRecord protRespRec = (ProtocolResponseRecord) protocolMap.get(recordID);
                // 1 is the success status
                if (protRespRec.getStatus() != 1) {
                    logger.log(Level.FINEST, " ProtocolResponse Failed :: for host ::{0}",ipAddress);
                    // One failed record ends the whole response. Later records are not processed,
                    // and nothing is persisted, not even records already mapped into idenDO.
                    return false;
                }                
                protocolTableRecord = protRespRec.getTabularData();
                if (protocolTableRecord == null) {
                    logger.log(Level.FINEST, " ProtocolTableRecord is null :: for host ::{0}",ipAddress);
                    // A successful record without tabular data is skipped instead of failing the
                    // response.
                    continue;
                }
                logger.log(Level.FINEST, " personality {0} ", currentpersonality);
                while (protocolTableRecord.next()) {
                    DataObject defDO = null;
                    if (currentpersonality != null) 
                    {
                        defDO = ModelingUtil.getDefaultDataObject(currentpersonality);
                    }
                    // Relations are rebuilt for every table row. They carry the NE id and each
                    // index column value.
                    HashMap relationsMap = new HashMap();
                    if (neId != null) 
                    {
                        relationsMap.put("NetworkElementID", neId);
                    }
                    if (indexColumns != null) 
                    {
                        relationsMap = getIndexedRelationshipMap(relationsMap, indexColumns);
                    }
                    DiscoveryUtil.getMapper();
                    // The same updatedResources list is passed for every record and row.
                    // getUpdatedResources treats the RESOURCEID of each of its rows as current.
                    newMap = MapperUtil.processResponse(
                            currentpersonality, protocolTableRecord, idenDO, recordID, relationsMap, defDO,
                            updatedResources);
                }
                protocolTableRecord.close(); 
            }
            logger.log(Level.FINEST, "idenDO after processResponse {0}",idenDO);
            // The DO is persisted only when the mapper produced NEComponent rows.
            if (idenDO.containsTable("NEComponent")) {
                // The order matters. NE ids and connection rows are filled first, then index
                // values and service defaults, and pruning runs last on the completed DO.
                idenDO = getComponentFilledDO(idenDO, neId, tempConnectionID);
                logger.log(Level.FINEST,"Contains table NEComponent is ===== {0}",idenDO);
                // Index values fill only columns the mapper left null, and only in the first row
                // of each named table.
                if (indexColumns != null) {
                    generateTableColumnMap(indexColumns);
                    idenDO = getIndexedDO(idenDO, indexColumns);
                }
                logger.log(Level.FINEST," DO here ==== is ===== {0}",idenDO);
                if (idenDO.containsTable("NEService")) {
                    Iterator neServiceRows = idenDO.getRows("NEService");
                    while (neServiceRows.hasNext()) {
                        Row neServiceRow = (Row) neServiceRows.next();
                        String tempServiceName = (String) neServiceRow
                                .get("SERVICENAME");
                        // Only rows with no SERVICENAME take the given name. The indexed
                        // startDiscovery passes the personality as the name.
                        if (tempServiceName == null) {
                            neServiceRow.set("SERVICENAME", serviceName);
                            logger.log(Level.FINEST,"Updating service ===== {0}",serviceName);
                            idenDO.updateRow(neServiceRow);
                        }
                    }
                    Iterator inetServiceRows = idenDO.getRows("InetService");
                    while (inetServiceRows.hasNext()) {
                        Row inetServiceRow = (Row) inetServiceRows.next();
                        Integer port = (Integer) inetServiceRow
                                .get("PORT");
                        // A missing port is taken from the remote port of the connection spec.
                        // With a null connection id, getPort gives -1.
                        if (port == null) {
                            inetServiceRow.set("PORT", new Integer(
                                    getPort(tempConnectionID)));
                            logger.log(Level.FINEST,"Updating port ===== {0}",port);
                            idenDO.updateRow(inetServiceRow);
                        }
                    }
                }
                if (updateFinalResourceDO) {
                    idenDO = getUpdatedResources(idenDO, tempConnectionID, updatedResources);
                }
                DiscoveryUtil.getTopoAPI().updateResource(idenDO);
            }
        }
        return true;
    }

    /**
     * Checks whether NetworkElement exists for a given resourceId
     */
    private boolean checkIfNEPresent(Long neId) throws TopoException {
        // This never returns false: it either returns true or throws, so the guard in
        // startDiscovery either passes or throws. Any DataAccessException is reported as the NE
        // not existing.
        try {
            Row resourceRow = new Row("Resources");
            resourceRow.set("RESOURCEID", neId);
            DataObject networkElement = DiscoveryUtil.getPersistence().getForPersonality(
                    "NetworkElement", resourceRow);
            networkElement.getFirstRow("NetworkElement");
            return true;
        } 
        catch (DataAccessException dae) {
            throw new TopoException("NetworkElement with the specified " + neId + 
                    " does not exist");
        } catch (RemoteException re) {
            throw new TopoException(re.getMessage(), re);
        }
    }
    
    /**
     * Gets the ip address for a resourceId
     */
    private void getIp(Long neId) throws TopoException {
        // Takes the ADDRESS of the first IPv4Address reached from any component of the NE through
        // its interfaces. The result goes into the ipAddress field, which logging and
        // deleteResources read, so an instance holds one NE's address at a time.
        String address = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table(
                    "NEComponent"));
            String[] resourceId = { "RESOURCEID" };
            String[] addressId = { "ADDRESSID" };
            String[] neInterfaceAddressId = { "NEINTERFACEADDRESSID" };
            // join type 2 is an inner join
            selectQuery.addJoin(new Join("NEComponent",
                    "NEInterface", resourceId, resourceId, 2));
            selectQuery.addJoin(new Join("NEInterface",
                    "IPv4Address", neInterfaceAddressId, addressId, 2));
            selectQuery.addSelectColumn(new Column("IPv4Address", "*"));
            selectQuery
                    .setCriteria(new Criteria(new Column("NEComponent",
                            "NETWORKELEMENTID"), neId, 0));
            DataObject addressDO = DiscoveryUtil.getPersistence().get(selectQuery);
            Row addressRow = addressDO.getFirstRow("IPv4Address");
            address = (String) addressRow.get("ADDRESS");
        } 
        catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (TopoException te) {
            throw new TopoException(te.getMessage(), te);
        } catch (RemoteException re) {
            throw new TopoException(re.getMessage(), re);
        }
        // The field is assigned only after the query succeeds. A failure leaves the previous value
        // in place.
        this.ipAddress = address;
    }

    /**
     * It set the given user defined criteria values to componentDO and then the updated DO to be updated.
     * 
     * @param componentDO
     *            DO to set the given user defined value.
     * @param indexColumns
     *            HashMap of criteria columns.
     * @return the DO with properly filled values
     * @throws TopoException
     *             if any exception occurs during while setting the given criteria value.
     */
    private DataObject getIndexedDO(DataObject componentDO, HashMap indexColumns) throws TopoException
    {
        // This is driven by tableColumnMap, so generateTableColumnMap must run first.
        Iterator it = tableColumnMap.keySet().iterator();
        Row row = null;
        try 
        {
            while (it.hasNext()) 
            {
                String tableName = (String) it.next();
                if (componentDO.containsTable(tableName)) {
                    row = componentDO.getFirstRow(tableName);
                    List ls = (List) tableColumnMap.get(tableName);
                    for (int i = 0; i < ls.size(); i++) 
                    {
                        String columnName = (String) ls.get(i);
                        if (row.get(columnName) == null) 
                        {
                            row.set(columnName, indexColumns.get(tableName + "." + columnName));
                        }
                    }
                    componentDO.updateRow(row);
                }
            }
        } 
        catch (DataAccessException dae) 
        {
            throw new TopoException(dae.getMessage(), dae);
        }
        return componentDO;
    }

    /** 
     * It generates the map tablecolumnmap which contains a tablename and corresponding columnname that is being received from indexColumns.
     * @param indexColumns The originalmap which contains the criteria name and value.
     * 
     */
    private void generateTableColumnMap(HashMap indexColumns) 
    {
        // Each key must look like "Table.Column"; a key with no dot makes the second nextToken
        // throw. Anything after a second dot is ignored. tableColumnMap is an instance field that
        // is never cleared, so columns pile up across calls on the same instance, duplicates
        // included.
        Iterator it = indexColumns.keySet().iterator();
        while (it.hasNext()) 
        {
            String index = (String) it.next();
            StringTokenizer st = new StringTokenizer(index, ".");
            if (st.hasMoreTokens()) 
            {
                String tableName = st.nextToken();
                String columnName = st.nextToken();
                if (!tableColumnMap.containsKey(tableName)) 
                {
                    List ls = new ArrayList();
                    ls.add(columnName);
                    tableColumnMap.put(tableName, ls);
                } 
                else 
                {
                    List ls = (List) tableColumnMap.get(tableName);
                    ls.add(columnName);
                    tableColumnMap.remove(tableName);
                    tableColumnMap.put(tableName, ls);
                }
            }
        }
    }    

    /**
     * It sets the connectionId to respective resourceId and the neId for NEComponents.
     * 
     * @param obj
     *            DataObject to set the values
     * @param neId
     *            NetworkElementId to fill the obj
     * @param connectionId
     *            connectionId to fill the obj
     * @return obj the updated DO
     * @throws TopoException
     *             if any exception occurs during filling the obj
     */
    private DataObject getComponentFilledDO(DataObject obj, Long neId, String connectionId) throws TopoException 
    {
        try 
        {            
            // Sets the owning NE only where the mapper left NETWORKELEMENTID null. A value already
            // set is kept.
            Iterator necomponentRows = obj.getRows("NEComponent");
            while (necomponentRows.hasNext()) 
            {
                Row necomponentRow = (Row) necomponentRows.next();
                Long neId1 = (Long) necomponentRow.get("NETWORKELEMENTID");
                if (neId1 == null) 
                {
                    necomponentRow.set("NETWORKELEMENTID", neId);
                    obj.updateRow(necomponentRow);
                }
            }
            Iterator resourceRows = obj.getRows("Resources");
            while (resourceRows.hasNext()) 
            {
                Row resourceRow = (Row) resourceRows.next();
                Object resourceId = resourceRow.get("RESOURCEID");
                // A RESOURCEID that is not a Long marks a resource not yet persisted. Only such
                // new resources get a ResourceConnection row that ties them to the connection that
                // found them. Existing resources get no new row here.
                if (!(resourceId instanceof Long)) 
                {
                    Row resourceConnectionRow = new Row("ResourceConnection");
                    resourceConnectionRow.set("RESOURCEID", resourceRow.get("RESOURCEID"));
                    resourceConnectionRow.set("CONNECTIONSPECID", connectionId);
                    obj.addRow(resourceConnectionRow);
                }
            }
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
        return obj;
    }

    /**
     * It gets the realtionShip value.
     * 
     * @param relationsMap
     *            HashMap used to get the reltionShip value
     * @param indexColumns
     *            HashMap of criteria columns
     * @return relationsMap returns the new map that contains relationship values.
     */
    private HashMap getIndexedRelationshipMap(HashMap relationsMap, HashMap indexColumns) 
    {
        if (indexColumns != null) 
        {
            Iterator it = indexColumns.keySet().iterator();
            while (it.hasNext()) 
            {
                String key = (String) it.next();
                Object value = indexColumns.get(key);
                // A leading "$" is removed, so "$X" is stored as "X". Other keys, including
                // "Table.Column" ones, are stored unchanged. A key equal to an existing entry,
                // such as NetworkElementID, overwrites it.
                if (key.startsWith("$")) 
                {
                    key = key.substring(1);
                }
                relationsMap.put(key, value);
            }
        }
        return relationsMap;
    }

    /**
     * It gets the DO for the specified neId ,currentpersonality and indexcolumn criteria.
     * 
     * @param neId
     *            neId NetworkElementId to eliminate the false DOs
     * @param configuredPersonality
     *            currentpersonality to get the DO of requested personality.
     * @param indexColumns
     *            HashMap of criteria columns
     * @return compondentDO discoveredDO for the specified personality and criteria from DB
     * @throws TopoException
     *             if any exception occurs during getting compondentDO from DB
     * @throws DataAccessException
     *             if any exception occurs during excessing datobject
     * @throws RemoteException
     *             if any exception occurs during applying criteria.
     */
    private DataObject getDiscoveredDO(Long neId, String configuredPersonality, HashMap indexColumns) throws TopoException, DataAccessException, RemoteException
    {
        // There are two lookups. With index columns, each "Table.Column" key becomes a criterion
        // on that column with its value, and all are ANDed together with the NE id. Without them,
        // every component of the NE whose first dominant personality equals configuredPersonality
        // is loaded and merged. Null is returned when nothing matches.
        Criteria criteria = null;
        List tableNames = new ArrayList();
        String tableName = null;
        DataObject componentDO = null;
        // When indexColumns is not null, it must hold at least one key of the form Table.Column,
        // because criteria.and is called on the built criteria below.
        if (indexColumns != null) {
            Iterator it = indexColumns.keySet().iterator();

            while (it.hasNext()) {
                String index = (String) it.next();
                StringTokenizer st = new StringTokenizer(index, ".");
                if (st.hasMoreTokens()) {
                    tableName = st.nextToken();
                    if (!tableNames.contains(tableName)) {
                        tableNames.add(tableName);
                    }
                    String columnName = st.nextToken();
                    if (criteria == null) {
                        criteria = new Criteria(new Column(tableName, columnName), indexColumns
                                .get(index), 0);
                    } else {
                        criteria = criteria.and(new Criteria(new Column(tableName, columnName),
                                indexColumns.get(index), 0));
                    }
                }
            }
            String[] resourceId = { "RESOURCEID" };
            SelectQuery selectQuery = new SelectQueryImpl(new Table(
                    "NEComponent"));
            selectQuery.addSelectColumn(new Column("NEComponent", "*"));
            // tableName holds the table of the last key iterated, and only that table is joined to
            // NEComponent.
            selectQuery.addJoin(new Join("NEComponent", tableName, resourceId,
                    resourceId, 2));
            Criteria criteria2 = criteria.and(new Criteria(new Column(
                    "NEComponent", "NETWORKELEMENTID"), neId,
                    0));
            selectQuery.setCriteria(criteria2);
            DataObject requiredDO = DiscoveryUtil.getPersistence().get(selectQuery);
            Iterator neComponentIterator = requiredDO.getRows("NEComponent");
            // Each match replaces componentDO, so with several matching components only the last
            // one loaded is returned. The first dominant personality of each is used.
            while (neComponentIterator.hasNext()) {
                Row row = (Row) neComponentIterator.next();
                Long resourceId1 = (Long) row.get("RESOURCEID");
                Row resourceRow = new Row("Resources");
                resourceRow.set("RESOURCEID", resourceId1);
                List personality = DiscoveryUtil.getPersistence().getDominantPersonalities(
                        resourceRow);
                componentDO = DiscoveryUtil.getPersistence().getForPersonality(
                        (String) personality.get(0), resourceRow);
            }

        } 
        else 
        {
            String[] resourceId1 = { "RESOURCEID" };
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Resources"));
            selectQuery.addSelectColumn(new Column("Resources", "*"));
            selectQuery.addJoin(new Join("Resources", "NEComponent",
                    resourceId1, resourceId1, 2));
            Criteria criteria1 = new Criteria(new Column("NEComponent",
                    "NETWORKELEMENTID"), neId, 0);
            selectQuery.setCriteria(criteria1);
            DataObject neComponents = DiscoveryUtil.getPersistence().get(selectQuery);
            Iterator resourcesIterator = neComponents.getRows("Resources");
            while (resourcesIterator.hasNext()) 
            {
                Row resourceRow = (Row) resourcesIterator.next();
                List personalities = DiscoveryUtil.getPersistence().getDominantPersonalities(
                        resourceRow);
                String personality = (String) personalities.get(0);
                // Components whose dominant personality differs are skipped, so each personality's
                // discovery only sees, and later prunes, its own components.
                if (personality.equals(configuredPersonality)) 
                {
                    if (componentDO == null) 
                    {
                        componentDO = DiscoveryUtil.getPersistence().getForPersonality(personality,
                                resourceRow);
                    } 
                    else 
                    {
                        componentDO.merge(DiscoveryUtil.getPersistence().getForPersonality(
                                personality, resourceRow));
                    }
                }
            }
        }
        return componentDO;
    }

    /**
     * It returns the updated DO which contains newly discovered intial values, and keeps the previouse values correctly.
     * It also deletes the resources that were discovered previously over the same connection but not in the recent discovery,
     * when the DO contains InetService rows.
     * 
     * @param updateDO
     *            Discovered DO
     * @param connectionId
     *            ConnectionId used to identify resources discovered over the same connection
     * @param updateResources List that contain resources that are used in current discovery
     * @return updateDO the updated DO with previous resource details and new discovery details.
     * @throws TopoException
     *             if any exception occurs during retriving values
     * @throws DataAccessException
     *             if any exception occurs during accessing DO
     * @throws RemoteException
     *             if any exception occurs during retriving data
     */
    public static DataObject getUpdatedResources(DataObject updateDO, String connectionId, List updateResources) throws TopoException,
            DataAccessException, RemoteException {
        // Finds resources stored before this discovery that the latest response no longer
        // produced, and deletes them. Candidates are all Long RESOURCEID values in any table of
        // updateDO. Rows whose id is not a Long are not yet persisted and are never candidates.
        logger.log(Level.FINE, "Incoming DO is {0}", updateDO);
        List tableNames = updateDO.getTableNames();
        List resourceIds = new ArrayList();
        for (int i = 0; i < tableNames.size(); i++) {
            String tableName = (String) tableNames.get(i);
            Iterator tableIterator = updateDO.getRows(tableName);
            while (tableIterator.hasNext()) {
                Row row = (Row) tableIterator.next();
                Object resourceId = row.get("RESOURCEID");
                if (resourceId instanceof Long && !resourceIds.contains(resourceId)) {
                    resourceIds.add(resourceId);
                }
            }
        }
        // Resources already marked for delete in updateDO are dropped from the candidates, so they
        // are not deleted a second time.
        List operations = updateDO.getOperations();
        for (int j = 0; j < operations.size(); j++) {
            ActionInfo actionInfo = (ActionInfo) operations.get(j);
            int operation = actionInfo.getOperation();
            // operation 2 is a delete
            if (operation == 2) {
                Row row = actionInfo.getValue();
                Long resourceId = (Long) row.get("RESOURCEID");
                if (resourceIds.contains(resourceId)) {
                    resourceIds.remove(resourceId);
                }
            }
        }
        // Resources the mapper touched in this round are current and are kept.
        for( int k = 0 ; k <updateResources.size(); k++ )
        {
            Row updatedRow  = (Row) updateResources.get(k);
            Object resourceId = updatedRow.get("RESOURCEID");
            if( resourceIds.contains(resourceId) )
            {
                resourceIds.remove(resourceId);
            }
        }
        boolean delete = false;
        for (int k = 0; k < resourceIds.size(); k++) {
            Long resourceId = (Long) resourceIds.get(k);
            // Pruning happens only when updateDO holds InetService rows. Even then, a resource is
            // deleted only when its stored connection has the same prefix as connectionId, so
            // components found over another connection stay.
            if (updateDO.containsTable("InetService")) {
                delete = shouldBeDeleted(resourceId, updateDO, connectionId);
                if (delete) {
                    Row row = new Row("Resources");
                    row.set("RESOURCEID", resourceId);
                    DiscoveryUtil.getPersistence().delete(row);
                    // The row is also removed from updateDO, so the returned DO no longer holds
                    // the deleted resource.
                    updateDO.deleteRow(row);
                }
            }
        }
        return updateDO;
    }

    /**
     * It checks whether a resourceId should be deleted or not by comparing its ConnectionId retrieved from DB with the ConnectionId specified.
     * 
     * @param resourceId
     *            resourceId to retrive the connectionId.
     * @return delete boolean value indicator whether to delete or not.
     * @throws TopoException
     *             if any exception occurs
     * @throws DataAccessException
     *             if any exception occurs during accessing values from DO
     * @throws RemoteException
     *             if any exception occurs during accessing values from DO
     */
    private static boolean shouldBeDeleted(Long resourceId, DataObject updateDO, String connectionId) throws TopoException,
            DataAccessException, RemoteException {
        // True only when the resource is in updateDO, has a ResourceConnection row there, and that
        // row's connection id has the same prefix as connectionId. Only the first CONNECTIONSPECID
        // value is compared.
        boolean delete = false;
        Row resourceRow = new Row("Resources");
        resourceRow.set("RESOURCEID", resourceId);
        List tableNames = new ArrayList();
        tableNames.add("Resources");
        tableNames.add("NEService");
        tableNames.add("InetService");
        tableNames.add("ResourceConnection");
        // A resource missing from updateDO is never deleted by this check.
        if (updateDO.findRow(resourceRow) != null) {
            DataObject tempDO = updateDO.getDataObject(tableNames, resourceRow);
            if (tempDO.containsTable("ResourceConnection")) {
                String tempConnectionId = (String) tempDO.getFirstValue("ResourceConnection",
                        "CONNECTIONSPECID");
                if ((getCustomizedConnectionId(tempConnectionId))
                        .equals(getCustomizedConnectionId(connectionId))) {
                    delete = true;
                }
            }
        }
        return delete;
    }

    /**
     * It returns the customized ConnectionId that is similar to identifient Id.
     * 
     * @param connectionId
     *            ConnectionId to extract identified Id.
     * @return tempConnId returns the identified Id
     */
    private static String getCustomizedConnectionId(String connectionId) {
        StringTokenizer st = new StringTokenizer(connectionId, "_");
        String tempConnId = null;
        String temp = null;
        while (st.hasMoreTokens()) {
            temp = st.nextToken();
        }
        // The cut is made at the first place the last token occurs in the whole id.
        tempConnId = connectionId.substring(0, connectionId.indexOf(temp));
        return tempConnId;
    }

    /**
     * It builds a connectionList of at most one entry, to be a previouse connectionList. Which will be used to get values for criteria correctly.
     * 
     * @param neId
     *            NetworkElement's resourceId, to query DO and get the values.
     * @return connectionList returns the build connectionList which contains at most one ConnectionId.
     * @throws TopoException
     *             if any exception occurs during excessing datobject
     * @throws DataAccessException
     *             if any exception occurs during retrives connectionId from DB
     * @throws RemoteException
     *             if any exception occurs during RemoteException
     */
    private List getPreviousConnectionList(Long neId) throws TopoException, DataAccessException, RemoteException 
    {
        // Reads only the first ResourceConnection row stored for the NE itself, so the list holds
        // zero or one id.
        Criteria criteria = new Criteria(new Column("ResourceConnection", "RESOURCEID"),
                neId, 0);
        DataObject resourceConnection = DiscoveryUtil.getPersistence().get("ResourceConnection",
                criteria);

        String connectionID = null;
        if (resourceConnection.containsTable("ResourceConnection")) 
        {
            connectionID = (String) resourceConnection.getFirstValue("ResourceConnection",
                    "CONNECTIONSPECID");
        }

        List connectionList = new ArrayList();
        if (connectionID != null) 
        {
            connectionList.add(connectionID);
        }

        return connectionList;
    }

    /**
     * It returns the port value from the connectionSpec refered by connectionId.
     * 
     * @param connectionId
     *            ConnectionId to get ConnectionSpec
     * @return the remote port, or -1 when connectionId is null
     * @throws TopoException
     *             if any exception occurs while getting the ConnectionSpec.
     */

    private int getPort(String connectionId) throws TopoException 
    {
        if (connectionId == null) 
        {
            return -1;
        }
        try 
        {
            // The spec is cast to CciConnectionSpec. A spec of another type fails with a
            // ClassCastException, which is not wrapped in a TopoException.
            CciConnectionSpec conSpec = (CciConnectionSpec) DiscoveryUtil.getRAConfigurationAPI()
                    .getConnectionSpec(new SegmentationParameters(), connectionId);
            return conSpec.getRemotePort();
        } 
        catch (ResourceException fe) 
        {
            throw new TopoException(fe.getMessage(), fe);
        } 
        catch (RemoteException re) 
        {
            throw new TopoException(re.getMessage(), re);
        }
    }

    /**
    * Identifies the resources that were created previously and deletes them
    * @param neId NE's ResourceId
    * @param discConf Discriminator
    * @param resourceType the personality
    * @param connectionList List of Connections  
    */
    private void deleteResources(Long neId, Row discConf, String resourceType, List connectionList) throws TopoException 
    {
        try 
        {
   
            // The configuration row decides where the connection list comes from.
            // DiscoveryMapperConfiguration uses the mapper's connections, and
            // DataRetrievalRelation uses its connection specs in CONNECTIONORDER. Any other table,
            // such as the bare Resources row from the indexed startDiscovery, keeps the
            // connectionList argument.
            if (discConf.getTableName().equals("DiscoveryMapperConfiguration")) 
            {
                String tableName = "DiscoveryMapperConnection";
                Criteria tempCriteria = new Criteria(new Column(tableName,
                        "MAPPERID"), discConf.get("MAPPERID"),
                        0);
                DataObject connectionsDO = DiscoveryUtil.getPersistence().get(tableName, tempCriteria);
                connectionList = DiscoveryUtil.getList(connectionsDO.getRows(tableName));
            }
            if (discConf.getTableName().equals("DataRetrievalRelation")) 
            {
                Row drvlPk = new Row("DataRetrievalConfiguration");
                drvlPk.set("DATARETRIEVALID", discConf
                        .get("DATARETRIEVALID"));
                DiscoveryUtil.getFirstConfRow(drvlPk);
                String tableName = "DataRetrievalConnectionSpec";
                Criteria tempCriteria = new Criteria(new Column(tableName,
                        "DATARETRIEVALID"), discConf
                        .get("DATARETRIEVALID"), 0);
                SortColumn srt = new SortColumn(new Column(tableName,
                        "CONNECTIONORDER"), true);
                DataObject drvlConnDO = DiscoveryUtil.getDO(tableName, tempCriteria, srt);
                connectionList = DiscoveryUtil.getList(drvlConnDO.getRows(tableName));
            }            
            // The list must not be empty and must hold Rows with a CONNECTIONID column; an empty
            // list makes get(0) throw. The protocol of the first connection is used to rebuild the
            // id of every connection in the list.
            String connectionID = (String) ((Row) connectionList.get(0))
                    .get("CONNECTIONID");
            
            ProtocolConnectionSpec conSpec = DiscoveryUtil.getRAConfigurationAPI()
                    .getConnectionSpec(new SegmentationParameters(), connectionID);            
            String protocol = conSpec.getProtocol();
            DataObject discoveredDO = getDiscoveredDO(neId, resourceType, null);
            if (discoveredDO != null) 
            {
                Iterator resourceConnectionRows = discoveredDO.getRows("ResourceConnection");
                while (resourceConnectionRows.hasNext()) 
                {
                    Row resourceConnection = (Row) resourceConnectionRows.next();
                    Long resourceId = (Long) resourceConnection.get("RESOURCEID");
                    String connId = (String) resourceConnection
                            .get("CONNECTIONSPECID");
                    for (int i = 0; i < connectionList.size(); i++) 
                    {
                        String tempConnId = (String) ((Row) connectionList.get(i))
                                .get("CONNECTIONID") + "_" + protocol + "_" + ipAddress;
                        if (tempConnId.equals(connId)) 
                        {
                            Row row = new Row("Resources");
                            row.set("RESOURCEID", resourceId);
                            // Only the persisted resource is deleted; discoveredDO itself is left
                            // as loaded.
                            DiscoveryUtil.getPersistence().delete(row);
                        }
                    }
                }
            }
       } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (ResourceException re) {
            throw new TopoException(re.getMessage(), re);
        }
   }
}
