/*
 * Downloads a set of external service packs by starting one "ExternalSPDownload" workflow per
 * service pack id, and tracks the task's progress. executeTask suspends the current transaction,
 * locates the scheduled task through the "TaskInput" data object and fetches the service pack ids
 * from TaskUtil. Before any launch it marks the task row RUNNING with its start time and count,
 * creates audit rows, and sets each service pack's download status to DLOAD_RUNNING. A single
 * listener shared by every launched workflow counts callbacks and stores generated remarks on the
 * schedule when the count reaches the number of service packs. The finally block resumes the
 * transaction however the method ends.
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

public class MultipleExternalSPDownloadTask implements Task
{
    private Logger logger = Logger.getLogger(MultipleExternalSPDownloadTask.class.getName());
    /**
     * Template that each per-service-pack workflow message is initialised from.
     */
    private String weTemplateName = "ExternalSPDownload";
    public void executeTask(TaskContext taskContext) throws TaskExecutionException
    {
        logger.log(Level.INFO,"Executing Multiple External Download SP Task");
        Transaction tx = null;
        try
        {   
            // The finally block hands this transaction back even on the early return below or on
            // any exception; if this call itself throws, null is passed.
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
            
            // If TaskUtil has no data, the method ends here and leaves the task row, audit rows
            // and download statuses unchanged.
            if(propDataList == null)
                return;
            
            // Ids are read from the "spIds" entry; a missing entry throws on size() and fails the
            // task before anything is written.
            ArrayList spIds = (ArrayList)propDataList.get("spIds");
            // Declared final so the anonymous listener can read it.
            final int size = spIds.size();
            
            //To set the start date and status of the task
            String status = "RUNNING";
            Long startTime = new Long(System.currentTimeMillis());
            pmTaskDetailsRow.set("STATUS",status);
			pmTaskDetailsRow.set("STARTTIME", startTime);
            // COUNTER becomes the number of service packs; for example, two ids store 2.
            pmTaskDetailsRow.set("COUNTER", (new Integer(size)));
            pmTaskDetailsDO.updateRow(pmTaskDetailsRow);  
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(pmTaskDetailsDO);
            
            //Creating the audit rows for the service packs
            TaskUtil.createServicePackStoreAuditInfoRows(taskID, spIds, "Running");
            
            // Download statuses are set before launching, so they read DLOAD_RUNNING even if a
            // launch later fails.
            TaskUtil.updateSPDownloadStatus(spIds, "DLOAD_RUNNING");
            
            // The listener is created once and passed to every launch, so its counter accumulates
            // callbacks from all service pack workflows.
            WorkFlowResultListener listener = new WorkFlowResultListener() 
            {	
                // With an empty id list no workflow is launched, the listener is never handed to
                // the engine, and no remarks are written here.
                private int noOfSPs = size;
                private int counter = 0;
                
				public void notifyListener(WorkFlowEvent wEvt)
                { 
                    // Example: with 2 service packs, the second callback brings counter to 2,
                    // which equals noOfSPs, so remarks are generated and stored once.
                    counter = counter + 1;
                    //Once every service pack workflow has reported back, store the task remarks
                    if( noOfSPs == counter)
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
                         // Errors while storing remarks are logged and do not leave
                         // notifyListener.
                         logger.log(Level.INFO,"Exception : ",e);
                     }               
                    }                    
                }    
                
      		};
            for(int i = 0; i < size; i++)
            {
                WorkFlowMessage wfMsg = new WorkFlowMessage();                    
                we.initWorkFlowMessage(weTemplateName,wfMsg);                 
                ObjectStore newObjectStore = wfMsg.getObjectStore();                 
                // Ids must be Integer; another type throws outside the inner try and stops the
                // remaining launches with a TaskExecutionException.
                Integer spId = (Integer)spIds.get(i);
                newObjectStore.addObject("spId",spId);
                newObjectStore.addObject("taskId",taskID);
                try
                {
                    // A launch failure for one service pack is printed and logged, and the loop
                    // continues.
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
            logger.log(Level.INFO,"Unable to execute the Multiple SP download task ",ex);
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
