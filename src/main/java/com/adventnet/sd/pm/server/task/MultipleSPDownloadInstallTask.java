/*
 * Starts one service-pack download-and-install workflow per device for a scheduled
 * patch-management task. It reads the instance and schedule ids from the task input, loads the
 * task's PMTaskDetails row, and fetches the device and service-pack lists through TaskUtil. It
 * then marks the row RUNNING with a counter equal to the device count, writes audit rows, and
 * hands each device its own workflow message. The current transaction is suspended for the whole
 * run and resumed in the finally block, even on early return or failure.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkFlowEvent;
import com.adventnet.workengine.WorkFlowResultListener;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

public class MultipleSPDownloadInstallTask implements Task{

    private Logger logger = Logger.getLogger(com.adventnet.sd.pm.server.task.MultipleSPDownloadInstallTask.class.getName());

    private String weTemplateName = "SPDownloadInstall";
    
    public void executeTask(final TaskContext taskContext) 
	throws TaskExecutionException {

	logger.log(Level.INFO,"Executing Multiple ServicePack Task of " + this.weTemplateName);	
	Transaction tx = null;
	try
	{
	    try
	    {
		// The transaction is suspended before any persistence call, so the updates and workflow
		// starts below run outside the caller's transaction.
		tx = TaskUtil.suspendTransaction();

		 final WorkEngine we = PMUtil.getWorkEngine("EnterprisePatchManager");
		ObjectStore objectStore = taskContext.getObjectStore();
		DataObject taskInputDo = (DataObject)objectStore.getObject("TaskInput");
		Row taskInputRow = taskInputDo.getFirstRow("Task_Input");

		// This instnace Id corresponds to PMTaskDetails
		Long id = (Long)taskInputRow.get("INSTANCE_ID");
		// Schedule id which corresponds to PMScheduleInfo
		Long scheduleId = (Long)taskInputRow.get("SCHEDULE_ID");
		DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);

		Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
		Long taskID = (Long)pmTaskDetailsRow.get("TASKID");

		// TYPE comes from the same first PMTaskDetails row and is passed with the instance id to
		// fetch the device and service-pack lists.
		Integer operationType = (Integer)pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
		Properties propDataList = TaskUtil.getDataForTask(id, operationType);
		if(propDataList == null)
		{
		    // With no data the method returns without touching the task row, and the finally block
		    // still resumes the transaction.
		    return;
		}

		//fetching the device list
		ArrayList devicesArray = (ArrayList)propDataList.get("devices");
		ArrayList spIdsArray = (ArrayList)propDataList.get("spIds");
		// The device count becomes the COUNTER value and the loop bound. For example, three
		// devices give COUNTER 3 and three workflows.
		int size = devicesArray.size();

		String status = "RUNNING";//No I18N
		Long startTime = new Long(System.currentTimeMillis());
		pmTaskDetailsRow.set("STATUS",status);//No I18N
		pmTaskDetailsRow.set("STARTTIME",startTime);//No I18N
		pmTaskDetailsRow.set("COUNTER",new Integer(size));//No I18N
		pmTaskDetailsDO.updateRow(pmTaskDetailsRow);

		//persist the updated PMTaskDetails row
		PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
		perAPI.update(pmTaskDetailsDO);
		
		//adding entries to Device Service Pack Info and audit info
		TaskUtil.createDeviceSPStatusAuditInfoRows(taskID, devicesArray, spIdsArray,"Running");
		// This one listener instance is passed to every per-device workflow started below.
		WorkFlowResultListener listener = new WorkFlowResultListener(){

			private int noOfDevices = size; 
			private int counter = 0;

			public void notifyListener(WorkFlowEvent wEvt){
			} // End of WorkFlowResultListener.notifyListener

		}; // End of WorkFlowResultListener.anonymousClass

		for (int i = 0; i < size; i++)
		{
		    Integer deviceId = (Integer)devicesArray.get(i);
		    // The list returned here, not the full spIdsArray, is what this device's workflow
		    // receives.
		    ArrayList filteredSPIdArray = TaskUtil.createDeviceToServicePackRows(taskID, deviceId, spIdsArray);
		    WorkFlowMessage wfMsg = new WorkFlowMessage();
		    // A fresh message is initialised from the SPDownloadInstall template for each device,
		    // so devices never share an object store.
		    we.initWorkFlowMessage(weTemplateName, wfMsg);
		    ObjectStore newObjectStore = wfMsg.getObjectStore();
		
		    newObjectStore.addObject("deviceId",deviceId);
		    newObjectStore.addObject("spIds",filteredSPIdArray);
		    newObjectStore.addObject("taskId",taskID);
		    try
		    {
			// A failure for one device is only logged, so workflows are still started for the
			// remaining devices.
			we.executeWorkFlowWithoutTransaction(wfMsg, listener);
		    }
		    catch(Exception ex){
			ex.printStackTrace();
			logger.log(Level.INFO,"Error executing the task ", ex);
		    }
		}
	    }
	    catch(Exception excp)
	    {
		logger.log(Level.INFO,"Unable to execute the Multiple ServicePack Install Task ", excp);
		// Any other failure is wrapped in a TaskExecutionException after logging, and the finally
		// block still resumes the suspended transaction.
		throw new TaskExecutionException(excp);
	    }
	}
	finally
	{
	    TaskUtil.resumeTransaction(tx);
	}
    }

    public void stopTask() throws TaskExecutionException
	{
	}

}
