/*
 * Builds the per-scan check-detail data objects for a device, and the patch and service-pack
 * tables shown for a device. For Windows, getMSScanCheckDetailDO writes or reuses a
 * DeviceToScanInfo row, then for the OS and for each installed product/service-pack pair runs four
 * joined queries through the remote custom-view manager and copies chosen columns into
 * FileCheckDetail, RegkeyCheckDetail, PMFileCheckDetail and PMRegkeyCheckDetail rows. It then
 * deletes rows for patches whose dependency is not on the device. Linux scans run a direct
 * relational query, a union on i686, into LinuxCheckDetail rows. Every updateWith... helper reads
 * TASKID and DEVICEID from the DeviceToScanInfo row, so that row must be added first.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.beans.rangenavigator.NavigationModel;
import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.customview.ejb.EJBRemoteCustomViewManager;
import com.adventnet.customview.ejb.EJBRemoteCustomViewManagerHome;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.idioms.tablenavigator.DefaultTableNavigatorModel;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.swing.table.TableModel;

public class ScanUtil {
  /**
   * Shared by all static methods. Most failures are logged at INFO and swallowed, so callers get
   * null, empty or partly filled results instead of exceptions.
   */
  private static Logger logger=Logger.getLogger(ScanUtil.class.getName());
  /**
   * Expects deviceInfoProp to hold OSNAME and OSSERVICEPACK as Strings and DEVICEID as an Integer,
   * because the casts below would fail otherwise. The result holds the scan-info row, an
   * OperationType row and check-detail rows for the OS and for every DeviceToMSSoftware row of the
   * device. A DataAccessException or RemoteException part way through is only logged, so the
   * object may be partly filled; the dependency filter at the end still runs on it.
   */
  public static DataObject getMSScanCheckDetailDO(Properties deviceInfoProp, Long taskId){
    String productName                 = (String)deviceInfoProp.get("OSNAME");
    String spName                      = (String)deviceInfoProp.get("OSSERVICEPACK");
    Integer agentId                    = (Integer)deviceInfoProp.get("DEVICEID");
    DataObject msCheckDetailDO = null;

    try{
      // The OS is turned into the same product-id and service-pack-id pair as installed software,
      // so the same four query-and-copy passes serve both.
      Integer osId  = PMUtil.getProductId(productName);   //Calling the PMUtil method to get the productId
      Integer osSpId = PMUtil.getServicePackId(spName);   //Calling the PMUtil method to get the servicePckId
    
      msCheckDetailDO = DataAccess.constructDataObject();
    
      // Must come before any updateWith... call, because each of them reads TASKID and DEVICEID
      // from the first DeviceToScanInfo row of this object.
      Row deviceToScanInfoRow = getScanInfoRow(taskId,agentId);
      msCheckDetailDO.addRow(deviceToScanInfoRow);
    
      // The ID is stored as the String form of 2, not as an Integer.
      Row opertionTypeRow = new Row("OperationType");
      opertionTypeRow.set("ID",String.valueOf(2));
      msCheckDetailDO.addRow(opertionTypeRow);

      // The four passes for the OS come first. The loop below repeats them for each installed
      // product. Rows only accumulate, so a patch that matches both the OS and an application gets
      // rows from each pass.
      TableModel tableModel = getFileChangeDetailTableModel(osId,osSpId);
      updateWithFileCheckDetails(msCheckDetailDO,tableModel);

      TableModel tableModel1 = getRegKeyChangeDetailTableModel(osId,osSpId);
      updateWithRegKeyCheckDetails(msCheckDetailDO,tableModel1);

      TableModel tableModel2 = getPMFileChangeDetailTableModel(osId,osSpId);
      updateWithPMFileCheckDetails(msCheckDetailDO,tableModel2);
			
      TableModel tableModel3 = getPMRegKeyChangeDetailTableModel(osId,osSpId);
      updateWithPMRegKeyCheckDetails(msCheckDetailDO,tableModel3);
    
      // Each DeviceToMSSoftware row adds its own product and service-pack pair. The order of the
      // added rows follows the iterator.
      DataObject softwareInstalledDO = getMSSoftwareInstalled(agentId);
      if(!softwareInstalledDO.isEmpty()){
        Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware");
        while(itr.hasNext()){
          Row row = (Row)itr.next();
          Integer productId = (Integer)row.get("PRODUCTID");
          Integer spId = (Integer)row.get("SERVICEPACKID");

          tableModel = getFileChangeDetailTableModel(productId,spId);
          updateWithFileCheckDetails(msCheckDetailDO,tableModel);
					                
          tableModel1 = getRegKeyChangeDetailTableModel(productId,spId);
          updateWithRegKeyCheckDetails(msCheckDetailDO,tableModel1);
                                
          tableModel2 = getPMFileChangeDetailTableModel(productId,spId);
          updateWithPMFileCheckDetails(msCheckDetailDO,tableModel2);	
										
          tableModel3 = getPMRegKeyChangeDetailTableModel(productId,spId);
          updateWithPMRegKeyCheckDetails(msCheckDetailDO,tableModel3);
        }
      }
    }
    catch(DataAccessException daex){
      logger.log(Level.INFO,"Unable to get MS FileCheckDetail and RegCheckDetail DO ",daex);
    } 
    catch (RemoteException re) {
      logger.log(Level.INFO,"Unable to get MS FileCheckDetail and RegCheckDetail DO ",re);
    }
		
    /* In FileCheckDetail, RegkeyCheckDetail, PMFileCheckDetail and PMRegkeyCheckDetail Table,
    There are some Patches which has entry but it's dependent Application is not available,
    If Application is not available then the Patch should not be shown.
    The patches listed in MSPMDependencyServicePack for the device's software are collected into the List.
    Traversing the List and finding whether the corresponding Application (or OS)
    is available, if it is found then that patch is removed from the List.
    Finally removing the rows with the patches (which are in the List)
    in their respective check Details Tables of this DO.
    */
    ArrayList filterPatchList = getDepAppNotAvailablePatchList(agentId);
    // Runs after all four detail tables are filled, so the deletes see the rows added for the OS
    // and for every installed product.
    filterDepAppNotAvailablePatchList(msCheckDetailDO, filterPatchList);
    return msCheckDetailDO;
  }
	
  /**
   * Linux counterpart of getMSScanCheckDetailDO. Only DEVICEID is read here, but
   * updateWithLinuxPatchCheckDetails also reads ARCHITECTURE from the same Properties. It keeps
   * the same order: scan-info row first, then the OperationType row, then the details. No
   * dependency filter runs on this path.
   */
  public static DataObject getLinuxScanCheckDetailDO(Properties deviceInfoProp, Long taskId){
    Integer agentId                    = (Integer)deviceInfoProp.get("DEVICEID");
    DataObject linuxPatchCheckDetailDO = null;

    try{
      linuxPatchCheckDetailDO = DataAccess.constructDataObject();
    
      // Either reuses the stored scan-info entry or persists a new one. Either way the returned
      // row is the one the Linux detail rows copy TASKID and DEVICEID from.
      Row deviceToScanInfoRow = getScanInfoRow(taskId,agentId);
      linuxPatchCheckDetailDO.addRow(deviceToScanInfoRow);
    
      Row opertionTypeRow = new Row("OperationType");
      opertionTypeRow.set("ID",String.valueOf(2));
      linuxPatchCheckDetailDO.addRow(opertionTypeRow);

      updateWithLinuxPatchCheckDetails(deviceInfoProp,linuxPatchCheckDetailDO);
    }
    catch(DataAccessException daex){
      logger.log(Level.INFO,"Unable to get LinuxCheck Details DO ",daex);
    }
    catch (RemoteException re) {
      logger.log(Level.INFO,"Unable to get LinuxCheck Details DO ",re);
    }
    return linuxPatchCheckDetailDO;
  }
	

  /**
   * Returns the PATCHID values whose dependency is not on the device. It queries
   * MSPMDependencyServicePack joined to DeviceToMSSoftware and first collects every distinct
   * PATCHID. It then walks the same rows and drops an id when a fetched DeviceToMSSoftware row, or
   * the OS, matches that dependency's product and service pack. Example: patch 7 depends on pairs
   * (3,1) and (4,2) and the device has software (3,1). Patch 7 is listed, then removed at row
   * (3,1), so its detail rows are kept.
   */
  private static ArrayList getDepAppNotAvailablePatchList(Integer deviceId){
    ArrayList patchList = new ArrayList();
    try{
      PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
      SelectQuery sq = new SelectQueryImpl(new Table("MSPMDependencyServicePack"));
    
      // All three conditions, the device filter included, are the join condition rather than a
      // WHERE criterion on the query.
      Criteria crt1 = new Criteria(new Column("MSPMDependencyServicePack", "PRODUCTID"), new Column("DeviceToMSSoftware", "PRODUCTID"),0);
      Criteria crt2 = new Criteria(new Column("MSPMDependencyServicePack", "SERVICEPACKID"), new Column("DeviceToMSSoftware", "SERVICEPACKID"),0);
      Criteria crt3 = new Criteria(new Column("DeviceToMSSoftware", "DEVICEID"),deviceId,0);
      Criteria crt = crt1.and(crt2).and(crt3);
      Join join1 = new Join("MSPMDependencyServicePack", "DeviceToMSSoftware",crt, 1);
      sq.addJoin(join1);
      
      Column col1 = new Column("MSPMDependencyServicePack", "*");
      Column col2 = new Column("DeviceToMSSoftware", "*");
      sq.addSelectColumn(col1);
      sq.addSelectColumn(col2);     

      // Affects only row order. A removal below depends on whether any row matches, not on which
      // row comes first.
      SortColumn sortCol1 = new SortColumn("DeviceToMSSoftware","STATUS",true);
      sq.addSortColumn(sortCol1);
	
      DataObject dobj = perAPI.get(sq);
      logger.log(Level.INFO, "DataObject for DepAppNotAvailablePatchList : "+dobj);
    
      if(!dobj.isEmpty()){
        // The OS id comes straight from OSID, while the OS service-pack id is looked up from its
        // name. Both are needed for dependencies that the OS itself meets.
        Properties deviceProp         = PMUtil.getDeviceInfo(deviceId);
        Integer osId  = (Integer)deviceProp.get("OSID");
        String osSPName = deviceProp.getProperty("OSSERVICEPACK");
        Integer osSPId = PMUtil.getServicePackId(osSPName);                                 
  
        Iterator itr = dobj.getRows("MSPMDependencyServicePack");
        while(itr.hasNext()){
          Row row = (Row)itr.next();
          Long patchId = (Long)row.get("PATCHID");
          // The contains check keeps one entry per patch, even when the patch has several
          // dependency rows.
          if(!patchList.contains(patchId)){
            logger.log(Level.INFO,"Adding PatchId : "+patchId);
            patchList.add(patchId);
          }
        }
      
        itr = dobj.getRows("MSPMDependencyServicePack");
        while(itr.hasNext()){
          Row row           = (Row)itr.next();
          Long patchId      = (Long)row.get("PATCHID");  
          Integer productId = (Integer)row.get("PRODUCTID");
          Integer spId      = (Integer)row.get("SERVICEPACKID");
        
          Criteria crtTemp1 = new Criteria(new Column("DeviceToMSSoftware", "PRODUCTID"), productId, 0);
          Criteria crtTemp2 = new Criteria(new Column("DeviceToMSSoftware", "SERVICEPACKID"), spId, 0);
          Criteria crtTemp = crtTemp1.and(crtTemp2);
          // Filters the DataObject already fetched, in memory, without another query. Any
          // DeviceToMSSoftware row in the result with this product and service pack counts as the
          // application being present.
          Iterator itrTemp = dobj.getRows("DeviceToMSSoftware",crtTemp);
          if(itrTemp.hasNext()){
            //App available
            if(patchList.contains(patchId)){
              logger.log(Level.INFO,"App available. Removing PatchId : "+patchId); 
              // A Long argument selects ArrayList.remove(Object), so the value is removed, not an
              // index. Later rows for the same patch then find it absent and skip it.
              patchList.remove(patchId);
            }
          }
          else{
            //check for OS
            if(osId.equals(productId) && osSPId.equals(spId)){
              if(patchList.contains(patchId)){
                logger.log(Level.INFO,"OS available. Removing PatchId : "+patchId); 
                patchList.remove(patchId);
              }
            }
          }
        }
      }
    }
    catch(Exception ex){
      // Any exception, including one from the device-info lookup, stops the removal loop. Example:
      // a failure after the first loop returns every collected id, so all of their detail rows get
      // deleted.
      logger.log(Level.INFO,"Exception : ", ex);
    }
    logger.log(Level.INFO,"Returning PatchId List : "+patchList); 
    return patchList;
  }

  //Removing the Patch list which corresponds to the Table in the DO
  private static void filterDepAppNotAvailablePatchList(DataObject msCheckDetailDO,ArrayList patchList){
    try{
      int size = patchList.size();
      for(int i=0; i<size; i++){
        Long patchId = (Long)patchList.get(i);
      
        Criteria deleteCrt = new Criteria(new Column("FileCheckDetail", "PATCHID"),patchId,0);
        msCheckDetailDO.deleteRows("FileCheckDetail", deleteCrt);
      
        deleteCrt = new Criteria(new Column("RegkeyCheckDetail", "PATCHID"),patchId,0);
        msCheckDetailDO.deleteRows("RegkeyCheckDetail", deleteCrt);

        deleteCrt = new Criteria(new Column("PMFileCheckDetail", "PATCHID"),patchId,0);
        msCheckDetailDO.deleteRows("PMFileCheckDetail", deleteCrt);
      
        deleteCrt = new Criteria(new Column("PMRegkeyCheckDetail", "PATCHID"),patchId,0);
        msCheckDetailDO.deleteRows("PMRegkeyCheckDetail", deleteCrt);
      }
    }
    catch(DataAccessException dae){
      logger.log(Level.INFO,"Exception : ", dae);
    }
  }


  /**
   * Every public overload goes to the private nine-argument version. Filters it does not take are
   * passed as null, and getPatchDetailsSQ skips a null filter.
   */
  public static TableModel getPatchDetails(Integer agentId, String columnName, String sortType, String select, String searchVal){
    return getPatchDetails(agentId, null, null, null, null, columnName, sortType, select, searchVal);
  }

  /**
   * Product and service pack narrow the list only for Windows devices, and only when both ids are
   * non-null.
   */
  public static TableModel getPatchDetails(Integer agentId, Integer productId, Integer servicePackId, String columnName, String sortType, String select, String searchVal){
    return getPatchDetails(agentId, productId, servicePackId, null, null, columnName, sortType, select, searchVal);
  } 
  
  /**
   * Status only. Passing "obselete" in any case selects the obsolete-patch branch of
   * getPatchDetailsSQ instead of a DeviceToPatch.STATUS match.
   */
  public static TableModel getPatchDetails(Integer agentId, String status, String columnName, String sortType, String select, String searchVal){
    return getPatchDetails(agentId, null, null, status, null, columnName, sortType, select, searchVal);
  }   

  /**
   * Passes linuxGroupName as the group filter, with status, product and service pack left null.
   */
  public static TableModel getPatchDetails(Integer agentId, String linuxGroupName, String columnName, String sortType, String select, String searchVal, boolean isGroupBy)
  {
    return getPatchDetails(agentId, null, null, null, linuxGroupName, columnName, sortType, select, searchVal);
  }
  

  /**
   * Sort column, sort type and search are null, so the list is sorted by bulletin title ascending
   * with no search criterion.
   */
  public static TableModel getPatchDetails(Integer agentId, Integer productId, Integer servicePackId, String status){
    return getPatchDetails(agentId, productId, servicePackId, status, null, null, null, null, null);
  }
  
  /**
   * Status and Linux group together, with the default title sort and no search.
   */
  public static TableModel getPatchDetails(Integer agentId, String status, String linuxGroupName){
    return getPatchDetails(agentId, null, null, status, linuxGroupName, null, null, null, null);
  }
  
  
  /**
   * Runs the built query through the custom-view manager. It sets the page length to the total
   * record count so the returned model gives every row rather than one page. Any exception, such
   * as a null manager from getCustomViewManager, is printed and null is returned.
   */
  private static TableModel getPatchDetails(Integer agentId, Integer productId, Integer servicePackId, String status, String linuxGroupName, String columnName, String sortType, String select, String searchVal){
    SelectQuery sq = getPatchDetailsSQ(agentId, productId, servicePackId, status, linuxGroupName, columnName, sortType, select, searchVal);

    TableModel tableModel = null;
    try {
 
      EJBRemoteCustomViewManager manager = getCustomViewManager();
                                                                                                                                                                               
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      tableModel = (TableModel)vData.getModel();
      
      // The view model is cast to NavigationModel, so the view data must return a model that
      // implements it.
      long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount(); // Gives the total count of rows
      ((NavigationModel)tableModel).setPageLength(rowCount);
      return tableModel;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Builds the patch-list query for one device. DeviceToPatch is joined to Patch and Bulletin,
   * plus DeviceToPatchStatus, PatchStoreLocation, NewPatchInfo and UserPatchComment with another
   * join type. The device TYPE decides the Windows or other branch. Criteria are joined with AND
   * into crt and set once near the end.
   */
  public static SelectQuery getPatchDetailsSQ(Integer agentId, Integer productId, Integer servicePackId, String status, String linuxGroupName, String columnName, String sortType, String select, String searchVal){
    Properties prop = PMUtil.getDeviceInfo(agentId);
    String type = prop.getProperty("TYPE");
    
    SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch"));
    Join join1 = new Join("DeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    sq.addJoin(join1);

    Join join2 = new Join("Patch", "Bulletin", new String[]{"BULLETINID"}, new String[]{"BULLETINID"}, 2);
    // Joined on both PATCHID and DEVICEID, so the status row belongs to the same device as the
    // DeviceToPatch row.
    Join join3 = new Join("DeviceToPatch", "DeviceToPatchStatus", new String[]{"PATCHID","DEVICEID"}, new String[]{"PATCHID","DEVICEID"}, 1);
    Join join4 = new Join("Patch", "PatchStoreLocation", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1);
    Join join4a = new Join("Patch", "NewPatchInfo", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1);
    Join join4b = new Join("Patch", "UserPatchComment", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 1);
    
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);
    sq.addJoin(join4a);
    sq.addJoin(join4b);

    Column col1  = new Column("Patch", "PATCHID");
    Column col1a = new Column("DeviceToPatch", "STATUS");
    Column col2  = new Column("Patch", "BULLETINID");
    Column col4  = new Column("Patch", "PATCHNAME");
    Column col5  = new Column("Bulletin", "TITLE");
    // The aliases keep same-named columns apart in the result, for example DeviceToPatch.STATUS
    // and DeviceToPatchStatus.STATUS exposed as PATCHSTATUS.
    Column col6  = new Column("DeviceToPatchStatus", "STATUS", "PATCHSTATUS");
    Column col6a  = new Column("DeviceToPatchStatus", "TASKID", "DTPS_TASKID");
    Column col9   = new Column("PatchStoreLocation", "STATUS", "DOWNLOADSTATUS");
    Column col9a  =  new Column("Patch", "SEVERITYID");
    Column col9b  =  new Column("NewPatchInfo", "PATCHID", "ISNEWPATCH"); 
    Column col9c  =  new Column("Patch", "ISCONFIGURATION");
    Column col9d  =  new Column("UserPatchComment", "PATCHCOMMENT");
    Column col9e  =  new Column("Patch", "NOREBOOT");

    sq.addSelectColumn(col1);
    sq.addSelectColumn(col1a);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col6a);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col9a);
    sq.addSelectColumn(col9b);
    sq.addSelectColumn(col9c);
    sq.addSelectColumn(col9d);
    sq.addSelectColumn(col9e);
    // Every path starts from the device filter, and each later filter is joined to it with AND.
    Criteria crt = new Criteria(new Column("DeviceToPatch", "DEVICEID"), agentId, 0);

    // TYPE must be present, since equals is called on it. Windows exposes
    // MSSupercededBulletin.BULLETINID, found through SBID, as SUPERCEDED. Any other type exposes
    // Patch.SBID itself under that alias, so readers see one column name for both.
    if(type.equals("Windows")){
      Join join5 = new Join("Patch", "MSSupercededBulletin", new String[]{"SBID"}, new String[]{"SBID"}, 1);
      sq.addJoin(join5);
      //This column is added for checking whether the bulletin is superceded or not.
      Column col10 = new Column("MSSupercededBulletin", "BULLETINID", "SUPERCEDED");
      sq.addSelectColumn(col10);
    }
    else{
      //Adding the groupByName Criteria
      if(linuxGroupName != null){
        // LinuxPatch is joined to LinuxAppGroup on the app name and on the device's OS name, from
        // PMUtil.getLinuxOSName, so the same app name can fall in different groups per OS.
        Join join5 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        Integer osId  = (Integer)prop.get("OSID");	
        
        String osName = PMUtil.getLinuxOSName(osId);
        Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0);
        Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), osName, 0);
        Criteria joinCrt = joinCrt1.and(joinCrt2);
        
        Join join6 = new Join("LinuxPatch", "LinuxAppGroup", joinCrt, 1);
        
        sq.addJoin(join5);
        sq.addJoin(join6);

        //handle the "null" value of the linuxGroups seperately
         Criteria grpCrt = null;
        // "others", in any case, is matched against a null GROUPNAME. Any other name is compared
        // as given.
        if("others".equalsIgnoreCase(linuxGroupName))
        {
         grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), null, 0);
        }
        else
        {
          grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), linuxGroupName, 0);
        }
        crt = crt.and(grpCrt);
      }
      //This column is added for checking whether the bulletin is superceded or not.
      Column col10 = new Column("Patch", "SBID", "SUPERCEDED");
      sq.addSelectColumn(col10);
    }
    logger.log(Level.INFO,"*******************************************************");
    logger.log(Level.INFO,"agentId"+agentId);
    logger.log(Level.INFO,"columnName"+columnName);
    logger.log(Level.INFO,"sortType"+sortType);
    logger.log(Level.INFO,"select"+select);
    logger.log(Level.INFO,"searchVal"+searchVal);
    logger.log(Level.INFO,"*******************************************************");
    
    // Only for Windows, and only when both ids are given. If either is null this whole filter is
    // skipped.
    if(type.equals("Windows") && productId != null && servicePackId != null){
      Join joinA = new Join("Patch", "MSAffectedServicePack", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
      Join joinB = new Join("MSAffectedServicePack", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
      Join joinC = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);

      sq.addJoin(joinA);
      sq.addJoin(joinB);
      sq.addJoin(joinC);

      Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
      Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0);
      crt = crt.and(crt1).and(crt2);
    }

    // Any status except "obselete" (case-insensitive) matches DeviceToPatch.STATUS and adds the
    // SBID-to-"0" criterion with comparator 0. "obselete" skips the status match and uses
    // comparator 1 on SBID. Example: "Missing" gives DEVICEID = agentId AND STATUS = "Missing" AND
    // the comparator-0 SBID criterion.
    if(status != null){
      if(!status.equalsIgnoreCase("obselete")){
        Criteria crt1 = new Criteria(new Column("DeviceToPatch", "STATUS"), status, 0);
        Criteria crt2 = new Criteria(new Column("Patch","SBID"),"0",0); //only patches that are not obselete
        crt = crt.and(crt1).and(crt2);
      }
      else if(status.equalsIgnoreCase("obselete")){
        Criteria crt1 = new Criteria(new Column("Patch","SBID"),"0",1);   //this is created to select obselete criteria
        crt = crt.and(crt1);
      }
    }
    Criteria searchCri = null;
    // Search applies only when both select and searchVal are non-null. For select "status", a
    // lower-cased searchVal containing "obselete", such as "Obselete patches", uses the
    // comparator-1 SBID criterion. Otherwise the value goes through PMUtil.getSearchCriteria, and
    // the status case also adds the comparator-0 SBID criterion.
    if(select != null && searchVal != null){
      logger.log(Level.INFO,"The Status here :::: " +  status); 
      if("status".equalsIgnoreCase(select)){
				if(searchVal.toLowerCase().indexOf("obselete") < 0){
					 searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
					 Criteria crt2 = new Criteria(new Column("Patch","SBID"),"0",0);
					 crt = crt.and(searchCri).and(crt2);	
				}
				else if(searchVal.toLowerCase().indexOf("obselete")  >= 0){
					searchCri = new Criteria(new Column("Patch","SBID"),"0",1);
					crt = crt.and(searchCri);	
				}
      }
      else{
        searchCri = PMUtil.getSearchCriteria(sq, select, searchVal);
        crt = crt.and(searchCri);
      }
    }
 
    // Set once, after every optional filter has been added to crt with AND.
    sq.setCriteria(crt);

    SortColumn sortCol  = null; 
		// With no column name the list is sorted by Bulletin.TITLE ascending. Otherwise PMUtil
		// maps columnName and sortType to a sort column on this query.
		if(columnName == null){
			sortCol     = new SortColumn(col5, true); 
      sq.addSortColumn(sortCol);
		}
    else{ 
			sortCol     = PMUtil.getSortColumn(sq, columnName, sortType); 
      sq.addSortColumn(sortCol);
		}
    return sq;
  }
  
  
  /**
   * Walks Product through MSProduct, MSAffectedServicePack, MSPatch and MSServicePack, then
   * MSFileChg, MSFileChange and MSFile to Location. It keeps rows for the given product and
   * service-pack ids whose COMMANDID passes comparator 1 against "u" OR against "". It returns the
   * raw custom-view model, or null on any exception. updateWithFileCheckDetails sets the paging.
   */
  private static TableModel getFileChangeDetailTableModel(Integer productId, Integer spId){
    SelectQuery sq = new SelectQueryImpl(new Table("Product"));
			
    Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join4 = new Join("MSProduct", "MSAffectedServicePack", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join5 = new Join("MSAffectedServicePack", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join6 = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);
    Join join7 = new Join("MSPatch", "MSFileChg", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join8 = new Join("MSFileChg", "MSFileChange", new String[]{"FILECHANGEID"}, new String[]{"FILECHANGEID"}, 2);
    Join join9 = new Join("MSFileChange", "MSFile", new String[]{"FILEID"}, new String[]{"FILEID"}, 2);
    Join join10 = new Join("MSFile", "Location", new String[]{"LOCATIONID"}, new String[]{"LOCATIONID"}, 2);

    sq.addJoin(join1);
    sq.addJoin(join4);
    sq.addJoin(join5);
    sq.addJoin(join6);
    sq.addJoin(join7);
    sq.addJoin(join8);
    sq.addJoin(join9);
    sq.addJoin(join10);

    Column col3=new Column("MSProduct", "PRODUCTID");
    Column col4=new Column("MSServicePack", "SERVICEPACKID");
    Column col5=new Column("MSAffectedServicePack", "PATCHID");
    Column col6=new Column("MSAffectedServicePack", "SERVICEPACKID");
    Column col7=new Column("MSPatch", "PATCHID");
    Column col8=new Column("MSFileChg", "PATCHID");
    Column col9=new Column("MSFileChg", "FILECHANGEID");
    Column col10=new Column("MSFileChange", "FILECHANGEID");
    Column col11=new Column("MSFileChange", "FILEID");
    Column col12=new Column("MSFile", "FILEID");
    Column col13=new Column("MSFile", "LOCATIONID");
    Column col14=new Column("Location", "LOCATIONID");
    Column col15=new Column("MSFile", "NAME");
    Column col16=new Column("MSFileChange", "VERSION");
    Column col17=new Column("MSFileChange", "FILEDATE");
    Column col18=new Column("MSFileChange", "CHECKSUM");
    Column col19=new Column("MSFileChange", "COMMANDID");
    Column col20=new Column("Location", "PATH");
    Column col21=new Column("MSAffectedServicePack", "PRODUCTID");
    Column col22=new Column("Product", "PRODUCTID");

    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);
    sq.addSelectColumn(col13);
    sq.addSelectColumn(col14);
    sq.addSelectColumn(col15);
    sq.addSelectColumn(col16);
    sq.addSelectColumn(col17);
    sq.addSelectColumn(col18);
    sq.addSelectColumn(col19);
    sq.addSelectColumn(col20);
    sq.addSelectColumn(col21);
    sq.addSelectColumn(col22);
    
    Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
    Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
    Criteria crt = crt1.and(crt2);

    // The two COMMANDID tests are joined with OR, then added to the product and service-pack
    // criteria with AND.
    Criteria mfcCrt1 = new Criteria(new Column("MSFileChange", "COMMANDID"), "u", 1);
    Criteria mfcCrt2 = new Criteria(new Column("MSFileChange", "COMMANDID"), "", 1);
    Criteria mfcCrt = mfcCrt1.or(mfcCrt2);
    crt = crt.and(mfcCrt);
    sq.setCriteria(crt);

    TableModel tableModel = null;
      
    try {
      EJBRemoteCustomViewManager manager = getCustomViewManager();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      tableModel = (TableModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  
  /**
   * Turns each model row into a new FileCheckDetail row carrying the scan's TASKID and DEVICEID.
   * Only columns named FILECHANGEID, NAME, PATH, FILEDATE, VERSION, CHECKSUM or PATCHID are
   * copied, under the same name. PATCHID is selected from several tables that the joins hold
   * equal, so if the model repeats the name, the later writes carry the same value.
   */
  private static void updateWithFileCheckDetails(DataObject msCheckDetailDO, TableModel tableModel){
    try{
      long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount(); // Gives the total count of rows
      ((NavigationModel)tableModel).setPageLength(rowCount);
      int colCount = tableModel.getColumnCount();
      
      Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo");
      
      // The int index is compared with the long total count. Page length was set to that count
      // just above, so getValueAt can reach every row.
      for(int row=0; row<rowCount; row++){
        Row fileCheckDetailRow = new Row("FileCheckDetail");
        fileCheckDetailRow.set("TASKID", deviceToScanInfoRow.get("TASKID"));
        fileCheckDetailRow.set("DEVICEID", deviceToScanInfoRow.get("DEVICEID"));
        for(int col=0; col<colCount; col++){
          String colName = tableModel.getColumnName(col);
          if(colName.equals("FILECHANGEID") || colName.equals("NAME") || 
                     colName.equals("PATH") || colName.equals("FILEDATE") ||
                     colName.equals("VERSION") || colName.equals("CHECKSUM") ||
                                                             colName.equals("PATCHID")){
            fileCheckDetailRow.set(colName, tableModel.getValueAt(row, col));
          }
        } 
        msCheckDetailDO.addRow(fileCheckDetailRow);
      } 
    }
    catch(DataAccessException dae){
      dae.printStackTrace();
    }
  }

  /**
   * Registry counterpart of getFileChangeDetailTableModel. It goes through MSRegChg and
   * MSRegChange, then MSRegKey (RK_REGKEYID to REGKEYID) and Location (through
   * MSRegChange.LOCATIONID). It uses the same product, service-pack and COMMANDID criteria, and
   * returns null on any exception.
   */
  private static TableModel getRegKeyChangeDetailTableModel(Integer productId, Integer spId){
    SelectQuery sq = new SelectQueryImpl(new Table("Product"));
			
    Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join4 = new Join("MSProduct", "MSAffectedServicePack", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join5 = new Join("MSAffectedServicePack", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join6 = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);
    Join join7 = new Join("MSPatch", "MSRegChg", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join8 = new Join("MSRegChg", "MSRegChange", new String[]{"REGCHANGEID"}, new String[]{"REGCHANGEID"}, 2);
    Join join9 = new Join("MSRegChange", "MSRegKey", new String[]{"RK_REGKEYID"}, new String[]{"REGKEYID"}, 2);
    Join join10 = new Join("MSRegChange", "Location", new String[]{"LOCATIONID"}, new String[]{"LOCATIONID"}, 2);

    sq.addJoin(join1);
    sq.addJoin(join4);
    sq.addJoin(join5);
    sq.addJoin(join6);
    sq.addJoin(join7);
    sq.addJoin(join8);
    sq.addJoin(join9);
    sq.addJoin(join10);

    Column col3=new Column("MSProduct", "PRODUCTID");
    Column col4=new Column("MSServicePack", "SERVICEPACKID");
    Column col5=new Column("MSAffectedServicePack", "PATCHID");
    Column col6=new Column("MSAffectedServicePack", "SERVICEPACKID");
    Column col7=new Column("MSPatch", "PATCHID");
    Column col8=new Column("MSRegChg", "PATCHID");
    Column col9=new Column("MSRegChg", "REGCHANGEID");
    Column col10=new Column("MSRegChange", "REGCHANGEID");
    Column col11=new Column("MSRegChange", "RK_REGKEYID");
    Column col12=new Column("MSRegKey", "REGKEYID");
    Column col13=new Column("MSRegChange", "LOCATIONID");
    Column col14=new Column("Location", "LOCATIONID");
    Column col15=new Column("MSAffectedServicePack", "PRODUCTID");												
    Column col16=new Column("MSRegKey", "NAME");
    Column col17=new Column("MSRegChange", "REGCHANGEVALUE");
    Column col18=new Column("MSRegChange", "COMMANDID");
    Column col19=new Column("Location", "PATH");
    Column col20=new Column("Product", "PRODUCTID");

    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);
    sq.addSelectColumn(col13);
    sq.addSelectColumn(col14);
    sq.addSelectColumn(col15);
    sq.addSelectColumn(col16);
    sq.addSelectColumn(col17);
    sq.addSelectColumn(col18);
    sq.addSelectColumn(col19);
    sq.addSelectColumn(col20);
    
    Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
    Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
    Criteria crt = crt1.and(crt2);

    Criteria mrcCrt1 = new Criteria(new Column("MSRegChange", "COMMANDID"), "u", 1);
    Criteria mrcCrt2 = new Criteria(new Column("MSRegChange", "COMMANDID"), "", 1);
    Criteria mrcCrt = mrcCrt1.or(mrcCrt2);
    crt = crt.and(mrcCrt);
    
    sq.setCriteria(crt);

    TableModel tableModel = null;
    try {
      EJBRemoteCustomViewManager manager = getCustomViewManager();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      tableModel = (TableModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  
  /**
   * Builds RegkeyCheckDetail rows. REGCHANGEID, PATH and PATCHID are copied by name, MSRegKey NAME
   * is stored as VALUENAME and REGCHANGEVALUE as DATA. Other columns are ignored.
   */
  private static void updateWithRegKeyCheckDetails(DataObject msCheckDetailDO, TableModel tableModel){
    try{
      long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount(); // Gives the total count of rows
      ((NavigationModel)tableModel).setPageLength(rowCount);
      int colCount = tableModel.getColumnCount();
      
      Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo");
      
      for(int row=0; row<rowCount; row++){
        Row regkeyCheckDetailRow = new Row("RegkeyCheckDetail");
        regkeyCheckDetailRow.set("TASKID", deviceToScanInfoRow.get("TASKID"));
        regkeyCheckDetailRow.set("DEVICEID", deviceToScanInfoRow.get("DEVICEID"));
        for(int col=0; col<colCount; col++){
          String colName = tableModel.getColumnName(col);
          if(colName.equals("REGCHANGEID") || colName.equals("PATH") || colName.equals("PATCHID")){
            regkeyCheckDetailRow.set(colName, tableModel.getValueAt(row, col));
          }
          if(colName.equals("NAME")){
            regkeyCheckDetailRow.set("VALUENAME", tableModel.getValueAt(row, col));
          }
          if(colName.equals("REGCHANGEVALUE")){
            regkeyCheckDetailRow.set("DATA", tableModel.getValueAt(row, col));
          }
        }
        msCheckDetailDO.addRow(regkeyCheckDetailRow);
      } 
    }
    catch(DataAccessException dae){
      dae.printStackTrace();
    }
  }


  /**
   * Reads file changes from the single table MSPMFileChange, which holds one full FILEPATH instead
   * of a separate file and location. It uses the same product, service-pack and COMMANDID criteria
   * as the other file query.
   */
  private static TableModel getPMFileChangeDetailTableModel(Integer productId, Integer spId){
    SelectQuery sq = new SelectQueryImpl(new Table("Product"));

    Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join2 = new Join("MSProduct", "MSAffectedServicePack", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join3 = new Join("MSAffectedServicePack", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join4 = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);
    Join join5 = new Join("MSPatch", "MSPMFileChange", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);

    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);
    sq.addJoin(join5);

    Column col1 =new Column("Product", "PRODUCTID");
    Column col2 =new Column("MSProduct", "PRODUCTID");                             
    Column col3 =new Column("MSAffectedServicePack", "PRODUCTID");                        
    Column col4 =new Column("MSAffectedServicePack", "SERVICEPACKID");                    
    Column col5 =new Column("MSAffectedServicePack", "PATCHID");                          
    Column col6 =new Column("MSServicePack", "SERVICEPACKID");                             
    Column col7 =new Column("MSPatch", "PATCHID");                                         
    Column col8 =new Column("MSPMFileChange", "PMFILECHANGEID");                           
    Column col9 =new Column("MSPMFileChange", "PATCHID");                                  
    Column col10=new Column("MSPMFileChange", "FILEPATH");                                 
    Column col11=new Column("MSPMFileChange", "VERSION");                                  
    Column col12=new Column("MSPMFileChange", "FILEDATE");                                 
    Column col13=new Column("MSPMFileChange", "CHECKSUM");                                 
    Column col14=new Column("MSPMFileChange", "COMMANDID");                                

    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);
    sq.addSelectColumn(col13);
    sq.addSelectColumn(col14);

    Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
    Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
    Criteria crt = crt1.and(crt2);
    Criteria mfcCrt1 = new Criteria(new Column("MSPMFileChange", "COMMANDID"), "u", 1);
    Criteria mfcCrt2 = new Criteria(new Column("MSPMFileChange", "COMMANDID"), "", 1);
    Criteria mfcCrt = mfcCrt1.or(mfcCrt2);
    crt = crt.and(mfcCrt);
    sq.setCriteria(crt);

   TableModel tableModel = null;
   try {
      EJBRemoteCustomViewManager manager = getCustomViewManager();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      tableModel = (TableModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Builds PMFileCheckDetail rows. PMFILECHANGEID, FILEDATE, VERSION, CHECKSUM and PATCHID are
   * copied by name. FILEPATH is split into PATH and NAME, because the detail table stores them
   * apart.
   */
  private static void updateWithPMFileCheckDetails(DataObject msCheckDetailDO, TableModel tableModel){
    try{
      long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount(); // Gives the total count of rows
      ((NavigationModel)tableModel).setPageLength(rowCount);
      int colCount = tableModel.getColumnCount();
      
      Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo");
      
      for(int row=0; row<rowCount; row++){
        Row pmFileCheckDetailRow = new Row("PMFileCheckDetail");
        pmFileCheckDetailRow.set("TASKID", deviceToScanInfoRow.get("TASKID"));
        pmFileCheckDetailRow.set("DEVICEID", deviceToScanInfoRow.get("DEVICEID"));
        for(int col=0; col<colCount; col++){
          String colName = tableModel.getColumnName(col);
          if(colName.equals("PMFILECHANGEID") || colName.equals("FILEDATE") || 
                     colName.equals("VERSION") || colName.equals("CHECKSUM") ||
                                                             colName.equals("PATCHID")){
            pmFileCheckDetailRow.set(colName, tableModel.getValueAt(row, col));
          }
          else if(colName.equals("FILEPATH")){
            String filePath       = (String)tableModel.getValueAt(row, col);
            // The literal is one backslash. Example: "C:\Windows\system32\a.dll" gives PATH
            // "C:\Windows\system32" and NAME "a.dll". "a.dll" has no backslash, so PATH is "" and
            // NAME is the whole string. "C:\dir\" gives NAME "".
            int lastIndex         = filePath.lastIndexOf("\\");
            String path           = "";
            String name           = "";

            if(lastIndex < 0){
              path = "";
              name = filePath;
            }
            else {
              path = filePath.substring(0, lastIndex);
              name = filePath.substring(lastIndex+1);
            }
            
            pmFileCheckDetailRow.set("PATH", path);
            pmFileCheckDetailRow.set("NAME", name);
          }
        } 
        msCheckDetailDO.addRow(pmFileCheckDetailRow);
      } 
    }
    catch(DataAccessException dae){
      dae.printStackTrace();
    }
  }

  /**
   * Reads registry changes from MSPMRegChange for the given product and service pack. Unlike the
   * other three detail queries it adds no COMMANDID criterion, so rows are returned whatever their
   * COMMANDID.
   */
  private static TableModel getPMRegKeyChangeDetailTableModel(Integer productId, Integer spId){
    SelectQuery sq = new SelectQueryImpl(new Table("Product"));                  

    Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join2 = new Join("MSProduct", "MSAffectedServicePack", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join3 = new Join("MSAffectedServicePack", "MSPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join4 = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);
    Join join5 = new Join("MSPatch", "MSPMRegChange", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
  
    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);
    sq.addJoin(join5);
  
    Column col1  = new Column("Product", "PRODUCTID");
    Column col2  = new Column("MSProduct", "PRODUCTID");
    Column col3  = new Column("MSServicePack", "SERVICEPACKID");
    Column col4  = new Column("MSPatch", "PATCHID");
    Column col5  = new Column("MSAffectedServicePack", "PATCHID");
    Column col6  = new Column("MSAffectedServicePack", "PRODUCTID");
    Column col7  = new Column("MSAffectedServicePack", "SERVICEPACKID");
    Column col8  = new Column("MSPMRegChange", "PATCHID");
    Column col9  = new Column("MSPMRegChange", "PMREGCHANGEID");
    Column col10 = new Column("MSPMRegChange", "PATH");
    Column col11 = new Column("MSPMRegChange", "REGCHANGEVALUE");
    Column col12 = new Column("MSPMRegChange", "COMMANDID");
    Column col13 = new Column("MSPMRegChange", "VALUENAME");

    sq.addSelectColumn(col1);
    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);
    sq.addSelectColumn(col13);

    Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
    Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);
    Criteria crt = crt1.and(crt2);
    sq.setCriteria(crt);

    TableModel tableModel = null;
    try {
      EJBRemoteCustomViewManager manager = getCustomViewManager();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      tableModel = (TableModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Builds PMRegkeyCheckDetail rows. PMREGCHANGEID, PATH, PATCHID and VALUENAME are copied by
   * name, and REGCHANGEVALUE is stored as DATA.
   */
  private static void updateWithPMRegKeyCheckDetails(DataObject msCheckDetailDO, TableModel tableModel){
    try{
      long rowCount = ((NavigationModel)tableModel).getTotalRecordsCount(); // Gives the total count of rows
      ((NavigationModel)tableModel).setPageLength(rowCount);
      int colCount = tableModel.getColumnCount();
      
      Row deviceToScanInfoRow = msCheckDetailDO.getFirstRow("DeviceToScanInfo");
      
      for(int row=0; row<rowCount; row++){
        Row regkeyCheckDetailRow = new Row("PMRegkeyCheckDetail");
        regkeyCheckDetailRow.set("TASKID", deviceToScanInfoRow.get("TASKID"));
        regkeyCheckDetailRow.set("DEVICEID", deviceToScanInfoRow.get("DEVICEID"));
        for(int col=0; col<colCount; col++){
          String colName = tableModel.getColumnName(col);
          if(colName.equals("PMREGCHANGEID") || colName.equals("PATH") || 
                                colName.equals("PATCHID") || colName.equals("VALUENAME")){
            regkeyCheckDetailRow.set(colName, tableModel.getValueAt(row, col));
          }
          if(colName.equals("REGCHANGEVALUE")){
            regkeyCheckDetailRow.set("DATA", tableModel.getValueAt(row, col));
          }
        }
        msCheckDetailDO.addRow(regkeyCheckDetailRow);
      } 
    }
    catch(DataAccessException dae){
      dae.printStackTrace();
    }
  }

  /**
   * ARCHITECTURE must be present, because equals is called on it. For "i686" it unions the
   * i686-plus-neutral query with an i386 query. That is the bulletin-paired query when i686
   * patches exist for the OS, otherwise a plain i386 query without neutral patches. Other
   * architectures run one query. Each result row becomes a LinuxCheckDetail row, and the finally
   * block closes the connection and the DataSet.
   */
  private static void updateWithLinuxPatchCheckDetails(Properties deviceInfoProp, DataObject linuxPatchCheckDetailDO){
    String architecture = (String)deviceInfoProp.get("ARCHITECTURE");
    Integer agentId = (Integer)deviceInfoProp.get("DEVICEID");
    
    SelectQuery sq = null;
    
    Connection con = null;
    DataSet dataSet = null;
    
    RelationalAPI relAPI = RelationalAPI.getInstance();
    try{
      con = relAPI.getConnection();
      if(architecture.equals("i686")){
      
        sq = getLinuxPatchChangeDetailSQ(agentId, architecture, true);
         
        // OSID is read again from a fresh device-info lookup, because isArchitectureHasPatches
        // narrows its count by the OS id range.
        Integer osId  = (Integer)PMUtil.getDeviceInfo(agentId).get("OSID");
        boolean isArcHasPatches = isArchitectureHasPatches(architecture, osId);
        logger.log(Level.INFO, "isArcHasPatches : " + isArcHasPatches);
        if(isArcHasPatches){
          SelectQuery sq1  = getLinuxPatchChangeDetailSQFori386Only(agentId, architecture);
          // Union of the i686 query, which includes Debian "all" or RedHat "noarch" patches, and
          // the i386 rows paired by bulletin. The third constructor argument is false.
          dataSet = relAPI.executeQuery(new UnionQueryImpl(sq, sq1, false), con);
        }
        else{
          // No i686 patches were counted, so every i386 patch for the device's OS is added.
          // Neutral patches are left out here because the first query already has them.
          SelectQuery sq1  = getLinuxPatchChangeDetailSQ(agentId, "i386", false);
          dataSet = relAPI.executeQuery(new UnionQueryImpl(sq, sq1, false), con);          
        }
      }
      else{
        sq = getLinuxPatchChangeDetailSQ(agentId, architecture, true);
        dataSet = relAPI.executeQuery(sq, con);
      }
      
      Row deviceScanInfoRow = linuxPatchCheckDetailDO.getFirstRow("DeviceToScanInfo");
      
      // DataSet columns start at 1, so the bound is count plus one. Example: 11 columns gives
      // colCount 12 and the loop visits 1 to 11.
      int colCount = (dataSet.getColumnCount())+1;
      while(dataSet.next()){
        Row linuxPatchCheckDetailRow = new Row("LinuxCheckDetail");
        linuxPatchCheckDetailRow.set("TASKID", deviceScanInfoRow.get("TASKID"));
        linuxPatchCheckDetailRow.set("DEVICEID", deviceScanInfoRow.get("DEVICEID"));
        for(int col=1; col<colCount; col++){
          String colName = dataSet.getColumnName(col);

          // Only app name, version, release and patch id are kept. PATCHID is selected from
          // several tables that the joins hold equal.
          if(colName.equals("APPNAME") || colName.equals("APPVERSION") || 
                     colName.equals("APPRELEASE") || colName.equals("PATCHID")){
            linuxPatchCheckDetailRow.set(colName, dataSet.getValue(col));
          }
        }
        linuxPatchCheckDetailDO.addRow(linuxPatchCheckDetailRow);
      } 
    }
    catch(DataAccessException dae){
      dae.printStackTrace();
    }
    catch(SQLException se){
      se.printStackTrace();
    }
    catch(QueryConstructionException qce){
      qce.printStackTrace();
    }
    finally{
      try{
        if(con != null){
          con.close();
        }
        if(dataSet != null){
          dataSet.close();
        }
      }
      catch(SQLException se){
        se.printStackTrace();
      }
  
    }
  }
  
  
  /**
   * Counts LinuxPatch rows with the given architecture and returns true only when the count is
   * above zero. For osId in [10000, 20000) it also compares PATCHID with 100000 (code 4) and
   * 200000 (code 7). For osId 20000 or more it compares PATCHID with 200000 (code 4). Below 10000
   * there is no PATCHID test. Any exception yields false.
   */
  private static boolean isArchitectureHasPatches(String architecture, Integer osId){
    boolean isArcHasPatches = false;
    SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch"));
    Column col = new Column("LinuxPatch","PATCHID");
    sq.addSelectColumn(col.count());
    
    Criteria crt = new Criteria(new Column("LinuxPatch", "ARCHITECTURE"), architecture, 0);
    if(osId >= 10000 && osId < 20000 ){
      Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(100000), 4);
      Criteria crt2 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(200000), 7);
      crt = crt.and(crt1).and(crt2);
    }
    else if(osId >= 20000 ){
      Criteria crt1 = new Criteria(new Column("LinuxPatch","PATCHID"), new Long(200000), 4);
      crt = crt.and(crt1);
    }

    sq.setCriteria(crt);

    Connection con = null;
    DataSet ds = null;

    try{
      RelationalAPI relAPI = RelationalAPI.getInstance();
      con                  =  relAPI.getConnection();
      ds                   =  relAPI.executeQuery(sq, con); 
      // The count query gives one row. next() moves onto it before getInt(1) reads the count.
      ds.next();

      int counter = ds.getInt(1);
      logger.log(Level.INFO, "The Counter Value : " + counter);
      if(counter > 0){
        isArcHasPatches = true;
      }
    }
    catch (Exception ex) {
      logger.log(Level.INFO, "Error : ", ex);
    }
    finally{
      try{
        if (con != null) 
        {
          con.close();
        }
        if (ds != null) 
        {
          ds.close();
        }
       }
      catch(Exception e){
        logger.log(Level.INFO, "Exception while Closing the Connection and DataSet ", e);
      }
      
    }
    return isArcHasPatches;
    
  }
  
  
  /**
   * Joins LinuxPatch to Patch, AffectedProduct and DeviceInfo, matching AffectedProduct.PRODUCTID
   * to DeviceInfo.OSID, so only patches for the device's OS appear. It filters by device and
   * architecture. Example: a RedHat device with isNeutralPatchesAlso and "x86_64" gives DEVICEID =
   * agentId AND (ARCHITECTURE = "x86_64" OR "noarch"). OS names other than Debian and RedHat get
   * no extra value.
   */
  private static SelectQuery getLinuxPatchChangeDetailSQ(Integer agentId, String architecture, boolean isNeutralPatchesAlso){
    SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch"));

    Join join2 = new Join("LinuxPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join3 = new Join("Patch", "AffectedProduct", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join4 = new Join("AffectedProduct", "DeviceInfo", new String[]{"PRODUCTID"}, new String[]{"OSID"}, 2);

    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);

    Column col2  =  new Column("DeviceInfo", "OSID");

    Column col3  =  new Column("AffectedProduct", "PRODUCTID");
    Column col4  =  new Column("AffectedProduct", "PATCHID");
    Column col5  =  new Column("Patch", "PATCHID");
    Column col6  =  new Column("LinuxPatch", "PATCHID");
    Column col7  =  new Column("LinuxPatch", "ARCHITECTURE");
    Column col8  =  new Column("DeviceInfo", "ARCHITECTURE");
    Column col9  =  new Column("DeviceInfo", "DEVICEID");

    Column col10  =  new Column("LinuxPatch", "APPNAME");
    Column col11  =  new Column("LinuxPatch", "APPVERSION");
    Column col12  =  new Column("LinuxPatch", "APPRELEASE");

    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);

    
    Criteria crt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), agentId, 0);
    Criteria crt2 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), architecture, 0);

    if(isNeutralPatchesAlso){
      Integer osId  = (Integer)PMUtil.getDeviceInfo(agentId).get("OSID");
      String osName = PMUtil.getLinuxOSName(osId);
      if(osName.equals("Debian")){
        Criteria crt3 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), "all", 0);
        crt2 = crt2.or(crt3);
      }
      else if(osName.equals("RedHat")){
        Criteria crt3 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), "noarch", 0);
        crt2 = crt2.or(crt3);
      }
    }
    // The OR of architectures is built before this AND, so the alternatives stay grouped and every
    // row remains limited to the device.
    crt1 = crt1.and(crt2);
    sq.setCriteria(crt1);
    return sq;
  }


  /**
   * Joins the DeviceInfo-AffectedProduct-Patch-LinuxPatch chain twice from the same DeviceInfo,
   * the second time under aliases apd1, p1 and lp1. Each row pairs an i386 LinuxPatch with an lp1
   * patch of excludeArchitecture for the same device's OS. It keeps pairs whose Patch and p1
   * BULLETINID pass comparator 1.
   */
  private static SelectQuery getLinuxPatchChangeDetailSQFori386Only(Integer agentId, String excludeArchitecture){
    SelectQuery sq = new SelectQueryImpl(new Table("DeviceInfo"));

    /*Base Query*/
    Join join1 = new Join("DeviceInfo", "AffectedProduct", new String[]{"OSID"}, new String[]{"PRODUCTID"}, 2);
    Join join2 = new Join("AffectedProduct", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join3 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);

    /*Same tables joined again under the aliases apd1, p1 and lp1*/
    Join join4 = new Join("DeviceInfo", "AffectedProduct", new String[]{"OSID"}, new String[]{"PRODUCTID"}, "DeviceInfo", "apd1", 2);
    Join join5 = new Join("AffectedProduct", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, "apd1", "p1", 2);
    Join join6 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, "p1", "lp1", 2);

    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);
    sq.addJoin(join5);
    sq.addJoin(join6);

    Column col2  =  new Column("DeviceInfo", "OSID");
    Column col3  =  new Column("AffectedProduct", "PRODUCTID");
    Column col4  =  new Column("AffectedProduct", "PATCHID");
    Column col5  =  new Column("Patch", "PATCHID");
    Column col6  =  new Column("LinuxPatch", "PATCHID");
    Column col7  =  new Column("LinuxPatch", "ARCHITECTURE");
    Column col8  =  new Column("DeviceInfo", "ARCHITECTURE");
    Column col9  =  new Column("DeviceInfo", "DEVICEID");

    Column col10  =  new Column("LinuxPatch", "APPNAME");
    Column col11  =  new Column("LinuxPatch", "APPVERSION");
    Column col12  =  new Column("LinuxPatch", "APPRELEASE");

    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);

    Criteria crt1 = new Criteria(new Column("LinuxPatch","ARCHITECTURE"), "i386", 0);
    Criteria crt2 = new Criteria(new Column("lp1","ARCHITECTURE"), excludeArchitecture, 0);
    Criteria crt3 = new Criteria(new Column("Patch","BULLETINID"), new Column("p1","BULLETINID"), 1);
    Criteria crt4 = new Criteria(new Column("DeviceInfo", "DEVICEID"), agentId, 0);
    
    Criteria crt = crt1.and(crt2).and(crt3).and(crt4);
    sq.setCriteria(crt);
    return sq;
  }


  /**
   * Older form of the Linux query. LinuxPatch is joined to DeviceInfo on ARCHITECTURE and, through
   * Patch and AffectedProduct, to DeviceInfo aliased ai on OSID. Both DeviceInfo references are
   * limited to agentId. The result comes through the custom-view manager, or null on any
   * exception.
   */
  private static TableModel getLinuxPatchChangeDetailTableModel_Old(Integer agentId){
    SelectQuery sq = new SelectQueryImpl(new Table("LinuxPatch"));

    Join join1 = new Join("LinuxPatch", "DeviceInfo", new String[]{"ARCHITECTURE"}, new String[]{"ARCHITECTURE"}, 2);
    Join join2 = new Join("LinuxPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join3 = new Join("Patch", "AffectedProduct", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    Join join4 = new Join("AffectedProduct", "DeviceInfo", new String[]{"PRODUCTID"}, new String[]{"OSID"}, "AffectedProduct", "ai", 2);

    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);
    sq.addJoin(join4);

    Column col2  =  new Column("DeviceInfo", "OSID");
    Column col3  =  new Column("AffectedProduct", "PRODUCTID");
    Column col4  =  new Column("AffectedProduct", "PATCHID");
    Column col5  =  new Column("Patch", "PATCHID");
    Column col6  =  new Column("LinuxPatch", "PATCHID");
    Column col7  =  new Column("LinuxPatch", "ARCHITECTURE");
    Column col8  =  new Column("DeviceInfo", "ARCHITECTURE");
    Column col9  =  new Column("DeviceInfo", "DEVICEID");

    Column col10  =  new Column("LinuxPatch", "APPNAME");
    Column col11  =  new Column("LinuxPatch", "APPVERSION");
    Column col12  =  new Column("LinuxPatch", "APPRELEASE");

    sq.addSelectColumn(col2);
    sq.addSelectColumn(col3);
    sq.addSelectColumn(col4);
    sq.addSelectColumn(col5);
    sq.addSelectColumn(col6);
    sq.addSelectColumn(col7);
    sq.addSelectColumn(col8);
    sq.addSelectColumn(col9);
    sq.addSelectColumn(col10);
    sq.addSelectColumn(col11);
    sq.addSelectColumn(col12);

    
    Criteria crt1 = new Criteria(new Column("DeviceInfo", "DEVICEID"), agentId, 0);
    Criteria crt2 = new Criteria(new Column("DeviceInfo", "DEVICEID", "ai"), agentId, 0);
    
    crt1 = crt1.and(crt2);
    sq.setCriteria(crt1);

   TableModel tableModel = null;
    try {
      EJBRemoteCustomViewManager manager = getCustomViewManager();
      CustomViewRequest cvReq = new CustomViewRequest(sq);
      ViewData vData = manager.getData(cvReq);
      tableModel = (TableModel)vData.getModel();
      return tableModel;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Each call builds a new InitialContext, looks up the "TableViewManager" home and creates a
   * remote manager. Any failure is printed and null is returned. Every caller in this class calls
   * the manager inside a catch of Exception, so a null manager ends in a null table model.
   */
  private static EJBRemoteCustomViewManager getCustomViewManager(){
    InitialContext ic = null;
    try{
      ic = new InitialContext();
      EJBRemoteCustomViewManagerHome home = 
              (EJBRemoteCustomViewManagerHome) ic.lookup("TableViewManager");
      EJBRemoteCustomViewManager manager = home.create();
      return manager;
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return null;
  }

  /**
   * Builds a DeviceToScanInfo row with SCANSTATUS "Running" and looks it up through the
   * persistence API. It persists the row only when that lookup returns an empty object. Either way
   * the new row is returned, not a stored one, so callers always see SCANSTATUS "Running".
   */
  public static Row getScanInfoRow(Long taskId, Integer deviceId) 
    throws DataAccessException, RemoteException {
    Row newRow = new Row("DeviceToScanInfo");
    newRow.set("TASKID", taskId);
    newRow.set("DEVICEID", deviceId);
    newRow.set("SCANSTATUS", "Running");
    PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
    DataObject dobj = perAPI.get("DeviceToScanInfo", newRow);
    if(dobj.isEmpty()){
      dobj = perAPI.constructDataObject();
      dobj.addRow(newRow);
      perAPI.add(dobj);
    }
    return newRow;
  }

  /**
   * Fetches every DeviceToMSSoftware row for the device. The object is empty when nothing is
   * installed, and callers check isEmpty before iterating.
   */
  public static DataObject getMSSoftwareInstalled(Integer deviceId) 
    throws DataAccessException, RemoteException {
    Criteria crt = new Criteria(new Column("DeviceToMSSoftware", "DEVICEID"), deviceId, 0);
    PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
    DataObject dobj = perAPI.get("DeviceToMSSoftware", crt);
    return dobj;
  }

  /**
   * Rebuilds a model in memory, taking status from column 0, bulletin id from column 1 and the
   * superseding id from the last column. A row with a superseding id that is in the list is kept
   * only if its status is not "Missing". If that id is not in the list, the row is kept with the
   * last cell blanked. Example: (Missing, B1, B2) next to (Installed, B2, "") drops the first row.
   * The rows are then optionally filtered by patchStatus and sorted.
   */
  private static TableModel getModelWithMSSupercededChange(TableModel tableModel, String patchStatus, String sortcolumnname , boolean isascending){
  	int rowCount               = tableModel.getRowCount();
    int colCount               = tableModel.getColumnCount();
    int statusColIndex         = 0;
    int bulletinIdColIndex	   = 1;
    int supercededColIndex 	   = tableModel.getColumnCount()-1;
    int sortColIndex           = 0;

    ArrayList bullArrList 	   = new ArrayList();
    Vector colNames 		   = new Vector();
    Vector rowData      	   = new Vector();

    for(int i=0; i<colCount ; i++){
      colNames.add(tableModel.getColumnName(i));
      // If no column name equals sortcolumnname, the sort index stays 0, the status column.
      if(sortcolumnname.equals(tableModel.getColumnName(i))){
        sortColIndex = i;
      }
    }

    for(int rowIndex=0; rowIndex<rowCount; rowIndex++){
      Vector dataVector = new Vector();
      for(int i=0;i<colCount; i++){
      	dataVector.add(tableModel.getValueAt(rowIndex,i));
   	  }
      String supercededBulletinId = (String)tableModel.getValueAt(rowIndex,supercededColIndex);

      logger.log(Level.INFO,"The superceded bulletin id ::::: "+supercededBulletinId);
      if(supercededBulletinId != null && !supercededBulletinId.equals("")){
        boolean isAvailable = false;
        // Searches the entire list, so a row can be matched against itself when its bulletin and
        // superseding ids are equal.
        for(int jRowIndex=0;jRowIndex<rowCount;jRowIndex++){
          String bulletinId = tableModel.getValueAt(jRowIndex,bulletinIdColIndex).toString();
          if(supercededBulletinId.equals(bulletinId)){
            isAvailable = true;
            String status = (String)tableModel.getValueAt(rowIndex,statusColIndex);
            logger.log(Level.INFO,"The superceded bulletin id ::::: "+supercededBulletinId + " ::: bulletin id : " + bulletinId);

            if(!status.equals("Missing")){
              logger.log(Level.INFO,"The Data Vector ::::: "+dataVector);
              rowData.add(dataVector);
            }
            break;
          }
        }
        if(!isAvailable){
          // The superseding bulletin is not in this list, so the superseded cell is cleared and
          // the row is kept.
          dataVector.setElementAt("",dataVector.size()-1);
          rowData.add(dataVector);
        }
      }
      else{
      	rowData.add(dataVector);
      }
    }

  	
  	logger.log(Level.INFO,"Column Names : " + colNames);
  	logger.log(Level.INFO,"Row Data : " + rowData);

    // Keeps only rows whose status equals patchStatus exactly, case included. A null patchStatus
    // keeps all rows.
    if(patchStatus != null){
      Vector tempRowData = new Vector();
      int size = rowData.size();
      for(int i=0;i<size;i++){
      	Vector dataVec = (Vector)rowData.get(i);
        String status = (String)dataVec.get(statusColIndex);
        if(status.equals(patchStatus))
      	  tempRowData.add(dataVec);
      }
      rowData = tempRowData;
    }

    // The sort runs on the navigator model built from the filtered vectors. A sort failure is
    // printed and the unsorted model is returned.
    DefaultTableNavigatorModel navModel= new DefaultTableNavigatorModel(rowData, colNames);
    com.adventnet.beans.xtable.SortColumn scol= new com.adventnet.beans.xtable.SortColumn(sortColIndex, isascending);
    com.adventnet.beans.xtable.SortColumn scolArr[] = new com.adventnet.beans.xtable.SortColumn[]{scol};

    try{
      navModel.sortView(scolArr);
    }
    catch(Exception ex){
      ex.printStackTrace();
    }
    return navModel;
  }

  /**
   * Builds service-pack rows for the device's OS, then appends rows for each installed product and
   * service pack. Any exception is logged, and the rows gathered so far are still returned. The
   * column names always come from getServicePackTableColumns, so an empty result is still a
   * correctly shaped model.
   */
  public static TableModel getServicePackDetails(Integer deviceId, String searchColName, String searchVal){
    Vector rowData = new Vector();
    try{
      //Getting the logged on productName and its servicePack name
      Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
      String productName                 = (String)deviceInfoProp.get("OSNAME");
      String spName                      = (String)deviceInfoProp.get("OSSERVICEPACK");
      Integer agentId                    = (Integer)deviceInfoProp.get("DEVICEID");
      Integer osId  = PMUtil.getProductId(productName);   //Calling the PMUtil method to get the productId
      Integer osSpId = PMUtil.getServicePackId(spName);   //Calling the PMUtil method to get the servicePackId

      // OS rows come first, so they lead the table and the rows of installed applications follow.
      rowData = getServicePackDetailsRowData(osId, osSpId, searchColName, searchVal);

      
      //Getting the software installed of agentId.
      DataObject softwareInstalledDO = getMSSoftwareInstalled(deviceId);
      
      if(!softwareInstalledDO.isEmpty()){
        Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware");
      
        while(itr.hasNext()){
          Row row = (Row)itr.next();
          Integer productId = (Integer)row.get("PRODUCTID");
          Integer spId = (Integer)row.get("SERVICEPACKID");

          Vector appRowData = getServicePackDetailsRowData(productId, spId, searchColName, searchVal);
          rowData.addAll(appRowData);
        }
      }
    }
    catch(Exception ex){
      logger.log(Level.INFO, "Error while fetching table model for ServicePack ", ex);
    }
    
    Vector colNames = getServicePackTableColumns();
    DefaultTableNavigatorModel tableModel= new DefaultTableNavigatorModel(rowData,colNames);
    return tableModel;
  }


  /**
   * Same table for a single product and service-pack pair. Errors are logged and give an empty
   * model with the standard columns.
   */
  public static TableModel getServicePackDetails(Integer productId, Integer spId, String searchColName, String searchVal){
    Vector rowData = new Vector();
    try{
      rowData = getServicePackDetailsRowData(productId, spId, searchColName, searchVal);
    }
    catch(Exception ex){
      logger.log(Level.INFO, "Error while fetching table model for ServicePack Product ", ex);
    }
    
    Vector colNames = getServicePackTableColumns();
    DefaultTableNavigatorModel tableModel= new DefaultTableNavigatorModel(rowData,colNames);
    return tableModel;
  }

  /**
   * The order must match the order in which getServicePackDetailsRowData fills each row vector:
   * service-pack id, product id, product name, service-pack name, short name, URL, release date,
   * remarks.
   */
  private static Vector getServicePackTableColumns(){
    Vector vecColNames = new Vector();
    vecColNames.add("SERVICEPACKID");
    vecColNames.add("PRODUCTID");
    vecColNames.add("PRODUCTNAME");
    vecColNames.add("SPNAME");
    vecColNames.add("SPSHORTNAME");
    vecColNames.add("URL");
    vecColNames.add("RELEASEDATE");
    vecColNames.add("REMARKS");
    return vecColNames;
  }

  /**
   * When both the product and the service pack are found, the first row is the installed pack with
   * remark "Installed ServicePack". It then lists MSAvailableSP rows for the product whose
   * service-pack id passes comparator 5 against spId. Remarks are "Latest ServicePack" when the id
   * equals the product's CURRENTSERVICEPACKID, else "--". Example: current id "3" with available
   * ids 2 and 3 gives "--" and "Latest ServicePack".
   */
  private static Vector getServicePackDetailsRowData(Integer productId, Integer spId, String searchColName, String searchVal)
    throws DataAccessException, RemoteException {
      
    Vector rowData = new Vector();
    String currentSPId = "";
    Properties productProp = getMSProductProp(productId, searchColName, searchVal);
    Properties spProp = getServicePackProp(spId, searchColName, searchVal);
    
    if(productProp != null && spProp != null){
      Vector dataVector = new Vector();
      dataVector.add(spProp.getProperty("SERVICEPACKID"));
      dataVector.add(productProp.getProperty("PRODUCTID"));
      dataVector.add(productProp.getProperty("NAME"));
      dataVector.add(spProp.getProperty("NAME"));
      dataVector.add(spProp.getProperty("SPSHORTNAME"));
      dataVector.add(spProp.getProperty("URL"));
      dataVector.add(spProp.getProperty("RELEASEDATE")); 
      dataVector.add("Installed ServicePack"); 
      rowData.add(dataVector);
    }
    
    if(productProp != null){
      // Stays "" when the product is not found, including when the search excludes it, so then no
      // row is marked latest.
      currentSPId = productProp.getProperty("CURRENTSERVICEPACKID").trim();
    }

    SelectQuery sq = new SelectQueryImpl(new Table("MSAvailableSP"));

    Join join1 = new Join("MSAvailableSP", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join2 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    Join join3 = new Join("MSAvailableSP", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);
    sq.addJoin(join1);
    sq.addJoin(join2);
    sq.addJoin(join3);

    sq.addSelectColumn(new Column("Product", "PRODUCTID"));
    sq.addSelectColumn(new Column("Product", "NAME", "PRODUCTNAME"));
    sq.addSelectColumn(new Column("MSProduct", "PRODUCTID"));
    sq.addSelectColumn(new Column("MSProduct", "CURRENTSERVICEPACKID"));
    sq.addSelectColumn(new Column("MSServicePack", "SERVICEPACKID"));
    sq.addSelectColumn(new Column("MSServicePack", "NAME", "SPNAME"));
    sq.addSelectColumn(new Column("MSServicePack", "SHORTNAME"));
    sq.addSelectColumn(new Column("MSServicePack", "URL"));
    sq.addSelectColumn(new Column("MSServicePack", "RELEASEDATE"));
    sq.addSelectColumn(new Column("MSAvailableSP", "PRODUCTID"));
    sq.addSelectColumn(new Column("MSAvailableSP", "SERVICEPACKID"));
    
    Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
    Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 5);
    Criteria crt = crt1.and(crt2);
    
    // The same search criterion is applied to the product, service-pack and available-pack queries
    // alike.
    if(searchColName != null && searchVal != null){
      Criteria searchCri = PMUtil.getSearchCriteria(sq, searchColName, searchVal);
      if(searchCri != null){
        crt = crt.and(searchCri);
      }
    }
    sq.setCriteria(crt);
    
    PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
    DataObject dobj = perAPI.get(sq);
    if(!dobj.isEmpty()){
      String[] tableArr = new String[]{"Product", "MSProduct", "MSServicePack"};
      ArrayList tableList = new ArrayList();
      tableList.add("Product");
      tableList.add("MSProduct");
      tableList.add("MSServicePack");
      tableList.add("MSAvailableSP");
      
      Iterator itr = dobj.getRows("MSAvailableSP");
      
      while(itr.hasNext()){
        Row row = (Row)itr.next();
        // Pulls from the fetched object the rows linked to this MSAvailableSP row across the four
        // tables. The first Product and MSServicePack rows below therefore belong to this entry.
        DataObject dataObject = dobj.getDataObject(tableList, row);

        Vector dataVector1 = new Vector();
        Row spRow  = dataObject.getFirstRow("MSServicePack");
        // Converted to a trimmed String so it compares with the trimmed currentSPId String.
        String servicePackId = spRow.get("SERVICEPACKID").toString().trim();
        dataVector1.add(servicePackId);
        
        Row prodRow = dataObject.getFirstRow("Product");
        dataVector1.add(prodRow.get("PRODUCTID").toString());
        dataVector1.add(prodRow.get("NAME"));

        dataVector1.add(spRow.get("NAME"));
        dataVector1.add(spRow.get("SHORTNAME"));
        dataVector1.add(spRow.get("URL"));
        dataVector1.add(spRow.get("RELEASEDATE"));
        String remarks = "--";
        if(servicePackId.equals(currentSPId)){
          remarks = "Latest ServicePack";
        }
        dataVector1.add(remarks);
        rowData.add(dataVector1);
      }
      return rowData;
    }
    return rowData;
  }
  
  /**
   * Returns PRODUCTID and CURRENTSERVICEPACKID as Strings plus the product NAME. It returns null
   * when no Product row matches, for example when the search criterion excludes the product.
   */
  private static Properties getMSProductProp(Integer productId, String searchColName, String searchVal)
    throws DataAccessException, RemoteException {
    logger.info("productId  : " + productId);
    SelectQuery sq = new SelectQueryImpl(new Table("Product"));
    Join join1 = new Join("Product", "MSProduct", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
    sq.addJoin(join1);
   
    sq.addSelectColumn(new Column("Product", "PRODUCTID"));
    sq.addSelectColumn(new Column("Product", "NAME", "PRODUCTNAME"));
    sq.addSelectColumn(new Column("MSProduct", "CURRENTSERVICEPACKID"));
    sq.addSelectColumn(new Column("MSProduct", "PRODUCTID"));
    Criteria crt = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);

    if(searchColName != null && searchVal != null){
      Criteria searchCri = PMUtil.getSearchCriteria(sq, searchColName, searchVal);
      if(searchCri != null){
        crt = crt.and(searchCri);
      }
    }
    
    sq.setCriteria(crt);
    PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
    DataObject dobj = perAPI.get(sq);
    if(!dobj.isEmpty()){
      Properties prop = new Properties();
      Row row = dobj.getFirstRow("Product");
      prop.put("PRODUCTID", row.get("PRODUCTID").toString());
      prop.put("NAME", row.get("NAME"));
      row = dobj.getFirstRow("MSProduct");
      prop.put("CURRENTSERVICEPACKID", row.get("CURRENTSERVICEPACKID").toString());
      return prop;
    }
    return null;
  }

  /**
   * Returns the service pack's id as a String with NAME, URL and RELEASEDATE. SHORTNAME is stored
   * under SPSHORTNAME to match the key the row builder reads. It returns null when no row matches.
   */
  private static Properties getServicePackProp(Integer spId, String searchColName, String searchVal)
    throws DataAccessException, RemoteException {
    SelectQuery sq = new SelectQueryImpl(new Table("MSServicePack"));
    sq.addSelectColumn(new Column("MSServicePack", "SERVICEPACKID"));
    sq.addSelectColumn(new Column("MSServicePack", "NAME", "SPNAME"));
    sq.addSelectColumn(new Column("MSServicePack", "SHORTNAME"));
    sq.addSelectColumn(new Column("MSServicePack", "URL"));
    sq.addSelectColumn(new Column("MSServicePack", "RELEASEDATE"));
    Criteria crt = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), spId, 0);

    if(searchColName != null && searchVal != null){
      Criteria searchCri = PMUtil.getSearchCriteria(sq, searchColName, searchVal);
      if(searchCri != null){
        crt = crt.and(searchCri);
      }
    }
    
    sq.setCriteria(crt);
    PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
    DataObject dobj = perAPI.get(sq);
    if(!dobj.isEmpty()){
      Properties prop = new Properties();
      Row row = dobj.getFirstRow("MSServicePack");
      prop.put("SERVICEPACKID", row.get("SERVICEPACKID").toString());
      prop.put("NAME", row.get("NAME"));
      prop.put("SPSHORTNAME", row.get("SHORTNAME"));
      prop.put("URL", row.get("URL"));
      prop.put("RELEASEDATE", row.get("RELEASEDATE"));
      return prop;
    }
    return null;
  }

  /* Returns the counter value of Patches */
  public static Integer getPatchCount(Integer agentId, String status, Integer productId, Integer servicePackId, String linuxGroupName){
    // Counts patches with the device, product/service-pack and status filters of
    // getPatchDetailsSQ, but without a search. The Linux group filter here applies only when TYPE
    // equals "Linux", not for every non-Windows type. Any exception yields 0.
    Properties prop = PMUtil.getDeviceInfo(agentId);
    String type = prop.getProperty("TYPE");
    
    SelectQuery sq = new SelectQueryImpl(new Table("DeviceToPatch"));
    Join join1 = new Join("DeviceToPatch", "Patch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
    sq.addJoin(join1);
    Criteria crt = new Criteria(new Column("DeviceToPatch", "DEVICEID"), agentId, 0);

    if(type.equals("Windows") && productId != null && servicePackId != null){
      Join joinA = new Join("Patch", "MSAffectedServicePack", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
      Join joinB = new Join("MSAffectedServicePack", "Product", new String[]{"PRODUCTID"}, new String[]{"PRODUCTID"}, 2);
      Join joinC = new Join("MSAffectedServicePack", "MSServicePack", new String[]{"SERVICEPACKID"}, new String[]{"SERVICEPACKID"}, 2);

      sq.addJoin(joinA);
      sq.addJoin(joinB);
      sq.addJoin(joinC);

      Criteria crt1 = new Criteria(new Column("Product", "PRODUCTID"), productId, 0);
      Criteria crt2 = new Criteria(new Column("MSServicePack", "SERVICEPACKID"), servicePackId, 0);
      crt = crt.and(crt1).and(crt2);
    }
    else if(type.equals("Linux")){
      if(linuxGroupName != null){
        Join join5 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        Integer osId  = (Integer)prop.get("OSID");	
        
        String osName = PMUtil.getLinuxOSName(osId);
        Criteria joinCrt1 = new Criteria(new Column("LinuxPatch", "APPNAME"), new Column("LinuxAppGroup", "APPNAME"), 0);
        Criteria joinCrt2 = new Criteria(new Column("LinuxAppGroup", "OSNAME"), osName, 0);
        Criteria joinCrt = joinCrt1.and(joinCrt2);
        
        Join join6 = new Join("LinuxPatch", "LinuxAppGroup", joinCrt, 1);
        
        sq.addJoin(join5);
        sq.addJoin(join6);

        Criteria grpCrt = null;
        // "others", in any case, matches a null GROUPNAME. Any other name is compared as given, as
        // in getPatchDetailsSQ.
        if("others".equalsIgnoreCase(linuxGroupName))
        {
         grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), null, 0);
        }
        else
        {
          grpCrt = new Criteria(new Column("LinuxAppGroup", "GROUPNAME"), linuxGroupName, 0);
        }
        crt = crt.and(grpCrt);

      }
    }
    if(status != null){
      if(!status.equalsIgnoreCase("obselete")){
        Criteria crt1 = new Criteria(new Column("DeviceToPatch", "STATUS"), status, 0);
        Criteria crt2 = new Criteria(new Column("Patch","SBID"),"0",0); //only patches that are not obselete
        crt = crt.and(crt1).and(crt2);
      }
      else if(status.equalsIgnoreCase("obselete")){
        Criteria crt1 = new Criteria(new Column("Patch","SBID"),"0",1);   //this is created to select obselete criteria
        crt = crt.and(crt1);
      }
    }
    // Only Patch.PATCHID is selected, so the count below is the number of Patch rows in the
    // fetched DataObject.
    Column col = new Column("Patch" , "PATCHID");
    sq.addSelectColumn(col);

    sq.setCriteria(crt);

    try{
      PersistenceRemote perAPI = PMUtil.getPersistenceRemote(); 
      DataObject dobj = perAPI.get(sq);

      Iterator itr = dobj.getRows("Patch");
      int counter = 0;
      // Counts by iterating rather than by a count query. An empty result gives 0.
      while(itr.hasNext()){
        itr.next();
        counter++;
      }
      return new Integer(counter);
    }
    catch(Exception ex){
      logger.log(Level.INFO, "Exception while fetching the counter ",ex);
    } 
    return new Integer(0);
  }

}
