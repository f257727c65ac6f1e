/*
 * Records the MAC address of a network element's IP in the stored MacIpMapping table during
 * resource mapping. convertData first clears the resource's rows from resourceDO, then inserts or
 * updates the mapping, keyed by IP address, directly in persistence.
 */
package com.adventnet.nms.topo.discovery.internal;

import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetTopoDataTypeConverter implements DataTypeConverter
{
	private static Logger logger = Logger.getLogger(NetTopoDataTypeConverter.class.getName());
	
	public NetTopoDataTypeConverter()
	{}
	
	/**
	 * Returns false only when PHYSICALADDRESS or NEADDRESS is missing; any exception falls to the
	 * empty handler, and the method still returns true.
	 */
	public boolean  convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow) throws MapperException
	{
		Object[] param = {prop, relRow, converterRow};
		logger.entering("NetTopoDataTypeConverter","convertData", param);
		 try
		 {
			 		/**
			 		 * before populating the MacIpMapping rows, remove the rows of this resource.
			 		 */
				resourceDO = InterfaceDataTypeConverter.removeRows(resourceDO, relRow);
				
			 String physAddress = (String)prop.get("PHYSICALADDRESS");
			 String ipAddress = (String)prop.get("NEADDRESS");
			 if(physAddress == null || ipAddress == null)
			 {
			 	logger.log(Level.FINEST, "physAddress is null hence returning");
			 	return false;
			 }
			Row pk = new Row("MacIpMapping");
			pk.set("IPADDRESS",ipAddress);
			DataObject dao = DiscoveryUtil.getPersistence().get("MacIpMapping",pk);
		    	
			// With no stored row for this IP, the key row gains the MAC and is inserted in a new
			// transaction; otherwise the stored row's MAC is overwritten, so each IP keeps one
			// MAC, the latest.
			if(dao.isEmpty())
			{
	        	pk.set("MACADDRESS",physAddress);
        		dao.addRow(pk);
				logger.log(Level.FINEST,"Adding DataObject {0}",dao);
				DiscoveryUtil.getTopoAPI().addDOInNewTransaction(dao);
		    }
			else
			{
				Row discRow = dao.getFirstRow("MacIpMapping",pk);
				discRow.set("MACADDRESS",physAddress);
				dao.updateRow(discRow);
				logger.log(Level.FINEST,"Updating Row {0}",discRow);
				DiscoveryUtil.getPersistence().update(dao);
			}
	    }
	    catch (Exception dae)
		{
		}
		return  true;
	}
}
