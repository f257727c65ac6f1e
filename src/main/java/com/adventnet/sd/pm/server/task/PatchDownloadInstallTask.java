/*
 * Downloads a list of patches for one device and sends the device a single install request built
 * from the patches that downloaded. The device id, patch ids and task id come from the task's
 * object store. Each patch that fails to download is recorded as Failed and dropped. For Linux
 * devices, each remaining patch's dependency patches and then dependency packages are downloaded,
 * and a patch is dropped if any of its dependencies fail. The surviving patches and their
 * dependency URLs go into a push document, which is sent through a DeviceCommunication built from
 * the device's properties. Progress is posted to the task's message board, and the PMTaskDetails
 * entry is marked complete at each early exit and on a send failure.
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
import com.adventnet.sd.pm.server.util.PackageDownloadHelper;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.sd.pm.server.util.PatchPushHelper;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class PatchDownloadInstallTask implements Task {

    private Logger logger = Logger.getLogger(com.adventnet.sd.pm.server.task.PatchDownloadInstallTask.class.getName());

    public void executeTask(final TaskContext taskContext)throws TaskExecutionException
    {
	logger.log(Level.INFO,"Executing Patch Download Install Task");
	ObjectStore objStore = taskContext.getObjectStore();
	Integer deviceId = (Integer) objStore.getObject("deviceId");
	ArrayList patchIds = (ArrayList) objStore.getObject("patchIds");
	Long taskId = (Long) objStore.getObject("taskId");
	// An empty patch list completes the task straight away, without any device lookup or request.
	if(patchIds.size() < 1)
	{
	    PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
	    return;
	}
	// These device properties supply DEVICENAME, TYPE, OSNAME and MODE for the messages, the Linux
	// check and the connection settings below.
	Properties agentInfoProp = PMUtil.getDeviceInfo(deviceId);
	String deviceName=agentInfoProp.getProperty("DEVICENAME");
	PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Preparing to install patches to system : "+deviceName);
	String patchName = "";
	int size = patchIds.size();
	ArrayList downloadSuccessPatchIds =new ArrayList();
	// Patches are downloaded in list order. A failure writes Failed to both the audit info and the
	// device-to-patch status rows, and only successes are kept. For example, if patches A, B and C
	// are tried and B fails, the kept list is [A, C].
	for(int i=0;i<size;i++)
	{
	    Long patchId = (Long)patchIds.get(i);
	    patchName = PMUtil.getPatchName(patchId);
	    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading patch : "+patchName);
	    Properties statusProp = PatchDownloadHelper.externalDownloadOfPatch(patchId, taskId);
	    logger.log(Level.INFO,"download status "+statusProp);
	    boolean status = ((Boolean)statusProp.get("status")).booleanValue();
	    if(!status)
	    {
		String remarks = ((String)statusProp.get("remarks"))+" Hence this patch will not be installed in the system.";
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading patch status : "+remarks);
		PatchTaskUtil.processPatchStatusAuditInfo(taskId,deviceId,patchId,"Failed",remarks);
		TaskUtil.updateDeviceToPatchStatusRows(deviceId,patchId,taskId,"Failed","Patch download failed. Hence this patch will not be "+
		"installed in the system.");

	    }else
	    {
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading patch status : "+statusProp.getProperty("remarks"));
		downloadSuccessPatchIds.add(patchId);

	    }
	}
	if(downloadSuccessPatchIds.size() < 1)
	{
	    logger.log(Level.INFO,"None of the patches downloaded/available so no request for Installation");
	    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","None of the patches are downloaded/available, so not processing for installation");
	    PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
	    return;
	}
	Document doc = null;
	String type = agentInfoProp.getProperty("TYPE");
	// Only a device whose TYPE is exactly "Linux" gets dependency patch and package handling.
	if(type.equals("Linux"))
	{
	    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading dependency patches... ");
	    HashMap depPatchIdMap = getPatchDependencyIds(downloadSuccessPatchIds);
	    ArrayList toRemovedPatchIdList = processPatchDependencyDownload(taskId,deviceId,depPatchIdMap);
	    int toRemoveSize = toRemovedPatchIdList.size();
	    for(int i=0;i<toRemoveSize;i++)
	    {
		Long toRemovedPatchId = (Long)toRemovedPatchIdList.get(i);
		// The argument is a Long, so ArrayList.remove(Object) removes by value rather than by
		// index.
		downloadSuccessPatchIds.remove(toRemovedPatchId);
		depPatchIdMap.remove(toRemovedPatchId);
	    }
	    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Downloading dependency packages... ");
	    // Package dependencies are looked up only for patches that survived the patch-dependency
	    // step, so a dropped patch is not tried again.
	    HashMap depPackageIdMap = getPackageDependencyIds(downloadSuccessPatchIds);
	    toRemovedPatchIdList = processPackageDependencyDownload(taskId,deviceId,downloadSuccessPatchIds,depPackageIdMap);
	    toRemoveSize = toRemovedPatchIdList.size();
	    for(int i=0;i<toRemoveSize;i++)
	    {
		Long toRemovedPatchId = (Long)toRemovedPatchIdList.get(i);
		downloadSuccessPatchIds.remove(toRemovedPatchId);
		depPackageIdMap.remove(toRemovedPatchId);
		// Removing the patch from all three collections keeps its dependency URLs out of the push
		// document.
		depPatchIdMap.remove(toRemovedPatchId);
	    }
	    if(downloadSuccessPatchIds.size() < 1)
	    {
		logger.log(Level.INFO,"None of the dependemcy patches/packages downloaded/available so no request for Installation");
		PMUtil.sendToMessageBoard(taskId.longValue(),"Message","None of the dependency patches/packages are downloaded/available, so not processing for installation");
		PMDataHandler.updatePMTaskDetailsToCompletion(taskId);
		return;
	    }
	    // The same number 5 is used as the request kind in sendRequest below.
	    doc = PatchPushHelper.getPatchPushDoc(deviceId,taskId,downloadSuccessPatchIds,5);
	    // Dependency URL sections are added only when at least one kept patch has dependencies of
	    // that kind.
	    if(depPatchIdMap.size() > 0)
	    {
		PatchPushHelper.addDependentPatchWebUrl(doc,type,depPatchIdMap);
	    }
	    if(depPackageIdMap.size() > 0)
	    {
		PatchPushHelper.addDependentPackageWebUrl(doc,type,depPackageIdMap);
	    }
	}else
	{
	    doc = PatchPushHelper.getPatchPushDoc(deviceId,taskId,downloadSuccessPatchIds,5);
	}
	byte[] data = PMUtil.getDocumentAsBytes(doc);
	// The whole payload is logged as a string decoded with the platform default charset.
	logger.log(Level.INFO,"The data to be sent is " + new String(data));

	// The request number is any int from a new Random, negative values included.
	int uniqueReqNo = new Random(). nextInt();

	// The status stays -1 if sendRequest throws, so the success log at the end is skipped.
	int status = -1;
	String osName = agentInfoProp.getProperty("OSNAME");
	String agentName = agentInfoProp.getProperty("DEVICENAME");
	String mode = agentInfoProp.getProperty("MODE");
	Properties prop = new Properties();
	prop.setProperty("mode",mode);
	prop.setProperty("host",agentName);
	prop.setProperty("type",type);
	prop.setProperty("osName",osName);
	// In Remote mode, credentials are added to prop, and so is the protocol when it is found. A
	// failed protocol lookup is only logged, so the request still goes out without a protocol.
	if("Remote".equals(mode))
	{
	    PMUtil.getCredentialProp(prop,deviceId);
	    String protocol;
	    try
	    {
		protocol = PMUtil.getProtocol(deviceId);
		if(protocol != null)
		{
		    prop.setProperty("protocol",protocol);	
		}
	    }catch(RemoteException rex)
	    {
		logger.log(Level.INFO,"Error in fetching protocol ",rex);	
	    }catch(DataAccessException dae)
	    {
		logger.log(Level.INFO,"Error in fetching protocol ",dae);	
	    }
	}
	DeviceCommunication deviceComm = DeviceCommunicationFactory.getDeviceCommunication(prop);
	try
	{
	    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Sending installation request to system : "+deviceName);
	    status = deviceComm.sendRequest(5, data, new PMDataHandler(),uniqueReqNo);
	}catch(Exception ex)
	{
	    logger.log(Level.INFO,"Unable to send patch download and install request ",ex);
	    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Unable to send patch install request. Installation failed for system : "+deviceName);
	    PatchTaskUtil.processPatchStatusAuditInfo(taskId,deviceId,downloadSuccessPatchIds,"Failed","Unable to send patch install request. "+ex.getMessage());
	    TaskUtil.updateDeviceToPatchStatusRows(deviceId,downloadSuccessPatchIds,taskId,"Failed","Unable to send patch install request. "+ex.getMessage());
	    PMDataHandler.updatePMTaskDetailsToCompletion(taskId);

	}
	if(status == 0)
	{
	    logger.log(Level.INFO,"Patch Push Info is sent successfully : System Id : "+deviceId);
	}
    }

    public void stopTask()throws TaskExecutionException
    {

    }
    /**
     * For each patch in the map, its dependency patches are downloaded in order. The first failure
     * records the patch as Failed, adds it to the returned list and skips its remaining
     * dependencies. For example, for patch P with dependencies D1 and D2, a failure on D1 means D2
     * is never tried and P is returned. The success message is posted only when every dependency
     * downloaded. An empty map returns an empty list.
     */
    private  ArrayList processPatchDependencyDownload(Long taskId,Integer deviceId,HashMap depPatchIdMap)
    {
	ArrayList toRemovePatchIdList = new ArrayList();
	if(depPatchIdMap.size() > 0)
	{
	    Iterator itr = depPatchIdMap.keySet().iterator();
	    while(itr.hasNext())
	    {
		Long patchId = (Long)itr.next();
		String patchName = PMUtil.getPatchName(patchId);
		ArrayList depPatchIdList = (ArrayList)depPatchIdMap.get(patchId);
		boolean isAnyFailure = false;
		int listSize = depPatchIdList.size();
		for(int i=0;i<listSize;i++)
		{
		    Long depPatchId = (Long)depPatchIdList.get(i);
		    Properties statusProp = PatchDownloadHelper.externalDownloadOfPatch(depPatchId, taskId);
		    logger.log(Level.INFO,"dependency patch download status "+statusProp);
		    boolean status = ((Boolean)statusProp.get("status")).booleanValue();
		    if(!status)
		    {
			toRemovePatchIdList.add(patchId);
			String remarks = ((String)statusProp.get("remarks"))+" Hence this patch will not be installed to the system.";
			PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Dependency patches download for *"+patchName+"* failed. Remarks : "+remarks);
			PatchTaskUtil.processPatchStatusAuditInfo(taskId,deviceId,patchId,"Failed","Dependent patch download failed. "+remarks);
			TaskUtil.updateDeviceToPatchStatusRows(deviceId,patchId,taskId,"Failed","Dependent patch download failed. Hence this patch will not be "+
		    "installed to the system.");
			isAnyFailure = true;
			break;
		    }						 
		}
		if(!isAnyFailure)
		{
		    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Dependency patches download for *"+patchName+"* completed successfully.");
		}
	    }
	    return toRemovePatchIdList;
	}
	return toRemovePatchIdList;
    }
    /**
     * This mirrors the patch-dependency step but downloads packages through PackageDownloadHelper,
     * and it returns the patches that have at least one failed package download.
     */
    private ArrayList processPackageDependencyDownload(Long taskId,Integer deviceId,ArrayList downloadSuccessPatchIds,HashMap depPackageIdMap)
    {
	ArrayList toRemovePatchIdList = new ArrayList();
	if(depPackageIdMap.size() > 0)
	{
	    Iterator itr = depPackageIdMap.keySet().iterator();
	    while(itr.hasNext())
	    {
		Long patchId = (Long)itr.next();
		String patchName = PMUtil.getPatchName(patchId);
		ArrayList depPackageIdList = (ArrayList)depPackageIdMap.get(patchId);
		boolean isAnyFailure = false;
		int listSize = depPackageIdList.size();
		for(int i=0;i<listSize;i++)
		{
		    Long depPackageId = (Long)depPackageIdList.get(i);
		    Properties statusProp = PackageDownloadHelper.externalDownloadOfPackage(depPackageId, taskId);
		    logger.log(Level.INFO,"dependency package download status "+statusProp);
		    boolean status = ((Boolean)statusProp.get("status")).booleanValue();
		    if(!status)
		    {
			toRemovePatchIdList.add(patchId);
			String remarks = ((String)statusProp.get("remarks"))+" Hence this patch will not be installed to the system.";
			PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Dependency packages download for *"+patchName+"* failed. Remarks : "+remarks);
			PatchTaskUtil.processPatchStatusAuditInfo(taskId,deviceId,patchId,"Failed","Dependent package download failed. "+remarks);
			TaskUtil.updateDeviceToPatchStatusRows(deviceId,patchId,taskId,"Failed","Dependent package download failed. Hence this patch will not be "+
		    "installed to the system.");
			isAnyFailure = true;
			break;
		    }						 
		}
		if(!isAnyFailure)
		{
		    PMUtil.sendToMessageBoard(taskId.longValue(),"Message","Dependency packages download for *"+patchName+"* completed successfully.");
		}
	    }
	    return toRemovePatchIdList;
	}
	return toRemovePatchIdList;
    }
    /**
     * Maps each patch id to the DEP_PATCHID values of the LinuxPatchDependency rows matched on its
     * PATCHID. Only patches with at least one row get an entry.
     */
    private HashMap getPatchDependencyIds(ArrayList patchIdList)
    {
	int size = patchIdList.size();
	HashMap depPatchIdMap = new HashMap();

	try{
	    PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
	    for(int i=0;i<size;i++)
	    {
		Long patchId = (Long)patchIdList.get(i);
		Criteria crt = new Criteria(new Column("LinuxPatchDependency","PATCHID"),patchId,0);
		DataObject dobj = perAPI.get("LinuxPatchDependency",crt);
		if(!dobj.isEmpty())
		{
		    Iterator itr = dobj.getRows("LinuxPatchDependency");
		    ArrayList depPatchIdList = new ArrayList();
		    while(itr.hasNext())
		    {
			Row row = (Row)itr.next();
			Long dep_PatchId = (Long)row.get("DEP_PATCHID");	
			depPatchIdList.add(dep_PatchId);
		    }
		    depPatchIdMap.put(patchId,depPatchIdList);
		}
	    }
	    return depPatchIdMap;
	}catch(Exception ex){
	    logger.log(Level.INFO,"Error : ",ex);	
	}	
	return depPatchIdMap;
    }
    /**
     * Maps each patch id to the PACKAGEID values of the LinuxPackageDependency rows matched on its
     * PATCHID. Patches without rows get no entry, and an exception returns the partly built map.
     */
    private HashMap getPackageDependencyIds(ArrayList patchIdList)
    {
	int size = patchIdList.size();
	HashMap depPackageIdMap = new HashMap();

	try{
	    PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
	    for(int i=0;i<size;i++)
	    {
		Long patchId = (Long)patchIdList.get(i);
		Criteria crt = new Criteria(new Column("LinuxPackageDependency","PATCHID"),patchId,0);
		DataObject dobj = perAPI.get("LinuxPackageDependency",crt);
		if(!dobj.isEmpty())
		{
		    Iterator itr = dobj.getRows("LinuxPackageDependency");
		    ArrayList depPackageIdList = new ArrayList();
		    while(itr.hasNext())
		    {
			Row row = (Row)itr.next();
			Long packageId = (Long)row.get("PACKAGEID");	
			depPackageIdList.add(packageId);
		    }
		    depPackageIdMap.put(patchId,depPackageIdList);
		}
	    }
	    return depPackageIdMap;
	}catch(Exception ex){
	    logger.log(Level.INFO,"Error : ",ex);	
	}	
	return depPackageIdMap;
    }
}
