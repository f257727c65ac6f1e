/*
 * Runs as one device's step of a service pack workflow: it downloads each requested pack on the
 * server, then sends the device one operation-12 install request. A pack whose download reports
 * failure gets Failed audit and device-to-service-pack rows and is left out of the success list.
 * If none succeed, the task details are completed and nothing is sent. The request document lists
 * the requested packs that have an AVAILABLE store location row, each with its download URL. A
 * send failure marks the downloaded packs Failed and completes the task details.
 */
package com.adventnet.sd.pm.server.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.util.PMUtil;
import com.adventnet.sd.pm.server.util.SPDownloadHelper;
import com.adventnet.sd.pm.xml.XmlUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SPDownloadInstallTask implements Task
{	
	private Logger logger = Logger.getLogger(SPDownloadInstallTask.class.getName());	
	public SPDownloadInstallTask()
	{
	}

	public void executeTask(TaskContext taskContext) throws  TaskExecutionException
	{
		logger.log(Level.INFO, "Executing SP Download Install Task");
		ObjectStore objStore = taskContext.getObjectStore();
		Integer deviceId =(Integer) objStore.getObject("deviceId");
		// Service pack ids are Integers, unlike the Long patch ids of the patch tasks.
		ArrayList spIds = (ArrayList) objStore.getObject("spIds");
		Long taskId = (Long)objStore.getObject("taskId");
		if(spIds.size() < 1) {
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			return;
		}
		Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
		String deviceName = agentInfoProp.getProperty("DEVICENAME");		
		PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Preparing to install Service Pack in system : "+deviceName);
		int size = spIds.size();
		ArrayList downloadSuccessSPIds = new ArrayList();
		for(int i =0; i < size; i++) {
			Integer spId = (Integer) spIds.get(i);
			String spName = PMUtil.getServicePackName(spId);
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading Service Pack : "+spName); 
			// The result carries a Boolean under status and text under remarks; a missing status
			// key would fail the unboxing below.
			Properties statusProp = SPDownloadHelper.externalDownloadOfSP(spId,taskId);
			logger.log(Level.INFO, "download status "+statusProp);
			boolean status = ((Boolean) statusProp.get("status")).booleanValue();
			if(!status) {				
				String remarks = (String) statusProp.get("remarks") + " Hence this Service Pack will not be installed to the system.";
				PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading Service Pack status : "+remarks);				
				TaskUtil.processSPStatusAuditInfo(taskId, deviceId, spId, "Failed", remarks);
				TaskUtil.updateDeviceToServicePackRows(deviceId, spId, taskId, "Failed", "Service Pack download failed. Hence this Service Pack will not be installed in the system.");
				// A failed pack is already marked Failed here, so it is left out of the success
				// list and the send-failure update.
				continue; 
			}			
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Downloading Service Pack status : "+statusProp.getProperty("remarks"));
			downloadSuccessSPIds.add(spId);
		}
		
		// When every download failed, the device is never contacted and the task is completed.
		if(downloadSuccessSPIds.size() < 1) {			
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "None of the Service Packs are downloaded/available, so not processing for installation.");			
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
			return;
		}
	
		// The document is built from the full requested list; the AVAILABLE status filter in
		// addSPInstallEle decides which packs are included.
		Document doc = getSPInstallationDoc(taskId, deviceId, spIds);
		byte[] data = PMUtil.getDocumentAsBytes(doc);
		logger.log(Level.INFO ,"The data to be sent is "+new String(data));
		int uniqueReqNo = new Random().nextInt();
		int i =-1;
		
		String osName = agentInfoProp.getProperty("OSNAME");
		String agentName = agentInfoProp.getProperty("DEVICENAME");
		String type = agentInfoProp.getProperty("TYPE");
		String mode = agentInfoProp.getProperty("MODE");

		java.util.Properties prop = new java.util.Properties();
		prop.setProperty("mode", mode);
		prop.setProperty("host", agentName);
		prop.setProperty("type", type);
		prop.setProperty("osName",osName);		
		// Same connection setup as the uninstall task: credentials and an optional protocol are
		// added only in Remote mode.
		if("Remote".equals(mode))
		{
			PMUtil.getCredentialProp(prop, deviceId);
			try
			{
				String protocol = PMUtil.getProtocol(deviceId);
				if(protocol != null)
				{
					prop.setProperty("protocol", protocol);
				}
			}
			catch(RemoteException rex)
			{
				logger.log(Level.INFO, "Error in fetching protocol ",rex);
			}
			catch(DataAccessException dae)
			{
				logger.log(Level.INFO, "Error in fetching protocol ",dae);
			}

		}
		DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);
		try
		{
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Sending installation request to system : "+deviceName);
			// operation type 12: service pack download and install
			i = deviceComm.sendRequest(12, data,new PMDataHandler() ,uniqueReqNo);
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "unable to send SP download and install request ",ex);
			PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Service Pack installation request failed for system : "+deviceName);
			// Only the downloaded packs are marked here, since each failed download was marked
			// inside the loop.
			TaskUtil.processSPStatusAuditInfo(taskId, deviceId, downloadSuccessSPIds, "Failed", "Unable to send Service Pack install request. "+ex.getMessage());
			TaskUtil.updateDeviceToServicePackRows(deviceId, downloadSuccessSPIds, taskId, "Failed", "Unable to send Service Pack install request. "+ex.getMessage());
			PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		}
		// Stays -1 when the send throws; only 0 is logged as success.
		if(i == 0)
		{
			logger.log(Level.INFO,"SP Install Info is sent successfully : System Id : "+deviceId); 
		}
	}

	public void stopTask()
		throws  TaskExecutionException
	{
	}
	
	/**
	 * Builds an SPInstallation root holding an OperationType element with id 12, a TaskInfo
	 * element carrying the device and task ids, and then one SPInstall element per available pack.
	 */
	private Document getSPInstallationDoc(Long taskId, Integer agentId, ArrayList spIds)
    {
         Document doc = XmlUtil.createNewDocument();
         Element root = doc.createElement("SPInstallation");
         doc.appendChild(root);
         Element opTypeEle = doc.createElement("OperationType");
         opTypeEle.setAttribute("id", String.valueOf(12));
         root.appendChild(opTypeEle);
         Element agentInfoEle = doc.createElement("TaskInfo");
         agentInfoEle.setAttribute("deviceid", String.valueOf(agentId));
		 agentInfoEle.setAttribute("taskid", String.valueOf(taskId));
         root.appendChild(agentInfoEle);
         addSPInstallEle(doc, root, spIds);
         return doc;
     }

	 // Adds an SPInstall element with its download URL for each available service pack
	 private void addSPInstallEle(Document doc, Element root, ArrayList spIds) {
		// Requires a non-empty list: each id adds a criterion joined with OR, and the STATUS
		// AVAILABLE criterion is ANDed on last; with no ids crt would still be null at the and
		// call. For ids [4, 7] the query is (id 4 OR id 7) AND STATUS AVAILABLE.
		Criteria crt = null;
		int size = spIds.size();
		for (int i=0; i<size; i++)
		{
		  Integer spId = (Integer) spIds.get(i);
		  if (i==0)
		  {
			crt = new Criteria(new Column("ServicePackStoreLocation","SERVICEPACKID"),spId,0);
		  }
		  else
		  {
			Criteria nextCrt = new Criteria(new Column("ServicePackStoreLocation","SERVICEPACKID"),spId,0);
			crt = crt.or(nextCrt);
		  }
		}
		Criteria crtStatus = new Criteria(new Column("ServicePackStoreLocation","STATUS"),"AVAILABLE",0);
		crt = crt.and(crtStatus);
	
		try {
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dobj = perAPI.get("ServicePackStoreLocation",crt);
			if (!dobj.isEmpty())
			{
			 Iterator itr = dobj.getRows("ServicePackStoreLocation");
			 // The web URL is fetched once and prefixed directly to each stored WEBPATH, with no
			 // separator added.
			 String webUrl = PMUtil.getPQWebURL(false);
			 while(itr.hasNext())
			 {
			  Row row = (Row) itr.next();
			  String webPath = (String) row.get("WEBPATH");
			  webPath = webUrl + webPath;		
			  Integer spId = (Integer) row.get("SERVICEPACKID");
			  Element ele = doc.createElement("SPInstall");
			  ele.setAttribute("servicepackid", spId.toString());
			  ele.setAttribute("webpath", webPath);
			  root.appendChild(ele);
			 }
			}
		  } catch (DataAccessException dae) {
		    logger.log(Level.INFO,"Exception ",dae);
		  } catch (RemoteException re) {
		    logger.log(Level.INFO,"Exception ",re);
		  }
	  }
}
