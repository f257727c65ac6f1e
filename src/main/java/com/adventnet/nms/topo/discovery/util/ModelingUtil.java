/*
 * Builds template DataObjects and queries that are used when modeling discovered resources and
 * addresses. getDefaultDataObject and getAddressDefaultDataObject assemble an empty object from a
 * personality's mandatory constituent tables, linking each child row to a parent Resources or
 * Address row by id. A clone of each result is cached by personality name, so later calls return a
 * fresh clone without reading the configuration again. AlarmStateHolder rows also get criteria
 * names from fillStatusConfiguration and the lowest severity from getClearValue. Library failures
 * are rethrown as TopoException.
 */
package com.adventnet.nms.topo.discovery.util;

import com.adventnet.cis.service.CISException;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SBCache;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class ModelingUtil
{
    private static Logger logger = Logger.getLogger(ModelingUtil.class.getName());
    /**
     * Maps personality name to a template DataObject. Both default-object builders share this
     * table, so the first template stored for a name is what either method returns for it later.
     */
    private static Hashtable personalityMap = new Hashtable();

    /**
     * Selects every Network column for the row whose NETWORKNAME matches netName; the query is
     * returned unexecuted.
     */
    public static SelectQuery getNetworkQuery(String netName)
    {

        Table ent = new Table("Network");
        SelectQuery selectquery = new SelectQueryImpl(ent);

        Column selectAtt = new Column("Network", "*");
        selectquery.addSelectColumn(selectAtt);

        Column at = new Column("Network", "NETWORKNAME");
        Criteria ct = new Criteria(at,netName, 0);
        selectquery.setCriteria(ct);
        return selectquery;
    }
    
    /**
     * Reads SEVERITYVALUE from the lowest-severity node of the severity API; this becomes the
     * starting alarm status of new AlarmStateHolder rows.
     */
    public static int getClearValue() throws TopoException {
		try {
			Row row = DiscoveryUtil
					.getSeverityAPI().getSeverityIterator().getLowestSeverityNode();
			Integer lowerseverity = (Integer) row.get("SEVERITYVALUE");
			return lowerseverity.intValue();
		} catch (RemoteException re) {
			throw new TopoException(re.getMessage(), re);
		} catch (SeverityException se) {
			throw new TopoException(se.getMessage(), se);
		}
    }
    
    /**
     * Adds a new Address row and an IPv4Address row to the caller's object, copying the Address
     * row's ADDRESSID so the two are linked, and returns that same id. DOMAINNAME is set only when
     * it is non-null.
     */
    public static Object getAddress(DataObject resourceDO, Object address, Object domainName) throws TopoException
    {
        try {
            Row addr = new Row("Address");
            Row ipaddr = new Row("IPv4Address");
            ipaddr.set("ADDRESSID", addr.get("ADDRESSID"));
            if(domainName !=null) ipaddr.set("DOMAINNAME", domainName); 
            ipaddr.set("ADDRESS", address);
            resourceDO.addRow(addr);
            resourceDO.addRow(ipaddr);
            return addr.get("ADDRESSID");
        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    /**
     * Unlike the other overload, this builds a standalone object from the IPv4Address template and
     * sets DOMAINNAME even when it is null.
     */
    public static DataObject getAddress(Object address,Object domainName) throws TopoException {
    	try {
    		DataObject addrDo=getAddressDefaultDataObject("IPv4Address");
    		addrDo.set("IPv4Address", "ADDRESS", address);
    		addrDo.set("IPv4Address", "DOMAINNAME", domainName);
    		return addrDo;
    		
    	}catch(DataAccessException dae) {
    		throw new TopoException(dae.getMessage(), dae);
    	}
    }

    public static DataObject getDefaultDataObject(String personality) throws TopoException
    {
        logger.entering("ModelingUtil", "getDefaultDataObject", personality);

        try {
            DataObject retDO = (DataObject)personalityMap.get(personality);
            if(retDO != null){
                // A cache hit returns a clone, so the caller can change the result without
                // altering the stored template.
                return (DataObject)retDO.clone();
            }

            retDO = DiscoveryUtil.getPersistence().constructDataObject();

            // NetworkTopology needs no personality configuration; its template is a single
            // NetworkTopology row.
            if(personality.equals("NetworkTopology")){
                Row tempRow = new Row("NetworkTopology");
                retDO.addRow(tempRow);
                // The cache keeps a clone, so edits to the returned object do not leak into later
                // results.
                personalityMap.put(personality, (DataObject)retDO.clone());
                return retDO;
            }

            DataObject persDO = PersonalityConfigurationUtil.getPersonalityConfiguration(personality);
            // Only constituent tables marked MANDATORY true get a row in the template.
            Iterator tableList = persDO.getRows("ConstituentTable", new Criteria(new Column("ConstituentTable", "MANDATORY"), Boolean.valueOf("true"), 0));

            Row resources = new Row("Resources");
            resources.set("DISPLAYTYPE", personality);
            retDO.addRow(resources);

            while (tableList.hasNext()) {
                Row tempConsTab = (Row)tableList.next();
                // The Resources parent row is already added above, so skipping it here avoids a
                // duplicate.
                if(getCTableName(tempConsTab).equals("Resources")) continue;

                Row tempRow = new Row(getCTableName(tempConsTab));
                // Each child row carries the parent's RESOURCEID so the rows form one resource.
                tempRow.set("RESOURCEID", resources.get("RESOURCEID"));
                if(getCTableName(tempConsTab).equals("AlarmStateHolder")){
                    // Status criteria come from configuration, and both ALARMSTATUS and
                    // PROPAGATEDSTATUS start at the lowest severity value.
                    tempRow = fillStatusConfiguration(personality, tempRow);
                    int severity = getClearValue();
                    tempRow.set("ALARMSTATUS", new Integer(severity));
                    tempRow.set("PROPAGATEDSTATUS", new Integer(severity));
                }
                retDO.addRow(tempRow);
            }

            personalityMap.put(personality, (DataObject)retDO.clone());

            return retDO;
        }
        catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
        catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }
    
    public static DataObject getAddressDefaultDataObject(String personality) throws TopoException
    {
        logger.entering("ModelingUtil", "getDefaultDataObject", personality);
        try {
        	  DataObject retDO = (DataObject)personalityMap.get(personality);
              if(retDO != null){
                  return (DataObject)retDO.clone();
              }
              retDO = DiscoveryUtil.getPersistence().constructDataObject();
              DataObject persDO = PersonalityConfigurationUtil.getPersonalityConfiguration(personality);
              Iterator tableList = persDO.getRows("ConstituentTable", new Criteria(new Column("ConstituentTable", "MANDATORY"), Boolean.valueOf("true"), 0));
              Row addr = new Row("Address");         
              retDO.addRow(addr);
              while (tableList.hasNext()) 
              {
            	  Row tempConsTab = (Row)tableList.next();
                  // The Address parent is added before the loop; each other mandatory table gets a
                  // row carrying its ADDRESSID.
                  if(getCTableName(tempConsTab).equals("Address")) continue;

                  Row tempRow = new Row(getCTableName(tempConsTab));
                  tempRow.set("ADDRESSID", addr.get("ADDRESSID"));
                  retDO.addRow(tempRow);
              }
              personalityMap.put(personality, retDO.clone());

        	return retDO;
        }
        catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
        catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }

    /**
     * Each lookup is independent: if one fails, its column stays unset and the other still runs.
     * The same row instance is returned, holding the SUCNAME and SPCNAME of the first rows found.
     */
    public static Row fillStatusConfiguration(String personality, Row row){
        try {
            DataObject dao = getStatusDO("StatusUpdateCriteria", personality);
            String suc = (String)dao.getFirstValue("StatusUpdateCriteria", "SUCNAME");
            row.set("STATUSUPDATECRITERIA", suc);
        }
        catch (DataAccessException dae) {
        }
        catch (TopoException dae) {
        }

        try {
            DataObject dao = getStatusDO("StatusPropagateCriteria", personality);
            String spc = (String)dao.getFirstValue("StatusPropagateCriteria", "SPCNAME");
            row.set("STATUSPROPAGATECRITERIA", spc);
        }
        catch (DataAccessException re) {
        }
        catch (TopoException re) {
        }
        return row;
    }

    /**
     * Asks the configuration API for every row of tableName whose PERSONALITYNAME equals the
     * personality, using default segmentation parameters.
     */
    private static DataObject getStatusDO(String tableName, String personality) throws TopoException {
        try {
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            query.addSelectColumn(new Column(tableName, "*"));
            Criteria criteria = new Criteria(new Column(tableName, "PERSONALITYNAME"), (Object) personality, 0);
            query.setCriteria(criteria);
            DataObject dao = DiscoveryUtil.getConfigurationAPI().getRecord(new SegmentationParameters(), query);
            return dao;
        }
        catch (CISException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
        catch (RemoteException re) {
            throw new TopoException(re.getMessage(), re);
        }
    }

    /**
     * Constituent rows store a TABLEID, and SBCache resolves it to the table name that the
     * builders compare against.
     */
    private static String getCTableName(Row row) throws DataAccessException{
        return (SBCache.getTableName(row.get("TABLEID")));
    }
    
    /**
     * Loads the personality's data, restricted to components whose NETWORKELEMENTID equals neId.
     */
    public static DataObject getComponents(String personality, Long neId) throws TopoException {
    	try {
    		Criteria ct = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), neId, 0);
    		return DiscoveryUtil.getPersistence().getForPersonality(personality, ct);
    	}catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    	catch (RemoteException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }
    }

}
