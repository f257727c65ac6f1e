/*
 * Downloads patch files into a server-side store directory and records each outcome in the
 * database. The externalDownloadOfPatch overloads read the store configuration and pass one or
 * more patch ids to startDownloadOfPatches. For each patch it looks up the source path through a
 * Patch–Location join, checks whether the file is already in the store, and downloads it
 * otherwise. It then writes a PatchStoreLocation row and a PatchStoreAuditInfo row keyed by task
 * and patch. Both tables are written by looking up an existing row and then either adding a new
 * row or updating the found one.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;

import java.io.File;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchDownloadHelper {
    private static Logger logger = Logger.getLogger(PatchDownloadHelper.class.getName());

    private String storeDir = null;
    private String webUrl = null;

    /**
     * Creates the store directory and any missing parents before any download; the mkdirs result
     * is not checked.
     */
    public PatchDownloadHelper(String storeDir, String webUrl) {
	this.storeDir = storeDir;
	File file = new File(storeDir);
	if(!file.exists()){
	    file.mkdirs();	   
	}
	
	this.webUrl = webUrl;
    }


    /**
     * This method will initiate the download from external sites.
     */
    public static Properties externalDownloadOfPatch(Long patchId, Long taskId) {
	boolean status = false;

	// A null id returns null rather than a Properties, so callers must check for null before
	// reading "status".
	if(patchId == null) {
	    return null;
	}

	ArrayList patchIdList = new ArrayList();
	patchIdList.add(patchId);
	Properties storeConfProp = PMUtil.getPatchStoreConfiguration();

	StringBuffer remarks = new StringBuffer();
	status = startDownloadOfPatches(patchIdList, storeConfProp, taskId, remarks);

	Properties prop = new Properties();
	prop.put("status", new Boolean(status));
	prop.put("remarks", remarks.toString());	

	return prop;
    }



    /**
     * This method will initiate the download from external sites.
     */
    public static boolean externalDownloadOfPatch(ArrayList patchIds, Long taskId) {
	boolean status = false;

	// A null or empty list returns false without touching the store or writing any audit rows.
	if ((patchIds == null)||(patchIds.size() < 1)) {
	    return false;
	}

	Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
	StringBuffer remarks = new StringBuffer();
	status = startDownloadOfPatches(patchIds, storeConfProp, taskId, remarks);
	return status;
    }


    private static boolean startDownloadOfPatches(ArrayList patchIds, Properties storeConfProp, Long taskId, StringBuffer remarks) {
	// STOREDIR must be configured, since calling toString on a missing property throws
	// NullPointerException.
	String storeDir = storeConfProp.getProperty("STOREDIR").toString();
	String webUrl = "/store";

	// initialize the PatchDownloadHelper
	PatchDownloadHelper pdHelper = new PatchDownloadHelper(storeDir, webUrl);

	boolean isPatchAvailable = false, isDownloaded = false; 

	// Every list element must be a Long, or the cast throws.
	for(int i=0; i<patchIds.size(); i++) {	   
	    Long patchId = (Long)patchIds.get(i);
	    String path = pdHelper.getPatchFileUrl(patchId);

	    isPatchAvailable = DownloadHelper.checkFileAvailable(patchId.toString(), storeDir, path);
	    isDownloaded = false;
	    // The buffer is cleared for each patch, so the audit remarks describe only the current
	    // patch and callers receive only the last patch's text.
	    remarks.delete(0, remarks.length());

	    if (isPatchAvailable) {			
		remarks.append("Patch already available in the server store.");
		updatePatchStoreAuditInfoRow(taskId, patchId, "Available", remarks.toString());
		// Builds the stored name from the patch id and the last path segment. For example, patch
		// 42 with path ".../KB123.exe" gives "42-KB123.exe", a web path of "/store/42-KB123.exe"
		// and a file path of storeDir plus separator plus "42-KB123.exe".
		String fileName = path.substring(path.lastIndexOf('/') + 1 );
		fileName = patchId + "-" + fileName;
		String webPathUrl = webUrl + "/" +  fileName;
		String storeFilePath = storeDir + File.separator + fileName;
		// A failed location write is only printed; the audit row has already been marked
		// Available.
		try {
		    storePathToDB(patchId, webPathUrl, storeFilePath, "AVAILABLE");
		} catch (Exception  ex) {
		    ex.printStackTrace();

		}
	    } else {

		// donwload the file
		try {
		    Properties prop = DownloadHelper.downloadFile(patchId.toString(), storeDir, webUrl, path);

		    // If the returned properties lack "isDownloaded", toString throws; the catch then
		    // records the failure and isDownloaded stays false.
		    isDownloaded = Boolean.valueOf(prop.get("isDownloaded").toString());		    
		    if (isDownloaded) {
			String webPathUrl = prop.getProperty("webPathUrl");
			String storeFilePath = prop.getProperty("storeFilePath");			
			storePathToDB(patchId, webPathUrl, storeFilePath, "AVAILABLE");
		    }
		} catch (Exception ex) {
		    ex.printStackTrace();
		    remarks.append("The download of the patch failed. " + ex.getMessage());

		}
		if (isDownloaded) {
		    remarks.append("Patch successfully downloaded and saved in the server.");
		    updatePatchStoreAuditInfoRow(taskId, patchId, "Success", remarks.toString());
		} else {
		    // On failure, the location row gets "NA" paths and DLOAD_FAILED. Because it is an
		    // upsert, a later successful run overwrites this row.
		    updatePatchStoreAuditInfoRow(taskId, patchId, "Failed", remarks.toString());
		    try {
			storePathToDB(patchId, "NA", "NA", "DLOAD_FAILED");
		    } catch (Exception ex) {
			ex.printStackTrace();

		    }
		}
	    }
	}
	// Both flags are reset for each patch, so the result reflects only the last patch in the list;
	// failures of earlier patches do not affect it.
	return isPatchAvailable || isDownloaded;
    }
    

    /**
     * This will return the patch file Url
     */
    private String getPatchFileUrl(Long patchId){

	// Select Query
	SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
	Join join1 = new Join("Patch", "Location", new String[]{"PATCHLOCATIONID"},new String[]{"LOCATIONID"}, 2);
	sq.addJoin(join1);
	Column col1 = new Column("Location", "PATH");
	Column col2 = new Column("Location", "LOCATIONID");
	Column col3 = new Column("Patch", "PATCHLOCATIONID");
	Column col4 = new Column("Patch", "PATCHID");
	sq.addSelectColumn(col1);
	sq.addSelectColumn(col2);
	sq.addSelectColumn(col3);
	sq.addSelectColumn(col4);

	// Where clause
	Criteria crt1 = new Criteria(new Column("Patch", "PATCHID"), patchId, 0);
	// Limits the query to the row for this single patch id.
	sq.setCriteria(crt1);

	try{
	    DataObject dobj = DataAccess.get(sq);
	    // Takes the first Location row only. If no row matches, path stays null; any exception is
	    // printed and null is returned.
	    Row row = dobj.getFirstRow("Location");

	    String path = null;
	    if( row != null ){
		path = row.get("PATH").toString();
	    }
	    logger.log(Level.INFO, "The Url for the Patch : "+ path);

	    return path;
	}catch(Exception ex){
	    ex.printStackTrace();
	}

	return null;
    }


  
    /**
     * This method will update the patch store path info to the table 
     */
    public static void storePathToDB (Long patchId, String webPathUrl, String storeFilePath, String status) throws DataAccessException {
	try {

	    PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
	    SelectQuery selectQuery = new SelectQueryImpl(new Table("PatchStoreLocation"));
	    Column col1 = new Column("PatchStoreLocation", "*");
	    selectQuery.addSelectColumn(col1);
	    Criteria crt = new Criteria(new Column("PatchStoreLocation", "PATCHID"), patchId, 0);
	    selectQuery.setCriteria(crt);

	    DataObject dobj = persistenceAPI.get(selectQuery);

	    // With no existing row for the patch, a new row is inserted; otherwise the first row's web
	    // path, store path and status are overwritten.
	    if (dobj.isEmpty()) {
		Row newRow = new Row("PatchStoreLocation");			    
		newRow.set("PATCHID", patchId);
		newRow.set("WEBPATH", webPathUrl);
		newRow.set("STOREPATH", storeFilePath);
		newRow.set("STATUS", status);			  
		DataObject newDO = DataAccess.constructDataObject();
		newDO.addRow(newRow);
		persistenceAPI.add(newDO);
	    } else {
		Row existRow = dobj.getFirstRow("PatchStoreLocation");			  
		existRow.set("WEBPATH", webPathUrl);
		existRow.set("STOREPATH", storeFilePath);
		existRow.set("STATUS", status);
		dobj.updateRow(existRow);
		persistenceAPI.update(dobj);			    	     
	    }
	} catch (RemoteException dae) {
	    dae.printStackTrace();
	    throw new DataAccessException(dae.getMessage());
	}
    }

    private static void updatePatchStoreAuditInfoRow(Long taskId, Long patchId, String status, String remarks){
	try {
	    PersistenceRemote perAPI = PMUtil.getPersistenceRemote();

	    Row row = new Row("PatchStoreAuditInfo");
	    row.set("TASKID", taskId);
	    row.set("PATCHID", patchId);

	    // The partially filled row acts as a lookup key on TASKID and PATCHID, so each task/patch
	    // pair keeps a single audit row.
	    DataObject updateDO = perAPI.get("PatchStoreAuditInfo", row);
	    if (updateDO.isEmpty()) {
		row.set("STATUS", status);
		row.set("REMARKS", remarks);
		DataObject newDO = perAPI.constructDataObject();
		newDO.addRow(row);
		perAPI.add(newDO);
	    } else {
		Row updateRow = updateDO.getFirstRow("PatchStoreAuditInfo");
		updateRow.set("STATUS", status);
		updateRow.set("REMARKS", remarks);
		updateDO.updateRow(updateRow);
		perAPI.update(updateDO);			      		 
	    }		

	} catch (Exception ex) {
	    // Errors are logged rather than thrown, so a failed audit write never stops the download
	    // loop.
	    logger.log(Level.INFO, "Error in updating PatchStoreAuditInfo", ex);
	}
    }

}
