/*
 * Drives discovery for one address configuration. executeTask reads the configuration, finds the
 * resource id of its network, pings either every address of the subnet or the single configured
 * address, and hands each live address to startNetworkElementDiscovery. That method finds or
 * models the NetworkElement, builds a NetworkElementDiscoveryContext and a WorkFlowMessage, and
 * runs the NE workflow with a NetworkElementNotifier, either in the caller's thread or through the
 * work engine without a transaction. JobStatus is registered first, counted once per started
 * workflow and closed with allWorkflowStarted after the loop. The volatile proceed flag, set from
 * another thread, stops both loops early.
 */
package com.adventnet.nms.topo.discovery.wf.network.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.JobStatusUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.IPException;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts the discovery of the network (or the single network element) of one address
 * configuration: models the network, sweeps its addresses through the IP service and starts one
 * network-element discovery workflow per live address, each reported to a
 * <code>NetworkElementNotifier</code>. The job's state is kept in JobStatus (JOBID: the
 * ADDRESSID of the configuration). Discovery modes: 10 shallow, 11 deep, 12 rediscovery.
 */
public class NetworkDiscoveryStartTask
{
    private static Logger logger = Logger.getLogger(NetworkDiscoveryStartTask.class.getName());

    /** The NE workflow run when the configuration names none. */
    public static final String DEFAULT_NE_WORKFLOW = "NetworkElementDiscovery";

    /**
     * Volatile so that a setProceed(false) from another thread is seen by the running loops.
     * executeTask never resets it, so a reused instance that was stopped probes nothing until it
     * is set true again.
     */
    private volatile boolean proceed = true;

    public NetworkDiscoveryStartTask()
    {
    }

    /** false stops the sweep before the next address. */
    public void setProceed(boolean proceed)
    {
        this.proceed = proceed;
    }

    public boolean isProceed()
    {
        return proceed;
    }

    /**
     * Discovers the addresses of the configuration: the whole network for a network
     * configuration name, the configuration's one address for a network element configuration.
     */
    public void executeTask(String mode, Long addressId, String netConfName, String neConfName) throws TopoException
    {
        Object[] params = {mode, addressId, netConfName, neConfName};
        logger.entering("NetworkDiscoveryStartTask", "executeTask", params);
        // The ADDRESSID doubles as the job key: it names the JobStatus entry and is stored as
        // JOBID in every workflow started below.
        Long jobId = addressId;
        try
        {
            Row ipv4AddrConf = DiscoveryUtil.getIPv4AddressConfiguration(addressId);
            String address = (String) ipv4AddrConf.get("IPADDRESS");
            String netmask = (String) ipv4AddrConf.get("NETMASK");
            // The lookup row below uses this network address, not the configured host address, so
            // that the Network is found by its network number, mask and domain.
            String netAddress = IpUtil.getNetAddr(address, netmask);
            Row netLookup = new Row("Ipv4AddressConfiguration");
            netLookup.set("IPADDRESS", netAddress);
            netLookup.set("NETMASK", netmask);
            netLookup.set("DOMAINNAME", ipv4AddrConf.get("DOMAINNAME"));
            Long networkId = (Long) DiscoveryUtil.getNetwork(netLookup).getFirstValue("Network", "RESOURCEID");
            // A network configuration name wins over an element configuration name; with neither
            // given, the lookup runs with a null name.
            Row conf = netConfName != null ? confRow("NetworkConfiguration", netConfName) : confRow("NetworkElementConfiguration", neConfName);
            // Stays null when no configuration row is found; startNetworkElementDiscovery then
            // falls back to DEFAULT_NE_WORKFLOW.
            String workflow = conf == null ? null : DiscoveryUtil.getWorkFlowName(conf, null);

            // Registered before any workflow is counted, so the increments below always have an
            // entry to add to.
            JobStatusUtil.addJobStatus(jobId);
            List addresses = new ArrayList();
            if (netConfName != null)
            {
                long start = IpUtil.getAddrLong(netAddress);
                long count = IpUtil.getNumIPs(netAddress, netmask);
                // The network number itself is not probed.
                for (long i = 1; i < count && proceed; i++)
                {
                    // Offsets run from 1 to count-1, so start itself is skipped; with a count of
                    // 256 the offsets 1 to 255 are probed.
                    String candidate = IpUtil.convertAddr(start + i);
                    try
                    {
                        if (DiscoveryUtil.getIpAPI().evaluateResponse("ping", candidate, addressId))
                        {
                            addresses.add(candidate);
                        }
                    }
                    catch (IPException e)
                    {
                        // A failed ping of one candidate is only logged, and the sweep goes on
                        // with the next address.
                        logger.log(Level.FINE, "ping of " + candidate + " failed", e);
                    }
                }
            }
            else if (DiscoveryUtil.getIpAPI().evaluateResponse("ping", address, addressId))
            {
                // In the single-address case a ping IPException is not caught here; it ends the
                // whole task as a TopoException.
                addresses.add(address);
            }
            logger.log(Level.FINE, "Live addresses of {0}: {1}", new Object[] {address, addresses});
            // proceed is checked again, so a stop that comes between the sweep and this loop
            // prevents the remaining workflows from starting; workflows already started run on.
            for (int i = 0; i < addresses.size() && proceed; i++)
            {
                // A fresh NEContext row per address with no NETWORKELEMENTID, so
                // startNetworkElementDiscovery looks the element up by its address.
                Row neCtxt = new Row("NEContext");
                neCtxt.set("NETWORKID", networkId);
                neCtxt.set("NETWORKCONFIGNAME", netConfName);
                neCtxt.set("NECONFIGNAME", neConfName);
                neCtxt.set("WORKFLOWNAME", workflow);
                // mode must be a decimal string, since a NumberFormatException from parseInt is
                // not caught here. Each start is counted in the job, asynchronous, and leaves the
                // DHCP flag unknown.
                startNetworkElementDiscovery(neCtxt, (String) addresses.get(i), jobId, Integer.parseInt(mode), true, false, null, false);
            }
            // Reached even when the loop was stopped early or found no live address, so the job is
            // always marked as fully started on a normal exit.
            JobStatusUtil.allWorkflowStarted(jobId);
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (IPException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        finally
        {
            // Runs on success and on every failure, so the entry kept for this address is removed
            // either way.
            DiscoveryUtil.remove(addressId);
            logger.exiting("NetworkDiscoveryStartTask", "executeTask");
        }
    }

    private static Row confRow(String table, String name) throws TopoException
    {
        Row pk = new Row(table);
        pk.set("NAME", name);
        // Looks the configuration up by its NAME alone and returns the first matching row.
        return DiscoveryUtil.getFirstConfRow(pk);
    }

    /**
     * Runs the network-element discovery workflow for one address. An address already modelled
     * is rediscovered (its NE updated); otherwise a NetworkElement with one interface on the
     * address is modelled and added when the workflow ends. jobId (a Long, or null) is counted
     * in JobStatus; synchronous runs the workflow in the caller's thread.
     */
    public static void startNetworkElementDiscovery(Row neCtxt, String address, Object jobId, int mode, boolean countJob,
            boolean rediscovery, Boolean isDhcp, boolean synchronous) throws TopoException
    {
        Object[] params = {neCtxt, address, jobId, new Integer(mode)};
        logger.entering("NetworkDiscoveryStartTask", "startNetworkElementDiscovery", params);
        try
        {
            NetworkElementDiscoveryContext ctx = new NetworkElementDiscoveryContext();
            ctx.setRemoteHost(address);
            // A caller that already knows the element id skips the lookup by address.
            Long neId = (Long) neCtxt.get("NETWORKELEMENTID");
            if (neId == null)
            {
                neId = getNetworkElementID(address);
            }
            DataObject discovered;
            if (neId != null)
            {
                // The rediscovery argument is overwritten: only whether an element id was found
                // decides the mode.
                rediscovery = true;
                neCtxt.set("NETWORKELEMENTID", neId);
                // Loads the existing element's DataObject by its Resources key, so the workflow
                // updates the modelled element.
                discovered = DiscoveryUtil.getPersistence().getForPersonality("NetworkElement", resourceKey(neId));
            }
            else
            {
                rediscovery = false;
                discovered = modelNetworkElement(address, (Long) neCtxt.get("NETWORKID"), isDhcp);
                // The generated RESOURCEID of the new element is written back into the row so that
                // later tasks see the same id.
                neCtxt.set("NETWORKELEMENTID", discovered.getFirstValue("Resources", "RESOURCEID"));
            }
            // The caller's row is changed in place: NETWORKELEMENTID and IPADDRESS stay set on it
            // after this call.
            neCtxt.set("IPADDRESS", address);
            ctx.setNEContext(neCtxt);
            ctx.setRediscovery(rediscovery);
            ctx.setDiscoveredDO(discovered);

            String workflow = (String) neCtxt.get("WORKFLOWNAME");
            if (workflow == null)
            {
                workflow = DEFAULT_NE_WORKFLOW;
            }
            WorkEngine we = DiscoveryUtil.getWorkEngine();
            WorkFlowMessage msg = new WorkFlowMessage();
            // The message has to be initialised for the workflow before its ObjectStore is read
            // and filled.
            we.initWorkFlowMessage(workflow, msg);
            ObjectStore store = msg.getObjectStore();
            store.addObject("NetworkElementDiscoveryContext", ctx);
            store.addObject("DISCOVERYMODE", new Integer(mode));
            // JOBID is stored only when a job is given, and the count is raised only with
            // countJob, in which case jobId has to be a Long for the cast.
            if (jobId != null)
            {
                store.addObject("JOBID", jobId);
                if (countJob)
                {
                    JobStatusUtil.incrementWorkflowCount((Long) jobId);
                }
            }
            msg.setObjectStore(store);
            NetworkElementNotifier notifier = new NetworkElementNotifier(we);
            // Synchronously, the notifier is called right after the workflow returns, in this
            // thread; otherwise it is handed to the engine as the completion callback.
            if (synchronous)
            {
                we.executeWorkFlow(msg);
                notifier.notifyObserver(msg);
            }
            else
            {
                we.executeWorkFlowWithoutTransaction(msg, notifier);
            }
        }
        catch (WorkEngineException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        finally
        {
            logger.exiting("NetworkDiscoveryStartTask", "startNetworkElementDiscovery");
        }
    }

    /**
     * Models the Network of an address configuration row (IPADDRESS: the network address,
     * NETMASK, DOMAINNAME): a Network with its network address and an IPNetwork with its mask.
     */
    public static DataObject modelNetwork(Row ipv4AddrConf) throws TopoException
    {
        logger.entering("NetworkDiscoveryStartTask", "modelNetwork", ipv4AddrConf);
        try
        {
            String netmask = (String) ipv4AddrConf.get("NETMASK");
            // The network address is derived from IPADDRESS and NETMASK here, so a row carrying a
            // host address gives the same Network.
            String netAddress = IpUtil.getNetAddr((String) ipv4AddrConf.get("IPADDRESS"), netmask);
            Object domain = ipv4AddrConf.get("DOMAINNAME");
            DataObject net = ModelingUtil.getDefaultDataObject("Network");
            net.set("Network", "NETWORKNAME", netAddress);
            // The network address and the mask each become an address object inside the same
            // DataObject, under the configuration's domain.
            net.set("Network", "NETWORKADDRESSID", ModelingUtil.getAddress(net, netAddress, domain));
            net.set("IPNetwork", "SUBNETMASKID", ModelingUtil.getAddress(net, netmask, domain));
            // The resource is named by its network address, the same as NETWORKNAME.
            net.set("Resources", "RESOURCENAME", netAddress);
            return net;
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
    }

    /** A NetworkElement on the address, with one interface (NEInterface, IPInterface) carrying it, in the network. */
    private static DataObject modelNetworkElement(String address, Long networkId, Boolean isDhcp) throws TopoException, DataAccessException
    {
        DataObject ne = ModelingUtil.getDefaultDataObject("NetworkElement");
        // The RESOURCEIDs are taken from the default DataObjects so that the interface and the
        // link rows can refer to the element before anything is stored.
        Object neId = ne.getFirstValue("Resources", "RESOURCEID");
        // The element is named by the DNS name of its address.
        ne.set("NetworkElement", "NETWORKELEMENTNAME", IpUtil.getDNSName(address));
        DataObject ifc = ModelingUtil.getDefaultDataObject("NEInterface");
        Object ifcId = ifc.getFirstValue("Resources", "RESOURCEID");
        ifc.set("NEComponent", "NETWORKELEMENTID", neId);
        ifc.set("NEInterface", "INTERFACENAME", address);
        ifc.set("NEInterface", "NEINTERFACEADDRESSID", ModelingUtil.getAddress(ifc, address, null));
        // DHCPENABLED is set only when the caller knows it; null leaves the default value of the
        // DataObject.
        if (isDhcp != null)
        {
            ifc.set("IPInterface", "DHCPENABLED", isDhcp);
        }
        // The interface rows are merged into the element's DataObject, so a single DataObject
        // carries the element and its interface.
        ne.merge(ifc);
        // Without a network id, neither the element nor the interface is linked to a network.
        if (networkId != null)
        {
            Row neNetwork = new Row("NENetwork");
            neNetwork.set("RESOURCEID", neId);
            neNetwork.set("NETWORKID", networkId);
            ne.addRow(neNetwork);
            Row ifcNetwork = new Row("IPInterfaceNetwork");
            ifcNetwork.set("RESOURCEID", ifcId);
            ifcNetwork.set("NETWORKID", networkId);
            ne.addRow(ifcNetwork);
        }
        return ne;
    }

    /** The NetworkElement whose interface carries the address, or null. */
    private static Long getNetworkElementID(String address) throws TopoException, DataAccessException, RemoteException
    {
        String[] rId = {"RESOURCEID"};
        // The query joins NEComponent to NEInterface on RESOURCEID and then to IPv4Address through
        // the interface's address id, and filters on the address text.
        SelectQuery query = new SelectQueryImpl(new Table("NEComponent"));
        query.addSelectColumn(new Column("NEComponent", "*"));
        query.addJoin(new Join("NEComponent", "NEInterface", rId, rId, 2));
        query.addJoin(new Join("NEInterface", "IPv4Address", new String[] {"NEINTERFACEADDRESSID"}, new String[] {"ADDRESSID"}, 2));
        query.setCriteria(new Criteria(new Column("IPv4Address", "ADDRESS"), address, 0));
        DataObject found = DiscoveryUtil.getPersistence().get(query);
        // Only the first matching component is used when more than one interface carries the
        // address.
        return (Long) found.getFirstValue("NEComponent", "NETWORKELEMENTID");
    }

    /** The RESOURCEIDs of the NetworkElements discovered in the network. */
    public static List getDiscoveredNEs(Long networkResId) throws TopoException
    {
        List ids = new ArrayList();
        try
        {
            // A null network returns an empty list without querying.
            if (networkResId == null)
            {
                return ids;
            }
            DataObject dao = DiscoveryUtil.getPersistence().get("NENetwork", new Criteria(new Column("NENetwork", "NETWORKID"), networkResId, 0));
            for (Iterator it = dao.getRows("NENetwork"); it.hasNext();)
            {
                // Each NENetwork row of the network gives one element id; the ids are not
                // de-duplicated.
                ids.add(((Row) it.next()).get("RESOURCEID"));
            }
            return ids;
        }
        catch (DataAccessException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
        catch (RemoteException e)
        {
            throw new TopoException(e.getMessage(), e);
        }
    }

    private static Row resourceKey(Long id)
    {
        // Builds the Resources key row used to load an existing element by its id.
        Row key = new Row("Resources");
        key.set("RESOURCEID", id);
        return key;
    }
}
