/*
 * Recomputes the propagated alarm status of resources that are related to, contain, or group the
 * resources whose AlarmStateHolder rows arrive in a DataObject, and persists the new
 * PROPAGATEDSTATUS values. handleSP is the public entry point that drives the work. It loads the
 * StatusPropagateCriteria rows named by the incoming rows, groups the resources by container to
 * fetch their ancestors, and caches each ancestor's Resources and AlarmStateHolder rows by id.
 * Then, for each incoming row, it calls whichever of the relation, group and container handlers
 * that row's criteria enable. Criteria and update-criteria classes are named in data, loaded
 * through the thread's context class loader and instantiated fresh for each use; the Grouping and
 * ConfigurationRecord remote handles are created lazily and kept in static fields, while the
 * update-criteria class-name cache lives for one handleSP call only.
 */
package com.adventnet.nms.topo.spgn.internal;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.grouping.GroupingException;
import com.adventnet.grouping.ejb.GroupingRemote;
import com.adventnet.grouping.ejb.GroupingRemoteHome;
import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.ejb.ResourceContainment;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/*
 * This class handles the status propagation for the  resource id's whose status has changed.
 * */

public class StatusPropagationHandler {

    /**
     * Used as the source class in the logger's entering and exiting calls; getAllSPCRows passes a
     * string literal instead.
     */
    private static String className = StatusPropagationHandler.class.getName();
    private static Logger logger = Logger.getLogger(className);
    /**
     * Created lazily by getGroupAPI and then shared by all callers of this class; it stays null
     * until a creation succeeds.
     */
    private static GroupingRemote gApi = null;
    /**
     * Uses the same lazy pattern for the ConfigurationRecord bean, filled by getCRAPI and used for
     * criteria record lookups.
     */
    private static ConfigurationRecord crApi = null;

    /*
     * this method obtains all the rows of the Map in which
     * key is SPCName and value is the StatusPropagateCriteria row
     * */
    private static HashMap getAllSPCRows(DataObject dao)throws TopoException{
        logger.entering("StatusPropagationHandler","getAllSPCRows");
        // Stays null when no incoming AlarmStateHolder row names a criteria, so the method returns
        // null rather than an empty map in that case.
        HashMap spcMap = null;
        try {
            ArrayList spcNames = new ArrayList();
            // Names are collected in row order and duplicates stay in the list; the map built
            // below still holds one entry per SPCNAME. For example, rows naming A, B, A give the
            // list [A, B, A] and at most two map entries.
            Iterator it = dao.getRows("AlarmStateHolder");
            while(it.hasNext()){
                Row ashRow = (Row)it.next();
                String spcName = (String)ashRow.get("STATUSPROPAGATECRITERIA");
                if(spcName != null){
                    spcNames.add(spcName);
                }
            }
            logger.log(Level.FINEST, "The SPCNames for which relationship propagtion has to be done are {0}", spcNames);
            int len = spcNames.size();
            // The remote query runs only when at least one name was found; with none, the call is
            // skipped and null is returned.
            if(len > 0){
                spcMap = new HashMap();
                String[] spcNamesArray = (String[])spcNames.toArray(new String[len]);
                SelectQuery query = new SelectQueryImpl(new Table("StatusPropagateCriteria"));
                query.addSelectColumn(new Column("StatusPropagateCriteria","*"));
                // All collected names go into one criteria on SPCNAME, so a single remote fetch
                // serves every incoming row.
                query.setCriteria(new Criteria(new Column ("StatusPropagateCriteria","SPCNAME"),spcNamesArray,8));
                // A freshly constructed SegmentationParameters is passed, and the record is read
                // through the bean returned by getCRAPI.
                SegmentationParameters segParam = new SegmentationParameters();
                DataObject spcDO = getCRAPI().getRecord(segParam,query);
                Iterator spcIt = spcDO.getRows("StatusPropagateCriteria");
                while(spcIt.hasNext()){
                    Row spcRow = (Row)spcIt.next();
                    // Keyed by the SPCNAME value so handleSP can find a row from each
                    // AlarmStateHolder's STATUSPROPAGATECRITERIA; a name with no stored record
                    // simply has no entry.
                    spcMap.put(spcRow.get("SPCNAME"),spcRow);
                }
            }
            return spcMap;
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(CISException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            // Runs on both normal return and exception; after a failure it logs whatever spcMap
            // held at that point, possibly null.
            logger.exiting("StatusPropagationHandler","getAllSPCRows",spcMap);
        }
    }

    
    // this method is invoked to handle the status propagation for the
    // the resources passed in dataobject
    public static void handleSP (DataObject dao)throws TopoException {
        // The criteria map, the container groups and the ancestor rows are all gathered before the
        // per-row loop, so each ancestor's rows are read once and shared by every incoming row
        // that reaches it.
        logger.entering(className,"handleSP");

        // May be null, but it is consulted only for rows whose criteria name is non-null, and such
        // a name guarantees the map was built.
        HashMap spcMap = getAllSPCRows(dao);
        // Cache from update-criteria name to class name, filled by getSUCClass and shared by all
        // handlers during this call only.
        HashMap sucMap = new HashMap();

        // obtain the resource containee DO for the resourceid's
        HashMap containerGroup = formContainerNameGroup(dao);
        // obtain the containers to which status has to be propagated
        HashMap ancestorsMap = new HashMap();
        // One getAllAscendants call per container name resolves the resources sharing that
        // container together. Each result maps a Resources key row to that resource's list of
        // ancestor ids; putAll merges them, so a later container overwrites an earlier one for the
        // same key.
        try{
            Set containerNames = containerGroup.keySet();
            Iterator cnit = containerNames.iterator();
            while(cnit.hasNext()){
                String cName = (String)cnit.next();
                List ids = (List)containerGroup.get(cName);
                Map tempancestorsMap = ResourceContainment.getInstance().getAllAscendants(ids,cName);
                logger.log(Level.FINEST,"The ancestors for the RESOURCEID {0} are {1}",new Object[]{ids,tempancestorsMap});
                ancestorsMap.putAll(tempancestorsMap);
            }
            // Flattens all ancestor ids into one list so a single fetch covers every ancestor; an
            // id shared by several resources appears more than once.
            ArrayList allancestors = new ArrayList();
            Set resrows = ancestorsMap.keySet();
            Iterator resrowsit = resrows.iterator();
            while(resrowsit.hasNext()){
                Row resrow = (Row)resrowsit.next();
                List resids = (List)ancestorsMap.get(resrow);
                allancestors.addAll(resids);
            }
            // getDO needs every element to be a Long, because getlongArray casts each one.
            DataObject relDO = getDO(allancestors);

            // map each ancestor id to a data object holding its own rows
            HashMap relMap = new HashMap();

            // Each ancestor id gets its own empty DataObject first, so every fetched row whose id
            // was requested finds a holder below; a repeated id just replaces its entry with
            // another empty object.
            for(int i=0;i<allancestors.size();i++){
                DataObject idDO = DiscoveryUtil.getPersistence().constructDataObject();
                relMap.put(allancestors.get(i),idDO);
            }
            // Resources rows are filed before AlarmStateHolder rows, so each per-id DataObject
            // carries both tables that handleSPForContainer later reads and updates.
            Iterator resourceIt = relDO.getRows("Resources");
            while(resourceIt.hasNext()){
                Row resourceRow = (Row)resourceIt.next();
                Long resourceID = (Long)resourceRow.get("RESOURCEID");
                DataObject idDO = (DataObject)relMap.get(resourceID);
                // Clearing operations right after the add keeps the add from staying a pending
                // operation, so a later persistence update of this object reflects only changes
                // made afterwards.
                idDO.addRow(resourceRow);
                ((WritableDataObject)idDO).clearOperations();
                relMap.put(resourceID,idDO);
            }

            
            // The ancestors' AlarmStateHolder rows get the same treatment; handleSPForContainer
            // takes the first one per id.
            Iterator ashIt = relDO.getRows("AlarmStateHolder");
            while(ashIt.hasNext()){
                Row ashRow = (Row)ashIt.next();
                Long resourceID = (Long)ashRow.get("RESOURCEID");
                DataObject idDO = (DataObject)relMap.get(resourceID);
                idDO.addRow(ashRow);
                ((WritableDataObject)idDO).clearOperations();
                relMap.put(resourceID,idDO);
            }

            // The main loop makes one pass per incoming AlarmStateHolder row, and each pass
            // dispatches to the handlers that row's criteria enable.
            Iterator it = dao.getRows("AlarmStateHolder");
            while(it.hasNext()){
                Row row = (Row)it.next();

                ArrayList tableNames = new ArrayList();
                tableNames.add("AlarmStateHolder");
                // Takes a slice of the incoming DataObject holding just this row, which is passed
                // to each StatusUpdateCriteria as the source of the change.
                DataObject partialDO = dao.getDataObject(tableNames,row);


                // ALARMSTATUS must be non-null here because it is unboxed right after; the set
                // writes the same value back.
                Integer strstatus = (Integer)row.get("ALARMSTATUS");
                row.set("ALARMSTATUS",strstatus);
                int status = strstatus.intValue();
                // A negative status ends the whole call with return, so rows after this one in dao
                // are not processed, while updates already persisted for earlier rows remain.
                if(status < 0) {
                    logger.log(Level.WARNING,"Status Propagation cannot be done for a non critical node");
                    return;
                }
                String spcName = (String)row.get("STATUSPROPAGATECRITERIA");
                if(spcName != null){
                    // The criteria row is found by name in the map from getAllSPCRows. Its
                    // SPCCLASSNAME, PROPAGATETOGROUP and PROPAGATETOCONTAINER columns decide which
                    // handlers run, always in the order relations, group, container.
                    Row spcRow = (Row)spcMap.get(spcName);
                    logger.log(Level.FINEST,"propagating status for criteria : {0}",spcName);

                    String spcClass = (String)spcRow.get("SPCCLASSNAME");
                    if(spcClass != null){
                        handleSPForRelations(row,partialDO,spcClass,sucMap);
                        logger.log(Level.FINEST,"status propagation completed for relations for ash : {0}",row);
                    }
                    Boolean group = (Boolean)spcRow.get("PROPAGATETOGROUP");
                    // The flag is unboxed, so PROPAGATETOGROUP must hold a value for any criteria
                    // used here; the same holds for PROPAGATETOCONTAINER below.
                    if(group.booleanValue()){
                        handleSPForGroup(row,partialDO,sucMap);
                        logger.log(Level.FINEST,"status propagation completed for group for ash : {0}",row);
                    }
                    Boolean cont = (Boolean)spcRow.get("PROPAGATETOCONTAINER");
                    if(cont.booleanValue()){
                        // A new Resources row carrying only RESOURCEID serves as the key into
                        // ancestorsMap, so the lookup depends on Row equality matching the key
                        // rows returned by getAllAscendants. A miss yields null, and
                        // handleSPForContainer then does nothing.
                        Row rrow = new Row("Resources");
                        rrow.set("RESOURCEID",row.get("RESOURCEID"));
                        List ancestors = (List)ancestorsMap.get(rrow);
                        handleSPForContainer(row,partialDO,sucMap,relMap,ancestors);
                        logger.log(Level.FINEST,"status propagation completed for container for ash : {0}",row);
                    }
                }
                else{
                    // A row with no propagate criteria still pushes status up to its containers,
                    // but never to relations or groups.
                    Row rrow = new Row("Resources");
                    rrow.set("RESOURCEID",row.get("RESOURCEID"));
                    List ancestors = (List)ancestorsMap.get(rrow);
                    handleSPForContainer(row,partialDO,sucMap,relMap,ancestors);
                    logger.log(Level.FINEST,"status propagation completed for container for ash : {0}",row);
                }
            }
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            logger.exiting(className,"handleSP");
        }
    }

    /*
     * This method invoke the StatusPropagateCriteria's getIDsToPropagate methods and
     * obtains the ResourceIds to which status has to be propagated.
     * The status to be propagated is calculated by the StatusUpdateCriteria of each of those resources.
     * */
    private static void handleSPForRelations(Row row , DataObject dao, String spcClass, HashMap sucMap) throws TopoException{
        // The criteria class decides which resource ids receive status. Each receiver's own
        // StatusUpdateCriteria then computes the value from the source slice dao, and all changes
        // are persisted together in one update.
        logger.entering(className,"handleSPForRelations");
        try {
            // The class is loaded by name through the context class loader and created with its
            // no-argument constructor on every call, so no criteria instance survives between
            // rows.
            StatusPropagateCriteria spc = (StatusPropagateCriteria)Thread.currentThread().getContextClassLoader().loadClass(spcClass).newInstance();
            List list = spc.getIDsToPropagate(row);
            logger.log(Level.FINEST,"list of ids obtained to propagate status for resource id : {0} are : {1}",new Object[]{row.get("RESOURCEID"),list});
            // formCriteria and fetch all the rows
            DataObject reldao = getDO(list);
            Iterator it = reldao.getRows("AlarmStateHolder");
            // calculate and construct dao to propagate
            while(it.hasNext()){
                Row ashRow = (Row)it.next();
                // Receivers without an update-criteria name are left unchanged.
                String sucName = (String)ashRow.get("STATUSUPDATECRITERIA");
                if(sucName != null){
                    String sucClass = getSUCClass(sucName,sucMap);
                    StatusUpdateCriteria suc = (StatusUpdateCriteria)Thread.currentThread().getContextClassLoader().loadClass(sucClass).newInstance();
                    int pStatus = suc.getPropagatedStatus(ashRow,dao);
                    // A computed status of 0 leaves the row untouched, so only non-zero results
                    // are marked as row updates.
                    if(pStatus != 0){
                        ashRow.set("PROPAGATEDSTATUS",new Integer(pStatus));
                        logger.log(Level.FINEST,"The AlarmStateHolder row with the updated propagated status is {0}",ashRow);
                        reldao.updateRow(ashRow);
                    }
                }
            }
            logger.log(Level.FINEST,"The Final Propagated DataObject is {0}",reldao);
            // A single update persists every modified AlarmStateHolder row of the receivers;
            // reldao is passed to update even when none changed.
            DiscoveryUtil.getPersistence().update(reldao);
            logger.log(Level.FINEST,"Propagation is successfull for Resources {0}",row);
        }
        catch(ClassNotFoundException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(InstantiationException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(IllegalAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        // Logged only after a successful run, since this call is not inside a finally block.
        logger.exiting(className,"handleSPForRelations");
    }

    /*
     * This method obtains the data object for the given list of resource ids
     * */
    private static DataObject getDO(List list) throws TopoException{

        logger.entering(className,"getDO");
        try {
            // Every element of list must be a non-null Long.
            long[] ids = getlongArray(list);
            // Uses the same criteria operator as the SPCNAME lookup in getAllSPCRows, here applied
            // to the id array on Resources.RESOURCEID.
            Criteria criteria = new Criteria(new Column("Resources", "RESOURCEID"),ids , 8);
            ArrayList tableNames = new ArrayList();
            tableNames.add("Resources");
            tableNames.add("AlarmStateHolder");
            // Fetching both tables in one call lets callers read each resource's Resources and
            // AlarmStateHolder rows from the same DataObject.
            DataObject propageDO = DiscoveryUtil.getPersistence().get(tableNames, criteria);
            logger.log(Level.FINEST,"The Resources to which status are to be propagated are {0}",propageDO);
            return propageDO;    
        }
        catch( DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch( RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            logger.exiting(className,"getDO");
        }
    }

    /*
     * This method converts the given List that contains indvidual Long objects
     * to the long array.
     * */
    private static long[] getlongArray(List list){
        // Keeps element order. An element that is not a Long fails with ClassCastException, and a
        // null element fails with NullPointerException on unboxing.
        int size = list.size();
        long[] ids = new long[size];
        for(int i=0;i<size;i++){
            ids[i] = ((Long)list.get(i)).longValue();
        }
        return ids;
    }

    /*
     * This method form the ContainerName - ResourceID group form the DataObject
     * */
    private static HashMap formContainerNameGroup(DataObject dao)throws TopoException{
        // Keys are CONTAINERNAME values and values are lists of Resources key rows, ready to pass
        // to getAllAscendants.
        logger.entering(className,"formContainerNameGroup");
        HashMap containerMap = new HashMap();
        try{
            // Builds one Resources key row per incoming AlarmStateHolder row, so all containment
            // rows are fetched in a single persistence call.
            Iterator it = dao.getRows("AlarmStateHolder");
            List idList = new ArrayList();
            while(it.hasNext()){
                Row ashRow = (Row)it.next();
                Row rrow = new Row("Resources");
                rrow.set("RESOURCEID",ashRow.get("RESOURCEID"));
                idList.add(rrow);
            }
            DataObject dobj = DiscoveryUtil.getPersistence().get("ResourceContainee",idList);
            logger.log(Level.FINEST,"The ResourceContainee DAO is {0}",dobj);
            Iterator rcit = dobj.getRows("ResourceContainee");
            // For example, containee rows (1, A), (2, A) and (3, B) give {A=[Resources 1,
            // Resources 2], B=[Resources 3]}. A resource with no ResourceContainee row appears in
            // no list and so gets no ancestors.
            while(rcit.hasNext()){
                Row rcrow = (Row)rcit.next();
                Row rrow = new Row("Resources");
                rrow.set("RESOURCEID",rcrow.get("RESOURCEID"));
                String containerName = (String)rcrow.get("CONTAINERNAME");
                List ids = (List)containerMap.get(containerName);
                // The first id of a container creates its list and later ids append to it; for an
                // existing name, the put stores the same list again.
                if(ids == null){
                    ids = new ArrayList();
                    ids.add(rrow);
                }
                else{
                    ids.add(rrow);
                }
                containerMap.put(containerName,ids);
            }
            logger.log(Level.FINEST,"The ContainerName - ID's group formed is : {0}",containerMap);
            return containerMap;
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            logger.exiting(className,"formContainerNameGroup");
        }
    }
    
    //Container Id's are used to identify the containers to which propagation has to be done.
    private static void handleSPForContainer(Row row,DataObject dao, HashMap sucMap,HashMap relMap, List ancestors) throws TopoException{

        // Walks the ancestor ids in list order, recomputes each one's propagated status from the
        // source slice dao, and persists each changed ancestor separately.
        logger.log(Level.FINEST,"handleSPForContainer invoked with ancestors list : {0}",ancestors);
        // The list is null when the resource's key row had no entry in ancestorsMap.
        if(ancestors == null){
            logger.log(Level.FINEST,"ancestors list obtained is null, return");
            return;
        }
        try{
            int ancLen = ancestors.size();
            DataObject updateDO = null;
            for(int i=0;i<ancLen;i++){
                Object tempresourceID = ancestors.get(i);
                Row tempRow = new Row("AlarmStateHolder");
                tempRow.set("RESOURCEID",tempresourceID);

                Row ashRow = null;
                try{
                    // The ancestor's rows come from relMap, filled in handleSP before the loop,
                    // rather than from a new query.
                    DataObject ashDO = (DataObject)relMap.get(tempresourceID);
                    ashRow = ashDO.getFirstRow("AlarmStateHolder");
                }
                catch(DataAccessException dae){
                    logger.log(Level.FINEST,"No AlarmStateHolder row found for {0}",tempresourceID);
                    continue;
                }
                String sucName = (String)ashRow.get("STATUSUPDATECRITERIA");
                logger.log(Level.FINEST,"The AlarmStateHolder row which is currently propagated is {0}",ashRow);
                if(sucName != null){
                    String sucClass = getSUCClass(sucName,sucMap);
                    StatusUpdateCriteria suc = (StatusUpdateCriteria)Thread.currentThread().getContextClassLoader().loadClass(sucClass).newInstance();
                    int pStatus = suc.getPropagatedStatus(ashRow,dao);
                    // Only non-zero results are written, and each one triggers its own persistence
                    // update of that ancestor's DataObject, whose earlier add operations were
                    // cleared in handleSP.
                    if(pStatus != 0){
                        ashRow.set("PROPAGATEDSTATUS",new Integer(pStatus));
                        logger.log(Level.FINEST,"The AlarmStateHolder row with the updated propagated status is {0}",ashRow);
                        DataObject tempupdateDO = (DataObject)relMap.get(tempresourceID);
                        tempupdateDO.updateRow(ashRow);
                        logger.log(Level.FINEST,"The Updated DataObject is {0}",tempupdateDO);
                        DiscoveryUtil.getPersistence().update(tempupdateDO);
                    }
                }
            }
            logger.log(Level.FINEST,"Propagation is successfull for Resources {0}",row);
        }
        catch(ClassNotFoundException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(InstantiationException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(IllegalAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            logger.exiting(className,"handleSPForContainer");
        }
    }

    /*
     * This method propagates the status to the owner group i.e the groups to which the resourceid belongs.
     * */
    private static void handleSPForGroup(Row row , DataObject dao, HashMap sucMap) throws TopoException{
        // For each group returned for the member, it queries the group's member table joined to
        // Resources and AlarmStateHolder, compares the member's ALARMSTATUS with the group
        // threshold and current status, and persists a recomputed group status when the test
        // passes.
        Object[] params = {row,dao};
        logger.entering(className,"handleSPForGroup",params);
        try{
            GroupingRemote gr = getGroupAPI();

            Row rrow = new Row("Resources");
            Long memberId = (Long)row.get("RESOURCEID");
            rrow.set("RESOURCEID",memberId);
            DataObject gdao = gr.getGroups(rrow);
            logger.log(Level.FINEST,"Groups obtained are {0}",gdao);
            // If no groups DataObject is returned, there is nothing to update.
            if(gdao == null) return;

            Integer asobj = (Integer)row.get("ALARMSTATUS");
            int as = asobj.intValue();
            Object obj = null;
            List ids = new ArrayList();
            Iterator gIt = gdao.getRows("AaaGroups");
            while(gIt.hasNext()){
                Row agRow = (Row)gIt.next();
                // Each AaaGroups row is paired with its first related GroupMetaData row, which
                // supplies the member table's group column (GROUPALIAS), the member column
                // (MEMBERALIAS) and the group's value (COLUMNVALUE).
                Row gmRow = gdao.getFirstRow("GroupMetaData",agRow);
                String tableName = (String)agRow.get("GROUPMEMBERTABLENAME");
                String gColumnName = (String)gmRow.get("GROUPALIAS");
                String value = (String)gmRow.get("COLUMNVALUE");
                String mColumnName = (String)gmRow.get("MEMBERALIAS");
                SelectQuery query = new SelectQueryImpl(new Table(tableName));
                String[] baseCol = {gColumnName};
                String[] refCol = {"RESOURCEID"};
                // The member table joins Resources on the group column, so the AlarmStateHolder
                // reached through the second join belongs to the group resource, and its status is
                // treated as the group's current status.
                query.addJoin( new Join(tableName , "Resources", baseCol, refCol,2));
                query.addJoin(new Join("Resources","AlarmStateHolder",refCol,refCol,2));
                query.addSelectColumn(new Column(tableName,"*"));
                query.addSelectColumn(new Column("Resources", "*"));
                query.addSelectColumn(new Column("AlarmStateHolder", "*"));
                // Narrows the query to the membership row whose group column equals COLUMNVALUE
                // and whose member column equals this member's id.
                Criteria criteria = new Criteria(new Column(tableName,gColumnName),value,0);
                criteria = criteria.and(new Criteria(new Column(tableName,mColumnName),memberId,0));
                query.setCriteria(criteria);
                DataObject mdao = DiscoveryUtil.getPersistence().get(query);
                Object[] logP = {query,mdao};
                logger.log(Level.FINEST,"Member DAO obtained for query {0} is {1}",logP);
                // Only the first matching membership row and the first status row are used.
                Row gmr = mdao.getFirstRow(tableName);
                Row ash = mdao.getFirstRow("AlarmStateHolder");
                // The group's current status is PROPAGATEDSTATUS when set, otherwise ALARMSTATUS.
                Object tempobj1 = ash.get("PROPAGATEDSTATUS");
                if(tempobj1 == null){
                    tempobj1 = ash.get("ALARMSTATUS");
                }
                int cs = ((Integer)tempobj1).intValue();
                String severity = (String)gmr.get("STATUSPROPAGATIONTHRESHOLD");
                //obtain int value of severity 
                Row sRow = new Row("SeverityNode");
                // The threshold is stored on the membership row as a severity id; the severity API
                // turns it into a numeric SEVERITYVALUE that can be compared with the alarm
                // statuses.
                sRow.set("SEVERITYID",severity);
                obj = DiscoveryUtil.getSeverityAPI().getSeverityNode(sRow).getFirstValue("SeverityNode","SEVERITYVALUE");   
                int spt = ((Integer)obj).intValue();

                Object[] logParams = {new Integer(as),new Integer(cs),new Integer(spt)};

                logger.log(Level.FINEST," The ALARMSTATUS of the member, current status of the Group and STATUSPROPAGATIONTHRESHOLD are {0}, {1}, {2} respectively",logParams);
                //update the group only if the member's status is not below the STATUSPROPAGATIONTHRESHOLD
                //or the member's status compares below the current status of the group
                if( ((DiscoveryUtil.getSeverityAPI().compare(as,spt)) >= 0) || ((DiscoveryUtil.getSeverityAPI().compare(as,cs)) < 0)){
                    // Reached when compare(as, spt) is zero or more, or compare(as, cs) is
                    // negative. For example, -1 against the threshold and -1 against the current
                    // status still reaches here, while -1 and 1 skip this group.
                    logger.log(Level.FINEST,"Group status is going to be updated ");
                    // The update criteria used is the one on the group's AlarmStateHolder row, and
                    // it receives the member's slice dao as the source.
                    String sucName = (String)ash.get("STATUSUPDATECRITERIA");
                    if(sucName != null){
                        String sucClass = getSUCClass(sucName,sucMap);
                        StatusUpdateCriteria suc = (StatusUpdateCriteria)Thread.currentThread().getContextClassLoader().loadClass(sucClass).newInstance();
                        int pStatus = suc.getPropagatedStatus(ash,dao);
                        if(pStatus != 0){
                            ash.set("PROPAGATEDSTATUS",new Integer(pStatus));
                            mdao.updateRow(ash);
                            // Each group whose status changes is persisted with its own update of
                            // mdao.
                            DiscoveryUtil.getPersistence().update(mdao);
                            logger.log(Level.FINEST,"The DataObject row with the updated propagated status is {0}",mdao);
                        }
                    }
                }
            }
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(GroupingException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(ClassNotFoundException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(InstantiationException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(IllegalAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(SeverityException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            logger.exiting(className,"handleSPForGroup");
        }
    }
   
    /**
     * Looks up the Grouping home through JNDI and creates the remote bean on first use, then
     * returns the cached handle; if lookup or creation fails, the field stays null and the next
     * call tries again.
     */
    public static GroupingRemote getGroupAPI() throws TopoException{
        try{
            if(gApi == null){
                InitialContext ctx = new InitialContext();
                GroupingRemoteHome home = (GroupingRemoteHome)ctx.lookup("Grouping");
                gApi = home.create();
            }
            return gApi;
        }
        catch(NamingException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(CreateException e){
            throw new TopoException(e.getMessage(),e);
        }
    }

    /**
     * Applies the same lazy creation to ConfigurationRecord, which getAllSPCRows and getSUCClass
     * use to read criteria records.
     */
    public static ConfigurationRecord getCRAPI() throws TopoException{
        try{
            if(crApi == null){
                InitialContext ctx = new InitialContext();
                ConfigurationRecordHome home = (ConfigurationRecordHome)ctx.lookup("ConfigurationRecord");
                crApi = home.create();
            }
            return crApi;
        }
        catch(NamingException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(CreateException e){
            throw new TopoException(e.getMessage(),e);
        }
    }

    
    /*
     * This method retrieves the sucClass name of the corresponding sucName.
     * */
    private static String getSUCClass(String sucName, HashMap sucMap)throws TopoException{

        // Each name is fetched from the ConfigurationRecord at most once per handleSP call while
        // its stored class name is non-null; a null class name is stored but reads as a miss, so
        // that name is queried again.
        logger.entering(className,"getSUCClass",sucName);
        String sucClass = null;
        try{
            sucClass = (String)sucMap.get(sucName);
            if(sucClass != null){
                return sucClass;
            }
            SelectQuery query = new SelectQueryImpl(new Table("StatusUpdateCriteria"));
            query.addSelectColumn(new Column("StatusUpdateCriteria","*"));
            // One record is expected per SUCNAME; only the first row returned is read.
            query.setCriteria(new Criteria(new Column("StatusUpdateCriteria","SUCNAME"),sucName,0));
            SegmentationParameters segParam = new SegmentationParameters();
            DataObject sucDO = getCRAPI().getRecord(segParam,query);
            Row sucRow = sucDO.getFirstRow("StatusUpdateCriteria");
            sucClass = (String)sucRow.get("SUCCLASSNAME");
            sucMap.put(sucName,sucClass);
            return sucClass;
        }
        catch(DataAccessException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(CISException e){
            throw new TopoException(e.getMessage(),e);
        }
        catch(RemoteException e){
            throw new TopoException(e.getMessage(),e);
        }
        finally{
            // Logs the resolved class name, or null when the lookup failed before it was assigned.
            logger.exiting(className,"getSUCClass",sucClass);
        }
    }
}
