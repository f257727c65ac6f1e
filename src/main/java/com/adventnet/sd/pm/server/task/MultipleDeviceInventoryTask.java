/*
 * Fans one scheduled scan out to many devices. It loads the schedule's PMTaskDetails row and the
 * device list for the task instance, and runs an update-DB workflow first when the scan policy
 * asks for one. It then marks the task RUNNING with a start time and a COUNTER equal to the device
 * count, and creates a scan info row for each device. Finally it starts one "Inventory" workflow
 * per device, passing deviceId, taskId and operationType, the same keys DeviceInventoryTask reads.
 * The current transaction is suspended for the whole run and resumed in finally.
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

public class MultipleDeviceInventoryTask implements Task {
  private static Logger logger= Logger.getLogger(MultipleDeviceInventoryTask.class.getName());
  /**
   * This is the template for the per-device workflows started in the loop.
   */
  private String weTemplateName = "Inventory";
  
  /* (non-Javadoc)
   * @see com.adventnet.workengine.task.Task#executeTask(com.adventnet.workengine.task.internal.TaskContext)
   */
  public void executeTask(TaskContext taskContext) throws TaskExecutionException {
    logger.log(Level.INFO,"Executing Multiple Inventory Task");
    Transaction pmTransaction=null;
    try{
      // Suspending first makes the updates and workflow launches below run outside the caller's
      // transaction. The finally block resumes it on every exit path, including the early return.
      pmTransaction=TaskUtil.suspendTransaction();
      WorkEngine we = PMUtil.getWorkEngine("EnterprisePatchManager");
      ObjectStore objectStore = taskContext.getObjectStore();
      DataObject taskInputDo = (DataObject) objectStore.getObject("TaskInput");
      Row taskInputRow = taskInputDo.getFirstRow("Task_Input");
      Long id = (Long)taskInputRow.get("INSTANCE_ID");
      Long scheduleId = (Long)taskInputRow.get("SCHEDULE_ID");
      PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
      // Task details are found by schedule id, while the device data is found by instance id and
      // the task's TYPE.
      DataObject pmTaskDetailsDO = PMUtil.getSchPMTaskDetailsDO(scheduleId);
      Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
      Long taskID = (Long)pmTaskDetailsRow.get("TASKID");
      Integer operationType = (Integer)pmTaskDetailsDO.getFirstRow("PMTaskDetails").get("TYPE");
      Properties propDataList = TaskUtil.getDataForTask(id, operationType);
      // With no data the task ends quietly, with no status change and no workflows launched.
      if(propDataList == null){
        return;
      }
      boolean isUpdateDB = TaskUtil.getScanPolicy(taskID);
      // A true scan policy launches the workflow for template index 10 with taskId and
      // isScan=true. If that fails, it is only logged and the scan continues.
      if(isUpdateDB){
        try {
            WorkFlowMessage wfMsgUpdateDB = new WorkFlowMessage();
            String updateDBTemplate = PMUtil.getWETemplateName(10);
            we.initWorkFlowMessage(updateDBTemplate, wfMsgUpdateDB);
            ObjectStore newObjectStore = wfMsgUpdateDB.getObjectStore();
            newObjectStore.addObject("taskId", taskID);
            newObjectStore.addObject("isScan", new Boolean(true));
            logger.log(Level.INFO,"Executing for update db "+taskID);  
            we.executeWorkFlow(wfMsgUpdateDB);
        } catch (Exception ex1) {
            logger.log(Level.INFO,"Error updating DB while Scan Task : ",ex1); 
        }
      }
      // The "devices" entry holds Integer device ids, as the cast in the loop expects.
      ArrayList deviceArray = (ArrayList)propDataList.get("devices");
      String status="RUNNING";
      Long startTime = new Long(System.currentTimeMillis());
      pmTaskDetailsRow.set("STATUS",status);
      pmTaskDetailsRow.set("STARTTIME",startTime);
      // COUNTER starts at the device count, so three devices give COUNTER 3.
      pmTaskDetailsRow.set("COUNTER",new Integer(deviceArray.size()));
      pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
      persistenceAPI.update( pmTaskDetailsDO );
      TaskUtil.createDeviceToScanInfoRows( taskID,deviceArray,"Running" );
      int size= deviceArray.size();
      // One listener instance is shared by every workflow launched below. Its notifyListener body
      // is empty, so results are not handled here.
      WorkFlowResultListener listener = new WorkFlowResultListener(){
          private int noOfDevices = size;
          private int counter = 0;
          public void notifyListener(WorkFlowEvent wEvt){}
      };
      for( int k=0;k<size;k++ ){
        WorkFlowMessage wfMsg = new WorkFlowMessage();
        we.initWorkFlowMessage(weTemplateName, wfMsg);
        ObjectStore newObjectStore = wfMsg.getObjectStore();
        Integer deviceId = (Integer)deviceArray.get(k);
        newObjectStore.addObject("deviceId", deviceId);
        newObjectStore.addObject("taskId", taskID);
        newObjectStore.addObject("operationType", operationType);
        try{
          // A failed launch is logged and the loop moves on to the next device. That device's scan
          // info row stays as it was created, "Running".
          we.executeWorkFlowWithoutTransaction( wfMsg, listener );
        }
        catch(Exception ex1){
          logger.log(Level.INFO,"Error executing the task ",ex1);
        }
      }
    }catch(Exception ex){
      logger.log(Level.INFO,"Unable to execute the MultiDevicetask ",ex);
      throw new TaskExecutionException(ex); 
    } finally{
      TaskUtil.resumeTransaction(pmTransaction);
    }
  }

  /* (non-Javadoc)
   * @see com.adventnet.workengine.task.Task#stopTask()
   */
  public void stopTask() throws TaskExecutionException {

  }

}
