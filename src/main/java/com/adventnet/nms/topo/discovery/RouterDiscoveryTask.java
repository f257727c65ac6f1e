/*
 * When the workflow variable TopoOperation is "ADD", sets DISPLAYTYPE to "Router" on the Resources
 * row of the first NetworkElement that qualifies. An element qualifies if one of its interface
 * addresses is in the probe-response list, or if it has IPFORWARDING 1 and more than one NENetwork
 * row. Nothing happens when the DataObject is null or already contains the Router table. The probe
 * list is fetched once and kept in a static field shared by all instances. A DataAccessException
 * is logged as a warning rather than rethrown, and the finally block stores the DataObject back
 * even after an early return.
 */
package com.adventnet.nms.topo.discovery;

import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RouterDiscoveryTask implements Task
{
    private static Logger logger = Logger.getLogger(RouterDiscoveryTask.class.getName());
    
    /**
     * Filled on the first call to isInRouterList and never refreshed afterward.
     */
    private static List routerList = null;
    /**
     * Marks a newly added network element as a Router when it answers the
     * multicast probe or forwards IP between more than one network.
     * @param context 
     */
    public void executeTask(TaskContext context) throws TaskExecutionException
    {
    	Object[] param = {context, context.getTaskConstants()};
    	logger.entering("RouterDiscoveryTask", "executeTask", param);

        ObjectStore store = context.getObjectStore();
        DataObject dao = (DataObject)store.getObject("Object");
        try
	{
	    String topoOper = (String)context.getWorkFlowTemplateVariable("TopoOperation");

	    // Only additions are examined; a null DataObject also ends the task here.
	    if (!topoOper.equals("ADD") || dao == null) 
	    {
		return;
	    }
	    logger.log(Level.FINEST, "DataObject whose Resource name is modified is {0}", dao);
	    // When the Router table is already present, the task leaves everything unchanged.
	    if (dao.containsTable("Router")) 
	    {
		return;
	    }
	    if (dao.containsTable("NetworkElement")) 
	    {
		Iterator neIt = dao.getRows("NetworkElement");
		while (neIt.hasNext()) 
		{
		    Row neRow = (Row) neIt.next();

		    // The probe check comes before the forwarding check. Either match ends the task, so at
		    // most one element is updated.
		    if (isInRouterList(neRow, dao)) 
		    {
			updateResourceType(neRow, dao);
			return;
		    }

		    // Compared with equals against an Integer, so the value must be an Integer 1. For
		    // example, forwarding on with two NENetwork rows marks the element as a router, while
		    // forwarding on with one row does not.
		    if (neRow.get("IPFORWARDING").equals(new Integer(1))) 
		    {
			Iterator neNetIt = dao.getRows("NENetwork", neRow);
			List tempList = DiscoveryUtil.getList(neNetIt);

			if (tempList.size() > 1) 
			{
			    updateResourceType(neRow, dao);
			    return;
			}
		    }
		}
	    }
	}
	catch (DataAccessException e) 
	{
	    logger.logp(Level.WARNING, "RouterDiscoveryTask", "executeTask", e.getMessage(), e);
	}
	finally 
	{
	    store.addObject("Object", dao);
	}
    }

    private boolean isInRouterList(Row neRow, DataObject dao) 
    {
	if (routerList == null) 
        {
	    // The probe address is a setting (nms.router.probe.address), this machine unless set.
	    routerList = IpUtil.getBroadcastRespDevices(System.getProperty("nms.router.probe.address", "127.0.0.1"));
            logger.log(Level.FINE, "Routerlist is {0}", routerList);
        }
	Iterator neCompIt = null;

	try 
	{
	    // If the components cannot be read, the element is treated as not being a router.
	    neCompIt = dao.getRows("NEComponent", neRow);
	}
	catch (DataAccessException e) 
	{
	    return false;
	}


	while (neCompIt.hasNext()) 
	{
	    Row neCompRow = (Row) neCompIt.next();

	    // Follows component to interface (same RESOURCEID) to IPv4Address (via
	    // NEINTERFACEADDRESSID). If either lookup fails, only that component is skipped.
	    Row intfPk = new Row("NEInterface");
	    intfPk.set("RESOURCEID", neCompRow.get("RESOURCEID"));

	    try 
	    {
		intfPk = dao.getFirstRow("NEInterface", intfPk);
	    }
	    catch (DataAccessException e) 
	    {continue;}

	    Row ipv4Pk = new Row("IPv4Address");
	    ipv4Pk.set("ADDRESSID", intfPk.get("NEINTERFACEADDRESSID"));

	    try 
	    {
		ipv4Pk = dao.getFirstRow("IPv4Address", ipv4Pk);
	    }
	    catch (DataAccessException e) 
	    {continue;}

	    // Matches when the interface's ADDRESS value is in the probe-response list.
	    if (routerList.contains(ipv4Pk.get("ADDRESS"))) 
	    {
		logger.log(Level.WARNING, "IP {0} is in RouterList {1}", new Object[]{ipv4Pk, routerList});
		return true;
	    }
	}
	return false;
    }

    private void updateResourceType(Row neRow, DataObject dao) throws DataAccessException 
    {
	// The Resources row is found by the element's RESOURCEID. A lookup failure propagates to
	// executeTask, where it is logged.
	Row resPk = new Row("Resources");
	resPk.set("RESOURCEID", neRow.get("RESOURCEID"));
	resPk = dao.getFirstRow("Resources", resPk);

	resPk.set("DISPLAYTYPE", "Router");
	dao.updateRow(resPk);
    }
    /**
     * Nothing runs in the background, so stopping does nothing.
     */
    public void stopTask() throws TaskExecutionException {}
}
