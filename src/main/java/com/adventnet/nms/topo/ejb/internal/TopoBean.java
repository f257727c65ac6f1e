package com.adventnet.nms.topo.ejb.internal;

import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.grouping.GroupingException;
import com.adventnet.grouping.ejb.GroupingRemote;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.ne.task.DiscoverComponent;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.ejb.ResourceContainment;
import com.adventnet.nms.topo.spgn.internal.StatusPropagationHandler;
import com.adventnet.nms.topo.spgn.internal.StatusPublisher;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.Operation;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.tree.TreeException;
import com.adventnet.tree.TreeManagerUtility;
import com.adventnet.tree.manager.TreeManager;
import com.adventnet.tree.query.TreeQuery;
import com.adventnet.tree.query.TreeQueryImpl;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.WorkFlowExecutionException;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.service.WorkEngineService;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Topology Session Bean which provides topology manipulation APIs
 */
public class TopoBean implements SessionBean {
    
    private SessionContext ctx;
    /**
     * Null until ejbCreate succeeds. The discovery start methods depend on it being set.
     */
    private WorkEngine we = null;
    
    String classname = TopoBean.class.getName();
    private Logger logger = Logger.getLogger(classname);
    
    /** Container callback method. Looks up the discovery WorkEngine, a CreateException is thrown in case of lookup failures */
    public void ejbCreate() throws CreateException {
        try {
            lookupConfiguration();
        } catch (TopoException e) {
            // A lookup failure surfaces as CreateException, so the container cannot create the
            // bean without a work engine.
            throw new CreateException(e.getMessage());
        }  
    }
    
    /**  Container callback method */
    public void ejbRemove(){ }
    
    /**  Container callback method */
    public void ejbActivate(){ }
    
    /**  Container callback method */
    public void ejbPassivate(){ }
    
    /**  Container callback method */
    public void setSessionContext(SessionContext ctx){
        this.ctx=ctx;  
    }
    
    /**
     * Invokes the <code> startDiscovery(boolean serverStartup) </code> with serverStartup = false.
     * @throws TopoException if the Discovery cannot be started properly
     */
    public void startDiscovery() throws TopoException {
        startDiscovery(false);
    }
        
    /**
     * Method to do the actual Discovery process invoked at the ServerStart if ServerStartup = true or invoked by other applications if ServerStartup = false.
     * @param serverStartup if true - Invoke the discovery for all NetworkConfiguration or NetworkElementConfiguration configured with the value 'DISCOVER_ON_STARTUP' = true.
     *      If false invoke the discovery for all NetworkConfiguration or NetworkElementConfiguration.
     * 
     * @throws TopoException if the Discovery cannot be started properly
     */
    public void startDiscovery(boolean serverStartup) throws TopoException {
        logger.entering("TopoBean", "startDiscovery");
        try {
            DataObject netList = getNetworkAddressConfigurations(serverStartup);
            logger.log(Level.FINEST,"List of NetworkConfigurations are {0}",netList);
            Iterator it = netList.getRows("AddressConfiguration");
            while(it.hasNext()){
                Row net = (Row)it.next();
                // A configuration with NETWORKNAME set takes the network path even if NENAME is
                // also set. NENAME is checked only when NETWORKNAME is null.
                if(net.get("NETWORKNAME")!=null) {
                    Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");
                    ipv4AddrConf.set("ADDRESSID", net.get("ADDRESSID"));
                    ipv4AddrConf = netList.findRow(ipv4AddrConf); 
                    DataObject dao=DiscoveryUtil.getNetwork(ipv4AddrConf);
                    // The Network is modelled and added only when the lookup finds none, so
                    // repeated starts do not add it twice.
                    if(!dao.containsTable("Network")) {
                        //Network has not been modelled so model it in its own Tx
                        DataObject networkDO=NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
                        networkDO.set("Network", "DISCOVERYSTATE", new Integer(1));
                        // newTx=true sends the add to the "Persistence-NT" persistence rather than
                        // the default one.
                        DataObject netDO= this.addResource(networkDO, true);
                        logger.log(Level.FINEST,"netDO added isssssssssssss "+netDO);
                    }
                    startDiscovery(net);
                } else if(net.get("NENAME") != null) {
                    Row ipv4AddrConf = new Row("Ipv4AddressConfiguration");
                    ipv4AddrConf.set("ADDRESSID", net.get("ADDRESSID"));
                    ipv4AddrConf = netList.findRow(ipv4AddrConf);
                    // For an NE configuration, IPADDRESS is replaced by the value
                    // IpUtil.getNetAddr derives from the address and netmask. The Network is then
                    // looked up and modelled by that value rather than by the NE's own address.
                    String netAddress = IpUtil.getNetAddr((String)ipv4AddrConf.get("IPADDRESS"), (String)ipv4AddrConf.get("NETMASK"));
                    ipv4AddrConf.set("IPADDRESS", netAddress);
                    DataObject dao=DiscoveryUtil.getNetwork(ipv4AddrConf);
                    if(!dao.containsTable("Network")) {
                        DataObject networkDO=NetworkDiscoveryStartTask.modelNetwork(ipv4AddrConf);
                        networkDO.set("Network", "DISCOVERYSTATE", new Integer(1));
                        this.addResource(networkDO, true);
                    }
                    startNetworkElementDiscovery(net);
                } else {
                    logger.log(Level.INFO,"No NetworkConfiguration or NetworkElementConfiguration configured for the AddressConfiguration {0}", new Object[] { net });
                }
            }
        }catch(DataAccessException dae){
            throw new TopoException(dae.getMessage(), dae);
        }catch(RemoteException dae){
            throw new TopoException(dae.getMessage(), dae);
        }
        finally {
            logger.exiting("TopoBean", "startDiscovery");
        }
    }
    
    /**
     * Checks whether NE's of the Network have already been discovered and schedules the corresponding Discovery process (Shallow/Deep/Rediscovery).
     * The Discovery process is submitted to the internal Scheduler using the method <code>DiscoveryUtil.enableSchedule</code>
     * @param addrConfig - AddressConfiguration for which the discovery has to be started.
     * @throws TopoException - thrown in case of any errors in scheduling of the Discovery process.
     */
    public void startDiscovery(Row addrConfig) throws TopoException {
        logger.entering("TopoBean", "startDiscovery", new Object[] { addrConfig });
        try{
            Scheduler sc = we.getScheduler(0);
            String scheduleName = null;
            // discoveryMode is reassigned on every path below, so this initial value never reaches
            // enableSchedule.
            int discoveryMode = 3;
            String netConfigName = (String)addrConfig.get("NETWORKNAME");
            
            Row row = new Row("NetworkConfiguration");
            row.set("NAME", netConfigName);
            DataObject netConfigDO = DiscoveryUtil.getPersistence().get("NetworkConfiguration", row);
            Row netConfig = netConfigDO.getFirstRow("NetworkConfiguration");
            
            Row ipv4addrRow = new Row("Ipv4AddressConfiguration");
            ipv4addrRow.set("ADDRESSID", addrConfig.get("ADDRESSID"));
            DataObject ipv4AddDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", ipv4addrRow);
            DataObject dao=DiscoveryUtil.getNetwork(ipv4AddDO.getFirstRow("Ipv4AddressConfiguration"));
            // The Network must already be modelled, because its RESOURCEID is read from the lookup
            // result. startDiscovery() models it before calling this method.
            List discoveredNEs = NetworkDiscoveryStartTask.getDiscoveredNEs((Long) dao.getFirstValue("Network","RESOURCEID"));
            
            // Null or empty means no NE has been discovered in this Network yet. The shallow
            // schedule is tried first, with mode 10. If the configuration names no shallow
            // schedule, the deep schedule is used, with mode 11.
            if((discoveredNEs==null)||(discoveredNEs.size()==0)) { //Network Discovery for the first time.
                scheduleName = DiscoveryUtil.getScheduleName(netConfig, "ShallowDiscoverySchedule");
                discoveryMode = 10;
                Object[] logParmas = new Object[] {netConfig, scheduleName};
                logger.log(Level.FINEST, "Shallow discovery started for Network {0} with Scheduler name {1}", logParmas);
                if(scheduleName == null) {
                    scheduleName = DiscoveryUtil.getScheduleName(netConfig, "DeepDiscoverySchedule"); 
                    discoveryMode = 11;
                    Object[] logParmas_deep = new Object[] {netConfig, scheduleName}; 
                    logger.log(Level.FINEST, "Deep discovery started for Network {0} with Scheduler name {1}", logParmas_deep);
                }
            } else {
                // Once NEs exist, the fixed "NetworkDiscoverySchedule" is used with mode 12,
                // whatever schedules the configuration names.
                scheduleName = "NetworkDiscoverySchedule";
                discoveryMode = 12; 
                Object[] logParmas = new Object[] {netConfig, scheduleName}; 
                logger.log(Level.FINEST, "Rediscovery started for Network {0} with Scheduler name {1}", logParmas);
            }
            // Reached only when neither a shallow nor a deep schedule is configured for a
            // first-time discovery. Nothing is scheduled in that case.
            if(scheduleName == null) {
                throw new TopoException(" Error in scheduling scheduleName is null for "+netConfig);
            }
            DiscoveryUtil.enableSchedule(sc, netConfig, scheduleName, discoveryMode, addrConfig);
        } catch(DataAccessException dae) {
            logger.logp(Level.WARNING, "TopoBean", "startDiscovery", dae.getMessage(), dae);
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            logger.logp(Level.WARNING, "TopoBean", "startDiscovery", dae.getMessage(), dae);
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting("TopoBean", "startDiscovery");
        }
        
    }
     /**
     * Invokes <code>stopDiscovery(Row addrConfig)</code> for the configured Network/NE's.
     * @throws TopoException - thrown if Discovery cannot be stopped properly
     */
    public void stopDiscovery() throws TopoException {
        logger.entering("TopoBean", "stopDiscovery");
        try {
            DataObject netList = getNetworkAddressConfigurations(false);
            logger.log(Level.FINEST,"List of NetworkConfigurations are {0}",netList);
            Iterator it = netList.getRows("NetworkConfiguration");
            while(it.hasNext()) {
                Row net = (Row)it.next();
                stopDiscovery(net);
            }
        } catch(DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae){
            throw new TopoException(dae.getMessage(), dae);
        }
        finally {
            logger.exiting("TopoBean", "stopDiscovery");
        }
    }
    
    /**
     * Stops the Discovery of the NT corresponding to the addrConfig passed. Currently does nothing.
     * @param addrConfig - AddressConfiguration corresponding to the NetWork or NE which has to be stopped.
     * @throws TopoException - thrown if Discovery cannot be stopped properly
     */
    public void stopDiscovery(Row addrConfig) throws TopoException {
        logger.entering("TopoBean", "stopDiscovery", new Object[]{addrConfig});
        logger.exiting("TopoBean", "stopDiscovery");
    }
    
    /**
     * Stops the Discovery of the Address corresponding to the ADDRESSID passed.
     * @param addrId - ADDRESSID of the Address for which Discovery is going on.
     * @throws TopoException - thrown if Discovery cannot be stopped properly
     */
    public void stopDiscovery(Long addrId) throws TopoException {
        DiscoveryUtil.stopDiscovery(addrId);
    }
    
    /**
     * Method invoked by other applications to start the Discovery of an NE.
     * @param addrConfig - AddressConfiguration corresponding to the NE.
     * @throws TopoException - thrown if Discovery cannot be started properly
     */
    public void startNetworkElementDiscovery(Row addrConfig) throws TopoException {
        logger.entering("TopoBean", "startNetworkElementDiscovery", new Object[] { addrConfig });
        try{
            Scheduler sc = we.getScheduler(0);
            String scheduleName = null;
            int discoveryMode = 3;
            String neConfigName = (String)addrConfig.get("NENAME");
            
            Row row = new Row("NetworkElementConfiguration");
            row.set("NAME", neConfigName);
            DataObject neConfigDO = DiscoveryUtil.getPersistence().get("NetworkElementConfiguration", row);
            Row neConfig = neConfigDO.getFirstRow("NetworkElementConfiguration");
            Row ipv4addrRow = new Row("Ipv4AddressConfiguration");
            ipv4addrRow.set("ADDRESSID", addrConfig.get("ADDRESSID"));
            DataObject ipv4AddDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", ipv4addrRow);
            
            ipv4addrRow = ipv4AddDO.getFirstRow("Ipv4AddressConfiguration");
            // As in startDiscovery(), the Network is looked up by the value getNetAddr derives
            // from the NE address and netmask.
            ipv4addrRow.set("IPADDRESS", IpUtil.getNetAddr((String)ipv4addrRow.get("IPADDRESS"), (String)ipv4addrRow.get("NETMASK")));
            DataObject dao=DiscoveryUtil.getNetwork(ipv4addrRow);
            // A missing Network is modelled here only to obtain its RESOURCEID. Unlike
            // startDiscovery(), the result is not passed to addResource.
            if(!dao.containsTable("Network")) {
                dao=NetworkDiscoveryStartTask.modelNetwork(ipv4addrRow);
            }
            List discoveredNEs = NetworkDiscoveryStartTask.getDiscoveredNEs((Long) dao.getFirstValue("Network","RESOURCEID"));
            
            if((discoveredNEs==null)||(discoveredNEs.size()==0)) { //NE Discovery for the first time.
                scheduleName = DiscoveryUtil.getScheduleName(neConfig, "ShallowDiscoverySchedule");
                discoveryMode = 10;
                Object[] logParmas = new Object[] {neConfig, scheduleName};
                logger.log(Level.FINEST, "Shallow discovery started for Network {0} with Scheduler name {1}", logParmas);
                if(scheduleName == null) {
                    scheduleName = DiscoveryUtil.getScheduleName(neConfig, "DeepDiscoverySchedule"); 
                    discoveryMode = 11;
                    Object[] logParmas_deep = new Object[] {neConfig, scheduleName}; 
                    logger.log(Level.FINEST, "Deep discovery started for Network {0} with Scheduler name {1}", logParmas_deep);
                }
            } else {
                scheduleName = "NetworkDiscoverySchedule";
                discoveryMode = 12; 
                Object[] logParmas = new Object[] {neConfig, scheduleName}; 
                logger.log(Level.FINEST, "Rediscovery discovery started for Network {0} with Scheduler name {1}", logParmas);
            }
            if(scheduleName == null) {
                throw new TopoException(" Error in scheduling scheduleName is null for "+neConfig);
            }
            // The original AddressConfiguration row is scheduled, not the Ipv4AddressConfiguration
            // row whose IPADDRESS was rewritten above.
            DiscoveryUtil.enableSchedule(sc, neConfig, scheduleName, discoveryMode, addrConfig);
        }catch(DataAccessException dae){
            logger.logp(Level.WARNING, "TopoBean", "startNetworkElementDiscovery", dae.getMessage(), dae);
            throw new TopoException(dae.getMessage(), dae);
        }catch(RemoteException dae){
            logger.logp(Level.WARNING, "TopoBean", "startNetworkElementDiscovery", dae.getMessage(), dae);
            throw new TopoException(dae.getMessage(), dae);
        }finally {
            logger.exiting("TopoBean", "startNetworkElementDiscovery");
        }
        
    }
    
    /**
     * Method invoked by the UI/Other Applications to start the Discovery process for a NT by identifying the corresponding NetworkConfiguration through the RESOURCEID passed. 
     * @param resourceId - RESOURCEID of the Network to be discovered.
     * @throws TopoException - thrown if Discovery cannot be started properly
     */
    public void startNetworkDiscovery(long resourceId) throws TopoException {
        logger.entering("TopoBean", "startNetworkDiscovery", new Object[] { new Long(resourceId) });
        try {
            SelectQuery query1 = new SelectQueryImpl(new Table("Network"));
            query1.addSelectColumn(new Column("IPv4Address", "*"));
            String[] networkAddressIdColumn = {"NETWORKADDRESSID"};
            String[] addressIdColumn = {"ADDRESSID"};
            // The Network is mapped to its IPv4Address through NETWORKADDRESSID, and that ADDRESS
            // is matched against the IPADDRESS of the address configurations below.
            query1.addJoin(new Join("Network","IPv4Address",networkAddressIdColumn,addressIdColumn,2));
            Criteria networkCriteria = new Criteria(new Column("Network","RESOURCEID"),new Long(resourceId),0);
            query1.setCriteria(networkCriteria);
            DataObject ipDO = DiscoveryUtil.getPersistence().get(query1);
            Row ipRow = ipDO.getFirstRow("IPv4Address");
            
            
            SelectQuery query2 = new SelectQueryImpl(new Table("NetworkConfiguration"));
            query2.addSelectColumn(new Column("NetworkConfiguration", "*"));
            query2.addJoin(new Join("NetworkConfiguration","Ipv4AddressConfiguration",addressIdColumn,addressIdColumn,2));
            Criteria ipAddressCriteria = new Criteria(new Column("Ipv4AddressConfiguration","IPADDRESS"),ipRow.get("ADDRESS"),0);
            query2.setCriteria(ipAddressCriteria);
            DataObject netConfigDO = DiscoveryUtil.getPersistence().get(query2);
            // The first matching NetworkConfiguration row is the one passed on. Other
            // configurations with the same address are not started.
            Row netConfigurationRow = netConfigDO.getFirstRow("NetworkConfiguration");
            startDiscovery(netConfigurationRow);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting("TopoBean", "startNetworkDiscovery");
        }
    }
    
    /**
     * Method invoked by the UI/Other Applications to stop the Discovery process for a NT by identifying the corresponding AddressConfiguration through the RESOURCEID passed. 
     * @param resourceId - RESOURCEID of the Network to be stopped.
     * @throws TopoException - thrown if cannot be stopped properly
     */
    public void stopNetworkDiscovery(long resourceId) throws TopoException {
        logger.entering("TopoBean", "startNetworkDiscovery", new Object[] { new Long(resourceId) });
        try {
            SelectQuery query1 = new SelectQueryImpl(new Table("Network"));
            query1.addSelectColumn(new Column("IPv4Address", "*"));
            String[] networkAddressIdColumn = {"NETWORKADDRESSID"};
            String[] addressIdColumn = {"ADDRESSID"};
            query1.addJoin(new Join("Network","IPv4Address",networkAddressIdColumn,addressIdColumn,2));
            Criteria networkCriteria = new Criteria(new Column("Network","RESOURCEID"),new Long(resourceId),0);
            query1.setCriteria(networkCriteria);
            DataObject ipDO = DiscoveryUtil.getPersistence().get(query1);
            Row ipRow = ipDO.getFirstRow("IPv4Address");
            
            Criteria ipAddressCriteria = new Criteria(new Column("Ipv4AddressConfiguration","IPADDRESS"),ipRow.get("ADDRESS"),0);
            DataObject addressConfigDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration",ipAddressCriteria);
            Row addressConfigurationRow = addressConfigDO.getFirstRow("Ipv4AddressConfiguration");
            stopDiscovery(addressConfigurationRow);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting("TopoBean", "startNetworkDiscovery");
        }
    }
    
    /**
     * Method invoked by the UI/Other Applications to start the Discovery process for an NE identified by the RESOURCEID passed. 
     * @param resourceId - RESOURCEID of the NE to be discovered.
     * @throws TopoException - thrown if cannot be started properly
     */
    public void startNetworkElementDiscovery(long resourceId) throws TopoException {
        logger.entering("TopoBean", "startNetworkDiscovery", new Object[] { new Long(resourceId) });
        try {
            Criteria criteria = new Criteria(new Column("NetworkElement", "RESOURCEID"), new Long(resourceId), 0);
            DataObject networkElementDO = DiscoveryUtil.getPersistence().get("NetworkElement", criteria);
            // An unknown RESOURCEID is logged and the method returns normally, without an
            // exception.
            if(!networkElementDO.containsTable("NetworkElement")) {
                logger.log(Level.INFO,"The RESOURCEID {0} passed does not correspond to any NetworkElement",new Object[] {new Long(resourceId)});
                return;
            }
            Criteria criteria_net = new Criteria(new Column("NENetwork", "RESOURCEID"), new Long(resourceId), 0);
            DataObject neNetworkDO = DiscoveryUtil.getPersistence().get("NENetwork", criteria_net);
            Row neNetworkRow = neNetworkDO.getFirstRow("NENetwork");
            Long netId = (Long)neNetworkRow.get("RESOURCEID");
            
            //Fetch the IPv4Address of the NE's interface and start discovery
            String[] rId = {"RESOURCEID"};
            String[] networkElementId = {"NETWORKELEMENTID"};
            String[] neInterfaceAddressId = {"NEINTERFACEADDRESSID"};
            String[] addressId = {"ADDRESSID"};
            // The join chain runs NetworkElement to NEComponent to NEInterface, then to
            // IPInterface and IPv4Address. The query has no ordering, so for an NE with several
            // addresses, the first row returned decides which address is discovered.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkElement"));
            selectQuery.addSelectColumn(new Column("NEInterface", "*"));
            selectQuery.addSelectColumn(new Column("IPInterface", "*"));
            selectQuery.addSelectColumn(new Column("IPv4Address", "*"));
            selectQuery.addJoin(new Join("NetworkElement", "NEComponent", rId, networkElementId, 2));
            selectQuery.addJoin(new Join("NEComponent", "NEInterface", rId, rId, 2));
            selectQuery.addJoin(new Join("NEInterface", "IPInterface", rId, rId, 2));
            selectQuery.addJoin(new Join("NEInterface", "IPv4Address", neInterfaceAddressId, addressId, 2));
            selectQuery.setCriteria(new Criteria(new Column("NetworkElement", "RESOURCEID"), new Long(resourceId), 0));
            DataObject niDO = DiscoveryUtil.getPersistence().get(selectQuery);
            Row ipv4AddrRow = niDO.getFirstRow("IPv4Address");
            
            String address = (String)ipv4AddrRow.get("ADDRESS");
            Row ipinterfaceRow = niDO.getFirstRow("IPInterface");
            Boolean isDhcp=(Boolean)ipinterfaceRow.get("DHCPENABLED");
            
            Criteria criteria_neCtxt = new Criteria(new Column("NEContext", "NETWORKELEMENTID"), new Long(resourceId), 0);
            DataObject neContextDO = DiscoveryUtil.getPersistence().get("NEContext", criteria_neCtxt);
            Row neCtxtRow = neContextDO.getFirstRow("NEContext");
            String neConfigName = (String)neCtxtRow.get("NECONFIGNAME");
            String networkConfigName = (String)neCtxtRow.get("NETWORKCONFIGNAME");
            // A new NEContext row is built from the stored ids and configuration names, with
            // NETWORKID taken from NENetwork.
            Row neCtxt = new Row("NEContext");
            neCtxt.set("NETWORKELEMENTID", new Long(resourceId));
            neCtxt.set("NETWORKID", netId);
            neCtxt.set("NETWORKCONFIGNAME",networkConfigName);
            neCtxt.set("NECONFIGNAME",neConfigName);
            // Mode 12 is the same value the scheduler paths pair with "NetworkDiscoverySchedule"
            // when NEs already exist.
            NetworkDiscoveryStartTask.startNetworkElementDiscovery(neCtxt, address, null, 12, false,true,isDhcp,true);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting("TopoBean", "startNetworkElementDiscovery");
        }
    }
    
    /**
     * Refreshes the resource by discovering it again. Currently does nothing.
     * @param resourceID - RESOURCEID of the resource to be refreshed.
     * @throws TopoException - thrown if cannot be started properly
     */
    public void refreshDiscovery(long resourceID) throws TopoException {
    }
    
    /**
     * Adds the Data object of a resource to the MSA by invoking <code>addResource(dao, false)</code>.
     * @param dao - Represents the DataObject built after discovery.
     * @throws TopoException - thrown if the resource cannot be added
     */
    public DataObject addResourceInNewTransaction(DataObject dao) throws TopoException {
        logger.entering(classname, "addResourceInNewTransaction", new Object[] { dao });
        return addResource(dao,false);
    }
    
    /**
     * Adds the DataObject to the persistence layer without passing it through the filters.
     * @param dao - Represents the DataObject built after discovery.
     * @throws TopoException - thrown if the DataObject cannot be added
     */
    public DataObject addDOInNewTransaction(DataObject dao) throws TopoException {
        // Persists the DataObject exactly as given: no filters, no default RESOURCENAME or
        // CREATIONTIME, and no Operation property.
        logger.entering(classname, "addDOInNewTransaction", new Object[] { dao });
        try {
            return DiscoveryUtil.getPersistence().add(dao);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "addDOInNewTransaction", dao);
        }
    }
    
    /**
     * Adds the Data object of the resources to the MSA after passing it through the TopoFilters. 
     * @param dao - Represents the DataObject built after discovery.
     * @param newTx - true if the add has to be done with the "Persistence-NT" persistence
     * @throws TopoException - thrown if the resource cannot be added
     */
    private DataObject addResource(DataObject dao, boolean newTx) throws TopoException {
        logger.entering(classname, "addResource", new Object[] { dao });
        if(dao == null){
            throw new IllegalArgumentException("DataObject cannot be null");
        }
        try {
            // The Operation message property is set before any filter or persistence call in this
            // method. Add, update, delete, status and managed-state calls each set a different
            // value.
            Operation.addMessageProperty("Operation", new Integer(40));
            Iterator it = dao.getRows("Resources");
            while(it.hasNext()) {
                // Set a default RESOURCENAME and the CREATIONTIME for each resource
                Row row = (Row)it.next();                
                String resourceName = (String)row.get("RESOURCENAME");
                logger.log(Level.FINEST, "RESOURCENAME obtained for row {0} is {1}", new Object[] {row, resourceName});
                // A resource without RESOURCENAME is named by its RESOURCEID.
                if(resourceName==null) {
                    row.set("RESOURCENAME", row.get("RESOURCEID"));
                }
                // CREATIONTIME is always overwritten on add, while updateResource sets it only
                // when it is missing.
                row.set("CREATIONTIME",new Long(System.currentTimeMillis()));
                
                Iterator mrIt = dao.getRows("ManagedResource", row);
                if(mrIt.hasNext()) {
                    Row mrRow = (Row)mrIt.next();
                    Iterator neIt = dao.getRows("NetworkElement", mrRow);
                    if(neIt.hasNext()) {
                        Row neRow = (Row)neIt.next();
                        dao.getFirstRow("NENetwork", neRow);
                    }
                    Iterator neIfcIt = dao.getRows("NEInterface", mrRow);
                    if(neIfcIt.hasNext()) {
                        Row neIfcRow = (Row)neIfcIt.next();
                        Iterator ipIt = dao.getRows("IPInterface", neIfcRow);
                        if(ipIt.hasNext()) {
                            Row ifRow = (Row)ipIt.next();
                            dao.getFirstRow("IPInterfaceNetwork",ifRow);
                        }
                    }
                }
                
            }
            dao = (DataObject)passThroughFilters(dao, "ADD");
            // A null result from the filters aborts the add before anything is persisted.
            if(dao == null) {
                throw new TopoException("Null value returned from filters");
            }
            if (newTx) {
                dao = DiscoveryUtil.getPersistence("Persistence-NT").add(dao);
            } else {
                dao = DiscoveryUtil.getPersistence().add(dao);
            }
            
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "addResource", dao);
        }
        return dao;
    }
    
    /**
     * Method invoked by the Other Applications to add the Data object of the resource to the MSA. 
     * @param dao - Represents the DataObject built after discovery.
     * @throws TopoException - thrown if the resource cannot be added
     */
    public DataObject addResource(DataObject dao) throws TopoException {
        return addResource(dao,false);
    }
    
    /**
     * Method invoked by the Other Applications to get the Resource DO of a Resource.
     * The Row passed identifies the Resource uniquely by the RESOURCEID that is passed.
     * @param row - contains the RESOURCEID of the Resource for which detailed information has to be obtained.
     * @throws TopoException - thrown if the resource cannot be obtained
     */
    public DataObject getResource(Row row) throws TopoException {
        logger.entering(classname, "getResource", new Object [] {row});
        DataObject dao=null;
        try{
            java.util.List list = new java.util.ArrayList();
            list.add("Resources");
            // The same single-entry list ["Resources"] is passed in both list arguments.
            dao = DiscoveryUtil.getPersistence().getForPersonalities(list,
                    list, row);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getResource", dao);
        }
        return dao;
    }
    
    /**
     * Method invoked by the Other Applications to check if a Resource exists in the MSA using the RESOURCEID uniquely identifying it. 
     * @param row - contains the RESOURCEID of the Resource to be checked.
     * @return - returns true if the resource present in the MSA, else returns false.
     * @throws TopoException - thrown if the check fails
     */
    public boolean isResourcePresent(Row row) throws TopoException {
        logger.entering(classname, "isResourcePresent", new Object [] {row});
        boolean result =false;
        try{
            // The resource is present when at least one Resources row matches the key row.
            DataObject dao = DiscoveryUtil.getPersistence().get("Resources", row);
            Iterator it = dao.getRows("Resources");
            if(it.hasNext()) {
                result = true;
            } else {
                result = false;
            }
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "isResourcePresent");
        }
        return result;
    }
    
    /**
     * Method invoked by the Other Applications to get the DataObject of the Resources which match the Rows passed in the List.
     * @param rows - contains the List of rows of the Resources to be retrieved.
     * @return DataObject with all Resources matching the list
     * @throws TopoException - thrown if query fails to obtain results from MSA.
     */
    public DataObject getResources(List rows) throws TopoException {
        logger.entering(classname, "getResources", new Object [] {rows});
        DataObject dao=null;
        try {
            dao = DiscoveryUtil.getPersistence().get("Resources",rows);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getResources", dao);
        }
        return dao;
    }
    
    /**
     * Method invoked by the Other Applications to get the DataObject of the Resources which match the SelectQuery.
     * @param query - SelectQuery which contains the query details.
     * @return DataObject with all Resources matching the Criteria
     * @throws TopoException - thrown if query fails to obtain results MSA.
     */
    public DataObject getResources(SelectQuery query) throws TopoException {
        logger.entering(classname, "getResources", new Object [] {query});
        DataObject dao=null;
        try {
            dao = DiscoveryUtil.getPersistence().get(query);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getResources", dao);
        }
        return dao;
    }
    
    /**
     * Method invoked by the Other Applications to get the DataObject of the Network Elements which are part of a Network. The corresponding netName gets the DataObject.
     * @param netName - NETWORKNAME of the Network for which data consisting of all the NE's has to be obtained.
     * @return DataObject containing the Row-wise details of the NE's belonging to the Network named netName
     * @throws TopoException - thrown if query fails to obtain results from MSA.
     */
    public DataObject getNetworkElements(String netName) throws TopoException {
        logger.entering(classname, "getNetworkElements", netName);
        DataObject dao = null;
        try{
            if (netName == null) {
                throw new IllegalArgumentException("NetworkElements cannot be returned for a null argument");
            }
            String [] baseColumns ={"RESOURCEID"};
            String [] networkColumn={"NETWORKID"};
            SelectQuery query = new SelectQueryImpl(new Table("Network"));
            Join join = new Join("Network", "NENetwork", baseColumns, networkColumn, 2);
            query.addJoin(join);
            Join join1= new Join("NENetwork", "NetworkElement", baseColumns , baseColumns , 2);
            query.addJoin(join1);
            Column selectColumn = new Column("NetworkElement", "*");
            query.addSelectColumn(selectColumn);
            query.setCriteria(new Criteria(new Column("Network","NETWORKNAME"),netName,0));
            dao=DiscoveryUtil.getPersistence().get(query);
            Iterator neRows = dao.getRows("NetworkElement");
            List neId=new ArrayList();
            while(neRows.hasNext()) {
                Row neRow = (Row)neRows.next();
                neId.add(neRow);
            }
            // The NetworkElement rows found by name are used as keys to read the full
            // NetworkElement personality data, rather than returning only the joined
            // NetworkElement columns.
            DataObject neDOS = DiscoveryUtil.getPersistence().getForPersonality("NetworkElement", neId);
            return neDOS;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getNetworkElements", dao);
        }
    }
    
    /**
     * Method invoked by the Other Applications to get the DataObject of the NEInterfaces which are part of a Network. The corresponding netName gets the DataObject.
     * @param netName - NETWORKNAME of the Network for which data consisting of all the NEInterfaces has to be obtained.
     * @return DataObject containing the Row-wise details of the NEInterfaces belonging to the Network named netName
     * @throws TopoException - thrown if query fails to obtain results from MSA.
     */
    public DataObject getNEInterfaces(String netName) throws TopoException {
        DataObject ifdao=null;
        try { 
            DataObject dao = getNetworkElements(netName);
            // The NE RESOURCEIDs become the id array that NEComponent.NETWORKELEMENTID is matched
            // against below.
            long id[] = getIds("NetworkElement",dao);
            
            String [] resourceCol ={"RESOURCEID"};
            String [] neCol={"NETWORKELEMENTID"};
                        
            SelectQuery selectQuery = new SelectQueryImpl(new Table("NetworkElement"));
            selectQuery.addJoin(new Join("NetworkElement", "NEComponent", resourceCol, neCol, 2));
            selectQuery.addJoin(new Join("NEComponent", "NEInterface", resourceCol, resourceCol, 2));
            selectQuery.addSelectColumn(new Column("NEInterface", "*"));
            selectQuery.setCriteria(new Criteria(new Column("NEComponent","NETWORKELEMENTID"),id,8));
            ifdao=DiscoveryUtil.getPersistence().get(selectQuery);
            Iterator interfaceRows = ifdao.getRows("NEInterface");
            List interfaceId=new ArrayList();
            while(interfaceRows.hasNext()) {
                Row interfaceRow = (Row)interfaceRows.next();
                interfaceId.add(interfaceRow);
            }
            // As in getNetworkElements, the interface rows are re-read as full NEInterface
            // personalities.
            DataObject interfaceDOS=DiscoveryUtil.getPersistence().getForPersonality("NEInterface", interfaceId);
            return interfaceDOS;
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getNEInterfaces", ifdao);
        }
    }
    
    /**
     * Method invoked by the Other Applications to get the DataObject of the NetworkElementComponents (NEComponents) of a NetworkElement.
     * @param neName - NETWORKELEMENTNAME of the NetworkElement for which data consisting of all the NEComponents has to be obtained.
     * @return DataObject containing the Row-wise details of the NEComponents belonging to the NetworkElement named neName
     * @throws TopoException - thrown if query fails to obtain results from MSA.
     */
    public DataObject getNEComponents(String neName) throws TopoException {
        logger.entering(classname, "getNEComponents", neName);
        DataObject result=null;
        try {
            Table ent = new Table("NetworkElement");
            SelectQuery selectQuery= new SelectQueryImpl(ent);
            String [] ncCols ={"NETWORKELEMENTID"};
            String [] neCols={"RESOURCEID"};
            selectQuery.addJoin(new Join("NetworkElement", "NEComponent", neCols, ncCols, 2));
            selectQuery.addJoin(new Join("NEComponent", "Resources", neCols, neCols, 2));
            
            selectQuery.addSelectColumn(new Column("Resources", "*"));
            selectQuery.addSelectColumn(new Column("NEComponent", "*"));
            
            Column at = new Column("NetworkElement","NETWORKELEMENTNAME");
            Criteria criteria = new Criteria(at,neName,0);
            selectQuery.setCriteria(criteria);
            
            result = DiscoveryUtil.getPersistence().get(selectQuery);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getNEComponents", result);
        }
        return result;
    }
    
    /**
     * Returns all rows of the Resources table. 
     * @return DataObject containing the rows of the Resources table.
     * @throws TopoException - thrown if query fails to obtain results from MSA.
     */
    public DataObject getAllGroups() throws TopoException {
        logger.entering(classname, "getAllGroups");
        DataObject result=null;
        try {
            Table ent = new Table("Resources");
            SelectQuery selectQuery= new SelectQueryImpl(ent);
            String [] column ={"RESOURCEID"};
            Column selectAt = new Column("Resources", "*");
            selectQuery.addSelectColumn(selectAt);
            result = DiscoveryUtil.getPersistence().get(selectQuery);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "getAllGroups", result);
        }
        return result;
    }
    /**
     * Updates the resource in the MSA by invoking <code>updateResource(dao)</code>.
     * @param dao - contains both the resourcedata and the relations after discovery.
     * @throws TopoException - thrown if update fails.
     */
    public DataObject updateResourceInNewTransaction(DataObject dao) throws TopoException {
        return updateResource(dao);
    }
    
    /**
     * Method invoked by the Discovery Process and other Applications to update the resource to the MSA. 
     * For example, modified ResourceName etc., can be updated to the MSA. 
     * Also this method is used to perform batch updates (update of more than one row)
     * The dao passed is filtered and then updated by calling <code>DiscoveryUtil.getPersistence().update(dao)</code>.
     * @param dao - contains both the resourcedata and the relations after discovery.
     * @throws TopoException - thrown if update fails.
     */
    public DataObject updateResource(DataObject dao) throws TopoException {
        logger.entering(classname, "updateResource", dao);
        if(dao == null){
            throw new IllegalArgumentException("DataObject cannot be null");
        }
        try {
            Operation.addMessageProperty("Operation", new Integer(41));
            List operations = dao.getOperations();
            
            Iterator it = dao.getRows("Resources");
            while(it.hasNext()) {
                // Set a default RESOURCENAME and CREATIONTIME where none is given
                
                Row row = (Row)it.next();
                Object resourceName = row.get("RESOURCENAME");
                Long creationTime=(Long)row.get("CREATIONTIME");
                Object []logParams=new Object[] { row, resourceName, creationTime };
                logger.log(Level.FINEST, " RESOURCENAME and CREATIONTIME obtained fori Row {0} are {1}, {2} respectively", logParams);
                if(resourceName==null) {
                    row.set("RESOURCENAME", row.get("RESOURCEID"));
                }
                // Unlike addResource, an existing CREATIONTIME is kept on update.
                if(creationTime==null) {
                    row.set("CREATIONTIME",new Long(System.currentTimeMillis()));
                }
                
                // If the first modified column of an AlarmStateHolder row is ALARMSTATUS,
                // reset it to its original value so the status is not changed through this method.
                for (int i=0; i < operations.size(); i++) {
                    ActionInfo info = (ActionInfo)operations.get(i);
                    if (info.getOperation() == 2) {
                        Row modRow = (Row)info.getValue();
                        if(modRow.getTableName().equals("AlarmStateHolder")){ 
                            Row ashRow = (Row )dao.getFirstRow("AlarmStateHolder", modRow);
                            List modifiedCols = ashRow.getChangedColumnIndices();
                            logger.log(Level.FINEST, " The modified columns of AlarmStateHandler are {0}", modifiedCols);
                            if (modifiedCols != null) {
                                // Only the first changed column index is examined. A change to
                                // ALARMSTATUS that is not listed first is kept.
                                int index = ((Integer)modifiedCols.get(0)).intValue();
                                List oldValue = ashRow.getOriginalValues();
                                logger.log(Level.FINEST,"Original Values are {0}", oldValue);
                                // The changed indices are treated as 1-based, while getColumns is
                                // read 0-based. For example, index 3 selects columns.get(2), and
                                // the same position is used to read the original value.
                                index--;
                                List columnNames = ashRow.getColumns();
                                String columnName = (String)columnNames.get(index);
                                if (columnName.equals("ALARMSTATUS")) {
                                    ashRow.set("ALARMSTATUS",oldValue.get(index));
                                    // The restored row is written back into the DataObject, so the
                                    // filters and the update below see the original ALARMSTATUS.
                                    dao.updateRow(ashRow);
                                }
                            }
                        }
                    }
                }
                // This call sits inside the Resources loop, so it runs once per Resources row.
                // Each matching ManagedStateHolder change is applied through setContactState,
                // which does its own filter pass and its own persistence update, separate from the
                // update at the end of this method.
                updateContactState(dao,operations);
            }
            // The filters run only after the defaults and the ALARMSTATUS reset, so they see the
            // adjusted DataObject. They may return a different object, and that object is the one
            // persisted.
            dao = (DataObject)passThroughFilters(dao, "UPDATE");
            if(dao == null) {
                throw new TopoException("Null value returned from filters for Update operations");
            }
            return DiscoveryUtil.getPersistence().update(dao);
            
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "updateResource");
        }
    }
    
    /**
     * Not implemented; always throws a TopoException.
     * @param query -  SelectQuery contains the query details. 
     * @param attributes - Map containing the <ColumnAlias, Object> mapping.
     * @throws TopoException - always thrown.
     */
    public DataObject updateResources(SelectQuery query, Map attributes) throws TopoException {
        throw new TopoException(" This method is not yet implemented");
    }
    
    /**
     * Converts the String value to the Java type matching the column's data type in the table
     * metadata: INTEGER gives Integer, BIGINT gives Long, CHAR keeps the String, and BOOLEAN gives
     * Boolean, which is true only for "true" in any letter case. Any other data type returns null.
     */
    private Object getColumnValue(String tableName, String colName, String value) throws TopoException {
        try {
            String dataType = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(colName).getDataType();
            logger.log(Level.FINEST, "StatusInfo value are TableName {0}, ColumnName {1}, Value DataType {2}", new Object[] {tableName,colName,dataType});
            if(dataType.equals("INTEGER")) {
                return new Integer(value.toString());
            } else if(dataType.equals("BIGINT")) {
                return new Long(value.toString());
            } else if(dataType.equals("CHAR")) {
                return value;
            } else if(dataType.equals("BOOLEAN")) {
                return new Boolean(value.toString());
            }
        } catch(MetaDataException mde) {
            throw new TopoException("Exception occured while getting status info values", mde);
        }
        return null;
    }
    
    /**
     * Method invoked by the other applications to update the status in the MSA. 
     * The corresponding dao passed contains a StatusInfo each row specifying the table and column whose value has to be updated.
     * Each table specified in the Rows of StatusInfo is obtained in another DataObject. This DO is then modified and merged.
     * Finally the merged DO is updated in the MSA and published.
     * @param statusInfos - StatusInfos of the Resources whose status has to be changed.
     * @throws TopoException - thrown if updateStatus fails.
     */
    public void updateStatus(DataObject statusInfos) throws TopoException {
        logger.entering(classname, "updateStatus", statusInfos);
        // tableIDMap maps each table name to the distinct RESOURCEIDs that have StatusInfo rows
        // for that table. idValMap maps each RESOURCEID to a map of Column (table plus column) to
        // converted value, covering every table named for that id. Example: StatusInfo rows (5,
        // AlarmStateHolder, ALARMSTATUS, "3") and (5, ManagedStateHolder, MANAGED, "false") give
        // tableIDMap {AlarmStateHolder=[5], ManagedStateHolder=[5]} and idValMap
        // {5={AlarmStateHolder.ALARMSTATUS=3, ManagedStateHolder.MANAGED=false}}.
        HashMap tableIDMap =new HashMap();
        HashMap idValMap=new HashMap();
        List iDs = new ArrayList();
        try {
            Operation.addMessageProperty("Operation", new Integer(43));
            if (statusInfos == null) {
                throw new TopoException("The StatusInfo list cannot be null");
            }
            Iterator it = statusInfos.getRows("StatusInfo");
            while(it.hasNext()) {
                Row row = (Row)it.next();
                Long rId = (Long) row.get("RESOURCEID");
                String tableName = (String) row.get("TABLENAME");
                String columnName = (String) row.get("COLUMNNAME");
                String colValue = (String) row.get("VALUE");
                // VALUE arrives as a String and is converted to the stored column type before
                // grouping, so a NumberFormatException from a bad INTEGER or BIGINT value escapes
                // this method unwrapped.
                Object value = getColumnValue(tableName, columnName, colValue);
                logger.log(Level.FINEST, "StatusInfo row is {0}", row);
                
                if(!iDs.contains(rId)) {
                    iDs.add(rId);
                }
                if(tableIDMap.containsKey(tableName)) {
                    List list = (List)tableIDMap.get(tableName);
                    if(!list.contains(rId)) {
                        list.add(rId);
                        tableIDMap.put(tableName, list);
                    }
                } else {
                    List list = new ArrayList();
                    list.add(rId);
                    tableIDMap.put(tableName, list);
                }
                
                if(idValMap.containsKey(rId)) {
                    Map map = (Map)idValMap.get(rId);
                    Column column=new Column(tableName, columnName);
                    // A second StatusInfo row for the same resource, table and column replaces the
                    // earlier value, so the last row in the DataObject wins.
                    map.put(column, value);
                    idValMap.put(rId, map);
                } else {
                    HashMap map = new HashMap();
                    Column column = new Column(tableName, columnName);
                    map.put(column, value);
                    idValMap.put(rId, map);
                }
            }
            logger.log(Level.FINEST, "Grouped StatusInfo information are {0}, {1}, {2} ", new Object[]{tableIDMap, idValMap, iDs});
            DataObject modDO = null;
            Set keys = tableIDMap.keySet();
            Iterator keyIt = keys.iterator();
            while(keyIt.hasNext()) {
                String tableName = (String) keyIt.next();
                List list = (List)tableIDMap.get(tableName);
                // One query per table fetches all affected rows at once, instead of one query per
                // resource.
                DataObject dao = getDO(tableName,list);
                Object []lp=new Object[] { tableName, dao };
                logger.log(Level.FINEST, "DO obtained for table {0} is {1}", lp);
                Iterator uRows = dao.getRows(tableName);
                while(uRows.hasNext()) {
                    Row idRow = (Row)uRows.next();
                    Long id = (Long) idRow.get("RESOURCEID");
                    // A map is always found here, because every id placed in tableIDMap was put
                    // into idValMap in the same loop pass.
                    HashMap map = (HashMap)idValMap.get(id);
                    logger.log(Level.FINEST, "Map for the {0} to be modified is {1}", new Object[]{id, map});
                    Set modval = map.keySet();
                    Iterator modvalit = modval.iterator();
                    while(modvalit.hasNext()) {
                        Column col = (Column)modvalit.next();
                        // The per-resource map holds columns of every table named for that id, so
                        // only columns of the table being processed are applied to this row.
                        if(col.getTableAlias().equals(tableName)) {
                            Object value =(Object )map.get(col);
                            Object []cv=new Object[] { col, value };
                            logger.log(Level.FINEST, "Value to be updated for Column {0} is {1}", cv);
                            idRow.set(col.getColumnName(), value);
                        }
                    }
                    dao.updateRow(idRow);
                    logger.log(Level.FINEST,"Modified Row is {0}", idRow);
                }
                // The per-table DataObjects are merged so that the update and the publish below
                // each happen once, over all tables together.
                if(modDO == null){
                    modDO = dao;
                } else {
                    modDO.merge(dao);
                }
            }
            DiscoveryUtil.getPersistence().update(modDO);
            logger.log(Level.FINEST, "The Status information that is published is {0}", modDO);
            // Publishing follows the update, so a failed update throws before anything is
            // published.
            StatusPublisher.getInstance().publishMessage(modDO);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "updateStatus");
        }
    }
    //Method to set the managed state of the Resource.
    public void setContactState(Row row, boolean state) throws TopoException {
        try {
            Operation.addMessageProperty("Operation", new Integer(44));
            DataObject dao = getResource(row);
            // The row is used as the key for the holder row. A resource without a
            // ManagedStateHolder row is left untouched and no exception is raised.
            Iterator it = dao.getRows("ManagedStateHolder", row);
            if(it.hasNext()) {
                Row csRow = (Row)it.next();
                boolean oldState = (Boolean)csRow.get("MANAGED");
                // When the stored state already equals the requested one, nothing is filtered or
                // written.
                if(state!= oldState) {
                    csRow.set("MANAGED", new Boolean(state));
                    dao.updateRow(csRow);
                    // The whole resource DataObject goes through the UPDATE filters, not just the
                    // changed holder row.
                    dao = (DataObject) passThroughFilters(dao, "UPDATE");
                    if(dao == null) {
                        throw new TopoException("Null returned after Filtering, returning without update");
                    }
                    DiscoveryUtil.getPersistence().update(dao);
                }
            }
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally{
            logger.exiting(classname, "setContactState");
        } 
    }
    
    /**
     * Method invoked by the Discovery Process and other Applications to delete the resource from the MSA. 
     * The row passed is filtered and deleted from MSA by calling <code> getPersistence().delete(row)</code>.
     * @param row -  Row specifies the Resource which has to be deleted
     * @throws TopoException - thrown if deleteResource fails for reasons like cascading or unregistered/dependency problems.
     */
    public void deleteResource(Row row) throws TopoException {
        logger.entering(classname, "deleteResource", row);
        try {
            Operation.addMessageProperty("Operation", new Integer(42));
            // The filters may substitute the row to delete. The returned row is the one deleted.
            row = (Row)passThroughFilters(row , "DELETE");
            if(row == null) {
                throw new TopoException("Null returned after filtering, Resource corresponding to"+ row+" not deleted");
            }
            DiscoveryUtil.getPersistence().delete(row);
            logger.log(Level.FINEST,"Resource is deleted for the {0}", row);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "deleteResource");
        }        
    }
    
    /**
     * Method invoked by the Discovery Process and other Applications to delete the resources from the MSA. 
     * The rows passed are filtered and deleted from MSA by calling <code> getPersistence().delete(row)</code> for each row.
     * @param rows - List containing the Rows which has to be deleted
     * @throws TopoException - thrown if deleteResource fails for reasons like cascading or unregistered/dependency problems.
     */
    public void deleteResources(List rows) throws TopoException {
        logger.entering(classname, "deleteResources", rows);
        try {
            Operation.addMessageProperty("Operation", new Integer(42));
            rows = (List) passThroughFilters(rows , "DELETE");
            if(rows == null) {
                throw new TopoException("Null returned after filtering, Resource corresponding to "+ rows+" not deleted");
            }
            // Rows are deleted one call at a time, in list order. An exception stops the loop at
            // the failing row.
            for(int i=0;i<rows.size();i++) {
                DiscoveryUtil.getPersistence().delete((Row)rows.get(i));            
            }
            logger.log(Level.FINEST,"Resource is deleted for the {0}", rows);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "deleteResources");
        }        
    }
      
    /**
     * API used to delete all the resources matching the Critera passed.
     * The corresponding criteria passed is used to delete Resources from the MSA by calling <code> getPersistence().delete(criteria)</code>. 
     * @param criteria - contains the condition to be applied for deleting the Resources.
     * @throws TopoException - thrown if deleteResources fails for reasons like cascading or unregistered/dependency problems.
     */
    public void deleteResources(Criteria criteria) throws TopoException {
        logger.entering(classname, "deleteResources", criteria);
        try {
            Operation.addMessageProperty("Operation", new Integer(42));
            criteria = (Criteria)passThroughFilters(criteria, "DELETE");
            if(criteria == null) {
                throw new TopoException("Null returned after filtering, Resource corresponding to"+ criteria+" not deleted");
            }
            // The criteria returned by the filters, not the caller's original criteria, decides
            // what is deleted.
            DiscoveryUtil.getPersistence().delete(criteria);
            logger.log(Level.FINEST,"Resource is deleted for the {0}", criteria);
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } catch(RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        } finally {
            logger.exiting(classname, "deleteResources");
        }
    }
        
    //Method to get the severity of the Resource
    public int getReflectedStatus(Row row) throws TopoException {
        logger.entering(classname, "getAlarmStatus", row);
        int as = 0;
        Connection connection = null;
        DataSet cds = null;
        try {
            RelationalAPI relApi = RelationalAPI.getInstance();
            try {
                DataObject inputDao = DiscoveryUtil.getPersistence().get("AlarmStateHolder", row);
                Row ashRow = (Row )inputDao.getFirstRow("AlarmStateHolder");
                as = ((Integer)ashRow.get("ALARMSTATUS")).intValue();
                
            }catch(DataAccessException dae){
                throw new TopoException("The Resource with the ResourceID "+row+" cannot have the status ", dae);
            }catch(RemoteException dae){
                throw new TopoException("The Resource with the ResourceID "+row+" cannot have the status ", dae);
            }
            
            // The related ids come from the status propagation criteria, the containment
            // ascendants and the groups of the resource.
            ArrayList ids = getAllAncestors(row);
            if(ids.size()>0) {
                SelectQuery query = new SelectQueryImpl(new Table("Resources"));
                String [] column = {"RESOURCEID"};
                query.addJoin(new Join("Resources", "AlarmStateHolder", column, column, 2));
                query.addSelectColumn(new Column("AlarmStateHolder", "ALARMSTATUS").maximum());
                // When related ids exist, the maximum ALARMSTATUS among them is the value
                // returned. The resource's own ALARMSTATUS read above is returned only if there
                // are no related ids or the query yields no row.
                query.setCriteria(new Criteria(new Column("Resources", "RESOURCEID"), getlongArray(ids), 8));
                logger.log(Level.FINEST, "Query formed for finding maximum of status is {0}", query);
                connection = relApi.getConnection();
                cds = relApi.executeQuery(query, connection);
                if(cds.next()) {
                    int index = cds.getRow();
                    Object value = cds.getValue(index);
                    logger.log(Level.FINEST, "The Value of the Reflected Status is {0}",value);
                    return ((Integer) value).intValue(); 
                }
            } 
            return as;
        }catch(SQLException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(QueryConstructionException e) {
            throw new TopoException(e.getMessage(),e);
        }finally {
            // Close failures are ignored, so they never replace the returned status or the
            // exception already being thrown.
            try{
                if(cds!=null)  cds.close();
                if(connection!=null) connection.close();
            }catch(Exception e){}
            logger.exiting(classname, "getAlarmStatus");
        }
    }
    
    /**
     * Method used by different Applications to know whether the Resource can be managed/unmanaged.
     * Applications can check whether their Managed state can be set to managed or unmanaged by using this method.
     * If any of its ascendant's ManagedState is not managed, then this resources managed state cannot be set to managed.
     * @param row - contains the RESOURCEID of the Resource for which the state has to be obtained. 
     * @return - returns true if the resource can be set to managed state or false if not
     * @throws TopoException - thrown if method fails
     */
    public boolean isManaged(Row row) throws TopoException {
        logger.entering(classname, "isManaged", row);
        try {
            try {
                DataObject inputDao = DiscoveryUtil.getPersistence().get("ManagedStateHolder", row);
                Row cshRow = (Row )inputDao.getFirstRow("ManagedStateHolder");
                Boolean bool = (Boolean)cshRow.get("MANAGED");
                // MANAGED must be non-null. It is unboxed here and again in the ascendant loop.
                if(!bool) {
                    return false;
                }
            }catch(DataAccessException dae){
                throw new TopoException("The Resource with the ResourceID "+row+" cannot be managed/unmanaged ", dae);
            }catch(RemoteException dae){
                throw new TopoException("The Resource with the ResourceID "+row+" cannot be managed/unmanaged ", dae);
            }
            
            // The resource counts as managed only if its own MANAGED flag and the MANAGED flag of
            // every related id are all true. One false value returns false at once.
            ArrayList ids = getAllAncestors(row);
            if(ids.size()>0) {
                SelectQuery query = new SelectQueryImpl(new Table("Resources"));
                String [] column = {"RESOURCEID"};
                query.addJoin(new Join("Resources", "ManagedStateHolder", column, column, 2));
                query.addSelectColumn(new Column("ManagedStateHolder", "*"));
                query.setCriteria(new Criteria(new Column("Resources", "RESOURCEID"), getlongArray(ids), 8));
                logger.log(Level.FINEST, "Query formed for getting contact status is {0}", query);
                DataObject dao = DiscoveryUtil.getPersistence().get(query);
                Object []logP=new Object[] { row, dao };
                logger.log(Level.FINEST, "DataObject returned fori finding the managed status of {0} is {1}", logP);
                Iterator it = dao.getRows("ManagedStateHolder");
                while(it.hasNext()) {
                    Row csRow = (Row)it.next();
                    Boolean bool = (Boolean)csRow.get("MANAGED");
                    if(!bool) {
                        return false;
                    }
                }
            }
        } catch(DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        } catch(RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        } finally{
            logger.exiting(classname, "isManaged");
        }
        return true;
    }
    
    /**
     * Method for Locking a Resource identified uniquely for a key(RESOURCEID).
     * Based on the dominant personality of the resource, the parent which has to be locked is picked up using the TopoLockingConfig table.
     * @param key - key(RESOURCEID) with which a resource can be uniquely identified. 
     * The key should contain the RESOURCEID of the resource to be locked
     * @exception throws TopoException for any exceptions internally
     *  @return - A DataObject containing the corresponding resource details locked, based on the RESOURCEID passed in the KEY
     */
    public DataObject lockAndGetResource(Row key) throws TopoException {
        logger.entering("TopoBean", "lockAndGetResource", key);
        if(key==null) {
            throw new IllegalArgumentException("Resource Key passed for locking cannot be null");
        }
        Long rId = (Long)key.get("RESOURCEID");
        if(rId==null) {
            throw new IllegalArgumentException("Resource Key passed should have the RESOURCEID of the Resource to be locked");
        }
        DataObject returnDO=null;
        try {
            List personalities = DiscoveryUtil.getPersistence().getDominantPersonalities(key);
            logger.log(Level.FINEST, " The dominant personalities for the key {0} are {1}", new Object[]{key, personalities});
            // The list of dominant personalities must be non-empty, and only its first entry
            // decides the locking strategy.
            String personality = (String)personalities.get(0); //Take the first dominant personality
            Criteria displayCriteria = getDisplayCriteria(personality);
            if(displayCriteria == null) { // Do a Direct Lock
                SelectQuery query= new SelectQueryImpl(new Table("Resources"));
                query.addSelectColumn(new Column("Resources", "*"));
                query.setCriteria(new Criteria(new Column("Resources", "RESOURCEID"), rId, 0));
                // The lock is taken by running a select query with locking enabled. Only the
                // Resources row of the key itself is locked in this branch.
                query.setLock(true);
                DiscoveryUtil.getPersistence().get(query);
                logger.log(Level.FINE, "Lock sucessfully done for the resource with key {0}", key);
            } else {
                Row treeIdentifier = new Row("BaseTopoTreeNode");
                treeIdentifier.set("CONTAINERNAME", "ComponentContainment");
                DataObject treeDefinition = TreeManagerUtility.getTreeDefinition("TopoTree");
                TreeManager manager = new TreeManager(treeDefinition);
                
                SelectQuery query = manager.getAncestorQuery(treeIdentifier, key);
                Criteria criteria = query.getCriteria();
                // The ancestor query is narrowed to ancestors whose DISPLAYTYPE matches the
                // locking configuration. The first Resources row returned is treated as the parent
                // to lock.
                criteria = criteria.and(displayCriteria);
                query.setCriteria(criteria);
                DataObject adao = DiscoveryUtil.getPersistence().get(query);
                logger.log(Level.FINEST, " Parent DAO obtained is {0}", adao);
                Long parentId = (Long) adao.getFirstRow("Resources").get("RESOURCEID");
                Row lockkey = new Row("Resources");
                lockkey.set("RESOURCEID", parentId);
                
                logger.log(Level.FINEST, "ParentID going to be locked is {0}", lockkey);
                // create a TreeQuery on the topology tree whose root is the key to be locked
                TreeQuery tq = new TreeQueryImpl("TopoTree",treeIdentifier,lockkey,-1);
                tq.compile(treeDefinition);
                tq.setLock(true);
                DiscoveryUtil.getPersistence().get((SelectQuery)tq);
                logger.log(Level.FINE, "Lock sucessfully done for the resource with key {0} and its sub resources",lockkey);
            }
            // The data is read after the locks are taken, for all dominant personalities of the
            // key, not only the first.
            returnDO = DiscoveryUtil.getPersistence().getForPersonalities(personalities,key);
        }catch(DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(QueryConstructionException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(CISException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(TreeException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(MetaDataException e) {
            throw new TopoException(e.getMessage(),e);
        }finally {
            logger.exiting("TopoBean", "lockAndGetResource",returnDO);
        }
        return returnDO;
    }
    
    /**
     * Method for Locking Resources identified uniquely by the keys(RESOURCEID).
     * Based on the dominant personality of each resource, the parent which has to be locked is picked up using the TopoLockingConfig table.
     * @exception throws TopoException for any exceptions internally
     * @param rows - List containing the keys(RESOURCEID's) with which a resource can be uniquely identified. 
     * The key should contain the RESOURCEID of the resource to be locked
     */
    public void lockResources(List rows) throws TopoException {
        if (rows==null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
        int len = rows.size();
        if(len==0) {
            throw new IllegalArgumentException("Cannot lock empty list, list should contain Resource rows");
        }
        
        try {
            // Resource ids are grouped by their first dominant personality, so all ids that lock
            // directly are locked with one query per personality.
            HashMap personalityKeysMap =new HashMap();
            for(int i=0; i<rows.size(); i++) {
                Row row = (Row)rows.get(i);
                List personalities = DiscoveryUtil.getPersistence().getDominantPersonalities(row);
                String personality = (String)personalities.get(0); //Take the first dominant personality
                List keys = (List)personalityKeysMap.get(personality);
                if(keys!=null) {
                    // Each row must carry a Long RESOURCEID, because getlongArray unboxes every id
                    // when building the lock criteria.
                    keys.add(row.get("RESOURCEID"));
                    personalityKeysMap.put(personality, keys);
                } else {
                    keys = new ArrayList();
                    keys.add(row.get("RESOURCEID"));
                    personalityKeysMap.put(personality, keys);
                }
            }
            logger.log(Level.FINEST,"Grouped Personality-Keys are {0}", personalityKeysMap);
            Set keys = personalityKeysMap.keySet();
            Iterator keysIt = keys.iterator();
            while(keysIt.hasNext()) {
                String personality = (String) keysIt.next();
                Criteria displayCriteria = getDisplayCriteria(personality);
                List ids = (List) personalityKeysMap.get(personality);
                if(displayCriteria == null) { // Do a Direct Lock without tree walk
                    SelectQuery query= new SelectQueryImpl(new Table("Resources"));
                    query.addSelectColumn(new Column("Resources", "*"));
                    query.setCriteria(new Criteria(new Column("Resources", "RESOURCEID"), getlongArray(ids), 8));
                    query.setLock(true);
                    DiscoveryUtil.getPersistence().get(query);
                    logger.log(Level.FINE, "Lock sucessfully done for the resource with key {0}", ids);
                }else{
                    // Ids whose personality has a locking configuration are locked one at a time,
                    // each through its own parent lookup and tree lock. When several ids share a
                    // parent, that subtree is queried with a lock more than once.
                    for(int i=0; i< ids.size(); i++) {
                        Long rId = (Long)ids.get(i);
                        Row key = new Row("Resources");
                        key.set("RESOURCEID",rId );
                        Row treeIdentifier = new Row("BaseTopoTreeNode");
                        treeIdentifier.set("CONTAINERNAME", "ComponentContainment");
                        DataObject treeDefinition = TreeManagerUtility.getTreeDefinition("TopoTree");
                        TreeManager manager = new TreeManager(treeDefinition);
                        SelectQuery query = manager.getAncestorQuery(treeIdentifier, key);
                        Criteria criteria = query.getCriteria();
                        criteria = criteria.and(displayCriteria);
                        query.setCriteria(criteria);
                        DataObject adao = DiscoveryUtil.getPersistence().get(query);
                        logger.log(Level.FINEST, " Parent DAO obtained is {0}", adao);
                        Long parentId = (Long) adao.getFirstRow("Resources").get("RESOURCEID");
                        Row lockkey = new Row("Resources");
                        lockkey.set("RESOURCEID", parentId);
                        
                        logger.log(Level.FINEST, "ParentID going to be locked is {0}", lockkey);
                        // create a TreeQuery on the topology tree whose root is the key to be locked
                        TreeQuery tq = new TreeQueryImpl("TopoTree",treeIdentifier,lockkey,-1);
                        tq.compile(treeDefinition);
                        tq.setLock(true);
                        DiscoveryUtil.getPersistence().get((SelectQuery)tq);
                        logger.log(Level.FINE, "Lock sucessfully done for the resource with key {0} and its sub resources",lockkey);
                    }
                }
            }
        }catch(DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(QueryConstructionException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(CISException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(RemoteException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(TreeException e) {
            throw new TopoException(e.getMessage(),e);
        }catch(MetaDataException e) {
            throw new TopoException(e.getMessage(),e);
        }finally {
            logger.exiting("TopoBean", "lockResources");
        }
    }
    
    // Method to retrieve the LOCKPERSONALITY and create the final display criteria
    private Criteria getDisplayCriteria(String personality) throws DataAccessException, CISException, RemoteException,TopoException {
        logger.entering("TopoBean","getDisplayCriteria", personality);
        SelectQuery lquery = new SelectQueryImpl(new Table("TopoLockingConfig"));
        lquery.addSelectColumn(new Column("TopoLockingConfig", "*"));
        lquery.setCriteria(new Criteria(new Column("TopoLockingConfig", "PERSONALITYNAME"), personality, 0));
        SegmentationParameters segParam = new SegmentationParameters();
        DataObject ldo = StatusPropagationHandler.getCRAPI().getRecord(segParam, lquery);
        logger.log(Level.FINEST,"Locking configuration provided for personality {0} is {1}",new Object[] { personality , ldo});
        Iterator it = ldo.getRows("TopoLockingConfig");
        Criteria displayCriteria = null;
        while(it.hasNext()){
            Row lrow = (Row)it.next();
            String lockpersonality = (String)lrow.get("LOCKPERSONALITY");
            if(displayCriteria == null) {
                displayCriteria = new Criteria(new Column("Resources", "DISPLAYTYPE"), lockpersonality, 0);
            } else {
                displayCriteria = displayCriteria.or(new Criteria(new Column("Resources", "DISPLAYTYPE"), lockpersonality, 0));
            }
        }
        logger.log(Level.FINEST, " The Final Display Criteria is {0}", displayCriteria);
        return displayCriteria;
    }
    
    /* Collects the IDs of the resources related to the given resource through its StatusPropagateCriteria,
     * its ascendants in the resource containment and the groups it belongs to.
     */
    private ArrayList getAllAncestors(Row row) throws TopoException {
        logger.entering(classname, "getAllAncestors", row);
        Long rId = (Long)row.get("RESOURCEID");
        ArrayList ids = new ArrayList(); // List of all ascendants
        try {
            
            try {
                DataObject relDao = DiscoveryUtil.getPersistence().get("AlarmStateHolder", row);
                logger.log(Level.FINEST,"The AlarmStateHolder DAO is {0}", relDao);
                Iterator relIt = relDao.getRows("AlarmStateHolder");
                if(relIt.hasNext()){
                    Row relRow = (Row)relIt.next();
                    // The AlarmStateHolder column named StatusPropagateCriteria holds the name of
                    // a criteria entry. When it is null, no propagation ids are added.
                    String spcName = (String) relRow.get("StatusPropagateCriteria");
                    if(spcName != null){
                        String spcClassName = getSPCClass(spcName);
                        // The class named in SPCCLASSNAME is loaded through the thread's context
                        // class loader and created with its no-argument constructor. It must
                        // implement StatusPropagateCriteria. Loading and instantiation failures
                        // are wrapped in TopoException.
                        StatusPropagateCriteria spc = (StatusPropagateCriteria)Thread.currentThread().getContextClassLoader().loadClass(spcClassName).newInstance();
                        List list = spc.getIDsToPropagate(row);
                        Object []logp1=new Object[] { row, list };
                        logger.log(Level.FINEST, "The Relations for the RESOURCEID {0} are {1}", logp1);
                        ids.addAll(list);
                    }
                }
                
                DataObject dobj = DiscoveryUtil.getPersistence().get("ResourceContainee",row);
                logger.log(Level.FINEST, "The ResourceContainee DAO is {0}", dobj);
                Iterator rcit = dobj.getRows("ResourceContainee");
                // Only the first ResourceContainee row is used, so only one container's ascendants
                // are collected.
                if(rcit.hasNext()) {
                    Row rcrow = (Row)rcit.next();
                    String containerName = (String) rcrow.get("CONTAINERNAME");
                    List ancestors = ResourceContainment.getInstance().getAllAscendants(rId,containerName);
                    Object []logp1=new Object[]{ row, ancestors };
                    logger.log(Level.FINEST, "The ancestors for the RESOURCEID {0} are {1}", logp1);
                    ids.addAll(ancestors);
                }
                
                GroupingRemote gApi = StatusPropagationHandler.getGroupAPI();
                DataObject gDao = gApi.getGroups(row);
                logger.log(Level.FINEST, "The Groups DAO is {0}", gDao);
                if(gDao!=null) {
                    Iterator gIt = gDao.getRows("GroupMetaData");
                    while(gIt.hasNext()) {
                        Row gRow = (Row)gIt.next();
                        // Each group's COLUMNVALUE must be a decimal number string. Otherwise new
                        // Long throws NumberFormatException, which is not wrapped.
                        String gid = (String)gRow.get("COLUMNVALUE");
                        ids.add(new Long(gid));
                    }
                }
                // Ids are not de-duplicated. An id reached through several sources appears more
                // than once in the list.
                return ids;
            } catch(DataAccessException e ) {
                throw new TopoException(e.getMessage(),e);
            } catch(RemoteException e ) {
                throw new TopoException(e.getMessage(),e);
            } catch(GroupingException e ) {
                throw new TopoException(e.getMessage(),e);
            } catch(ClassNotFoundException e ) {
                throw new TopoException(e.getMessage(),e);
            } catch(InstantiationException e ) {
                throw new TopoException(e.getMessage(),e);
            } catch(IllegalAccessException e ) {
                throw new TopoException(e.getMessage(),e);
            }
        } finally{
            logger.exiting(classname, "getAllAncestors", ids);
        }
    }
    
    private String getSPCClass(String spcName) throws TopoException {
        logger.entering("TopoBean","getSPCClass", spcName);
        String spcClass=null;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("StatusPropagateCriteria"));
            query.addSelectColumn(new Column("StatusPropagateCriteria","*"));
            query.setCriteria(new Criteria(new Column("StatusPropagateCriteria", "SPCNAME"), spcName, 0));
            SegmentationParameters segParam = new SegmentationParameters();
            DataObject spcDO = StatusPropagationHandler.getCRAPI().getRecord(segParam, query);
            Row spcRow = spcDO.getFirstRow("StatusPropagateCriteria");
            spcClass = (String)spcRow.get("SPCCLASSNAME");
            return spcClass;
        } catch(DataAccessException e ) {
            throw new TopoException(e.getMessage(),e);
        } catch(CISException e ) {
            throw new TopoException(e.getMessage(),e);
        } catch(RemoteException e ) {
            throw new TopoException(e.getMessage(),e);
        } finally{
            logger.exiting("TopoBean","getSPCClass", spcClass);
        }
    }
    
    /**
     * The table must have a RESOURCEID column. All of its columns are read for the given ids.
     */
    private DataObject getDO(String tableName, List list) throws TopoException, DataAccessException, RemoteException {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        query.addSelectColumn(new Column(tableName, "*"));
        long [] ids = getlongArray(list);
        query.setCriteria(new Criteria(new Column(tableName, "RESOURCEID"), ids, 8));
        return DiscoveryUtil.getPersistence().get(query);
    }
    
    /**
     * Performs the discovery process by invoking <code>discover(neId, componentConfigurationRow)</code>.
     * @param neId - NETWORKELEMENTID of the NE on which the discovery has to be done.
     * @param componentConfigurationRow - the ComponentConfiguration for which the discovery has to be done.
     * @throws TopoException - thrown if the discovery fails.
     */
    public void discoverWithoutTx(Long neId, Row componentConfigurationRow) throws TopoException {
        discover(neId, componentConfigurationRow);
    }
    
    /**
     * Method to perform the discovery process using the mapper or the data retrieval configuration of the component.
     * @param neId - NETWORKELEMENTID of the NE on which the discovery has to be done.
     * @param componentConfigurationRow - the ComponentConfiguration for which the discovery has to be done.
     * @throws TopoException - thrown if the discovery fails.
     */
    public void discover(Long neId, Row componentConfigurationRow) throws TopoException {
        try{
            // A mapper configuration takes precedence. The data retrieval group is used only when
            // MAPPERID is null.
            Row discConfRow = DiscoveryUtil.getDiscoveryConfiguration(componentConfigurationRow);
            Long mapperID = (Long)discConfRow.get("MAPPERID");
            Long dataRetrievalGroupId = (Long)discConfRow.get("DATARETRIEVALGROUPID");
            String serviceName = null;
            if(componentConfigurationRow.getTableName().equals("ServiceConfiguration")) {
                serviceName = (String) componentConfigurationRow.get("SERVICENAME");
            }
            
            // With neither a mapper nor a data retrieval group configured, the method returns
            // quietly without discovering anything.
            if(mapperID==null&&dataRetrievalGroupId==null) {
                logger.log(Level.FINEST, "Both MapperConfiguration and DataRetrievalCOnfiguration not configured in ::{0}", componentConfigurationRow);
                return;
            }
            if(mapperID!=null) {
                Row mapPK = new Row("DiscoveryMapperConfiguration");
                mapPK.set("MAPPERID", mapperID);
                DataObject mapperDO = DiscoveryUtil.getConfigurationRecord(mapPK, "DiscoveryMapperConfiguration");
                Row mapperConf = mapperDO.getFirstRow("DiscoveryMapperConfiguration");
                String resourcetype = (String) mapperConf.get("RESOURCETYPE");
                DiscoverComponent dcomp = new DiscoverComponent();
                dcomp.startDiscovery(neId, mapperDO, resourcetype, true, serviceName);          
            }
            else if(dataRetrievalGroupId!=null) {
                String resourceType = null;
                Criteria criteria = new Criteria(new Column("DataRetrievalRelation","DATARETRIEVALGROUPID"),dataRetrievalGroupId,0);
                DataObject dataRetrievalRelation = DiscoveryUtil.getPersistence().get("DataRetrievalRelation",criteria);
                
                // The resource type depends on which configuration table the row comes from. Rows
                // from any other table leave it null.
                if(componentConfigurationRow.getTableName().equals("ServiceConfiguration")) {
                    resourceType = (String) componentConfigurationRow.get("SERVICENAME");
                }else if(componentConfigurationRow.getTableName().equals("NetworkComponentConfiguration")) {
                    resourceType = (String) componentConfigurationRow.get("COMPONENTTYPE");
                }else if(componentConfigurationRow.getTableName().equals("InterfaceConfiguration")) {
                    resourceType = (String) componentConfigurationRow.get("INTERFACEPERSONALITY");
                }
                DiscoverComponent dcomp = new DiscoverComponent();
                // Each DataRetrievalRelation row of the group starts its own discovery for the
                // same NE.
                Iterator it = dataRetrievalRelation.getRows("DataRetrievalRelation");
                while(it.hasNext())
                {
                    Row row = (Row)it.next();
                    dcomp.startDiscovery(neId, row, resourceType, false, serviceName);
                }
            }
        }catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }catch (RemoteException re) {
            throw new TopoException(re.getMessage(), re);
        }
    }
    
    /**
     * Method to discover a component of an NE.
     * @param neId - NETWORKELEMENTID of the NE on which the discovery has to be done.
     * @param prop - HashMap containing the following parameters Personality, Protocol, Index, Operation and ConnectionList.
     * @throws TopoException - thrown if the discovery fails.
     */
    public void discoverComponent(Long neId, HashMap prop) throws TopoException {
        // Missing keys in prop arrive as null. Any exception from the component discovery, checked
        // or not, is wrapped in TopoException.
        String personality = (String) prop.get("Personality");
        String protocol = (String) prop.get("Protocol");
        String operation = (String) prop.get("Operation");
        HashMap indexColumns = (HashMap) prop.get("Index");
        List connectionList = (List) prop.get("ConnectionList");
        try {
            DiscoverComponent dcomp = new DiscoverComponent();
            dcomp.startDiscovery(neId, personality, operation, protocol, indexColumns, connectionList);
        } catch(Exception te) {
            throw new TopoException(te.getMessage(), te);
        }
    }
    
    /**
     * Every element must be a non-null Long, or the unboxing throws.
     */
    private long[] getlongArray(List list) {
        int size = list.size();
        long [] ids = new long[size];
        for(int i=0; i<size; i++) {
            ids[i]=((Long)list.get(i)).longValue();
        }
        return ids;
    }
    
    private void lookupConfiguration()
    throws TopoException{
        logger.entering("TopoBean", "lookupConfiguration");
        try {
            InitialContext context = new InitialContext();
            WorkEngineService weSvc = (WorkEngineService) context.lookup("WorkEngineService");
            // The "DiscoveryServiceBE" work engine is kept for the life of the bean. The discovery
            // start methods take its scheduler 0.
            we = weSvc.getWorkEngine("DiscoveryServiceBE");
        }catch (NamingException we ) {
            throw new TopoException(we.getMessage(), we);
        }catch (WorkEngineException we ) {
            throw new TopoException(we.getMessage(), we);
        } finally {
            logger.exiting("TopoBean", "lookupConfiguration");
        }
    }
    
    private DataObject getNetworkAddressConfigurations(boolean serverStartup) throws TopoException, DataAccessException, RemoteException {
        String [] addressId = {"ADDRESSID"};
        Table ent = new Table("AddressConfiguration");
        SelectQuery selectquery= new SelectQueryImpl(ent);
        Column selectAtt = new Column("AddressConfiguration", "*");
        Column selectAtt2 = new Column("Ipv4AddressConfiguration", "*");
        selectquery.addSelectColumn(selectAtt);
        selectquery.addSelectColumn(selectAtt2);
        Criteria criteria = new Criteria(new Column("AddressConfiguration","ADDRESSID"),new Long(0L),4);
        // At server startup only configurations with DISCOVER_ON_STARTUP set to true are returned.
        // Otherwise every configuration that passes the ADDRESSID criteria is returned.
        if(serverStartup){
            Criteria crit = new Criteria(new Column("AddressConfiguration","DISCOVER_ON_STARTUP"),new Boolean(true),0);
            criteria=criteria.and(crit);
        }
        selectquery.setCriteria(criteria);
        // Each AddressConfiguration row is joined to its Ipv4AddressConfiguration by ADDRESSID, so
        // both tables' rows are in the result that startDiscovery() searches with findRow.
        selectquery.addJoin(new Join("AddressConfiguration","Ipv4AddressConfiguration",addressId,addressId,2));
        DataObject netList = DiscoveryUtil.getPersistence().get(selectquery);
        return netList;
    }
    
    private Iterator getDiscoveredNEs(Long addressId) throws TopoException, DataAccessException {
        Row netAddr = DiscoveryUtil.getIPv4AddressConfiguration(addressId);
        DataObject retDO=DiscoveryUtil.getNetwork(netAddr);
        Object []logParams=new Object[] { addressId, retDO };
        logger.log(Level.FINEST, "DO returned for ADDRESSID {0} is {1}", logParams);
        return retDO.getRows("Network");
    }
    
    // Passes the object through all the work flows of type TopoFilter and returns the resulting object
    private Object passThroughFilters(Object obj, String operation) throws TopoException {
        // Every work flow of type TopoFilter receives the same message in list order, with
        // TopoOperation set to ADD, UPDATE or DELETE. The object stored under "Object" after the
        // last flow is the result, so each filter sees what the previous one left.
        Object [] param = { obj, operation };
        logger.entering(classname, "passThroughFilters", param);
        Object returnObj = null;
        ObjectStore store = null;
        List workFlows = null;
        long wfInstanceID = -1l;
        try{
            WorkFlowMessage msg = new WorkFlowMessage();
            try {
                workFlows = DiscoveryUtil.getWorkEngine().getWorkFlowNamesByType("TopoFilter");
            }catch(WorkEngineException wee){
                throw new TopoException("Exception thrown while getting the Work Flows defined for the type : TopoFilter.", wee );
            }
            store = new ObjectStore();
            store.addObject("Object", obj);
            msg.setObjectStore(store);
            // With no TopoFilter work flows, the input object is returned unchanged and no work
            // flow runs.
            if (workFlows == null || workFlows.size() == 0) {
                logger.log(Level.INFO, "No filters configured.");
                return obj;
            }
            int workFlowSize=workFlows.size();
            String workFlowName = null;
            for (int i=0; i < workFlowSize; i++) {
                workFlowName = (String)workFlows.get(i);
                try{
                    DiscoveryUtil.getWorkEngine().initWorkFlowMessage(workFlowName, msg);
                    msg.setTemplateVariable(workFlowName, "TopoOperation", operation);
                }catch(WorkEngineException wee){
                    throw new TopoException(wee.getMessage(), wee);
                }
                try{
                    // The message returned by each execution replaces msg, so the next filter is
                    // initialised on that message.
                    msg = DiscoveryUtil.getWorkEngine().executeWorkFlow(msg);
                } catch (WorkFlowExecutionException wfee) {
                    throw new TopoException("Exception thrown while executing the work flow with the name : "+workFlowName+" and with message : " + msg, wfee);
                }
            }
            store = msg.getObjectStore();
            returnObj = (Object) store.getObject("Object");
            // A null result is passed back as-is. Every caller treats null as a refusal and throws
            // TopoException instead of persisting.
            if(returnObj == null) {
                logger.log(Level.FINEST, "Object returned from the TopoFilters is null.");
            }
        } finally {
            logger.exiting(classname, "passThroughFilters", returnObj);
        }
        return returnObj;
    }
    
    /**
     * Every RESOURCEID in the table must be a non-null Long, for the same reason as getlongArray.
     */
    private long[] getIds(String tableName, DataObject dao) throws DataAccessException {
        ArrayList list = new ArrayList();
        Iterator it = dao.getRows(tableName);
        while(it.hasNext()) {
            Row row = (Row)it.next();
            list.add(row.get("RESOURCEID"));
        }
        int rowCount = list.size();
        long [] ids = new long[rowCount];
        for(int i=0;i<rowCount;i++) {
            ids[i]= ((Long)list.get(i)).longValue();
        }
        return ids;
    }
    
    
    //Sets the managed state for every modified ManagedStateHolder row of the DataObject.
    private void updateContactState(DataObject dao, List operations) throws TopoException, DataAccessException {
        for (int i=0; i < operations.size(); i++) {
            // Only modify actions on ManagedStateHolder rows are applied. Each is re-applied
            // through setContactState with the MANAGED value now held in the DataObject.
            ActionInfo info = (ActionInfo)operations.get(i);
            if (info.getOperation() == 2) {
                Row modRow = (Row)info.getValue();
                if(modRow.getTableName().equals("ManagedStateHolder")){
                    Row row = dao.getFirstRow("ManagedStateHolder", modRow);
                    boolean state = ((Boolean)row.get("MANAGED")).booleanValue();
                    setContactState(row,state);
                }
            }
        }
    }
    
    private void setContactStateForNetwork(DataObject dao, boolean state) throws TopoException, DataAccessException, RemoteException {
        Row netRow = dao.getFirstRow("Network");
        String netName = (String) netRow.get("NETWORKNAME");
        DataObject nes = getNetworkElements(netName);
        Iterator neIt = nes.getRows("NetworkElement");
        while(neIt.hasNext()) {
            Row neRow = (Row) neIt.next();
            Row csRow = new Row("ManagedStateHolder");
            csRow.set("RESOURCEID",neRow.get("RESOURCEID"));
            DataObject neDao = DiscoveryUtil.getPersistence().get("ManagedStateHolder",csRow);
            csRow = neDao.getFirstRow("ManagedStateHolder");
            csRow.set("MANAGED", new Boolean(state));
            neDao.updateRow(csRow);
            DiscoveryUtil.getPersistence().update(neDao);
            neDao.addRow(neRow);
            setContactStateForNE(neDao, state);
        }
    }
    
    private void setContactStateForNE(DataObject dao, boolean state) throws TopoException, DataAccessException, RemoteException {
        Row neRow = dao.getFirstRow("NetworkElement");
        String neName = (String) neRow.get("NETWORKELEMENTNAME");
        DataObject necs = getNEComponents(neName);
        Iterator necIt = necs.getRows("Resources");
        while(necIt.hasNext()) {
            Row necRow = (Row) necIt.next();
            Row csRow = new Row("ManagedStateHolder");
            csRow.set("RESOURCEID",necRow.get("RESOURCEID"));
            DataObject necDao = DiscoveryUtil.getPersistence().get("ManagedStateHolder",csRow);
            csRow = necDao.getFirstRow("ManagedStateHolder");
            csRow.set("MANAGED", new Boolean(state));
            necDao.updateRow(csRow);
            DiscoveryUtil.getPersistence().update(necDao);
        }
    }
    
}
