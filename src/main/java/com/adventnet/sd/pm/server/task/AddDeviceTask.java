/*
 * A work-engine task that discovers one system and registers it. It reads agent properties and a
 * task id from the task's object store. If PMUtil.isDeviceCountBoundToLicense returns false, it
 * reports a license failure and stops. Otherwise it fills in credential properties, builds a small
 * DeviceInfo XML request holding operation id 1 and the task id, and sends it through a
 * DeviceCommunication from the factory. When type is "All" it tries Linux first and, if that
 * returns a nonzero status with IP-based search set, retries the same request as Windows.
 * Exceptions are posted to the message board, recorded in DeviceAuditInfo and end with the task
 * details marked complete.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Task that discovers a system and adds it as a managed device.
 */
 
public class AddDeviceTask implements Task
{
     private Logger logger = Logger.getLogger(AddDeviceTask.class.getName());

    /**
     * Implementation of the task.
     * This method get the info s from the runtime props,
     * and add the communicator and processes the request..
     * @exception com.adventnet.workengine.task.TaskExecutionException
     */
     
    public void executeTask(TaskContext taskContext) throws TaskExecutionException
    {
        logger.log( Level.INFO , "Executing add device Task"  );
        // These reads happen outside the try, so a missing agentProps raises an exception out of
        // executeTask instead of being recorded as a failed discovery.
        ObjectStore objStore = taskContext.getObjectStore();
        Properties agentProps =(Properties) objStore.getObject("agentProps");
        String deviceName  = agentProps.getProperty("DEVICENAME");
        Long taskId = (Long)objStore.getObject("taskId");
        boolean isDeviceCountBoundToLicense = PMUtil.isDeviceCountBoundToLicense();
        // A false result reports the licensed count as exceeded, writes a Failed audit row, marks
        // the task complete and returns without contacting the system.
        if(!isDeviceCountBoundToLicense)
        {
            int licensedDeviceCount = PMUtil.getLicensedDeviceCount();
            PMUtil.sendToMessageBoard( taskId.longValue() ,"Message", "Discovery of system "+deviceName+" failed. " + "License limit of "+ licensedDeviceCount + " systems to manage exceeded, so system addition cannot proceed further." );
            processDeviceAuditInfo( taskId, deviceName, "Failed","License limit of "+ licensedDeviceCount + " systems to manage exceeded, so system addition cannot proceed further." );
            PMDataHandler.updatePMTaskDetailsToCompletion( taskId );
            return; 
        }
        // One request number serves both attempts, so a Windows retry reuses the Linux attempt's
        // number.
        int uniqueReqNo = PMUtil.generateUniqueNo();
        try
        {
            boolean tryDeviceAdditionForBothOS = false;
            String type = agentProps.getProperty("type");
            // "All" becomes Linux for the first attempt, and bothos records that both systems were
            // requested. A missing type throws here and takes the failure path.
            if(type.equals("All"))
            {
               type = "Linux";
               tryDeviceAdditionForBothOS = true;
               agentProps.setProperty("bothos","true");
            }
            agentProps.setProperty("type",type);
            PMDataHandler pmDataHandler = new PMDataHandler();
            // Credential keys are written into agentProps before setUserCredentials is handed the
            // same Properties, so this order must stay.
            checkAndUpdateGlobalCredName(agentProps,agentProps.getProperty("type"));
            pmDataHandler.setUserCredentials( agentProps );
            
            boolean ipbasedsearch = false;
            // Only the exact string "true" enables IP-based search.
            if(agentProps.getProperty("ipbasedsearch") != null )
               ipbasedsearch = "true".equals(agentProps.getProperty("ipbasedsearch"));
    
           
            DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication( agentProps  );
            Document doc = XmlUtil.createNewDocument();
            Element root = doc.createElement("DeviceInfo");
            doc.appendChild(root);
            Element opTypeEle = doc.createElement("OperationType");
            // The operation id 1 matches the first argument passed to sendRequest.
            opTypeEle.setAttribute("id",String.valueOf( 1 ));
            Element taskInfoEle = doc.createElement("TaskInfo");
            taskInfoEle.setAttribute("taskid",taskId.toString());
            root.appendChild(opTypeEle);
            root.appendChild(taskInfoEle);
            // The request bytes are built once and reused unchanged for the Windows retry.
            byte[] data = PMUtil.getDocumentAsBytes(doc);
   
            logger.log(Level.INFO, "The data to be sent is " + new String(data) );
   
            PMUtil.sendToMessageBoard( taskId.longValue() ,"Message", "Discovering system "+deviceName+"..." );
   
            // A status of 0 ends the attempt. A nonzero status leads to a retry only when IP-based
            // search is on and type was "All".
            int status = deviceComm.sendRequest( 1 ,data , pmDataHandler,uniqueReqNo );
            if(status!=0 && ipbasedsearch  )
            {
                // Linux discovery failed, retry the same system as Windows
                if(tryDeviceAdditionForBothOS)
                {
                    // The Windows credentials are loaded and type is set before the factory is
                    // asked again, because the factory builds the communicator from these
                    // properties.
                    checkAndUpdateGlobalCredName(agentProps,"Windows");
                    pmDataHandler.setUserCredentials( agentProps );
                    agentProps.setProperty("type","Windows"); 
                    deviceComm = DeviceCommunicationFactory.getDeviceCommunication( agentProps  );
                    status = deviceComm.sendRequest( 1 ,data , pmDataHandler,uniqueReqNo);           
                }
            }
        }catch( Exception ex )
        {
            // Any exception during credential setup, request building or sending ends with a
            // failure message carrying the exception text, a Failed audit row, and completion.
            logger.log(Level.INFO ,"Error in executing Add Device task ", ex);
            PMUtil.sendToMessageBoard( taskId.longValue() ,"Message", "Discovery of system "+deviceName+" failed. Remarks : "+ex.getMessage() );
            processDeviceAuditInfo( taskId, deviceName, "Failed", ex.getMessage() );
            PMDataHandler.updatePMTaskDetailsToCompletion( taskId );
        }
    }
    public void stopTask() throws TaskExecutionException
    {
    }

    /**
     * Looks up a DeviceAuditInfo row by TASKID and DEVICENAME. It inserts one when none exists and
     * otherwise updates STATUS and REMARKS on the first match, so repeated calls for the same pair
     * overwrite rather than duplicate. Exceptions are printed and swallowed, so the caller still
     * goes on to mark completion.
     */
    private void processDeviceAuditInfo(Long taskId,String deviceName , String status,String remarks)
    {
        try
        {
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            Row row = new Row("DeviceAuditInfo");
            row.set("TASKID",taskId);
            row.set("DEVICENAME",deviceName);
            DataObject updateDO = perAPI.get("DeviceAuditInfo" ,row);
            if(updateDO.isEmpty())
            {
                DataObject dobj = perAPI.constructDataObject();
                row.set("STATUS",status);
                row.set("REMARKS",remarks);
                dobj = perAPI.constructDataObject();
                dobj.addRow( row );
                perAPI.add(dobj);
            }
            else
            {
                row = updateDO.getFirstRow("DeviceAuditInfo");
                row.set("STATUS",status);
                row.set("REMARKS",remarks);
                updateDO.updateRow(row);
                perAPI.update(updateDO);
            }
        }catch(Exception ex )
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Picks the Linux group-name key for type "Linux" and the Windows key for any other type. With
     * a non-empty group name, it loads that group's credentials into the admin and guest keys.
     * Without one, it copies the per-IP values for that type instead.
     */
    private void checkAndUpdateGlobalCredName(Properties mprop,String type)
    {
        String credname = null;
        if(type.equals("Linux"))
        {
            credname=mprop.getProperty("lin_globalcredname");
        }
        else
        {
            credname=mprop.getProperty("win_globalcredname");
        }
        
            
        if(credname!=null && !"".equals(credname) )
        {
            
            
            Properties globprop = null;
            try
            {
                // A failed lookup leaves globprop null, which takes the default branch below.
                globprop  = PMUtil.getGlobalCredentialsByGroupName(credname);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            String sys_admin_loginname = null;
            String sys_admin_password = null;
            String sys_guest_loginname = null;
            String sys_guest_password = null;

            if(globprop!=null)
            {
                logger.log(Level.INFO,"add device Task globalcred ("+credname+") - global prop not null");  

                // USERNAME and PASSWORD become the admin pair; LOGIN_USERNAME and LOGIN_PASSWORD
                // become the guest pair.
                sys_admin_loginname = globprop.getProperty("USERNAME");
                sys_admin_password = globprop.getProperty("PASSWORD");
                sys_guest_loginname = globprop.getProperty("LOGIN_USERNAME");
                sys_guest_password = globprop.getProperty("LOGIN_PASSWORD");
            }
            else
            {
                logger.log(Level.INFO,"add device Task globalcred ("+credname+")- global prop is null");  
                // With no group found, the admin login and password both become "default" and the
                // guest values become empty strings.
                sys_admin_loginname = "default";
                sys_admin_password = "default";
                sys_guest_loginname = "";
                sys_guest_password = "";
            }

            // Records which group was applied alongside the copied values.
            mprop.setProperty("globalcredname" , credname);
            mprop.setProperty("admin_loginname" ,sys_admin_loginname );
            mprop.setProperty("admin_password" ,sys_admin_password);
            // Guest keys are set only when non-null, since Properties, being a Hashtable, rejects
            // null values.
            if(sys_guest_loginname!=null)
                mprop.setProperty("guest_loginname" ,sys_guest_loginname);
            if(sys_guest_password!=null)
                mprop.setProperty("guest_password" ,sys_guest_password);
    
        }
        else
        {
        	// Without ip_lin_admin_loginname, the method returns and leaves any existing admin and
        	// guest keys as they were.
        	if(mprop.getProperty("ip_lin_admin_loginname") == null)
        		return;
            if("Linux".equals(type))
            {
            	mprop.setProperty("admin_loginname" ,mprop.getProperty("ip_lin_admin_loginname") );
            	mprop.setProperty("admin_password" ,mprop.getProperty("ip_lin_admin_password"));
            	mprop.setProperty("guest_loginname" ,mprop.getProperty("ip_lin_guest_loginname"));
            	mprop.setProperty("guest_password" ,mprop.getProperty("ip_lin_guest_password"));
            }
            else
            {
            	// Only the admin pair is set for this branch, so any guest keys keep their earlier
            	// values.
            	mprop.setProperty("admin_loginname" ,mprop.getProperty("ip_win_admin_loginname") );
            	mprop.setProperty("admin_password" ,mprop.getProperty("ip_win_admin_password"));
            }
        }
    }
}
