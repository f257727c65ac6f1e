package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class TaskUtil {
	private static Logger logger = Logger.getLogger(TaskUtil.class.getName());

	/**
	 * Values of the DATATYPE column in EPMTaskInput, compared against the result of
	 * getTaskInputDataType to choose the list-based or group-based readers below.
	 */
	public static final int ALL_ARRAY = 0, ALL_GROUP = 1, DEVICES_AS_GROUP = 2, PATCHES_AS_GROUP = 3, DEVICES_AS_GROUP_PATCHES_AS_ARRAY = 4, DEVICES_AS_ARRAY_PATCHES_AS_GROUP = 5, MULTIPLE_DEVICES_AND_PATCHES = 6;

	/**
	 * Set only by lookUpTransactionManager on first need and kept for later calls;
	 * resumeTransaction reads it without looking it up.
	 */
	private static TransactionManager tm;

	/**
	 * Reads DATATYPE from the first EPMTaskInput row found for the instance. Unlike
	 * getTaskDataType, it passes persistence errors to the caller.
	 */
	public static int getTaskInputDataType(Long instanceId) throws DataAccessException, RemoteException
	{
		//the DATATYPE tells whether devices and patches are given as lists or as groups

		Column critcol = new Column("EPMTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(critcol,instanceId,0);

		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		DataObject extnTaskDo = persistenceAPI.get("EPMTaskInput",cri);

		Row row = extnTaskDo.getFirstRow("EPMTaskInput");
		Integer dataType = (Integer) row.get("DATATYPE");

		return dataType;				
	}

	/**
	 * Builds a Properties bag of ID lists for the given operation type and returns null for any
	 * operType not handled below. Keys are "devices", "patches", "spIds" or
	 * "multipleDevicesPatches". For example, operType 5 with DATATYPE 4 reads devices from groups
	 * and patches from PatchTaskInput rows.
	 */
	public static Properties getDataForTask(Long instanceId,int operType) throws  DataAccessException, RemoteException
	{
		Properties prop = new Properties();		
		PMUtil.getPersistenceRemote();

		int intDataType = getTaskInputDataType(instanceId);

		// In this branch any DATATYPE other than DEVICES_AS_GROUP is read as an explicit device
		// list.
		if(operType==2 || 
				operType==6 ||
				operType==9)
		{
			ArrayList deviceArray = null;

			if(intDataType==DEVICES_AS_GROUP)
			{
				//got a group of devices
				deviceArray = getDeviceListFromGroup(instanceId);
			}
			else
			{
				//got a list of devices
				deviceArray = getDeviceListFromArray(instanceId);
			}
			// The array readers return null when no rows exist, so the "devices" key is then left
			// out rather than set to an empty list.
			if(deviceArray != null){prop.put("devices", deviceArray);}
			return prop;
		}
		else if(operType==7)
		{
			ArrayList patchesArray = null;

			if(intDataType==PATCHES_AS_GROUP)
			{
				//got a group of  patches
				patchesArray = getPatchListFromGroup(instanceId);
			}
			else
			{
				//got a list of patches
				patchesArray = getPatchListFromArray(instanceId);
			}

			if(patchesArray != null){prop.put("patches", patchesArray);}
			return prop;		
		}
		else if(operType==5 || operType==8)
		{
			ArrayList deviceArray = null;
			ArrayList patchesArray = null;

			// A DATATYPE not matched in this chain, such as 2 or 3, sets neither list, so the
			// returned Properties is empty.
			if(intDataType==ALL_ARRAY)
			{
				//got a list of devices and patches
				deviceArray = getDeviceListFromArray(instanceId);
				patchesArray = getPatchListFromArray(instanceId);
			}
			else if(intDataType==ALL_GROUP)
			{
				//got a group of devices and a group of patches
				deviceArray = getDeviceListFromGroup(instanceId);
				patchesArray = getPatchListFromGroup(instanceId);
			}

			else if(intDataType==DEVICES_AS_GROUP_PATCHES_AS_ARRAY)
			{
				//got a group of devices and a list of patches
				deviceArray = getDeviceListFromGroup(instanceId);
				patchesArray = getPatchListFromArray(instanceId);
			}
			else if(intDataType==DEVICES_AS_ARRAY_PATCHES_AS_GROUP)
			{
				//got a list of devices and a group of patches
				deviceArray = getDeviceListFromArray(instanceId);
				patchesArray = getPatchListFromGroup(instanceId);
			}
			else if(intDataType==MULTIPLE_DEVICES_AND_PATCHES)
			{
				//got multiple devices and multiple patches to be deployed on each device
				HashMap multipleDevicesPatchesMap = getDevicesPatchesMap(instanceId);
				// The MULTIPLE_DEVICES_AND_PATCHES case stores only the map; deviceArray and
				// patchesArray stay null, so the check further down adds nothing more.
				if(multipleDevicesPatchesMap != null){
					prop.put("multipleDevicesPatches", multipleDevicesPatchesMap);
				}
			}
			// Devices and patches are stored only as a pair. If either side is empty, for example
			// no PatchTaskInput rows, neither key is set.
			if(deviceArray != null && patchesArray != null){
				prop.put("devices", deviceArray);
				prop.put("patches", patchesArray);
			}
			return prop;	
		}
		else if(operType==11)
		{
			ArrayList spArray = getServicePackList(instanceId);
			if(spArray != null)
				prop.put("spIds", spArray);
			return prop;	
		}
		else if(operType==12)
		{
			ArrayList deviceArray = null;
			if(intDataType==DEVICES_AS_GROUP)
			{
				//got a group of devices
				deviceArray = getDeviceListFromGroup(instanceId);
			}
			else
			{
				//got a list of devices
				deviceArray = getDeviceListFromArray(instanceId);
			}
			ArrayList spArray = getServicePackList(instanceId);	
			// Both lists must be present; otherwise the empty Properties is returned.
			if(spArray!=null && deviceArray!=null)
			{
				prop.put("spIds", spArray);
				prop.put("devices", deviceArray);
			}
			return prop;	
		}
		return null;
	}

	/**
	 * Collects the DEVICEID of every DeviceTaskInput row for the instance, in the order the data
	 * object returns them. It returns null instead of an empty list, which callers rely on when
	 * deciding whether to set a key.
	 */
	private static ArrayList getDeviceListFromArray(Long instanceId) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		ArrayList deviceArray = new ArrayList();	
		Column critcol = new Column("DeviceTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(critcol,instanceId,0);
		DataObject extnTaskDo = persistenceAPI.get("DeviceTaskInput",cri);
		if(!extnTaskDo.isEmpty())
		{
			Iterator it = extnTaskDo.getRows("DeviceTaskInput");
			while(it.hasNext())
			{
				Row deviceTaskInputRow = (Row) it.next();
				Integer deviceId = (Integer) deviceTaskInputRow.get("DEVICEID");
				deviceArray.add(deviceId);
			}
		}	
		if(deviceArray.size()>0)
		{
			return deviceArray;
		}
		return null;
	}

	/**
	 * Same pattern as the device reader, but over PatchTaskInput with Long PATCHIDs; null when no
	 * rows exist.
	 */
	private static ArrayList getPatchListFromArray(Long instanceId) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		ArrayList patchesArray = new ArrayList();	
		Column critcol = new Column("PatchTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(critcol,instanceId,0);
		DataObject extnTaskDo = persistenceAPI.get("PatchTaskInput",cri);
		if(!extnTaskDo.isEmpty())
		{
			Iterator it = extnTaskDo.getRows("PatchTaskInput");
			while(it.hasNext())
			{
				Row patchTaskInputRow = (Row) it.next();
				Long patchId = (Long) patchTaskInputRow.get("PATCHID");
				patchesArray.add(patchId);
			}
		}	
		if(patchesArray.size()>0)
		{
			return patchesArray;
		}
		return null;
	}

	/**
	 * Gathers the GROUPIDs of the instance's device groups and lets PMUtil expand them into device
	 * IDs. It returns null only when no group rows exist; otherwise it passes on whatever PMUtil
	 * returns.
	 */
	private static ArrayList getDeviceListFromGroup(Long instanceId) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		Column critcol = new Column("DeviceGroupTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(critcol,instanceId,0);
		DataObject extnTaskDo = persistenceAPI.get("DeviceGroupTaskInput",cri);
		if(!extnTaskDo.isEmpty())
		{
			ArrayList deviceGroupIdList = new ArrayList();
			Iterator itr = extnTaskDo.getRows("DeviceGroupTaskInput");
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				Integer groupId = (Integer)row.get("GROUPID");
				deviceGroupIdList.add(groupId);
			}
			ArrayList deviceArray = PMUtil.getDeviceListFromGroups(deviceGroupIdList);
			return deviceArray;		
		}							
		return null;
	}

	/**
	 * Group counterpart for patches, reading PATCHGROUPID values and expanding them through
	 * PMUtil.getPatchListFromGroups.
	 */
	private static ArrayList getPatchListFromGroup(Long instanceId) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		Column critcol = new Column("PatchGroupTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(critcol,instanceId,0);
		DataObject extnTaskDo = persistenceAPI.get("PatchGroupTaskInput",cri);
		if(!extnTaskDo.isEmpty())
		{
			ArrayList patchGroupIdList = new ArrayList();
			Iterator itr = extnTaskDo.getRows("PatchGroupTaskInput");
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				Integer groupId = (Integer)row.get("PATCHGROUPID");
				patchGroupIdList.add(groupId);
			}
			ArrayList patchesArray = PMUtil.getPatchListFromGroups(patchGroupIdList);
			return patchesArray;
		}							
		return null;
	}

	/**
	 * Builds a map from device ID to the list of patch IDs for that device. One query finds the
	 * distinct devices, then one query per device reads that device's rows. For example, rows
	 * (d1,p1), (d1,p2) and (d2,p1) give {d1=[p1,p2], d2=[p1]}. Iteration order of the HashMap is
	 * not that of the rows.
	 */
	private static HashMap getDevicesPatchesMap(Long instanceId) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		Column col = new Column("DevicePatchTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(col,instanceId,0);
		DataObject extnTaskDo = persistenceAPI.get("DevicePatchTaskInput",cri);
		if(extnTaskDo.isEmpty())
			return null;
		Iterator it = extnTaskDo.getRows("DevicePatchTaskInput");
		ArrayList distinctIdList = getDistinctDeviceIdList(it);
		int size = distinctIdList.size();
		HashMap multipleDevicesPatchesMap = new HashMap();
		for(int i=0;i<size;i++)
		{
			Integer deviceId = (Integer) distinctIdList.get(i);
			Column col1 = new Column("DevicePatchTaskInput","INSTANCE_ID");
			Column col2 = new Column("DevicePatchTaskInput","DEVICEID");
			Criteria cri1 = new Criteria(col1,instanceId,0);
			Criteria cri2 = new Criteria(col2,deviceId,0);
			// Both the instance and the device must match, or rows of other task instances would
			// add patches to this device's list.
			Criteria crt = cri1.and(cri2);

			DataObject extnTaskDoPerDevice = persistenceAPI.get("DevicePatchTaskInput",crt);
			Iterator itDevice = extnTaskDoPerDevice.getRows("DevicePatchTaskInput");
			ArrayList patchesArr = new ArrayList();
			while(itDevice.hasNext())
			{
				Row extnTaskDoPerDeviceRow = (Row) itDevice.next();
				Long patchId = (Long) extnTaskDoPerDeviceRow.get("PATCHID");
				patchesArr.add(patchId);
			}
			multipleDevicesPatchesMap.put(deviceId, patchesArr);
		}
		return multipleDevicesPatchesMap;
	}

	/**
	 * Reduces rows to unique DEVICEIDs, keeping first-seen order. Each contains check scans the
	 * list, so cost grows with the square of the row count.
	 */
	private static ArrayList getDistinctDeviceIdList(Iterator it)
	{
		ArrayList list = new ArrayList();
		while(it.hasNext())
		{
			Row row = (Row) it.next();
			Integer deviceId = (Integer) row.get("DEVICEID");
			if(!list.contains(deviceId))
				list.add(deviceId);
		}
		return list;
	}

	private static ArrayList getServicePackList(Long instanceId) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		ArrayList spArray = new ArrayList();	
		Column critcol = new Column("ServicePackTaskInput","INSTANCE_ID");
		Criteria cri = new Criteria(critcol,instanceId,0);
		DataObject extnTaskDo = persistenceAPI.get("ServicePackTaskInput",cri);
		if(!extnTaskDo.isEmpty())
		{
			Iterator it = extnTaskDo.getRows("ServicePackTaskInput");
			while(it.hasNext())
			{
				Row spTaskInputRow = (Row) it.next();
				Integer spId = (Integer) spTaskInputRow.get("SERVICEPACKID");
				spArray.add(spId);
			}
		}	
		if(spArray.size()>0)
		{
			return spArray;
		}
		return null;
	}

	//	Sets COUNTER on the first PMTaskDetails row and persists the data object.

	public static void updatePMTaskDetailsCounter(DataObject pmTaskDetailsDO, Integer counter) throws DataAccessException, RemoteException
	{
		Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
		pmTaskDetailsRow.set("COUNTER",counter);
		pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
		PersistenceRemote perAPI=PMUtil.getPersistenceRemote();
		perAPI.update(pmTaskDetailsDO);
	}

	/**
	 * Sets the scan status and remarks on the DeviceToScanInfo row for the task and device. Any
	 * failure, including a missing row, is printed and not passed to the caller.
	 */
	public static void processScanAuditInfo(Long taskId, Integer deviceId, String status, String remarks)
	{
		try
		{
			PersistenceRemote perAPI=PMUtil.getPersistenceRemote();
			Criteria crt1 = new Criteria(new Column("DeviceToScanInfo","TASKID"),taskId,0);
			Criteria crt2 = new Criteria(new Column("DeviceToScanInfo","DEVICEID"),deviceId,0);
			Criteria crt = crt1.and(crt2);
			DataObject dobj = perAPI.get("DeviceToScanInfo", crt);
			Row row = dobj.getFirstRow("DeviceToScanInfo");
			row.set("SCANSTATUS", status);
			row.set("REMARKS", remarks);
			dobj.updateRow(row);
			perAPI.update(dobj);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Follows PMScheduledTaskDetails to Task_Input by SCHEDULE_ID, then to EPMTaskInput by
	 * INSTANCE_ID, and returns the first INSTANCE_ID for the task. It returns null when nothing
	 * matches or on any error.
	 */
	public static Long getInstanceIdForTask(Long taskId)
	{
		try
		{
			PersistenceRemote perAPI=PMUtil.getPersistenceRemote();
			SelectQuery sq = new SelectQueryImpl(new Table("PMScheduledTaskDetails"));
			Join join1 = new Join("PMScheduledTaskDetails","Task_Input",new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2);
			Join join2 = new Join("Task_Input","EPMTaskInput",new String[]{"INSTANCE_ID"},new String[]{"INSTANCE_ID"},2);
			sq.addJoin(join1);
			sq.addJoin(join2);			
			sq.addSelectColumn(new Column("EPMTaskInput","INSTANCE_ID"));			
			Criteria crt = new Criteria(new Column("PMScheduledTaskDetails","TASKID"),taskId,0);
			sq.setCriteria(crt);
			DataObject dobj = perAPI.get(sq);
			if(!dobj.isEmpty())
			{
				Row row = dobj.getFirstRow("EPMTaskInput");
				Long instanceId = (Long) row.get("INSTANCE_ID");
				return instanceId;
			}			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Same read as getTaskInputDataType but with errors absorbed. A failure returns 0, the same
	 * value as ALL_ARRAY, so callers cannot tell the two apart.
	 */
	public static int getTaskDataType(Long instanceId)
	{
		try
		{
			PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
			Criteria crt = new Criteria(new Column("EPMTaskInput","INSTANCE_ID"),instanceId,0);
			DataObject dobj = persistenceAPI.get("EPMTaskInput",crt);
			Row row = dobj.getFirstRow("EPMTaskInput");
			int dataType = (Integer) row.get("DATATYPE");
			return dataType;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		return 0;
	}

	/**
	 * Returns the UPDATEDB flag of the task's first ScanPolicy row. A missing row or any error
	 * gives false.
	 */
	public static boolean getScanPolicy(Long taskId)
	{
		try
		{
			PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
			Criteria crt = new Criteria(new Column("ScanPolicy","TASKID"),taskId,0);
			DataObject dobj = persistenceAPI.get("ScanPolicy",crt);
			if(!dobj.isEmpty())
			{
				Row row = dobj.getFirstRow("ScanPolicy");
				boolean updateDB = (Boolean) row.get("UPDATEDB");
				return updateDB;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
		return false;
	}

	/**
	 * Upserts one DeviceToScanInfo row per device for the task, with REMARKS cleared. Existing
	 * rows are updated immediately one at a time, while missing rows are collected into newDO and
	 * added together after the loop.
	 */
	public static void createDeviceToScanInfoRows(Long taskId, ArrayList deviceArray, String status) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = deviceArray.size();
		for(int i=0;i<size;i++)
		{
			Integer deviceId = (Integer)deviceArray.get(i);
			Row newRow = new Row("DeviceToScanInfo");
			newRow.set("TASKID", taskId);
			newRow.set("DEVICEID", deviceId);
			// The row holding only TASKID and DEVICEID is used as the lookup key for an existing
			// row.
			DataObject updateDO = persistenceAPI.get("DeviceToScanInfo", newRow);
			if(updateDO.isEmpty())
			{
				newRow.set("SCANSTATUS", status);
				newRow.set("REMARKS", "");
				newDO.addRow(newRow);				
			}
			else
			{
				Row updateRow = updateDO.getFirstRow("DeviceToScanInfo");
				updateRow.set("SCANSTATUS", status);
				updateRow.set("REMARKS", "");
				updateDO.updateRow(updateRow);
				persistenceAPI.update(updateDO);
			}			
		}
		if(!newDO.isEmpty())
		{
			persistenceAPI.add(newDO);
		}
	}
	/**
	 * Wraps a single device in a list so the shared cross-product writer below can be reused.
	 */
	public static void createDPStatusAuditInfoRows(Long taskId, Integer deviceId, ArrayList patchesArray, String status) throws DataAccessException, RemoteException
	{
	    	ArrayList deviceArray = new ArrayList();
		deviceArray.add(deviceId);
		createDPStatusAuditInfoRows(taskId,deviceArray,patchesArray,status);		
	}

	/**
	 * Inserts one DevicePatchStatusAuditInfo row for every device and patch pair, for example 2
	 * devices by 3 patches gives 6 rows. There is no check for existing rows here, unlike the
	 * scan-info writer. Empty lists lead to no add call.
	 */
	private static void createDPStatusAuditInfoRows(Long taskId, ArrayList deviceArray, ArrayList patchesArray, String status) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = deviceArray.size();
		for(int i=0;i<size;i++)
		{
			Integer deviceId = (Integer)deviceArray.get(i);
			int pSize = patchesArray.size();
			for(int j=0;j<pSize;j++)
			{
				Long patchId = (Long)patchesArray.get(j);
				Row newRow = new Row("DevicePatchStatusAuditInfo");
				newRow.set("TASKID", taskId);
				newRow.set("DEVICEID", deviceId);
				newRow.set("PATCHID", patchId);
				newRow.set("STATUS", status);
				newRow.set("REMARKS", "");
				newDO.addRow(newRow);				
			}			
		}
		if(!newDO.isEmpty())
		{
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Inserts one PatchStoreAuditInfo row per patch with the given status and empty remarks, all
	 * in a single add.
	 */
	public static void createPatchStoreAuditInfoRows(Long taskId, ArrayList patchArray, String status) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = patchArray.size();
		for(int i=0;i<size;i++)
		{
			Long patchId = (Long)patchArray.get(i);
			Row newRow = new Row("PatchStoreAuditInfo");
			newRow.set("TASKID", taskId);
			newRow.set("PATCHID", patchId);
			newRow.set("STATUS", status);
			newRow.set("REMARKS", "");
			newDO.addRow(newRow);
		}
		if(!newDO.isEmpty())
		{
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Same single-batch insert as the patch store audit, for service pack IDs held as Integer.
	 */
	public static void createServicePackStoreAuditInfoRows(Long taskId, ArrayList spIdArray, String status) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = spIdArray.size();
		for(int i=0;i<size;i++)
		{
			Integer spId = (Integer)spIdArray.get(i);
			Row newRow = new Row("ServicePackStoreAuditInfo");
			newRow.set("TASKID", taskId);
			newRow.set("SERVICEPACKID", spId);
			newRow.set("STATUS", status);
			newRow.set("REMARKS", "");
			newDO.addRow(newRow);
		}
		if(!newDO.isEmpty())
		{
			persistenceAPI.add(newDO);
		}
	}

	/**
	 * Inserts a DeviceSPStatusAuditInfo row for every device and service pack pair in one add.
	 * Existing rows for the same key are not looked up first.
	 */
	public static void createDeviceSPStatusAuditInfoRows(Long taskId, ArrayList deviceArray, ArrayList spIdArray, String status) throws DataAccessException, RemoteException
	{
		PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote(); 
		DataObject newDO = persistenceAPI.constructDataObject();
		int size = deviceArray.size();
		for(int i=0;i<size;i++)
		{
			Integer deviceId = (Integer)deviceArray.get(i);
			int pSize = spIdArray.size();
			for(int j=0;j<pSize;j++)
			{
				Integer spId = (Integer)spIdArray.get(j);
				Row newRow = new Row("DeviceSPStatusAuditInfo");
				newRow.set("TASKID", taskId);
				newRow.set("DEVICEID", deviceId);
				newRow.set("SERVICEPACKID", spId);
				newRow.set("STATUS", status);
				newRow.set("REMARKS", "");
				newDO.addRow(newRow);
			}
		}
		if(!newDO.isEmpty())
		{
			persistenceAPI.add(newDO);
		}
	}	
	
	/**
	 * The try surrounds the whole loop, so the first failing service pack stops the ones after it;
	 * the error is only printed.
	 */
	public static void processSPStatusAuditInfo(Long taskId, Integer deviceId, ArrayList spIds, String status, String remarks) 
	{
		try
		{
			int size = spIds.size();
			for(int i=0;i<size;i++)
			{
				Integer spId = (Integer)spIds.get(i);
				updateDeviceToSPStatusAuditInfo(taskId, deviceId, spId, status, remarks);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void processSPStatusAuditInfo(Long taskId, Integer deviceId, Integer spId, String status, String remarks) 
	{
		try
		{
			updateDeviceToSPStatusAuditInfo(taskId, deviceId, spId, status, remarks);			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Upserts one DeviceSPStatusAuditInfo row keyed by task, device and service pack. Unlike the
	 * batch writers, a new row is added immediately on its own.
	 */
	private static void updateDeviceToSPStatusAuditInfo(Long taskId, Integer deviceId, Integer spId, String status, String remarks) throws DataAccessException, RemoteException
	{
		PersistenceRemote perAPI=PMUtil.getPersistenceRemote();
		Row auditInfoRow = new Row("DeviceSPStatusAuditInfo");
		auditInfoRow.set("TASKID", taskId);
		auditInfoRow.set("DEVICEID", deviceId);
		auditInfoRow.set("SERVICEPACKID", spId);
		DataObject updateDO = perAPI.get("DeviceSPStatusAuditInfo", auditInfoRow);
		if(updateDO.isEmpty())
		{
			auditInfoRow.set("STATUS", status);
			auditInfoRow.set("REMARKS", remarks);
			DataObject dobj = perAPI.constructDataObject();
			dobj.addRow(auditInfoRow);
			perAPI.add(dobj);
		}
		else
		{
			// The fetched row replaces the key-only row, so the update is applied to the stored
			// row and not a detached copy.
			auditInfoRow = updateDO.getFirstRow("DeviceSPStatusAuditInfo");
			auditInfoRow.set("STATUS", status);
			auditInfoRow.set("REMARKS", remarks);
			updateDO.updateRow(auditInfoRow);
			perAPI.update(updateDO);
		}
	}
	/**
	 * Single-patch form that delegates to the list version.
	 */
	public static void updateDeviceToPatchStatusRows(Integer deviceId, Long patchId, Long taskId, String status, String remarks) 
	{
		ArrayList patchIdList = new ArrayList();
		patchIdList.add(patchId);
		updateDeviceToPatchStatusRows(deviceId,patchIdList,taskId,status,remarks);
	}

	/**
	 * Upserts DeviceToPatchStatus rows. The lookup key is only DEVICEID and PATCHID, so an
	 * existing row for the pair takes the new TASKID, status and remarks. Errors are logged at
	 * INFO, and pending new rows are not added if the loop fails partway.
	 */
	public static void updateDeviceToPatchStatusRows(Integer deviceId, ArrayList patchIds, Long taskId, String status, String remarks) 
	{
		try
		{
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject newDO = perAPI.constructDataObject();
			int size = patchIds.size();
			for(int i=0;i<size;i++)
			{
				Long patchId = (Long)patchIds.get(i);	
				Row newRow = new Row("DeviceToPatchStatus");
				newRow.set("DEVICEID", deviceId);
				newRow.set("PATCHID", patchId);
				DataObject updateDO = perAPI.get("DeviceToPatchStatus", newRow);
				if(updateDO.isEmpty())
				{
					newRow.set("TASKID", taskId);
					newRow.set("STATUS", status);
					newRow.set("REMARKS", remarks);
					newDO.addRow(newRow);				
				}
				else
				{
					Row updateRow = updateDO.getFirstRow("DeviceToPatchStatus");
					updateRow.set("TASKID", taskId);
					updateRow.set("STATUS", status);
					updateRow.set("REMARKS", remarks);
					updateDO.updateRow(updateRow);
					perAPI.update(updateDO);
				}
			}
			if(!newDO.isEmpty())
			{
				perAPI.add(newDO);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Error creating/updating DeviceToPatchStatus rows : ", ex);
		}		
	}

	/**
	 * Records the status for each patch through PatchDownloadHelper with "NA" for both path
	 * values. Each patch has its own try, so one failure does not stop the rest.
	 */
	public static void updatePatchDownloadStatus(ArrayList parray,String status)
	{
		int patchesArraySize = parray.size();
		for(int i=0;i<patchesArraySize;i++)
		{
			try
			{
				Long lpatchId = (Long) parray.get(i);
				PatchDownloadHelper.storePathToDB(lpatchId,"NA","NA",status);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Service pack counterpart of updatePatchDownloadStatus, with the same per-item error
	 * handling.
	 */
	public static void updateSPDownloadStatus(ArrayList spArray,String status)
	{
		int spArraySize = spArray.size();
		for(int i=0;i<spArraySize;i++)
		{
			try
			{
				Integer spId = (Integer) spArray.get(i);
				SPDownloadHelper.storePathToDB(spId,"NA","NA",status);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the service packs from spIds that still need installing on the device. Packs whose
	 * DeviceToServicePack STATUS is "Installed" are removed, audited as Installed with the fixed
	 * remarks and reported on the message board. The remaining packs are then marked "Running".
	 * For example, spIds [10,11,12] with 11 installed returns [10,12].
	 */
	public static ArrayList createDeviceToServicePackRows(Long taskId, Integer deviceId, ArrayList spIds)
	{
		String remarks = "This Service Pack is already installed by some other process. Hence not attempting to install this Service Pack again.";
		// A copy is taken so removals do not change the caller's list. On an exception the copy is
		// returned as it stands, possibly already filtered and without the Running rows written.
		ArrayList retSPIds = new ArrayList(spIds);
		try
		{
			PersistenceRemote perAPI=PMUtil.getPersistenceRemote();
			Criteria crt1 = new Criteria(new Column("DeviceToServicePack","DEVICEID"), deviceId, 0);
			Criteria crt2 = new Criteria(new Column("DeviceToServicePack","STATUS"),"Installed", 0);
			
			Criteria crt = crt1.and(crt2);
			DataObject dobj = perAPI.get("DeviceToServicePack", crt);
			Iterator itr = dobj.getRows("DeviceToServicePack");			
			ArrayList installedSPIds = new ArrayList();
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				Integer spId = (Integer)row.get("SERVICEPACKID");
				installedSPIds.add(spId);
			}			
			
			String deviceName = PMUtil.getDeviceInfo(deviceId).getProperty("DEVICENAME");
			
			if(installedSPIds.size()>0)
			{
				int size = spIds.size();
				for(int i=0;i<size;i++)
				{
					Integer spId = (Integer)spIds.get(i);
					if(installedSPIds.contains(spId))
					{
						// spId is an Integer, so ArrayList.remove(Object) is chosen and the
						// matching value is removed, not an element at that index.
						retSPIds.remove(spId);
						processSPStatusAuditInfo(taskId, deviceId, spId,"Installed",remarks);
						
						// Post a message to the message board
						String spName = PMUtil.getServicePackName(spId);
						String msgRemarks = new StringBuffer().append(spName).append(" to system ").append(deviceName).append(" is already installed by some other process.").toString();
						PMUtil.sendToMessageBoard(taskId.longValue(), "Message", msgRemarks);
					}
				}
			}			
			// Only the packs left after filtering are set to "Running"; the installed ones keep
			// the status recorded for them elsewhere.
			updateDeviceToServicePackRows(deviceId,retSPIds,taskId,"Running","");
			
			return retSPIds;
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Error in creating DeviceToServicePack Rows : ", ex);			
		}
		return retSPIds;
	}	
	
	/**
	 * Single-service-pack form that delegates to the list version.
	 */
	public static void updateDeviceToServicePackRows(Integer deviceId, Integer spId, Long taskId, String status, String remarks) 
	{
		ArrayList spIdList = new ArrayList();
		spIdList.add(spId);
		updateDeviceToServicePackRows(deviceId,spIdList,taskId,status,remarks);
	}

	/**
	 * Upserts DeviceToServicePack rows keyed by DEVICEID and SERVICEPACKID. An existing row takes
	 * the new TASKID, status and remarks, and new rows are batched into one add. Errors are logged
	 * at INFO only.
	 */
	public static void updateDeviceToServicePackRows(Integer deviceId, ArrayList spIds, Long taskId, String status, String remarks) 
	{
		try
		{
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject newDO = perAPI.constructDataObject();
			int size = spIds.size();
			for(int i=0;i<size;i++)
			{
				Integer spId = (Integer)spIds.get(i);	
				Row newRow = new Row("DeviceToServicePack");
				newRow.set("DEVICEID", deviceId);
				newRow.set("SERVICEPACKID", spId);
				DataObject updateDO = perAPI.get("DeviceToServicePack", newRow);
				if(updateDO.isEmpty())
				{
					newRow.set("TASKID", taskId);
					newRow.set("STATUS", status);
					newRow.set("REMARKS", remarks);
					newDO.addRow(newRow);				
				}
				else
				{
					Row updateRow = updateDO.getFirstRow("DeviceToServicePack");
					updateRow.set("TASKID", taskId);
					updateRow.set("STATUS", status);
					updateRow.set("REMARKS", remarks);
					updateDO.updateRow(updateRow);
					perAPI.update(updateDO);
				}
			}
			if(!newDO.isEmpty())
			{
				perAPI.add(newDO);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Error creating/updating DeviceToServicePack rows : ", ex);
		}				
	}
	
	/**
	 * Detaches the calling thread's current transaction and returns it so work can run outside it.
	 * It returns null if the lookup or the suspend fails. Pass the result to resumeTransaction
	 * afterwards.
	 */
	public static Transaction suspendTransaction(){
		try{
			lookUpTransactionManager();
			tm.getTransaction();
			return (tm.suspend());
		} catch (Exception exc){
			logger.log(Level.WARNING,exc.getMessage(), exc);
		}		
		return null;
		
	}
	/**
	 * A null argument, as returned when suspending failed, makes this a no-op. It uses tm without
	 * a lookup, which holds because a non-null transaction can only come from suspendTransaction
	 * after tm was set.
	 */
	public static void resumeTransaction(Transaction oldTransaction){
		if (oldTransaction != null){
			try{
				tm.resume(oldTransaction);
			} catch (Exception exc){
				logger.log(Level.WARNING,exc.getMessage(), exc);
			}
		}
	}
	/**
	 * Looks up the TransactionManager through JNDI only while the cached field is null. A lookup
	 * failure is logged and rethrown as a PersistenceException, leaving tm null so the next call
	 * tries again.
	 */
	private static void lookUpTransactionManager() throws PersistenceException
	{
		if(tm == null)
		{
			try
			{
				Context c = new InitialContext();
				tm = (TransactionManager) c.lookup("java:/TransactionManager");           
				logger.log(Level.FINEST, "Got the TransactionManager from the JNDI");
			}
			catch(Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(), e);
				throw new PersistenceException("Exception while look up of TransactionManager : "+e.getMessage(),e);
			}
		}
	}

	/**
	 * Logs the current transaction status code under the caller's label; any failure is logged as
	 * a warning and not passed on.
	 */
	public static void printTransactionStatus(String from)
	{
		try {
			lookUpTransactionManager();
			logger.log(Level.INFO, "{0}::: The Current Transaction context is {1}", new Object[]{from, new Integer(tm.getStatus())});
			// 1 --> Rollback 0 --> Active. 
		} catch (Exception exc) {	
			logger.log(Level.WARNING, "Exception occured during printTransaction status ", exc );
		}
	}
}
