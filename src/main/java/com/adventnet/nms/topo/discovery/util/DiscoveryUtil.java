/*
 * Gathers static helpers for the discovery service: session bean clients found through JNDI,
 * scheduler helpers that start, stop and unschedule discovery, and persistence queries for
 * configuration rows, networks and local interfaces. Most client accessors keep their client in a
 * static field after the first successful lookup and return that instance afterwards. The query
 * helpers read either through the plain Persistence client or through the CachedPersistence
 * client, both obtained through those accessors. The schedule helpers first resolve a
 * configuration row's schedules with getSchedules and its workflow name with getWorkFlowName, then
 * call the Scheduler. Discovery start tasks are kept in a static map keyed by address ID, so
 * stopDiscovery can later signal a task, and remove drops its entry.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.severity.ejb.Severity;
import com.adventnet.nms.severity.ejb.SeverityHome;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.nms.topo.ejb.TopoRemoteHome;
import com.adventnet.nms.topo.mapper.ejb.MapperRemoteAPI;
import com.adventnet.nms.topo.mapper.ejb.MapperRemoteHome;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.config.RAConfigurationAPIHome;
import com.adventnet.protocol.ip.IPException;
import com.adventnet.protocol.ip.ejb.IPRemoteAPI;
import com.adventnet.protocol.ip.ejb.IPRemoteHome;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.scheduler.ScheduleException;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.service.WorkEngineService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Utility class for Discovery module.
 *
 */
public class DiscoveryUtil {

    private static Logger logger = Logger.getLogger(DiscoveryUtil.class.getName());
    
    /**
     * Client fields shared by every caller of this class. Each starts null and is set by its
     * accessor after a successful lookup. A failed lookup leaves it null, so the next call tries
     * the lookup again.
     */
    private static TopoRemote imApi = null;
    private static IPRemoteAPI ipAPI = null;
    private static MapperRemoteAPI mapApi = null;
    private static Severity severityLocalAPI;
    /**
     * persistence is the default client, used by getNetwork, getConfigurationRecord and the
     * interface queries. cachepersistence comes from the CachedPersistence name and serves
     * getSchedules, getIPv4AddressConfiguration and getDO.
     */
    private static PersistenceRemote persistence = null, cachepersistence = null;
    private static ConfigurationRecord cisAPI = null;
    private static RAConfigurationAPI raConfigAPI = null;
    /**
     * Holds the result of getLocalResourceID once it has been computed, so later calls skip both
     * the address fetch and the query.
     */
    private static Long localIPID = null;
    /**
     * ipList holds the parsed localip response from the IP client. retipList holds the flattened
     * address and netmask list that getLocalDeviceAddress builds from it. Both are filled once and
     * then reused.
     */
    private static List ipList = null, retipList = null;
    private static MapperUtil mapp;
    private static WorkEngine we = null;
    /**
     * Maps an address ID to the NetworkDiscoveryStartTask that enableSchedule created for it, so
     * stopDiscovery can reach the task. An entry stays until remove is called. A later
     * enableSchedule for the same ID replaces the earlier task.
     */
    private static HashMap ndstToaddrRow = new HashMap();;
    public static boolean localInterfaceDiscovered = false;
    
    /**
     * Returns the Workengine Object used by the discovery service.
     *
     * @return WorkEngine Object
     */
    public static WorkEngine getWorkEngine() throws TopoException {
        // Once a lookup has succeeded, the same engine is returned on every call. After a naming
        // or engine failure the field stays null, so the next call retries.
        if (we != null) {
            return we;
        }
        try {
            InitialContext ctx = new InitialContext();
            WorkEngineService weSvc = (WorkEngineService) ctx.lookup("WorkEngineService");
            // The engine is taken from the WorkEngineService by the name DiscoveryServiceBE.
            // Either of the two failures is rethrown as TopoException with the original as its
            // cause.
            we = weSvc.getWorkEngine("DiscoveryServiceBE");
            return we;
        } catch (NamingException ne) {
            throw new TopoException(ne.getMessage(), ne);
        } catch (WorkEngineException ne) {
            throw new TopoException(ne.getMessage(), ne);
        }
    }
    
    /**
     * Returns the client of Topo Session Bean.
     *
     * @return TopoRemote
     */
    public static TopoRemote getTopoAPI() throws TopoException {
        // Returns the cached Topo client when one exists. Otherwise it looks up the Topo home and
        // calls create, caching the client only after create succeeds.
        if (imApi != null) {
            return imApi;
        }
        try {
            InitialContext ctx = new InitialContext();
            TopoRemoteHome home = (TopoRemoteHome) ctx.lookup("Topo");
            imApi = home.create(); 
            return imApi;
        } catch (NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }
    
    /**
     * Returns the client of Mapper Session Bean.
     *
     * @return MapperRemoteAPI
     */
    public static MapperRemoteAPI getMapperAPI() throws TopoException {
        // Same lazy pattern as getTopoAPI, using the MapperAPI name.
        if (mapApi != null) {
            return mapApi;
        }
        try {
            InitialContext ctx = new InitialContext();
            MapperRemoteHome home = (MapperRemoteHome) ctx.lookup("MapperAPI");
            mapApi = home.create(); 
            return mapApi;
        } catch (NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }
    
    /**
     * Returns the client of RAConfiguration Session Bean.
     *
     * @return RAConfigurationAPI
     */
    public static RAConfigurationAPI getRAConfigurationAPI() throws TopoException {
        // Same lazy pattern, except that the client is stored inside the try and returned after
        // it. Any of the three failures throws before the return is reached.
        if(raConfigAPI != null) {
            return raConfigAPI;
        }
        try {
            InitialContext ctx = new InitialContext();
            RAConfigurationAPIHome rconf = (RAConfigurationAPIHome)ctx.lookup("RAConfigurationAPI");
            raConfigAPI = rconf.create();
        } catch (NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
        return raConfigAPI;
    }
    
   
    /**
     * This method returns the client of Persistence Session Bean.
     *
     * @return PersistenceAPI
     */
    public static PersistenceRemote getPersistence() throws TopoException {
        // Caches the client from the Persistence name. The actual lookup is delegated to the
        // one-argument overload.
        if(persistence != null) {
            return persistence;
        }
        persistence=getPersistence("Persistence");
        return persistence;
    }
    /**
     * This method returns the client of Persistence Session Bean.
     *
     * @return PersistenceAPI
     */
    public static PersistenceRemote getPersistence(String jndiName) throws TopoException {
        // Not cached: every call does a fresh JNDI lookup and creates a new client. Callers that
        // need a persistence name other than the default pay this cost on each call.
        try {
            InitialContext ic = new InitialContext();
            Object obj = ic.lookup(jndiName);
            // PortableRemoteObject.narrow converts the looked-up remote reference to the home
            // interface, as RMI-IIOP requires. The other accessors use a plain cast instead.
            PersistenceRemoteHome home = (PersistenceRemoteHome) PortableRemoteObject.narrow(obj, PersistenceRemoteHome.class);
            return home.create();
        } catch (NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }
    /**
     * This method returns the client of Cache Persistence Session Bean.
     *
     * @return CachePersistenceAPI
     */
    public static PersistenceRemote getCachePersistence() throws TopoException {
        // Cached like the default client but looked up under CachedPersistence. All schedule and
        // address-configuration reads in this class go through this client.
        if (cachepersistence != null) {
            return cachepersistence;
        }
        try {
            InitialContext ic = new InitialContext();
            Object obj = ic.lookup("CachedPersistence");
            PersistenceRemoteHome home = (PersistenceRemoteHome) PortableRemoteObject.narrow(obj, PersistenceRemoteHome.class);
            cachepersistence = home.create();
            return cachepersistence;
        } catch (NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }
    /**
     * This method returns the client of Configuration Session Bean.
     *
     * @return ConfigurationAPI
     */
    public static ConfigurationRecord getConfigurationAPI() throws TopoException {
        // Lazy, cached client from the ConfigurationRecord name. Lookup, remote and create
        // failures become TopoException.
        if (cisAPI != null) {
            return cisAPI;
        }

        try {
            InitialContext ic = new InitialContext();
            ConfigurationRecordHome confHome = (ConfigurationRecordHome) ic.lookup("ConfigurationRecord");
            cisAPI = confHome.create();
            return cisAPI;
        } catch (NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch (CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }
    
    /**
     * This method returns the client of Severity Session Bean.
     *
     * @return SeverityAPI
     */
    public static Severity getSeverityAPI() throws TopoException {
        // Lazy, cached client created from the home looked up under SeverityRemote.
        if(severityLocalAPI != null) {
            return severityLocalAPI;
        }
    
        try {
            InitialContext ctx  = new InitialContext();
            SeverityHome severityHome = (SeverityHome)ctx.lookup("SeverityRemote");
            severityLocalAPI = severityHome.create();
            return severityLocalAPI;
        } catch(NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch(RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch(CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }
    
    /**
     * Returns the cached IP client, or looks up the IPRemoteAPI home and creates the client on
     * first use. getLocalDeviceAddress relies on it to fetch the local addresses.
     */
    public static IPRemoteAPI getIpAPI() throws TopoException {
        if (ipAPI != null) {
            return ipAPI;
        }
        try {
            InitialContext context = new InitialContext();
            IPRemoteHome ipHome = (IPRemoteHome) context.lookup("IPRemoteAPI");
            ipAPI = ipHome.create();
            return ipAPI;
        } catch(NamingException me) {
            throw new TopoException(me.getMessage(), me);
        } catch(RemoteException me) {
            throw new TopoException(me.getMessage(), me);
        } catch(CreateException me) {
            throw new TopoException(me.getMessage(), me);
        }
    }

    
    /**
     * This method pulls out the Schedule Details from the Network Configuration Details.
     *
     * @param netConfig - NetworkConfiguration Details.
     * @return String - ScheduleName (Config, Inventory and Physical Link)
     */
    public static String getScheduleName(Row netConfig, String scheduleType) throws TopoException {
        // Searches the schedules named by the configuration row for one whose SCHEDULETYPE equals
        // scheduleType, and returns its SCHEDULENAME. The first match wins. Null comes back when
        // there are no schedules or none has that type.
        Object[] param = new Object[] {netConfig, scheduleType};
        logger.entering("DiscoveryUtil", "getScheduleName", param);
        
        Row tempSch;
        Iterator scheduleIt;
        String retString = null;
        try {
        
            scheduleIt = getSchedules(netConfig);
            // getSchedules yields null for a row whose table is neither NetworkConfiguration nor
            // NetworkElementConfiguration. In that case no schedule name can be found.
            if (scheduleIt == null) {
                logger.log(Level.FINEST, "schedule is null");
                return retString;
            }
            while (scheduleIt.hasNext()) {
                tempSch = (Row) scheduleIt.next();
                // equals is called on the stored SCHEDULETYPE, so every schedule row is expected
                // to carry a non-null type.
                if (tempSch.get("SCHEDULETYPE").equals(scheduleType)) {
                    retString =  (String) tempSch.get("SCHEDULENAME");
                    return retString;
                }
            }
            return retString;
        } finally {
            // Runs on every exit, including exceptions, and logs whatever retString holds at that
            // point.
            logger.exiting("DiscoveryUtil", "getScheduleName", retString);
        }
    }
    
    /**
     * This method is used to start the Schedules.
     *
     * It enables the task inputs of the Schedules.
     *
     * @param netConf - NetworkConfiguration Details.
     * @param sc - Schedular API.
     */
    public static void startSchedule(Scheduler sc, Row netConf) throws TopoException {
        // For each schedule of the configuration, fetches the task inputs registered under that
        // schedule and the configuration's workflow. It then sets admin status 3 on those task
        // inputs whose NETWORKNAME equals the configuration's NAME, leaving inputs of other
        // networks untouched.
        logger.log(Level.INFO, "Starting Schedules for Network{0}", netConf);
        String scheduleName = null;
        String workflowname = null;
        // netConf must come from NetworkConfiguration or NetworkElementConfiguration. For any
        // other table getSchedules returns null, and the loop below cannot iterate it.
        Iterator netSchedules = getSchedules(netConf);
        Row tempSch;
        List tiList = null;
        try {
            while (netSchedules.hasNext()) {
                tempSch = (Row) netSchedules.next();
                scheduleName = (String) tempSch.get("SCHEDULENAME");
                // The workflow name depends only on netConf, so it is the same on every pass.
                // Passing null selects the WORKFLOWNAME column.
                workflowname= DiscoveryUtil.getWorkFlowName(netConf, null);
                tiList = sc.getAllTaskInput(scheduleName, workflowname);
                // A schedule with no task inputs for this workflow is skipped rather than treated
                // as an error.
                if (tiList == null) {
                    continue;
                }
                for (int j=0; j<tiList.size(); j++) {
                    Row ti = (Row) tiList.get(j);
                    logger.log(Level.INFO, "TaskInput of Schedule is {0}", ti);
                    //Enable the schedule only if network name is same
                    if (ti.get("NETWORKNAME").equals(netConf.get("NAME"))) {
                        sc.setTaskInputAdminStatus((Long) ti.get("INSTANCEID"), 3);
                    }
                }
            }
        } catch (ScheduleException se) {
            // Only scheduler failures are wrapped here. A TopoException from getSchedules or
            // getWorkFlowName passes through unchanged.
            throw new TopoException(se.getMessage(), se);
        }
    }

    /**
     * Signals the start task registered for this address by calling setProceed(false). The map
     * entry is left in place, and an ID with no registered task is ignored.
     */
    public static void stopDiscovery(Long addrId) {
        NetworkDiscoveryStartTask task = (NetworkDiscoveryStartTask) ndstToaddrRow.get(addrId);
        if(task != null) {
            task.setProceed(false);
        }
    }

    /**
     * Removes the task registered for an address, so stopDiscovery can no longer reach it. An
     * absent key changes nothing.
     */
    public static void remove(Object addrId) {
        ndstToaddrRow.remove(addrId);
    }

    
    /**
     * This method is used to stop the Schedules.
     *
     * It unschedules the workflow of each Schedule.
     *
     * @param netConf - NetworkConfiguration Details.
     * @param sc - Schedular API.
     * @param unschedule - not used
     */
    public static void stopSchedule(Scheduler sc, Row netConf, boolean unschedule) throws TopoException {
        // Unschedules the configuration's workflow from every schedule that getSchedules returns
        // for netConf. The schedule lookup, workflow name and table precondition are the same as
        // in startSchedule.
        logger.log(Level.INFO, "Stopping Schedules for Network{0}", netConf);
        String scheduleName = null;
        String workflowname = null;
        Iterator netSchedules = getSchedules(netConf);
        Row tempSch;
        try {
            while (netSchedules.hasNext()) {
                tempSch = (Row) netSchedules.next();
                System.out.println("Test Print=StopSchedule tempSch=="+tempSch);
                scheduleName = (String) tempSch.get("SCHEDULENAME");
                System.out.println("Test Print=StopSchedule scheduleName=="+scheduleName);
                workflowname= DiscoveryUtil.getWorkFlowName(netConf, null);
                System.out.println("Test Print=StopSchedule workflowname=="+workflowname);
                // Each schedule name is paired with the same workflow name, so all schedules of
                // the network lose that workflow.
                sc.unscheduleWorkFlow(scheduleName, workflowname);
            }
        } catch (ScheduleException se) {
            throw new TopoException(se.getMessage(), se);
        }
    }
    
    /**
     * This method is used to unschedule a task input.
     *
     * @param sc - Schedular API.
     * @param discTIP - Task input details.
     */
    public static void unSchedule(Scheduler sc, DataObject discTIP) throws TopoException {
        try {
            // Logs the first DiscoveryTaskInput row before unscheduling. Reading that row can
            // itself throw DataAccessException, which is wrapped the same way as a scheduler
            // failure.
            logger.log(Level.INFO, "UnScheduling the schedule :: TaskInput is {0}", discTIP.getFirstRow("DiscoveryTaskInput"));
            sc.unscheduleTaskInput(discTIP);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (ScheduleException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * This method is used to unschedule a task input.
     *
     * @param sc - Schedular API.
     * @param discTIP - Task input id.
     */
    public static void unSchedule(Scheduler sc, long discTIP) throws TopoException {
        // Same as the DataObject overload, but the task input is identified by its ID. The ID is
        // boxed only so it can be passed to the log call.
        try {
                logger.log(Level.INFO, "UnScheduling the schedule :: TaskInput is {0}", new Long(discTIP));
                sc.unscheduleTaskInput(discTIP);
            
        } catch (ScheduleException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    
    /**
     * This method is used to start the discovery for the given address configuration.
     *
     * @param netConf - NetworkConfiguration Details.
     * @param sc - Schedular API.
     */
    public static void enableSchedule(Scheduler sc, Row netConf, String scheduleName, int discoveryMode, Row addrConfig) throws TopoException {
        
        // Starts discovery for one address directly instead of registering a schedule. It creates
        // a NetworkDiscoveryStartTask, records it under ADDRESSID, and runs executeTask with the
        // discovery mode as a string. The configuration NAME goes in the third argument for
        // NetworkConfiguration rows and in the fourth for NetworkElementConfiguration rows.
        logger.log(Level.INFO, "Enabling Schedule :: scheduleName{0}:: discoveryMode ::{1} :: For Network :: {2}", 
            new Object[] {scheduleName, new Integer(discoveryMode), addrConfig});
        try {
            logger.log(Level.FINEST, "enablingggggggggggg for "+addrConfig);
            NetworkDiscoveryStartTask ndst = new NetworkDiscoveryStartTask();
            // Registration happens before executeTask, so the task is reachable through
            // stopDiscovery from the moment execution starts. The entry remains after the call
            // returns or fails, until remove is called.
            ndstToaddrRow.put(addrConfig.get("ADDRESSID"), ndst);
            // For a row from any other table, no task is executed, although the new task is still
            // registered in the map.
            if (netConf.getTableName().equals("NetworkConfiguration")) {
                ndst.executeTask(String.valueOf(discoveryMode), (Long) addrConfig.get("ADDRESSID"), (String) netConf.get("NAME"), null);
            } else if (netConf.getTableName().equals("NetworkElementConfiguration")) {
                ndst.executeTask(String.valueOf(discoveryMode), (Long) addrConfig.get("ADDRESSID"), null, (String) netConf.get("NAME"));  
            } 
        } catch (Exception se) {
            // Every failure, including runtime exceptions from the task, is logged at WARNING and
            // then rethrown as TopoException.
            logger.logp(Level.WARNING, "DiscoveryUtil", "enableSchedule", se.getMessage(), se);
            throw new TopoException(se.getMessage(), se);
        } 
    }
    
    /**
     * Drains the iterator into a new ArrayList. When the iterator is null or has no elements it
     * returns null, not an empty list, so callers must check for null. Example: an iterator over A
     * then B gives [A, B].
     */
    public static List getList( Iterator it ) {
        List retList=null;
        if (it != null) {
            while ( it.hasNext() ) {
                if (retList == null) {
                    retList = new ArrayList( );
                }
                retList.add( it.next() );
            }
        }
        return retList;
    }
    
    /**
     * This method pulls out the Schedule Details from the Network Configuration Details.
     *
     * @param netConfig - NetworkConfiguration Details.
     * @return Iterator of Schedule Details.
     * @throw TopoException - Throws if any exception.
     */
    public static Iterator getSchedules(Row netConfig) throws TopoException {
        // Reads, through the cached persistence client, the DiscoverySchedules rows whose NAME is
        // matched against the row's DISCOVERYSCHEDULENAME. Both supported tables build the same
        // query, and a row from any other table gets null without any query. The finally block
        // logs the exit on every path.
        Object[] param = new Object[] {netConfig};
        logger.entering("DiscoveryUtil", "getSchedules", param);
        
        DataObject scheduleDO = null;
        Criteria ct;
        Iterator retIt = null;
        try {
            try {
                if (netConfig.getTableName().equals("NetworkConfiguration")) {
                    ct = new Criteria(new Column("DiscoverySchedules", "NAME"),
                                netConfig.get("DISCOVERYSCHEDULENAME"), 0);
                    scheduleDO = getCachePersistence().get("DiscoverySchedules", ct);
                    retIt = scheduleDO.getRows("DiscoverySchedules");
                } else if (netConfig.getTableName().equals("NetworkElementConfiguration")) {
                    ct = new Criteria(new Column("DiscoverySchedules", "NAME"),
                                  netConfig.get("DISCOVERYSCHEDULENAME"), 0);
                    scheduleDO = getCachePersistence().get("DiscoverySchedules", ct);
                    retIt = scheduleDO.getRows("DiscoverySchedules");
                }
                return retIt;
            } catch (DataAccessException dae) {
                throw new TopoException(dae.getMessage(), dae);
            } catch (RemoteException dae) {
                throw new TopoException(dae.getMessage(), dae);
            }
        } finally {
            logger.exiting("DiscoveryUtil", "getSchedules", retIt);
        }
    }
    
    /**
     * returns the Ipv4address configuration with the specified address ID.
     * @param addressID 
     * @throws TopoException
     * @return Row
     */
    public static Row getIPv4AddressConfiguration(Long addressID) throws TopoException {
        // Builds a primary-key row holding only ADDRESSID, fetches by it from the cached client,
        // and returns the first Ipv4AddressConfiguration row of the result.
        try {
            Row addrPK = new Row("Ipv4AddressConfiguration");
            addrPK.set("ADDRESSID", addressID);
            DataObject addrDO = getCachePersistence().get("Ipv4AddressConfiguration", addrPK);
            return addrDO.getFirstRow("Ipv4AddressConfiguration");
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }

        /**
     * 
     * @param confPK
     * @return Row
     * @throws TopoException
     * @comments calls getConfigurationRecord, gets DataObject for the given confPK, gets the 
     * first Row of the that confPK table and returns that confRow
     */
    public static Row getFirstConfRow(Row confPK) throws TopoException {
        // Reads through the default Persistence client by way of getConfigurationRecord. The PK
        // row's own table name chooses which table's first row is returned.
        try {
            DataObject confDO=getConfigurationRecord(confPK);
            return confDO.getFirstRow(confPK.getTableName());
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * This Method Combines the addrConf information into one.
     *
     * It gets all the details about the Address and the configuration and put it into one.
     *
     * @param confDO - DataObject to which the details are added.
     * @param addrDO - DataObject Containing Address Details.
     * @param addrCond - Row Conating Address Configuration Details.
     * @return DataObject
     * @throw TopoException - Throws if any exception regarding db operation.
     */
    public static DataObject combineAddrDO(DataObject confDO, DataObject addrDO, Row addrCond) throws TopoException {
        // Adds addrCond to confDO, then copies from addrDO every row related to addrCond in each
        // table except AddressConfiguration. confDO is changed in place and is also the return
        // value. Example: if addrDO holds AddressConfiguration, A and B, only the rows of A and B
        // that getRows ties to addrCond are added.
        Iterator confIt;
        try {
            List tableList = addrDO.getTableNames();
            confDO.addRow(addrCond);
            
            for (int i=0; i<tableList.size(); i++) {
                String tempTableName = (String) tableList.get(i);
                if (!tempTableName.equals("AddressConfiguration")) {
                    confIt = addrDO.getRows(tempTableName, addrCond);
                    while (confIt.hasNext()) {
                        confDO.addRow((Row) confIt.next());
                    }
                }
            }
            return confDO;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * This method returns the Exisiting network - If any.
     *
     * @param ipv4addr - Row defining Ip address Details.
     * @return DataObject
     * @throw TopoException - Throws if any exception regarding db operation.
     */
    public static DataObject getNetwork(Row ipv4addr) throws TopoException {
        // Finds Network rows whose network address and subnet mask both match the given IPv4 row
        // within its domain. IPv4Address is joined twice, as IP1 through Network.NETWORKADDRESSID
        // for the address and as IP2 through IPNetwork.SUBNETMASKID for the mask, so each alias
        // can be filtered separately. Only RESOURCEID is selected, and the result holds no Network
        // rows when no such network exists.
        DataObject netdo;
        try {
            Criteria ct;
            
            // Query the Network table
            String[] base = {"RESOURCEID"};
            String[] intfaddress = {"NETWORKADDRESSID"};
            String[] address = {"ADDRESSID"};
            String[] maskaddress = {"SUBNETMASKID"};
            SelectQuery ipquery = new SelectQueryImpl(new Table("Network"));
            ipquery.addSelectColumn(new Column("Network", "RESOURCEID"));
            ipquery.addJoin(new Join("Network", "IPNetwork", base, base, 2));
            ipquery.addJoin(new Join("Network", "IPv4Address", intfaddress, address, "Network", "IP1", 2));
            ipquery.addJoin(new Join("IPNetwork", "IPv4Address", maskaddress, address, "IPNetwork", "IP2", 2));
            ct = new Criteria(new Column("IP1", "ADDRESS"), ipv4addr.get("IPADDRESS"), 0);
            ct = ct.and(new Criteria(new Column("IP1", "DOMAINNAME"), ipv4addr.get("DOMAINNAME"), 0));
            ct = ct.and(new Criteria(new Column("IP2", "ADDRESS"), ipv4addr.get("NETMASK"), 0));
            ct = ct.and(new Criteria(new Column("IP2", "DOMAINNAME"), ipv4addr.get("DOMAINNAME"), 0));
            ipquery.setCriteria(ct);
            netdo = getPersistence().get(ipquery);
            return netdo;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * Fetches by a primary-key row from the default Persistence client, taking the table name from
     * the row itself.
     */
    public static DataObject getConfigurationRecord(Row pk) throws TopoException {
        try {
            return getPersistence().get(pk.getTableName(), pk);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        } catch (RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        }
    }
    
    /**
     * Same fetch as the PK form, but through getForPersonality with the given personality name.
     */
    public static DataObject getConfigurationRecord(Row pk, String personality) throws TopoException {
        try {
            return getPersistence().getForPersonality(personality, pk);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        } catch (RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        }
    }

    /**
     * Runs any prepared select query on the default Persistence client and wraps its failures.
     */
    public static DataObject getConfigurationRecord(SelectQuery squery) throws TopoException {
        try {
            return getPersistence().get(squery);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        } catch (RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        }
    }

    /**
     * Selects all columns of one table under the given criteria and sort column. It reads through
     * the cached client, unlike getConfigurationRecord, which uses the default one.
     */
    public static DataObject getDO(String tableName, Criteria ct, SortColumn sortCmn) throws TopoException {
        DataObject retDO;
        try {
            Table t = new Table(tableName);
            SelectQuery query = new SelectQueryImpl(t);
            query.addSelectColumn(new Column(tableName, "*"));
            query.setCriteria(ct);
            query.addSortColumn(sortCmn);
            
            retDO = getCachePersistence().get(query);
            return retDO;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * This method returns the ResourceID associated with the local Interface.
     *
     * @return Long - Resource ID.
     */
    public static Long getLocalResourceID() throws TopoException {
        // The first successful call fetches the local addresses, resolves the matching interface
        // and caches its ID in localIPID. Later calls return the cached value at once. If the
        // lookup throws, nothing is cached.
        List tempList;
        if (localIPID != null) {
            return localIPID;
        }
        tempList = getLocalDeviceAddress();

        localIPID = getInterfaceID(tempList);       
        return localIPID;
    }
    
    /**
     * Returns all the Ipaddresses associated with the local host.
     * @throws TopoException
     * @return List
     */
    public static List getLocalDeviceAddress() throws TopoException {
        // Fetches the parsed localip response once, then flattens it. The first entry list becomes
        // retipList itself, and each later entry adds its first two elements unless its first
        // element is already present. Example: entries [a, m1], [b, m2] and [a, m3] give [a, m1,
        // b, m2].
        List tempList;
        try {
            if (ipList == null) {
                ipList = getIpAPI().getParsedResponse("localip", null);
            }
            // Once the flattened list exists, it is returned without walking ipList again. If the
            // response has no entries, null is returned and the walk repeats on the next call.
            if (retipList != null) {
                return retipList;
            }
            for (int i=0; i<ipList.size(); i++) {
                tempList = (List) ipList.get(i);
                if (retipList == null) {
                    retipList = tempList;
                    continue;
                }
                if (!retipList.contains(tempList.get(0))) {
                    retipList.add(tempList.get(0));
                    retipList.add(tempList.get(1));
                }
            }
            return (List) retipList;
        } catch (IPException e) {
            throw new TopoException(e.getMessage(),e);
        } catch (RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        }
    }
    
    /**
     * This method returns the ResourceID of the interface matching one of the given addresses.
     *
     * @param ipList - addresses and netmasks, alternating.
     * @return Long - Resource ID.
     */
    public static Long getInterfaceID(List ipList) throws TopoException {
        // Joins NEComponent to NEInterface, Resources and IPInterface, with IPv4Address aliased as
        // IP1 for the interface address and as IP2 for its mask. Only even indexes of ipList, the
        // addresses, become criteria; the netmasks at odd indexes are not used. Returns the
        // RESOURCEID of the first Resources row.
        DataObject retDO;
        try {
            Criteria ct,ct1;
            String[] base = {"RESOURCEID"};
            String[] intfaddress = {"NEINTERFACEADDRESSID"};
            String[] address = {"ADDRESSID"};
            String[] maskaddress = {"SUBNETMASKID"};
            SelectQuery ipquery = new SelectQueryImpl(new Table("NEComponent"));
            ipquery.addSelectColumn(new Column("Resources", "*"));
            ipquery.addJoin(new Join("NEComponent", "NEInterface", base, base, 2));
            ipquery.addJoin(new Join("NEComponent", "Resources", base, base, 2));
            ipquery.addJoin(new Join("NEInterface", "IPInterface", base, base, 2));
            ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address, "NEInterface", "IP1", 2));
            ipquery.addJoin(new Join("IPInterface", "IPv4Address", maskaddress, address, "IPInterface", "IP2", 2));
            
            // ct starts null, so the first address becomes the base criterion and each later
            // address is combined with or. Example: [a, m1, b, m2] gives IP1.ADDRESS a or
            // IP1.ADDRESS b.
            ct=null;
            for (int i=0; i<ipList.size(); i=i+2) {
                ct1 = new Criteria(new Column("IP1", "ADDRESS"), ipList.get(i), 0);
                if (ct == null) {
                    ct = ct1;
                    continue;
                }
                ct = ct.or(ct1);
            }
            ipquery.setCriteria(ct);
            retDO = getPersistence().get(ipquery);
            // When several interfaces match the listed addresses, the first Resources row of the
            // result decides the returned ID.
            Row localIPRow = retDO.getFirstRow("Resources");
            Long interfaceID = (Long) localIPRow.get("RESOURCEID");
            return interfaceID;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * Returns the network element id of the local host.
     * @throws TopoException
     * @return Long
     */
    public static Long getLocalNeID () throws TopoException {
        // Uses the same joins and the same or-of-local-addresses criteria as getInterfaceID(List).
        // It selects NEComponent columns and returns NETWORKELEMENTID from the first NEComponent
        // row, so it identifies the element owning a local interface rather than the interface.
        DataObject retDO;
        try {
            Criteria ct, ct1;
            // This local ipList hides the static field of the same name. It holds the flattened
            // address and netmask list, not the raw response.
            List ipList = getLocalDeviceAddress();
            String[] base = {"RESOURCEID"};
            String[] intfaddress = {"NEINTERFACEADDRESSID"};
            String[] address = {"ADDRESSID"};
            String[] maskaddress = {"SUBNETMASKID"};
            SelectQuery ipquery = new SelectQueryImpl(new Table("NEComponent"));
            ipquery.addSelectColumn(new Column("NEComponent", "*"));
            ipquery.addJoin(new Join("NEComponent", "NEInterface", base, base, 2));
            ipquery.addJoin(new Join("NEComponent", "Resources", base, base, 2));
            ipquery.addJoin(new Join("NEInterface", "IPInterface", base, base, 2));
            ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address, "NEInterface", "IP1", 2));
            ipquery.addJoin(new Join("IPInterface", "IPv4Address", maskaddress, address, "IPInterface", "IP2", 2));
            ct = null;
            for (int i=0; i<ipList.size(); i=i+2) {
                ct1 = new Criteria(new Column("IP1", "ADDRESS"), ipList.get(i), 0);
                if (ct == null) {
                    ct = ct1;
                    continue;
                }
                ct = ct.or(ct1);
            }
            ipquery.setCriteria(ct);
            logger.log(Level.FINEST, "Query Framed for local NE is {0}", ipquery);
            retDO = getPersistence().get(ipquery);
            Row localIPRow = retDO.getFirstRow("NEComponent");
            Long neID = (Long) localIPRow.get("NETWORKELEMENTID");
            return neID;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }

    /**
     * Retuns the interfaceid of the given ipaddress and subnetmask.
     * @param ipAddress
     * @param netmask
     * @throws TopoException
     * @return Long
     */
    public static Long getInterfaceID(String ipAddress, String netmask) throws TopoException {
        // Same join layout as the list form, but the address must match IP1 and the netmask must
        // match IP2 together, narrowing the match to one address and mask pair.
        DataObject retDO;
        try {
            Criteria ct;
            String[] base = {"RESOURCEID"};
            String[] intfaddress = {"NEINTERFACEADDRESSID"};
            String[] address = {"ADDRESSID"};
            String[] maskaddress = {"SUBNETMASKID"};
            SelectQuery ipquery = new SelectQueryImpl(new Table("NEComponent"));
            ipquery.addSelectColumn(new Column("Resources", "*"));
            ipquery.addJoin(new Join("NEComponent", "NEInterface", base, base, 2));
            ipquery.addJoin(new Join("NEComponent", "Resources", base, base, 2));
            ipquery.addJoin(new Join("NEInterface", "IPInterface", base, base, 2));
            ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address, "NEInterface", "IP1", 2));
            ipquery.addJoin(new Join("IPInterface", "IPv4Address", maskaddress, address, "IPInterface", "IP2", 2));
            ct = new Criteria(new Column("IP1", "ADDRESS"), ipAddress, 0);
            ct = ct.and(new Criteria(new Column("IP2", "ADDRESS"), netmask, 0));
            ipquery.setCriteria(ct);
            retDO = getPersistence().get(ipquery);
            Row localIPRow = retDO.getFirstRow("Resources");
            Long interfaceID = (Long) localIPRow.get("RESOURCEID");
            return interfaceID;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }

    /**
     * Returns the mapp field as it stands, with no lookup or caching step.
     */
    public static MapperUtil getMapper(){
        return mapp;
    }
    
    /**
     * This method returns the associate workflow Name.
     *
     * @return workflowName.
     */
    public static String getWorkFlowName(Row netConfig, String attribute) throws TopoException {
        // Returns the named column of the configuration row, using WORKFLOWNAME when attribute is
        // null. Every branch reads the same column from the same row, so the result is
        // netConfig.get(attribute) for any table. A null from a NetworkElementConfiguration row
        // falls through to that same read.
        Object[] param = new Object[] {netConfig};
        logger.entering("DiscoveryUtil", "getWorkFlowName", param);

        if (attribute == null) {
            attribute = "WORKFLOWNAME";
        }
        String retString = null;
        try {
            if (netConfig.getTableName().equals("NetworkConfiguration")) {
                retString = (String) netConfig.get(attribute);
                return retString;
            } else if (netConfig.getTableName().equals("NetworkElementConfiguration")) {
                retString = (String) netConfig.get(attribute);
                if (retString != null) {
                    return retString;
                }
            }
            retString = (String) netConfig.get(attribute);
            return retString;
        } finally {
            logger.exiting("DiscoveryUtil", "getWorkFlowName", retString);
        }
    }
    
    public static Row getDiscoveryConfiguration(String tableName, String address, String netmask) throws TopoException {
        try {
            SelectQuery selectQuery = null;
            Table ent = new Table(tableName);
            selectQuery = new SelectQueryImpl( ent );
        
            String[] base = {"ADDRESSID"};
            selectQuery.addJoin(new Join(tableName, "Ipv4AddressConfiguration", base, base, 2));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            Criteria ct = new Criteria(new Column("Ipv4AddressConfiguration", "IPADDRESS"), address, 0); 
            ct = ct.and(new Criteria(new Column("Ipv4AddressConfiguration", "NETMASK"), netmask, 0));
            selectQuery.setCriteria(ct);
            DataObject confDO=getConfigurationRecord(selectQuery);
            return confDO.getFirstRow(tableName);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    public static Row getNetworkConfiguration(Row neCtxtRow) throws TopoException {
        // Returns null without querying when the context row names no network configuration.
        // Otherwise it reads the NetworkConfiguration row with that NAME.
        Object netName = neCtxtRow.get("NETWORKCONFIGNAME");
        if(netName == null) return null;
        Row netPK = new Row("NetworkConfiguration");
        netPK.set("NAME",netName);
        return getFirstConfRow(netPK);
    }
    
    public static Row getNetworkElementConfiguration(Row neCtxtRow) throws TopoException {
        // Same as getNetworkConfiguration, but keyed by NECONFIGNAME against
        // NetworkElementConfiguration.
        Object neName = neCtxtRow.get("NECONFIGNAME");
        if(neName == null) return null;
        Row nePK = new Row("NetworkElementConfiguration");
        nePK.set("NAME",neName);
        return getFirstConfRow(nePK);
    }
    
    public static Row getTypeRecordConfiguration(Row neCtxtRow) throws TopoException {
        // Only a missing TYPENAME returns null early. A null TYPE is still passed into the
        // criteria, which are combined with and, through the default client.
        if(neCtxtRow.get("TYPENAME") == null) return null;
        Row typeRecRow = null;
        try {
            Criteria criteria = new Criteria(new Column("TypeRecordConfiguration", "TYPENAME"),neCtxtRow.get("TYPENAME"),0); 
            criteria = criteria.and(new Criteria(new Column("TypeRecordConfiguration", "TYPE"),neCtxtRow.get("TYPE"),0));
            DataObject typeRecConf = getPersistence().get("TypeRecordConfiguration", criteria);
            typeRecRow = typeRecConf.getFirstRow("TypeRecordConfiguration");
            return typeRecRow;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch (RemoteException re) {
            throw new TopoException(re.getMessage(),re);
        }
    }

    public static Row getDiscoveryConfiguration(Row discConf) throws TopoException {
        Row row;
        Row discConfRow = null;
        try {
            // The value of the first primary-key column of any configuration row is taken as the
            // DiscoveryConfiguration NAME. Example: a row whose first PK value is X yields the
            // DiscoveryConfiguration named X.
            List pkCols = discConf.getPKColumns();
            String discConfName = (String) discConf.get((String) pkCols.get(0));
            row = new Row("DiscoveryConfiguration");
            row.set("NAME", discConfName);
            DataObject discConfDO = getPersistence().get("DiscoveryConfiguration", row);
            // containsTable guards against a result with no DiscoveryConfiguration table. In that
            // case getFirstRow is skipped and null is returned.
            if (discConfDO.containsTable("DiscoveryConfiguration")) {
                discConfRow = discConfDO.getFirstRow("DiscoveryConfiguration");
            }
        } catch (DataAccessException se) {
            throw new TopoException(se.getMessage(), se);
        } catch (RemoteException se) {
            throw new TopoException(se.getMessage(), se);
        }
        return discConfRow;
    }
}
