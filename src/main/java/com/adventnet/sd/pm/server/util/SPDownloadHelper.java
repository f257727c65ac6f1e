/*
 * Downloads service-pack files into a local store directory and records each outcome in the
 * database. Both public entry points read the patch store configuration and hand a list of ids to
 * startDownloadOfSP. For each id, that loop looks up the source URL through a helper instance,
 * reuses a file already in the store or downloads it through DownloadHelper, then writes a
 * per-task audit row and a store-location row. storePathToDB and updateSPStoreAuditInfoRow insert
 * a row or update the existing one, keyed by service-pack id and, for the audit, also by task id.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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

public class SPDownloadHelper {

    private static Logger logger = Logger.getLogger(SPDownloadHelper.class.getName());

    private String storeDir=null;
    private String webUrl=null;

    /**
     * Creates the store directory, including missing parents, when it does not exist yet, so later
     * downloads have somewhere to write; webUrl is kept as given.
     */
    public SPDownloadHelper(String storeDir,String webUrl) {
        this.storeDir = storeDir;
        File file = new File(storeDir);
        if(!file.exists()) {
            file.mkdirs();
        }
        this.webUrl = webUrl;
    }

    /**
     * External Download of servicepacks.
     * @param spId - servicepackId
     * @param taskId - task under which the download is audited
     * @return - Properties
     *    - status - boolean value, indicating whether the download succeeded or failed.
     *    - remarks - String
     */
    public static Properties externalDownloadOfSP(Integer spId, Long taskId) {
        // A null id yields null rather than a Properties object, so callers must check for null
        // before reading status.
        if(spId == null) {
            return null;
        }
        ArrayList spIdList = new ArrayList();
        spIdList.add(spId);
        Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
        StringBuffer remarks = new StringBuffer();
        // With a single id, the returned status and remarks describe exactly that service pack.
        boolean status = startDownloadOfSP(spIdList,storeConfProp, taskId, remarks);
        Properties prop = new Properties();
        prop.put("status",new Boolean(status));
        prop.put("remarks", remarks.toString());
        return prop;
    }

     /**
      * A null or empty list returns false without reading configuration. The remarks gathered by
      * the download loop are discarded here, so only the boolean reaches the caller.
      */
     public static boolean externalDownloadOfSP(ArrayList spIds, Long taskId) {
         if(spIds == null || spIds.size() < 1) {
              return false;
          }
         Properties storeConfProp = PMUtil.getPatchStoreConfiguration();
         StringBuffer remarks = new StringBuffer();
         boolean status = startDownloadOfSP(spIds,storeConfProp, taskId, remarks);
         return status;
     }

    private static boolean startDownloadOfSP(ArrayList spIds, Properties storeConfProp,  Long taskId, StringBuffer remarks) {
        // STOREDIR must be present in the store configuration; a missing key makes toString throw
        // a NullPointerException before anything is downloaded.
        String storeDir = storeConfProp.getProperty("STOREDIR").toString();
        String webUrl="/store";
        SPDownloadHelper spHelper = new SPDownloadHelper(storeDir,webUrl);
        boolean isSPAvailable = false;
        boolean isDownloaded = false;
        for(int i=0; i<spIds.size(); i++) {
            Integer spId = (Integer) spIds.get(i);
            // getSPFileUrl returns null when the id has no row or the query fails.
            String path = spHelper.getSPFileUrl(spId);
            isSPAvailable = DownloadHelper.checkFileAvailable(spId.toString(),storeDir,path);
            isDownloaded = false;
            com.adventnet.persistence.Row row = null;
            // The shared buffer is emptied per id, so after the loop it holds only the remarks of
            // the last id, which is what the single-id overload reports.
            remarks.delete(0, remarks.length());
            if(isSPAvailable) {
                remarks.append("ServicePack already available in the server store.");
                updateSPStoreAuditInfoRow(taskId,spId,"Available",remarks.toString());
                // The stored name is the id, a hyphen and the last segment of the source URL. For
                // example, for id 894 and a URL ending in /KB1.exe, the web path is
                // /store/894-KB1.exe and the file path is the store directory, the platform
                // separator and 894-KB1.exe.
                String fileName = path.substring(path.lastIndexOf('/')+1);
                fileName = spId+"-"+fileName;
                String webPathUrl = new StringBuffer().append(webUrl).append("/").append(fileName).toString();
                String storeFilePath  = new StringBuffer().append(storeDir).append(File.separator).append(fileName).toString();
                try {
                 // A failure to record the location is only printed; the audit row already says
                 // Available.
                 storePathToDB(spId, webPathUrl, storeFilePath, "AVAILABLE");
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
                continue;
            }
            try {
             Properties prop = DownloadHelper.downloadFile(spId.toString(),storeDir,webUrl,path);
             // isDownloaded is set before storePathToDB runs. If that persistence call then
             // throws, the id is still audited as Success, with the failure message ahead of the
             // success text in the remarks.
             isDownloaded = Boolean.valueOf(prop.get("isDownloaded").toString()).booleanValue();
             if(isDownloaded) {
                 String webPathUrl = (String)prop.getProperty("webPathUrl");
                 String storeFilePath  = (String)prop.getProperty("storeFilePath");
                 storePathToDB(spId, webPathUrl, storeFilePath, "AVAILABLE");
             }
            }
            catch(Exception ex) {
                ex.printStackTrace();
                remarks.append("The download of the servicepack failed. ").append(ex.getMessage());
            }
            if(isDownloaded) {
                remarks.append("ServicePack successfully downloaded and saved in the server.");
                updateSPStoreAuditInfoRow(taskId,spId,"Success",remarks.toString());
            }
            else {
                // An id that was neither in the store nor downloaded gets a Failed audit row and a
                // location row with NA paths and DLOAD_FAILED status, replacing any earlier
                // location.
                updateSPStoreAuditInfoRow(taskId,spId,"Failed",remarks.toString());
                try {
                 storePathToDB(spId, "NA", "NA", "DLOAD_FAILED");
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Both flags are reassigned for each id, so the result reflects only the last id in the
        // list. For example, with ids 1 and 2, where 1 downloads and 2 fails, the result is false.
        return (isSPAvailable || isDownloaded) ? true : false;
    }

    /**
     * Reads the URL column of the MSServicePack row whose SERVICEPACKID matches, and uses no
     * instance fields. Returns null when no row matches or any exception occurs, after printing
     * the stack trace.
     */
    private String getSPFileUrl(Integer spId) {
        SelectQuery sq=new SelectQueryImpl(new Table("MSServicePack"));
        Column col1=new Column("MSServicePack","SERVICEPACKID");
        Column col2=new Column("MSServicePack","URL");

        sq.addSelectColumn(col1);
        sq.addSelectColumn(col2);
        Criteria crt1 = new Criteria(new Column("MSServicePack","SERVICEPACKID"),spId,0);
        sq.setCriteria(crt1);
        try {
          DataObject dobj=DataAccess.get(sq);
          Row row = dobj.getFirstRow("MSServicePack");
          String path = null;
          if(row != null) {
              path = row.get("URL").toString();
          }
          logger.log(Level.INFO,"The Url for the SP : "+path);
          return path;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Keeps one location row per service pack: inserts a row when none matches the id, otherwise
     * overwrites the web path, store path and status of the first matching row. Persistence errors
     * propagate to the caller.
     */
    public static void storePathToDB(Integer spId, String webPathUrl, String storeFilePath, String status) throws DataAccessException,RemoteException {
        PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
        Criteria crt = new Criteria(new Column("ServicePackStoreLocation","SERVICEPACKID"),spId,0);
        DataObject dobj = persistenceAPI.get("ServicePackStoreLocation",crt);
        if(dobj.isEmpty()) {
            Row newRow = new Row("ServicePackStoreLocation");
            newRow.set("SERVICEPACKID",spId);
            newRow.set("WEBPATH", webPathUrl);
            newRow.set("STOREPATH",storeFilePath);
            newRow.set("STATUS", status);
            DataObject newDO = persistenceAPI.constructDataObject();
            newDO.addRow(newRow);
            persistenceAPI.add(newDO);
        }
        else {
            Row updateRow = dobj.getFirstRow("ServicePackStoreLocation");
            updateRow.set("WEBPATH", webPathUrl);
            updateRow.set("STOREPATH",storeFilePath);
            updateRow.set("STATUS", status);
            dobj.updateRow(updateRow);
            persistenceAPI.update(dobj);
        }
    }

    /**
     * Upserts the audit row identified by TASKID and SERVICEPACKID, using a row holding only those
     * two values as the lookup key; on insert, that same row also gets the status and remarks. Any
     * exception is logged and swallowed, so an audit failure never interrupts the download loop.
     */
    private static void updateSPStoreAuditInfoRow(Long taskId, Integer spId, String status, String remarks) {
        try {
        PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
        Row row = new Row("ServicePackStoreAuditInfo");
        row.set("TASKID",taskId);
        row.set("SERVICEPACKID",spId);
        DataObject updateDO = perAPI.get("ServicePackStoreAuditInfo",row);
        if( updateDO.isEmpty()) {
            row.set("STATUS",status);
            row.set("REMARKS", remarks);
            DataObject newDO = perAPI.constructDataObject();
            newDO.addRow(row);
            perAPI.add(newDO);
        }
        else {
            Row updateRow = updateDO.getFirstRow("ServicePackStoreAuditInfo");
            updateRow.set("STATUS", status);
            updateRow.set("REMARKS", remarks);
            updateDO.updateRow(updateRow);
            perAPI.update(updateDO);
        }
        }
        catch(Exception ex) {
            logger.log(Level.INFO,"Error in updating ServicePackStoreAuditInfo ",ex);
        }
    }
}
