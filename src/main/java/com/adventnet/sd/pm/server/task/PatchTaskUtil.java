/*
 * Fans a scheduled patch task out into one workflow run per device, and keeps per-patch audit
 * rows. executePatchTask reads the task input from the context's object store and loads the
 * scheduled task details row. It marks that row RUNNING with a start time and a counter equal to
 * the device count. Then, for each device, it writes status rows and starts a workflow of the
 * given template whose object store carries deviceId, patchIds and taskId. The audit helpers
 * insert a row for a task, device and patch triple when none exists, or else update its status and
 * remarks; PatchUnInstallTask calls them when its request cannot be sent.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

public class PatchTaskUtil {

    private static Logger logger = Logger.getLogger(PatchTaskUtil.class.getName());

	public PatchTaskUtil() {
	}

	/**
	 * Suspends the caller's transaction for the whole run and resumes it in finally, even after
	 * the early return, so the details update and the workflow launches run outside it. A failure
	 * before or while looping is logged and rethrown as TaskExecutionException. A failure to
	 * launch one device's workflow is only logged, so the remaining devices are still started.
	 */
	public static void executePatchTask(TaskContext taskContext,
			String weTemplateName) throws TaskExecutionException {
		logger.log(Level.INFO, "Executing Multiple Patch Task of "
				+ weTemplateName);
		Transaction tx = null;
		try {
			tx = TaskUtil.suspendTransaction();
			WorkEngine we = PMUtil.getWorkEngine("EnterprisePatchManager");
			ObjectStore objectStore = taskContext.getObjectStore();
			final DataObject taskInputDo = (DataObject) objectStore
					.getObject("TaskInput");
			final Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
			Long id = (Long) taskInputRow.get("INSTANCE_ID");
			Long scheduleId = (Long) taskInputRow.get("SCHEDULE_ID");
			final DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
			final Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
			final Long taskID = (Long) pmTaskDetailsRow.get("TASKID");
			Integer operationType = (Integer) pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
			ArrayList devicesArray = null;
			ArrayList patchesArray = null;
			HashMap multipleDevicesPatchesMap = null;
			// Task data is looked up by instance id and operation type; when there is none, no
			// status change is made and no workflow is started.
			Properties propDataList = TaskUtil.getDataForTask(id, operationType);
			if (propDataList == null) return;
			int dataType = TaskUtil.getTaskDataType(id);
			// data type 6: each device carries its own list of patches
			if (dataType == 6) {
				// Maps each Integer device id to that device's ArrayList of patch ids; the device
				// list is built from its keys, so device order follows the map's iteration order.
				multipleDevicesPatchesMap = (HashMap) propDataList.get("multipleDevicesPatches");
				devicesArray = new ArrayList();
				Iterator keyItr=multipleDevicesPatchesMap.keySet().iterator();
				while(keyItr.hasNext())
				{
					Integer deviceId=(Integer)keyItr.next();
					devicesArray.add(deviceId);
				}
			}else {
				// For every other data type, one shared patch list applies to every device.
				devicesArray=(ArrayList) propDataList.get("devices");
				patchesArray=(ArrayList) propDataList.get("patches");
			}
			final int size = devicesArray.size();						
			final String status = "RUNNING";
			final Long startTime = new Long(System.currentTimeMillis());
			pmTaskDetailsRow.set("STATUS", status);
			pmTaskDetailsRow.set("STARTTIME", startTime);
			// COUNTER holds the number of devices that will be launched, e.g. three map keys give
			// 3.
			pmTaskDetailsRow.set("COUNTER", new Integer(size));
			pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			perAPI.update(pmTaskDetailsDO);
			// A single listener instance is handed to every launch in the loop below.
			WorkFlowResultListener listener = new WorkFlowResultListener() {
				private int noOfDevices = size;
				private int counter = 0;

				public void notifyListener(WorkFlowEvent wEvt) {
				}
			};
			for (int i = 0; i < size; i++) {
				Integer deviceId = (Integer) devicesArray.get(i);
				if(dataType == 6){
					// Replaces the shared list with this device's own patches, looked up with the
					// same Integer key taken from the map.
					patchesArray = (ArrayList) multipleDevicesPatchesMap.get(deviceId);
				}
				// Audit and device-to-patch rows are set to Running before the workflow starts, so
				// the device task's failure updates find rows to change.
				TaskUtil.createDPStatusAuditInfoRows(taskID, deviceId, patchesArray, "Running");				
				ArrayList filteredPatchesArray = createDeviceToPatchStatusRows(taskID,deviceId,patchesArray,operationType);						
				WorkFlowMessage wfMsg = new WorkFlowMessage();
				// Each device gets a fresh message initialised from the template; the object store
				// keys set below are the ones the device task reads back.
				we.initWorkFlowMessage(weTemplateName, wfMsg);
				ObjectStore newObjectStore = wfMsg.getObjectStore();
				newObjectStore.addObject("deviceId", deviceId);
				newObjectStore.addObject("patchIds", filteredPatchesArray);
				newObjectStore.addObject("taskId", taskID);
				try {
					we.executeWorkFlowWithoutTransaction(wfMsg, listener);
				} catch (Exception sendEx) {
					sendEx.printStackTrace();
					logger.log(Level.INFO, "Error executing the task ",sendEx);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "Unable to execute the MultiPatchtask ", ex);
			throw new TaskExecutionException(ex);
		} finally {
            TaskUtil.resumeTransaction(tx);
		}
	}

	/**
	 * Casts each element to Long; the first exception, whether from a cast or from persistence, is
	 * printed and ends the loop, so later patches keep their old status.
	 */
	public static void processPatchStatusAuditInfo(Long taskId, Integer deviceId, ArrayList patchIds, String status, String remarks) {
		try {
            for (int i = 0; i < patchIds.size(); i++) {
                Long patchId = (Long) patchIds.get(i);

                updatePatchStatusAuditInfo(taskId, deviceId, patchId, status, remarks);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void processPatchStatusAuditInfo(Long taskId, Integer deviceId, Long patchId, String status, String remarks) {
         try {
            updatePatchStatusAuditInfo(  taskId,  deviceId,  patchId,  status,  remarks);
         } catch(Exception ex) {
            ex.printStackTrace();
         }
    }

    /**
     * Upsert keyed on task, device and patch: it looks up a matching row and adds one if none
     * exists, otherwise it overwrites STATUS and REMARKS on the first match.
     */
    private static void updatePatchStatusAuditInfo(Long taskId, Integer deviceId, Long patchId, String status, String remarks)
                                throws DataAccessException, RemoteException    {
        PersistenceRemote perAPI = PMUtil.getPersistenceRemote();

        Row auditInfoRow = new Row("DevicePatchStatusAuditInfo");
        auditInfoRow.set("TASKID", taskId);
        auditInfoRow.set("DEVICEID", deviceId);
        auditInfoRow.set("PATCHID", patchId);


        // The query uses the three key columns set so far, before status and remarks are added to
        // the row.
        DataObject updateDO = perAPI.get("DevicePatchStatusAuditInfo", auditInfoRow);
        if (updateDO.isEmpty()) {
            auditInfoRow.set("STATUS", status);
            auditInfoRow.set("REMARKS", remarks);

            DataObject dobj = perAPI.constructDataObject();
            dobj.addRow(auditInfoRow);

            perAPI.add(dobj);
        } else {
            auditInfoRow = updateDO.getFirstRow("DevicePatchStatusAuditInfo");
            auditInfoRow.set("STATUS", status);
            auditInfoRow.set("REMARKS", remarks);

            updateDO.updateRow(auditInfoRow);

            perAPI.update(updateDO);
        }
    }

    /**
     * Marks the device's rows for these patches Running with empty remarks and returns the list it
     * was given.
     */
    public static ArrayList createDeviceToPatchStatusRows(Long taskId,Integer deviceId, ArrayList patchIds,int taskType) {
    	TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchIds, taskId, "Running", "");
    	return patchIds;
    }
}
