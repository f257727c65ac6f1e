/*
 * Starts one scan workflow per device of a scheduled task through the work engine. executeTask
 * suspends the current transaction, reads the instance and schedule ids from the "TaskInput" data
 * object, loads the matching PMTaskDetails row and asks TaskUtil for the task's data properties.
 * If the scan policy asks for it, a separate workflow carrying the taskId and an isScan flag is
 * started first. The task row is then marked RUNNING with its start time and device count, scan
 * info rows are created, and a "ScanDevice" workflow is started for each device id. The suspended
 * transaction is resumed on every exit path.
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

public class MultipleDeviceScanTask implements Task
{
    private Logger logger = Logger.getLogger(MultipleDeviceScanTask.class.getName());
    /**
     * Work engine template that each per-device workflow message is initialised from.
     */
    private String weTemplateName = "ScanDevice";
    
    public void executeTask(TaskContext taskContext) throws TaskExecutionException 
    {
        
        logger.log(Level.INFO,"Executing Multiple scan Task");
        Transaction tx = null;
        
        try
        {   
            // If this call throws, tx stays null, and that null is what the finally block passes
            // to resumeTransaction; the early return below also goes through the finally block.
            tx = TaskUtil.suspendTransaction();
            WorkEngine we = PMUtil.getWorkEngine("EnterprisePatchManager");
        	ObjectStore objectStore = taskContext.getObjectStore();
            DataObject taskInputDo = (DataObject) objectStore.getObject("TaskInput");
            Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
            
            //Get the task instance id and the schedule id
            Long id = (Long)taskInputRow.get("INSTANCE_ID");
            Long scheduleId = (Long) taskInputRow.get("SCHEDULE_ID");
            
            //Get the pmtaskdetails row object from the schedule id 
            DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
            Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
            
            //Get the task id and type of operation
            Long taskID = (Long) pmTaskDetailsRow.get("TASKID");
            // TYPE is read from the same first PMTaskDetails row as pmTaskDetailsRow, and together
            // with the instance id it selects the data that TaskUtil returns.
            Integer operationType = (Integer)pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
            Properties propDataList = TaskUtil.getDataForTask(id, operationType);
            
            // With no data the method returns before the task row is touched, so STATUS, STARTTIME
            // and COUNTER keep their old values and no workflow starts.
            if(propDataList == null) 
                return;
            
            boolean isUpdateDB = TaskUtil.getScanPolicy(taskID);
            if(isUpdateDB)
            {
                // A failure in this extra workflow is only logged, so the device scans still go
                // ahead.
                try
                {
                    WorkFlowMessage wfMsgUpdateDB = new WorkFlowMessage();                    
                    String updateDBTemplate = PMUtil.getWETemplateName(10);                 
                    we.initWorkFlowMessage(updateDBTemplate,wfMsgUpdateDB);                 
                    ObjectStore newObjectStore = wfMsgUpdateDB.getObjectStore();                 
                    newObjectStore.addObject("taskId",taskID);
                    newObjectStore.addObject("isScan", new Boolean(true));
                    logger.log(Level.INFO,"Executing for update db " + taskID);
                    we.executeWorkFlow(wfMsgUpdateDB);
                }
                catch(Exception e)
                {
                    logger.log(Level.INFO,"Error updating DB while Scan Task : ", e);
                }
            }
            
            // If the "devices" entry is missing, size() throws and the outer catch turns that into
            // a TaskExecutionException before anything is written.
            ArrayList deviceArray = (ArrayList)propDataList.get("devices");
            int size = deviceArray.size();
            
            //To set the start date and status of the task
            String status = "RUNNING";
            Long startTime = new Long(System.currentTimeMillis());
            pmTaskDetailsRow.set("STATUS",status);
			pmTaskDetailsRow.set("STARTTIME", startTime);
            // COUNTER holds the number of devices to scan; for example, a list of three device ids
            // stores 3.
            pmTaskDetailsRow.set("COUNTER", (new Integer(deviceArray.size())));
            pmTaskDetailsDO.updateRow(pmTaskDetailsRow);  
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            // The row changes are persisted through this update on the remote persistence API.
            perAPI.update(pmTaskDetailsDO);
            
            // Scan info rows for every device are created with "Running" before any device
            // workflow starts.
            TaskUtil.createDeviceToScanInfoRows(taskID, deviceArray, "Running");
            
            // One listener is shared by all device workflows; its callback has no body, so
            // individual scan results do not change the task row here.
            WorkFlowResultListener listener = new WorkFlowResultListener() 
            {	
                private int noOfDevices = size;
                private int counter = 0;
                
				public void notifyListener(WorkFlowEvent wEvt)
                {  
                }    
                
      		};
            // Each iteration builds a fresh message with its own object store holding deviceId and
            // taskId.
            for(int k = 0; k < size; ++k)    
            {
                WorkFlowMessage wfMsg = new WorkFlowMessage();                    
                we.initWorkFlowMessage(weTemplateName,wfMsg);                 
                ObjectStore newObjectStore = wfMsg.getObjectStore();                 
                // Elements must be Integer; any other type throws outside the inner try, which
                // ends the loop and fails the whole task after earlier devices were already
                // started.
                Integer deviceId = (Integer)deviceArray.get(k);
                newObjectStore.addObject("deviceId",deviceId);
                newObjectStore.addObject("taskId",taskID);
                try
                {
                    // A failure to start one device's workflow is logged, and the loop moves on to
                    // the next device.
                    we.executeWorkFlowWithoutTransaction(wfMsg, listener);	
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                    logger.log(Level.INFO,"Error executing the task ",e);
                }
            }              	
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Unable to execute the MultiDeviceScanTask ",ex);
            // The failure is logged and then reported to the caller wrapped in a
            // TaskExecutionException.
            throw new TaskExecutionException(ex);
        }
        finally
        {
            TaskUtil.resumeTransaction(tx);
        }     
    }
    
    /**
     * Has no body in this class.
     */
    public void stopTask() throws TaskExecutionException
    {
    }
    
}
