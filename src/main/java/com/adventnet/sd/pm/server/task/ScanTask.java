/*
 * Sends a scan request to one device and reports on the task's message board if sending fails. The
 * device id and task id come from the workflow object store. The device's properties pick the
 * check-detail data (Windows or Linux) and also supply the connection settings passed to
 * DeviceCommunicationFactory. The scan data is written under the root element Scan and sent with
 * request type 2. If sending throws, the task is audited as Failed and marked complete through
 * PMDataHandler.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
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

public class ScanTask implements Task
{
	private Logger logger = Logger.getLogger(ScanTask.class.getName());
	public ScanTask()
	{
		
	}
	public void executeTask(TaskContext task)
    throws TaskExecutionException
    {
		logger.log(Level.INFO,"**********************Executing Scan Task**************************");
		ObjectStore objStore = task.getObjectStore();
		Integer deviceId = (Integer)objStore.getObject("deviceId");
		Long taskId = (Long)objStore.getObject("taskId");
		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		String osName = agentInfoProp.getProperty("OSNAME");
		String agentName = agentInfoProp.getProperty("DEVICENAME");
		String type = agentInfoProp.getProperty("TYPE");
		String mode = agentInfoProp.getProperty("MODE");
			
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Starting scan for system "+agentName+"...");
		DataObject scanCheckDetailDO = null;
		// Only the TYPE values Windows and Linux select check details, so any other type leaves
		// scanCheckDetailDO null. A missing TYPE property makes type.equals throw before any
		// request is built.
		if(type.equals("Windows"))
		{
			scanCheckDetailDO = ScanUtil.getMSScanCheckDetailDO(agentInfoProp,taskId);
		}
		else if(type.equals("Linux"))
		{
			scanCheckDetailDO = ScanUtil.getLinuxScanCheckDetailDO(agentInfoProp,taskId);
		}
		
		// A new random int is drawn on each execution and sent with the request as its request
		// number.
		int uniqueReqNo = new Random().nextInt();
		Properties prop = new Properties();
	           prop.setProperty("mode",mode);
	           prop.setProperty("host",agentName);
					   prop.setProperty("type",type);
					   prop.setProperty("osName",osName);
	         	 // Only Remote mode adds credentials and a protocol. If fetching the protocol
	         	 // fails, the error is logged and the request goes out with no protocol entry.
	         	 if("Remote".equals(mode))
		       {
			    	PMUtil.getCredentialProp(prop,deviceId);
						try{
						String protocol = PMUtil.getProtocol(deviceId);
						if(protocol!=null)
							prop.setProperty("protocol",protocol);
						}
						catch(RemoteException rex)
						{
							logger.log(Level.INFO,"Error in fetching protocol ",rex);
						}
						catch(DataAccessException dae)
						{
							logger.log(Level.INFO,"Error in fetching protocol ",dae);
						}
		        }
			String rootElementName = "Scan";
			DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication( prop);
     	    byte[] data = PMUtil.getDOAsBytes(scanCheckDetailDO,rootElementName);
     	    logger.log(Level.INFO,"The data to be sent is "+new String(data));
			// On a send failure these steps run in order: the user sees the reason, an audit
			// record is written as Failed, and the task details are marked complete. A successful
			// send does nothing more here.
			try
			{
			   deviceComm.sendRequest(2,data,new PMDataHandler(),uniqueReqNo);
			}
			catch(Exception ex)
			{
				logger.log(Level.INFO,"Exception in ScanTask ",ex);
				PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Unable to send scan request for system "+agentName+". Remarks : "+ex.getMessage());
				TaskUtil.processScanAuditInfo(taskId,deviceId,"Failed","Unable to send scan request for system. Remarks : "+ex.getMessage());
				PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			}

	 	logger.log(Level.INFO,"*******************Completed execute of ScanTask*****************************");
	    }
 
       public void stopTask()
    	    throws TaskExecutionException
       {

       }

}
