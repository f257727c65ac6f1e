/*
 * Runs an inventory scan for one device. It reads deviceId, taskId and operationType from the
 * workflow's object store and looks up the device's properties. It then builds an XML check
 * document for a Windows or Linux device and appends a DeviceToScanInfo element taken from the
 * scan info row. The document is serialized and sent through a DeviceCommunication chosen from
 * connection properties. Progress and send failures are posted to the task's message board, and a
 * failed send also records a failed audit entry and updates the scan and task status.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.ScanUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeviceInventoryTask implements Task {
    private Logger logger = Logger.getLogger(DeviceInventoryTask.class.getName());

    /* (non-Javadoc)
     * @see com.adventnet.workengine.task.Task#executeTask(com.adventnet.workengine.task.internal.TaskContext)
     */
    public void executeTask(TaskContext taskContext) {
    	this.logger.log(Level.INFO,"************************************************");
        this.logger.log(Level.INFO,"Executing Inventory Task");
        ObjectStore objStore = taskContext.getObjectStore();
        //read objStore
        Integer deviceId = (Integer)objStore.getObject("deviceId");
        Long taskId = (Long)objStore.getObject("taskId");
        Integer operationType = (Integer)objStore.getObject("operationType");

        // The device properties supply the OS name, device name, type and mode, which feed both
        // the message text and the connection properties built below.
        Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
        String osName = agentInfoProp.getProperty("OSNAME");
        String agentName = agentInfoProp.getProperty("DEVICENAME");
        String type = agentInfoProp.getProperty("TYPE");
        String mode = agentInfoProp.getProperty("MODE");

        PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Starting inventory scan for system "+agentName+"...");
        Document invCheckDoc = null;
        try {
            // Only the types "Windows" and "Linux" get a check document. The Windows builder takes
            // just the operation type, while the Linux builder also takes the task and device ids.
            if (type.equals("Windows")) {
                invCheckDoc = PMUtil.createMSSoftwareCheckDoc(operationType);
            } else if (type.equals("Linux")) {
                invCheckDoc = PMUtil.createLinuxSoftwareCheckDoc(taskId, deviceId, operationType);
            }
            // This runs after either builder, so the request carries the scan row's task, device
            // and status. Any exception from building or appending is only logged, and the method
            // goes on to send the request.
            addDeviceToScanInfoEle(invCheckDoc, taskId, deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.logger.log(Level.INFO,"Error in SotwareCheck data ",ex);
        }
        // This number goes with the request as its request number. Random.nextInt can return any
        // int, negative ones included.
        int uniqueReqNo = (new Random()).nextInt();
        Properties prop = new Properties();
        prop.setProperty("mode", mode);
        prop.setProperty("host", agentName);
        prop.setProperty("type", type);
        prop.setProperty("osName", osName);
        // Only devices in "Remote" mode get credentials and a protocol added. getCredentialProp
        // fills prop in place. If fetching the protocol fails, that is logged and the request is
        // sent without a "protocol" entry.
        if ("Remote".equals(mode)) {
        	PMUtil.getCredentialProp(prop, deviceId);
        	
        	try {
				String protocol = PMUtil.getProtocol(deviceId);
				if(protocol != null)
					prop.setProperty("protocol", protocol);
			} catch (RemoteException rex) {
				this.logger.log(Level.INFO,"Error in fetching protocol ",rex);
			} catch (DataAccessException dae) {
				this.logger.log(Level.INFO,"Error in fetching protocol ",dae);
			}        	
        }
        // The factory chooses the communication object from mode, host, type and osName, plus the
        // credential and protocol entries when they are present.
        DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);

        byte[] data = PMUtil.getDocumentAsBytes(invCheckDoc);
        try {
            // A new PMDataHandler is passed together with the operation type, the document bytes
            // and the request number.
            deviceComm.sendRequest(operationType, data, new PMDataHandler(), uniqueReqNo);
        } catch (Exception ex) {
            this.logger.log(Level.INFO,"Exception in DeviceInventoryTask ",ex);
        	ex.printStackTrace();
        	PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Unable to send inventory scan request for system "+agentName+". Remarks : "+ex.getMessage());
        	TaskUtil.processScanAuditInfo(taskId, deviceId, "Failed", "Unable to send inventory scan request for system. Remarks : "+ex.getMessage());
        	PMDataHandler.updateRunningScanStatus(deviceId);
        	PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
        }
        this.logger.log(Level.INFO,"*******************Completed execute of DeviceInventoryTask*****************************");
    }

    /* (non-Javadoc)
     * @see com.adventnet.workengine.task.Task#stopTask()
     */
    public void stopTask() throws TaskExecutionException {
    }

    /**
     * Looks up the scan info row for this task and device and adds it as a DeviceToScanInfo child
     * of the document root. The row's TASKID, DEVICEID and SCANSTATUS become attributes, and
     * remarks is left empty. Lookup errors propagate to the caller, which only logs them.
     */
    private void addDeviceToScanInfoEle(Document invCheckDoc, Long taskId, Integer deviceId) throws DataAccessException,RemoteException {
        Row scanInfoRow = ScanUtil.getScanInfoRow(taskId, deviceId);
        Element scanInfoEle = invCheckDoc.createElement("DeviceToScanInfo");
        scanInfoEle.setAttribute("taskid", scanInfoRow.get("TASKID").toString());
        scanInfoEle.setAttribute("deviceid", scanInfoRow.get("DEVICEID").toString());
        scanInfoEle.setAttribute("scanstatus", scanInfoRow.get("SCANSTATUS").toString());
        scanInfoEle.setAttribute("remarks", "");
        invCheckDoc.getDocumentElement().appendChild(scanInfoEle);
    }
}
