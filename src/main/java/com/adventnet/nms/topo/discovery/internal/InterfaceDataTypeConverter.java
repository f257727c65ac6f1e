/*
 * Links a discovered IP interface to its network while resources are mapped, creating the network
 * when none is stored yet. convertData takes the interface's ADDRESS and NETMASK from prop and
 * resolves the network through checkAndAddNetwork. It then points the IPInterfaceNetwork rows at
 * that network, adds an NENetwork link to the element, and fills missing address and subnet mask
 * IDs on the interface rows, all inside resourceDO. When no network can be had, removeRows strips
 * the interface's rows from resourceDO and false is returned. removeRows is also called by
 * NetTopoDataTypeConverter.
 */
package com.adventnet.nms.topo.discovery.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceDataTypeConverter implements DataTypeConverter
{
	private static Logger logger = Logger.getLogger(InterfaceDataTypeConverter.class.getName());
	
	public InterfaceDataTypeConverter()
	{}
	/**
	 * Returns true when the interface is kept and false when it is dropped. The default netmask is
	 * written back into prop, so callers see it afterwards. DataAccessException and TopoException,
	 * including one rethrown from checkAndAddNetwork, leave as MapperException.
	 */
	public boolean  convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow) throws MapperException
	{
		Object[] param = {prop, relRow, converterRow};
		logger.entering("InterfaceDataTypeConverter","convertData", param);
		 try
		 {

			 if(prop.get("NETMASK") == null)
			 {
				 prop.put("NETMASK", "255.255.255.0");
			 }
			 
			 String address = (String)prop.get("ADDRESS");
			 String netmask = (String)prop.get("NETMASK");
			 if(address == null)
				 return false;
			 		 
			 logger.log(Level.FINEST, "address :: {0} :: Netmask :: {1}", new Object[]{address, netmask});
			 Criteria addrCt = new Criteria(new Column("IPv4Address", "ADDRESS"), address, 0);
				 
			 // An IPv4Address row with the same address already in resourceDO means the interface
			 // was handled, so the method returns true without changes.
			 Iterator addrList = resourceDO.getRows("IPv4Address", addrCt);
			 if(addrList.hasNext())
				 return true;
					 				
			 DataObject netDO = null;
		     try
 		    {
	 		 	    	netDO = checkAndAddNetwork(address, netmask);
	 		 	}
	 		 	catch(TopoException e)
	 		 	{
	 		 	    // Only this exact message means the network was filtered out; the interface is
	 		 	    // then dropped instead of failing the mapping. Any other TopoException goes on
	 		 	    // to the outer handler.
	 		 	    if(e.getMessage().equals("Null value returned from filters"))
	 		 	    {
	 		 	    	// removeRows edits resourceDO in place and returns the same object, so the
	 		 	    	// caller's DataObject loses the rows too; the reassignment alone would not
	 		 	    	// reach it.
	 		 	    	resourceDO = removeRows(resourceDO, relRow);
					return false;
    	 		 		}
	 		 	else
    			throw e;
				}
				
    			// A result without a Network table gives no network ID, so the interface is
    			// dropped the same way.
    			if(!netDO.containsTable("Network")){
				resourceDO = removeRows(resourceDO, relRow);
					return false;
			}
				
			 // associate the interface's network rows with the resolved network
			 Object networkID = netDO.getFirstRow("Network").get("RESOURCEID");
			 Criteria ipIntfCt = new Criteria(new Column("IPInterfaceNetwork", "RESOURCEID"), relRow.get("RESOURCEID"), 0);
			 Iterator intfNetIt = resourceDO.getRows("IPInterfaceNetwork", ipIntfCt);
			 while (intfNetIt.hasNext())
			 {
         		 Row tempRow = (Row)intfNetIt.next();
         		 tempRow.set("NETWORKID",networkID);
         		 resourceDO.updateRow(tempRow);
     		 }
				      		       		 

    		// relationship between the network and the Network Element
	 		 Criteria neNetCt = new Criteria(new Column("NENetwork","NETWORKID"), networkID, 0);
			 // Adds an NENetwork row when none exists for this NETWORKID and element. A DataAccessException
			 // from the lookup is handled the same way.
			 try
			 {
	 			 Iterator neNetIt = resourceDO.getRows("NENetwork", neNetCt);
	 			 // an earlier discovery may have linked the element to the network already
	 			 Criteria ofNe = neNetCt.and(new Criteria(new Column("NENetwork","RESOURCEID"), prop.get("NetworkElementID"), 0));
	 			 // A link is added only when resourceDO has no NENetwork row for this network and
	 			 // the stored table has none for this network and element; either one is enough to
	 			 // skip it.
	 			 if(!neNetIt.hasNext() && DiscoveryUtil.getDO("NENetwork", ofNe, new SortColumn(new Column("NENetwork","NETWORKID"), true)).isEmpty())
    			{
			 				logger.log(Level.FINEST,"Error in get{0}",neNetCt);
	 			 				    	Row neNet = new Row("NENetwork");
					    	neNet.set("NETWORKID", networkID);
					    	neNet.set("RESOURCEID", prop.get("NetworkElementID"));
					    	resourceDO.addRow(neNet);
	 			 }
    		}
	 		 catch(DataAccessException dae)
			 {
			 			 	logger.log(Level.FINEST,"Error in get{0}",neNetCt);
			 	 			Row neNet = new Row("NENetwork");
					 		neNet.set("NETWORKID", networkID);
					 		neNet.set("RESOURCEID", prop.get("NetworkElementID"));
   		 			resourceDO.addRow(neNet);
			 }
    			 Row intfPK = new Row("NEInterface");
	 		 intfPK.set("RESOURCEID", relRow.get("RESOURCEID"));
			 Row intfRow = resourceDO.findRow(intfPK);
			 // Only a missing address ID triggers work, so an interface mapped earlier keeps its
			 // address and its ISPRIMARY value.
			 Long neInterfaceId = (Long)intfRow.get("NEINTERFACEADDRESSID");
			 if(neInterfaceId == null)
			 {
					DataObject addrDO = null;
				    addrDO = ModelingUtil.getAddress(address,prop.get("DOMAINNAME"));
				    resourceDO.merge(addrDO);
					intfRow.set("NEINTERFACEADDRESSID",addrDO.getFirstRow("Address").get("ADDRESSID"));

					// The interface whose name equals REMOTEHOST keeps its ISPRIMARY value; every
					// other interface given a new address here is marked non-primary.
					if(!intfRow.get("INTERFACENAME").equals(prop.get("REMOTEHOST")))
					{
						 intfRow.set("ISPRIMARY",new Boolean(false));
					}
					resourceDO.updateRow(intfRow);
			 }

	 		 Row ipIntfPK = new Row("IPInterface");
    			 ipIntfPK.set("RESOURCEID", relRow.get("RESOURCEID"));
			 Row ipIntfRow = resourceDO.findRow(ipIntfPK);
			 Long subnetmaskId = (Long)ipIntfRow.get("SUBNETMASKID");
			 if(subnetmaskId == null)
			 {
				    // The mask is stored as an Address row like the interface address, and its ID
				    // is also put into prop, so the caller can read it after the call.
				    DataObject maskDO = ModelingUtil.getAddress(netmask,prop.get("DOMAINNAME"));
					prop.put("SUBNETMASKID",maskDO.getFirstRow("Address").get("ADDRESSID"));
					resourceDO.merge(maskDO);
					ipIntfRow.set("SUBNETMASKID",maskDO.getFirstRow("Address").get("ADDRESSID"));
					resourceDO.updateRow(ipIntfRow);
			 	  
			 }
			 return true;
		}
		catch (DataAccessException dae)
			{
				logger.logp(Level.WARNING,"InterfaceDataTypeConverter","executeTask", dae.getMessage(),dae);
				throw new MapperException(dae.getMessage(),dae);
			}
		catch (TopoException dae)
		{
			logger.logp(Level.WARNING,"InterfaceDataTypeConverter","executeTask", dae.getMessage(),dae);
			throw new MapperException(dae.getMessage(),dae);
		}
	}
	 
	/**
	 * Uses discovery state 7, the value for which the three-argument form also marks a new network
	 * as simulated.
	 */
	public static DataObject checkAndAddNetwork(String address, String netMask) throws TopoException
	{
		 Integer discState = new Integer(7);
		 return checkAndAddNetwork(address, netMask, discState);
	}
	 
	 /**
	  * Returns the stored network for the address's network name if the query finds one. Otherwise
	  * it models a new network from an Ipv4AddressConfiguration row, sets DISCOVERYSTATE to
	  * discState and MANAGED to false, and adds it in a separate transaction, so it is committed
	  * regardless of the caller's later work. Address and mask are trimmed before the network name
	  * is computed. DataAccessException and RemoteException leave as TopoException.
	  */
	 public static DataObject checkAndAddNetwork(String address, String netMask, Integer discState) throws TopoException
	 {
	     try
		 {
			 String netName = IpUtil.getNetAddr(address.trim(),netMask.trim());
			 SelectQuery selectquery = ModelingUtil.getNetworkQuery(netName);
			 DataObject net = DiscoveryUtil.getPersistence().get(selectquery);									
		 	 
			 Iterator netIt = net.getRows("Network");

			Object[] logParam = {netIt, selectquery, net, address, netMask};
			logger.log(Level.FINEST, " List of Networks {0} :: selectquery {1} DO {2} :: address :: {3} :: netMask :: {4}", logParam);

			if(netIt != null && netIt.hasNext())
			   return net;
	     
			Row ipAddress = new Row("Ipv4AddressConfiguration");
	        ipAddress.set("IPADDRESS",netName); 
	        ipAddress.set("NETMASK",netMask); 
	        
	        NetworkDiscoveryStartTask networkDiscoveryStartTask = new NetworkDiscoveryStartTask();
			DataObject netOfIfc = networkDiscoveryStartTask.modelNetwork(ipAddress);
				
			netOfIfc.set("Network", "DISCOVERYSTATE", discState);
			netOfIfc.set("ManagedStateHolder", "MANAGED", new Boolean(false));
			// Compared with equals, so any Integer of value 7 marks the network simulated.
			if(discState.equals(new Integer(7))) {
				netOfIfc.set("Resources", "SIMULATED", new Boolean(true));
			}

			netOfIfc = DiscoveryUtil.getTopoAPI().addResourceInNewTransaction(netOfIfc);
			return netOfIfc;
			 
	         }catch(DataAccessException e)
	         {
	         	throw new TopoException(e.getMessage(),e);
	         }catch(RemoteException e)
	         {
  			throw new TopoException(e.getMessage(),e);
	         }
	 }
	 
	 /**
	  * Deletes from every table in resourceDO the rows whose RESOURCEID equals relRow's, changing
	  * resourceDO itself and returning it. For example, with tables NEInterface and IPInterface
	  * and a RESOURCEID of 42, rows for 42 go from both tables while other resources' rows stay.
	  */
	 public static DataObject removeRows(DataObject resourceDO, Row relRow) throws TopoException
	 {
			try
			{
				 List tables = resourceDO.getTableNames();
				 logger.log(Level.FINEST,"resourceDO before updated is {0}",resourceDO);
				 for(int i=0;i<tables.size();i++)
				 {
					 String tableName = (String) tables.get(i);
					 Criteria resCt = new Criteria(new Column(tableName, "RESOURCEID"), relRow.get("RESOURCEID"), 0);
					 logger.log(Level.FINEST,"tableName {0} criteria is {1}", new Object[]{tableName, resCt});
					 resourceDO.deleteRows(tableName, resCt);
				 }
				 logger.log(Level.FINEST,"resourceDO updated is {0}",resourceDO);
				 return resourceDO;
			 }
			 catch (DataAccessException dae)
			 {
				 throw new TopoException(dae.getMessage(),dae);
			 } 
		}
}
