/*
 * Downloads a set of external patches by starting one "ExternalPatchDownload" workflow per patch
 * id, and records the task's progress. executeTask suspends the current transaction, resolves the
 * scheduled task from the "TaskInput" data object and asks TaskUtil for the patch list. It marks
 * the task row RUNNING with its start time and patch count, creates audit rows, sets each patch's
 * download status to DLOAD_RUNNING and then launches the workflows. A listener shared by all of
 * those workflows counts callbacks and writes generated remarks to the schedule once the count
 * equals the number of patches. The transaction is resumed on every exit path.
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

public class MultipleExternalPatchDownloadTask implements Task
{
    private Logger logger = Logger.getLogger(MultipleExternalPatchDownloadTask.class.getName());
    /**
     * Template that each per-patch workflow message is initialised from.
     */
    private String weTemplateName = "ExternalPatchDownload";
    
    public void executeTask(TaskContext taskContext) throws TaskExecutionException 
    {
        
        logger.log(Level.INFO,"Executing Multiple External Download Patch Task");
        Transaction tx = null;
        
        try
        {   
            // Any exception after this point, and the early return on missing data, still reach
            // resumeTransaction in the finally block.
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
            Integer operationType = (Integer)pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
            Properties propDataList = TaskUtil.getDataForTask(id, operationType);
            
            // Without task data nothing is written, so the task row, audit rows and patch statuses
            // stay as they were.
            if(propDataList == null)
                return;
            
            // Patch ids are expected under "patches"; if that entry is missing, size() throws and
            // the task fails.
            ArrayList patchIds = (ArrayList)propDataList.get("patches");
            // Declared final so the anonymous listener below can capture it.
            final int size = patchIds.size();
            
            //To set the start date and status of the task
            String status = "RUNNING";
            Long startTime = new Long(System.currentTimeMillis());
            pmTaskDetailsRow.set("STATUS",status);
			pmTaskDetailsRow.set("STARTTIME", startTime);
            // COUNTER stores the number of patches; for example, four patch ids store 4.
            pmTaskDetailsRow.set("COUNTER", (new Integer(patchIds.size())));
            pmTaskDetailsDO.updateRow(pmTaskDetailsRow);  
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(pmTaskDetailsDO);
            //Creating the rows in PatchStoreAuditInfo table
            TaskUtil.createPatchStoreAuditInfoRows(taskID, patchIds, "Running");
            
            // Statuses switch to DLOAD_RUNNING before any workflow starts, so they are set even if
            // every later launch fails.
            TaskUtil.updatePatchDownloadStatus(patchIds, "DLOAD_RUNNING");
            
            // One listener instance serves all patch workflows, so its counter is the running
            // total of callbacks across the whole task.
            WorkFlowResultListener listener = new WorkFlowResultListener() 
            {	
                // The target count is fixed at launch time; with an empty list no workflow starts,
                // so the listener is never passed to the engine and no remarks are written here.
                private int noOfPatches = size;
                private int counter = 0;
                
				public void notifyListener(WorkFlowEvent wEvt)
                { 
                    // Example: with 3 patches, the third callback brings counter to 3, which
                    // equals noOfPatches, so remarks are written once; a fourth callback would
                    // give 4 and not match.
                    counter = counter + 1;
                    //Once every patch workflow has reported back, store the task remarks
                    if( noOfPatches == counter)
                    {
                        try
                       {
                           String remarks = PMUtil.generateTaskRemarks(taskID);
                           Properties prop = new Properties();
                           prop.put("REMARKS", remarks);
                           PMUtil.updateSchPMTaskDetails(scheduleId, prop);
                       }
                       catch (Exception e)
                       {
                           // Errors while writing remarks are logged and kept inside
                           // notifyListener.
                           logger.log(Level.INFO,"Exception : ",e);
                       }               
                    }                    
                }    
                
      		};
            for(int i = 0; i < size; i++)
            {
            	// Elements must be Long; any other type throws outside the inner try and aborts
            	// the remaining launches with a TaskExecutionException.
            	Long patchId = (Long)patchIds.get(i);
                WorkFlowMessage wfMsg = new WorkFlowMessage();                    
                we.initWorkFlowMessage(weTemplateName,wfMsg);                 
                ObjectStore newObjectStore = wfMsg.getObjectStore();                 
                newObjectStore.addObject("patchId",patchId);
                newObjectStore.addObject("taskId",taskID);
                try
                {
                    // A failed launch is logged, and the loop continues with the next patch.
                    we.executeWorkFlowWithoutTransaction(wfMsg, listener);	
                }
                catch(Exception e)
                {
                    logger.log(Level.INFO,"Error executing the task ",e);
                }
            }              	
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO,"Unable to execute the MultiPatchtask ",ex);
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
