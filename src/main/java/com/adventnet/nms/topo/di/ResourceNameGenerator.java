package com.adventnet.nms.topo.di;

import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceNameGenerator implements Task
{
    private Logger logger = Logger.getLogger(ResourceNameGenerator.class.getName());
    
    /**
     * In this Method, the Resources NAME is Derived and updated.
     *
     * @param ctxt contains the taskId, current workflow run id and 
     * the <code> ObjectStore</code> containing the DataObject ,
     *  which has the Resources table.
     */
    public void executeTask(TaskContext ctxt) throws TaskExecutionException
    {
        logger.entering("ResourceNameGenerator", "executeTask");

        try 
	{
	    ObjectStore store = ctxt.getObjectStore();
	    DataObject dao = (DataObject)store.getObject("Object");
            logger.log(Level.FINEST, "DataObject whose Resource name is modified is {0}", dao);
	    Iterator it = dao.getRows("Resources");

	    while (it.hasNext()) 
	    {
		Row resRow = (Row) it.next();

		// Reset for each Resources row so a match from the previous row cannot carry over.
		Row tempRow = null;
		
		// Every lookup below joins Resources to the candidate table on RESOURCEID on both sides.
		String[] resourceId = {"RESOURCEID"};
		try 
		{
		    // The catch is empty on purpose: a failed lookup leaves tempRow null, so the next
		    // table is tried.
		    tempRow = dao.getFirstRow("NEInterface", resRow,
					      new Join("Resources",
						       "NEInterface",
						       resourceId,
						       resourceId,
						       2));
		}
		catch (Exception e) 
		{
		}

		if (tempRow != null) 
		{
                    logger.log(Level.FINEST, "Resourcename of NEInterface modified");
		    String ifName = (String)tempRow.get("INTERFACENAME");

		    // These two names mark an interface that should not be kept, so its Resources row is
		    // deleted and the loop moves to the next row.
		    if (ifName.equals("0.0.0.0") || ifName.equals("127.0.0.0")) 
		    {
			dao.deleteRow(resRow);
			continue;
		    }
		    else 
		    {
			resRow.set("RESOURCENAME", "IF_" + ifName);
			String dnsname = IpUtil.getDNSName(ifName);

			// Without an explicit Join, the IPInterface row is found through the NEInterface row
			// itself. It receives the resolved DNS name.
			Row ipInterfaceRow = dao.getFirstRow("IPInterface", tempRow);
			ipInterfaceRow.set("DNSNAME", dnsname);

			dao.updateRow(resRow);
			dao.updateRow(ipInterfaceRow);
			continue;
		    }
		}
		
		try 
		{
		    tempRow = dao.getFirstRow("NetworkElement", resRow,
					      new Join("Resources",
						       "NetworkElement",
						       resourceId,
						       resourceId,
						       2));
		}
		catch (Exception e) 
		{
		}

		if (tempRow != null) 
		{
                    logger.log(Level.FINEST, "Resourcename of NetworkElement modified");
		    // The element's NETWORKELEMENTNAME is copied unchanged.
		    resRow.set("RESOURCENAME", tempRow.get("NETWORKELEMENTNAME"));
		    dao.updateRow(resRow);
		    continue;
		}

		
		try 
		{
		    tempRow = dao.getFirstRow("NEService", resRow,
					      new Join("Resources", "NEService",
						       resourceId, resourceId,
						       2));
		}
		catch (Exception e) 
		{
		}

		if (tempRow != null) 
		{
                    logger.log(Level.FINEST, "Resourcename of NEService modified");
		    String serName = (String)tempRow.get("SERVICENAME");

		    resRow.set("RESOURCENAME", serName);
		    dao.updateRow(resRow);
		    continue;
		} 

		try 
		{
		    tempRow = dao.getFirstRow("NEPort", resRow,
					      new Join("Resources", "NEPort",
						       resourceId, resourceId,
						       2));
		}
		catch (Exception e) 
		{
		}

		if (tempRow != null) 
		{
                    logger.log(Level.FINEST, "Resourcename of NEPort modified");
		    Integer portIdx = (Integer)tempRow.get("PORTINDEX");

		    // The Integer PORTINDEX is stored as the name itself, so port index 3 gives
		    // RESOURCENAME 3.
		    resRow.set("RESOURCENAME", portIdx);
		    dao.updateRow(resRow);
		    continue;
		}
			
		// Updating when a network or Nenetwork is being inserted...
		try 
		{
		    // Unlike the lookups above, Network is looked up with no explicit Join.
		    tempRow = dao.getFirstRow("Network", resRow);
		}
		catch (Exception e) 
		{
		}
		if (tempRow != null) 
		{
                    logger.log(Level.FINEST, "Resourcename of Network modified");
		    String tempStr = (String)tempRow.get("NETWORKNAME");
                   if (!tempStr.equals("0.0.0.0") && !tempStr.equals("127.0.0.0"))
                   {
                    resRow.set("RESOURCENAME", tempRow.get("NETWORKNAME"));
                    dao.updateRow(resRow);
                    continue;
                   }
                   else             //Invalid NetworkName detected , delete the Network resource and its network and netmask Address rows
                   {
                    // For an invalid name, three rows are deleted: the Resources row, the network
                    // Address row, and the subnet-mask Address row. The mask's ADDRESSID comes
                    // from the IPNetwork row that shares this RESOURCEID. The Address rows are
                    // built holding only their key.
                    Object addressId = tempRow.get("NETWORKADDRESSID");
                    Row addressRow = new Row("Address");
                    addressRow.set("ADDRESSID",addressId);
                    Row ipinterfaceRow = new Row("IPNetwork");
                    ipinterfaceRow.set("RESOURCEID",tempRow.get("RESOURCEID"));
                    ipinterfaceRow = dao.findRow(ipinterfaceRow);  
                    Row netmaskAddressRow = new Row("Address");
                    netmaskAddressRow.set("ADDRESSID",ipinterfaceRow.get("SUBNETMASKID"));
                    dao.deleteRow(resRow);
                    dao.deleteRow(netmaskAddressRow);
                    dao.deleteRow(addressRow);
                   }
		} 
	    }
	    // Put back under the same key so later tasks in the workflow see the renamed and deleted
	    // rows.
	    store.addObject("Object", dao);
	}
	catch (DataAccessException dae) 
	{
	    throw new TaskExecutionException(dae.getMessage(), dae, "ResourceNameGenerator");
	}
        catch(IllegalArgumentException dae)
        {
            throw new TaskExecutionException(dae.getMessage(), dae, "ResourceNameGenerator");
        }
    }

     /**
      * There is no running state to interrupt, so stopping does nothing.
      */
     public void stopTask() throws TaskExecutionException {}
}
