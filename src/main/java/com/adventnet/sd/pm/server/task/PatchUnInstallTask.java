/*
 * Runs as one device's step of a patch uninstall workflow. It reads deviceId, patchIds and taskId
 * from the workflow object store, builds an operation-8 patch push document, and sends it through
 * a DeviceCommunication chosen from the device's properties. An empty patch list only completes
 * the task details. When sending throws, it posts a failure message, marks the audit and
 * device-to-patch rows Failed with the exception message, and completes the task details.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.PatchPushHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class PatchUnInstallTask implements Task {
	private Logger logger = Logger
			.getLogger(PatchUnInstallTask.class.getName());

	public PatchUnInstallTask() {
	}

	public void executeTask(TaskContext taskContext)
			throws TaskExecutionException {
		logger.log(Level.INFO, "Executing Patch UnInstall Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Integer deviceId = (Integer) objStore.getObject("deviceId");
		ArrayList patchIds = (ArrayList) objStore.getObject("patchIds");
		Long taskId = (Long) objStore.getObject("taskId");
		// With no patches the device is never contacted; the task details are completed directly.
		if (patchIds.size() < 1) {
            PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			return;
		}
		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Preparing to uninstall patches in system : "+agentInfoProp.getProperty("DEVICENAME"));  
		// operation type 8: patch uninstall
		Document doc = PatchPushHelper.getPatchPushDoc(deviceId, taskId,
				patchIds, 8);
		byte[] data = PMUtil.getDocumentAsBytes(doc);
		logger.log(Level.INFO, "The data to be sent is "
				+ new String(data));
		// A random request number, possibly negative, is passed along with this request.
		int uniqueReqNo = new Random().nextInt();
		// Stays -1 when sendRequest throws, so the success log below is skipped.
		int i = -1;

		String osName = agentInfoProp.getProperty("OSNAME");
		String agentName = agentInfoProp.getProperty("DEVICENAME");
		String type = agentInfoProp.getProperty("TYPE");
		String mode = agentInfoProp.getProperty("MODE");

		java.util.Properties prop = new java.util.Properties();
		prop.setProperty("mode", mode);
		prop.setProperty("host", agentName);
		prop.setProperty("type", type);
		prop.setProperty("osName", osName);
		// Remote devices also get credentials and, when it can be fetched, a protocol; a failed
		// protocol lookup is logged and the request is still sent without one.
		if("Remote".equals(mode)) {
			PMUtil.getCredentialProp(prop, deviceId);

			try{
				String protocol = PMUtil.getProtocol(deviceId);
						if(protocol != null) {
							prop.setProperty("protocol", protocol);
						}
			} catch (RemoteException rex) {
				logger.log(Level.INFO, "Error in fetching protocol ", rex);
			} catch(DataAccessException dae) {
				logger.log(Level.INFO, "Error in fetching protocol ", dae);
			}

		}
		DeviceCommunication deviceComm = DeviceCommunicationFactory
				.getDeviceCommunication(prop);
		try {
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Sending uninstallation request to system : "+agentName);
			// Operation code 8 matches the type the document was built with; a new PMDataHandler
			// goes with each request.
			i = deviceComm.sendRequest(8, data,
				  new PMDataHandler(), uniqueReqNo);
		} catch (Exception ex) {
			logger.log(Level.INFO, "Unable to send patch undeploy request ",ex);
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Unable to send patch undeploy request. Undeployment failed for system : "+agentName);
			PatchTaskUtil.processPatchStatusAuditInfo(taskId, deviceId, patchIds, "Failed", "Unable to send undeploy request. "+ex.getMessage());
			TaskUtil.updateDeviceToPatchStatusRows(deviceId, patchIds, taskId, "Failed", "Unable to send patch undeploy request. "+ex.getMessage());
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		}
		// Only a return value of 0 is logged as success; any other value is not acted on here.
		if (i == 0) {
			logger.log(Level.INFO, "Patch undeploy info is sent successfully : System Id : "+deviceId);
		}
	}

	public void stopTask() throws TaskExecutionException {
	}
}
