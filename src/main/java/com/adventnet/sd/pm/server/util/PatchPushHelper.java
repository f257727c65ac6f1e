/*
 * Builds the XML command document that tells a device agent what to do for a patch task, and can
 * then extend it with the URLs of dependent patches and packages. getPatchPushDoc creates the
 * PatchPush root with operation, task and reboot-policy elements. For operation 5 it adds one
 * PatchWebUrl per available stored patch; for operation 8 it adds PatchUnInstallInfo rows from a
 * custom-view query. The dependent-URL methods must run after an operation-5 document exists: they
 * locate each parent PatchWebUrl by its patchid attribute and nest DepPatchWebUrl or
 * DepPackageWebUrl children under it. Patch details come from the persistence layer keyed by patch
 * id, and the device TYPE property selects the Linux or Windows columns.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.customview.CustomViewRequest;
import com.adventnet.customview.ViewData;
import com.adventnet.customview.ejb.EJBRemoteCustomViewManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.sd.pm.xml.XmlUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PatchPushHelper
{
	private static Logger logger = Logger.getLogger(PatchPushHelper.class.getName());
	/**
	 * Assembles the document in a fixed order: OperationType, TaskInfo, RebootPolicy, then the
	 * operation-specific children. Only opTypeId 5 and 8 add children beyond these; any other
	 * value returns just the header elements.
	 */
	public static Document getPatchPushDoc(Integer agentId, Long taskId,ArrayList patchIds, int opTypeId)
	{
		Document doc = XmlUtil.createNewDocument();
		Element root = doc.createElement("PatchPush");
		doc.appendChild(root);
		Element opTypeEle = doc.createElement("OperationType");
		opTypeEle.setAttribute("id",String.valueOf(opTypeId));
		root.appendChild(opTypeEle);
		Element agentInfoEle = doc.createElement("TaskInfo");
		agentInfoEle.setAttribute("deviceid",String.valueOf(agentId));
		agentInfoEle.setAttribute("taskid",String.valueOf(taskId));
		root.appendChild(agentInfoEle);
		// The reboot policy is read from the RebootPolicy table by task id, so it reflects
		// whatever was stored for this task before the push.
		Element rebootPolicyEle = getRebootPolicyEle(taskId,doc);
		root.appendChild(rebootPolicyEle);		
		// The device TYPE decides which detail columns are queried and written; any value other
		// than "Linux" takes the Windows (MSPatch) path in addPatchWebUrls and addWebUrlElement.
		String type = PMUtil.getDeviceInfo(agentId).getProperty("TYPE");
		if(opTypeId == 5)
		{
			HashMap patchWebUrlsMap = addPatchWebUrls(type,patchIds);
			// Passing false makes these top-level PatchWebUrl elements carrying a noreboot
			// attribute, which the dependent-URL methods later search for.
			addWebUrlElement(doc, doc.getDocumentElement(),type , patchWebUrlsMap, false);
		}
		else if(opTypeId == 8)
		{
			addPatchUnInstallEle(doc, root, agentId, taskId, patchIds);
		}
		logger.log(Level.INFO,"The Patch Push Document : "+doc.getDocumentElement());
		 return doc;
	}

	/**
	 * depPatchIdMap maps a parent patch id (Long) to an ArrayList of its dependent patch ids. Each
	 * list is resolved to store locations, and the resulting DepPatchWebUrl elements are nested
	 * under the matching parent PatchWebUrl. A parent whose dependents have no available store
	 * rows, or whose PatchWebUrl is not in the document, is skipped silently.
	 */
	public static void addDependentPatchWebUrl(Document doc,String type, HashMap depPatchIdMap)
	{
		if(depPatchIdMap.size() > 0)
		{
			Iterator itr = depPatchIdMap.keySet().iterator();
			while(itr.hasNext())
			{
				Long patchId = (Long)itr.next();
				ArrayList depPatchIdList = (ArrayList)depPatchIdMap.get(patchId);
				HashMap patchWebUrlsMap = addPatchWebUrls(type,depPatchIdList);
				if(patchWebUrlsMap != null)
				{
					// Lookup is by the patchid attribute as a string, so the Long key must print
					// the same way it was written by addWebUrlElement.
					Element patchWebUrlEle = getPatchWebUrlEle(doc,patchId.toString());
					if(patchWebUrlEle != null)
					{
						addWebUrlElement(doc, patchWebUrlEle, type, patchWebUrlsMap, true);
					}
				}
			}
		}
	}
	
	/**
	 * Same flow as addDependentPatchWebUrl, but the map values are lists of package ids resolved
	 * through PackageStoreLocation and LinuxExtPackage, producing DepPackageWebUrl children.
	 */
	public static void addDependentPackageWebUrl(Document doc,String type, HashMap depPackageIdMap)
	{
		if(depPackageIdMap.size() > 0)
		{
			Iterator itr = depPackageIdMap.keySet().iterator();
			while(itr.hasNext())
			{
				Long patchId = (Long)itr.next();
				ArrayList depPackageIdList = (ArrayList)depPackageIdMap.get(patchId);
				HashMap packageWebUrlsMap = addPackageWebUrls(type,depPackageIdList);
				if(packageWebUrlsMap != null)
				{
					Element patchWebUrlEle = getPatchWebUrlEle(doc,patchId.toString());
					if(patchWebUrlEle != null)
					{
						addPackageWebUrlElement(doc, patchWebUrlEle, packageWebUrlsMap);
					}
				}
			}
		}
	}
	
	/**
	 * Scans every PatchWebUrl element in the whole document and returns the first whose patchid
	 * attribute equals the given string. DepPatchWebUrl elements have a different tag and are
	 * never matched; an element without the attribute yields an empty string and so does not
	 * match.
	 */
	private static Element getPatchWebUrlEle(Document doc, String patchId)
	{
		NodeList nl = doc.getElementsByTagName("PatchWebUrl");
		int length = nl.getLength();
		for(int i = 0;i<length;i++)
		{
			if(nl.item(i).getNodeType()==Node.ELEMENT_NODE)
			{
				Element ele = (Element)nl.item(i);
				if(ele.getAttribute("patchid").equals(patchId))
				{
					return ele;
				}
			}
		}
		logger.log(Level.INFO,"Getting PatchWebUrl Element null for PatchId : "+patchId);
		return null;
	}
	/**
	 * Reads the first RebootPolicy row for the task. The reboot attribute is always set from
	 * REBOOT; time and message are added only when non-null, and the message is trimmed. Returns
	 * null when no row exists or when any exception occurs, which is only logged.
	 */
	private static Element getRebootPolicyEle(Long taskId,Document doc)
	{
		try
		{
			Criteria crt = new Criteria(new Column("RebootPolicy","TASKID"),taskId,QueryConstants.EQUAL);
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dobj = perAPI.get("RebootPolicy",crt);
			if(!dobj.isEmpty())
			{
				Row row = dobj.getFirstRow("RebootPolicy");
				Element rebootPolicyEle = doc.createElement("RebootPolicy");
				rebootPolicyEle.setAttribute("reboot",row.get("REBOOT").toString());
				if(row.get("REBOOTTIME") != null)
				{
					rebootPolicyEle.setAttribute("time",row.get("REBOOTTIME").toString());
				}
				if(row.get("MESSAGE") != null)
				{
				rebootPolicyEle.setAttribute("message",row.get("MESSAGE").toString().trim());
				}
				return rebootPolicyEle;
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.INFO, "Error : ",ex);
		}
		return null;
	}
	/**
	 * Returns a map from patch id to Properties holding PATCHID, WEBPATH, NOREBOOT and the
	 * OS-specific fields, or null when nothing matches or the query fails.
	 */
	private static HashMap addPatchWebUrls(String type,ArrayList patchIds)
	{
		Criteria crt = null;
		int size = patchIds.size();
		// Builds an OR chain over the ids, e.g. ids 7 and 9 give PATCHID = 7 or PATCHID = 9; the
		// first id starts the chain and each later one is or-ed onto it.
		for(int i = 0;i<size;i++)
		{
			Long patchId = (Long)patchIds.get(i);
			if(i == 0)
			{
				crt = new Criteria(new Column("PatchStoreLocation","PATCHID"),patchId,QueryConstants.EQUAL);
			}
			else
			{
				Criteria nextCrt = new Criteria(new Column("PatchStoreLocation","PATCHID"),patchId,QueryConstants.EQUAL);
				crt = crt.or(nextCrt);
			}
		}
		Criteria crtStatus = new Criteria(new Column("PatchStoreLocation","STATUS"),"AVAILABLE",QueryConstants.EQUAL);
		// Only store locations whose STATUS is AVAILABLE are kept, so a patch that has not been
		// stored yet produces no entry in the map.
		crt = crt.and(crtStatus);
		SelectQuery sq = new SelectQueryImpl(new Table("PatchStoreLocation"));
		Join join1 = new Join("PatchStoreLocation","Patch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		if(type.equals("Linux"))
		{
			Join join1A = new Join("Patch","LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
			sq.addJoin(join1A);
			sq.addSelectColumn(new Column("LinuxPatch","PATCHID"));
			sq.addSelectColumn(new Column("LinuxPatch","APPNAME"));
			sq.addSelectColumn(new Column("LinuxPatch","APPVERSION"));
			sq.addSelectColumn(new Column("LinuxPatch","APPRELEASE"));
		}
		else
		{
			Join join1A = new Join("Patch","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
			// Left outer join so Windows patches without an install sequence row are still
			// returned; their SEQUENCE is simply absent.
			Join join1B = new Join("MSPatch","MSPMInstallSequence",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.LEFT_OUTER_JOIN);
			sq.addJoin(join1A);
			sq.addJoin(join1B);
			sq.addSelectColumn(new Column("MSPatch","PATCHID"));
			sq.addSelectColumn(new Column("MSPatch","ISWITCH"));
			sq.addSelectColumn(new Column("MSPMInstallSequence","PATCHID"));
			sq.addSelectColumn(new Column("MSPMInstallSequence","SEQUENCE"));
		}
		sq.addSelectColumn(new Column("PatchStoreLocation","PATCHID"));
		sq.addSelectColumn(new Column("PatchStoreLocation","WEBPATH"));
		sq.addSelectColumn(new Column("Patch","PATCHID"));
		sq.addSelectColumn(new Column("Patch","NOREBOOT"));
		sq.setCriteria(crt);
		try {
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dobj = perAPI.get(sq);
			if(!dobj.isEmpty())
			{
				HashMap urlParamMap = new HashMap();
				Iterator itr = dobj.getRows("PatchStoreLocation");
				Iterator itr1 = dobj.getRows("Patch");
				Iterator itr2 = null;
				if(type.equals("Linux"))
				{
					itr2 = dobj.getRows("LinuxPatch");
				}
				else
				{
				 itr2 = dobj.getRows("MSPatch");
				}
				// Walks the PatchStoreLocation, Patch and OS-specific row iterators in step,
				// pairing the nth row of each table within the returned DataObject.
				while(itr.hasNext())
				{
					Properties paramProp = new Properties();
					Row row = (Row) itr.next();
					Long patchId =  (Long)row.get("PATCHID");
					String webUrl = (String)row.get("WEBPATH");
					row = (Row) itr1.next();
					String noReboot = row.get("NOREBOOT").toString();
					
					paramProp.put("PATCHID",patchId.toString());
					paramProp.put("WEBPATH", webUrl);
					paramProp.put("NOREBOOT", noReboot);
					row = (Row)itr2.next();
					if(type.equals("Linux"))
					{
						String appName = (String)row.get("APPNAME");
						String appVersion = (String)row.get("APPVERSION");
						String appRelease = (String)row.get("APPRELEASE");
						paramProp.put("APPNAME", appName);
						paramProp.put("APPVERSION", appVersion);
						paramProp.put("APPRELEASE", appRelease);
					}
					else
					{
						String iSwitch = (String)row.get("ISWITCH");
						paramProp.put("ISWITCH", iSwitch);
						// The sequence is looked up by filtering the already fetched
						// MSPMInstallSequence rows on this patch id instead of advancing a
						// parallel iterator, because the outer join may leave that table with
						// fewer rows.
						Criteria crtSequence = new Criteria(new Column("MSPMInstallSequence","PATCHID"),patchId,QueryConstants.EQUAL);
						Iterator itr3 = dobj.getRows("MSPMInstallSequence", crtSequence);
						if(itr3.hasNext())
						{
							row = (Row)itr3.next();
							String sequence = (String)row.get("SEQUENCE");
							paramProp.put("SEQUENCE", sequence);
						}
					}
					urlParamMap.put(patchId,paramProp);
				}
				return urlParamMap;
			}
		}catch(DataAccessException dae)
		{
			logger.log(Level.INFO , "Exception : ",dae);
		}
		catch(RemoteException re)
		{
			logger.log(Level.INFO , "Exception : ",re);
		}
		return null;
	}
	/**
	 * Mirrors addPatchWebUrls for packages, always joining LinuxExtPackage. PKGNAME, PKGVERSION
	 * and PKGRELEASE are stored under APPNAME, APPVERSION and APPRELEASE so the element builder
	 * uses the same keys as for Linux patches. Returns null when nothing is available or the query
	 * fails.
	 */
	private static HashMap addPackageWebUrls(String type,ArrayList packageIds)
	{
		Criteria crt = null;
		int size = packageIds.size();
		for(int i = 0;i<size;i++)
		{
			Long packageId = (Long)packageIds.get(i);
			if(i == 0)
			{
				crt = new Criteria(new Column("PackageStoreLocation","PACKAGEID"),packageId,QueryConstants.EQUAL);
			}
			else
			{
				Criteria nextCrt = new Criteria(new Column("PackageStoreLocation","PACKAGEID"),packageId,QueryConstants.EQUAL);
				crt = crt.or(nextCrt);
			}
		}
		Criteria crtStatus = new Criteria(new Column("PackageStoreLocation","STATUS"),"AVAILABLE",QueryConstants.EQUAL);
		crt = crt.and(crtStatus);
		SelectQuery sq = new SelectQueryImpl(new Table("PackageStoreLocation"));
		Join join1 = new Join("PackageStoreLocation","LinuxExtPackage",new String[]{"PACKAGEID"},new String[]{"PACKAGEID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("PackageStoreLocation","PACKAGEID"));
		sq.addSelectColumn(new Column("PackageStoreLocation","WEBPATH"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PACKAGEID"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PKGNAME"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PKGVERSION"));
		sq.addSelectColumn(new Column("LinuxExtPackage","PKGRELEASE"));
		sq.setCriteria(crt);
		try {
			PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
			DataObject dobj = perAPI.get(sq);
			if(!dobj.isEmpty())
			{
				HashMap urlParamMap = new HashMap();
				Iterator itr = dobj.getRows("PackageStoreLocation");
				Iterator itr1 = dobj.getRows("LinuxExtPackage");
				
				while(itr.hasNext())
				{
					Properties paramProp = new Properties();
					Row row = (Row) itr.next();
					Long packageId =  (Long)row.get("PACKAGEID");
					String webUrl = (String)row.get("WEBPATH");
					paramProp.put("PACKAGEID",packageId.toString());
					paramProp.put("WEBPATH", webUrl);
					
					row = (Row)itr1.next();
					String appName = (String)row.get("PKGNAME");
					String appVersion = (String)row.get("PKGVERSION");
					String appRelease = (String)row.get("PKGRELEASE");
					paramProp.put("APPNAME", appName);
					paramProp.put("APPVERSION", appVersion);
					paramProp.put("APPRELEASE", appRelease);						
					urlParamMap.put(packageId,paramProp);
				}
				return urlParamMap;
			}
		}catch(DataAccessException dae)
		{
			logger.log(Level.INFO , "Exception : ",dae);
		}
		catch(RemoteException re)
		{
			logger.log(Level.INFO , "Exception : ",re);
		}
		return null;
	}
	
	/**
	 * Writes one element per map entry under rootElement; HashMap iteration means the element
	 * order is unspecified. isDepPatch selects DepPatchWebUrl without noreboot, otherwise
	 * PatchWebUrl with noreboot.
	 */
	private static void addWebUrlElement(Document doc, Element rootElement, String type, HashMap urlParamMap, boolean isDepPatch)
	{
		// The base URL is prefixed by plain concatenation with no separator added, so a base "B"
		// and WEBPATH "p/x.msu" give "Bp/x.msu".
		String webUrl = PMUtil.getPQWebURL(false);
		Iterator itr = urlParamMap.keySet().iterator();
		while(itr.hasNext())
		{
			Long patchId = (Long)itr.next();
			Properties prop = (Properties)urlParamMap.get(patchId);
			Element ele = null;
			if(isDepPatch)
			{
				ele = doc.createElement("DepPatchWebUrl");
			}
			else
			{
				ele = doc.createElement("PatchWebUrl");
				ele.setAttribute("noreboot", prop.getProperty("NOREBOOT"));
			}
			ele.setAttribute("patchid",prop.getProperty("PATCHID"));
			String webPath = webUrl+prop.getProperty("WEBPATH");
			ele.setAttribute("webpath",webPath);
			if(type.equals("Linux"))
			{
				ele.setAttribute("appname",prop.getProperty("APPNAME"));
				ele.setAttribute("appversion",prop.getProperty("APPVERSION"));
				ele.setAttribute("apprelease",prop.getProperty("APPRELEASE"));
			}
			else
			{
				ele.setAttribute("iswitch",prop.getProperty("ISWITCH"));
				// SEQUENCE exists only when an MSPMInstallSequence row was found, so the attribute
				// is written only in that case.
				String sequence = prop.getProperty("SEQUENCE");
				if(sequence != null)
				{
					ele.setAttribute("sequence",sequence);
				}
			}
			rootElement.appendChild(ele);
		}
	}
	
	/**
	 * Writes one DepPackageWebUrl per package with packageid, the prefixed webpath and the app
	 * name, version and release taken from the package columns.
	 */
	private static void addPackageWebUrlElement(Document doc, Element rootElement, HashMap urlParamMap)
	{
		String webUrl = PMUtil.getPQWebURL(false);
		Iterator itr = urlParamMap.keySet().iterator();
		while(itr.hasNext())
		{
			Long packageId = (Long)itr.next();
			Properties prop = (Properties)urlParamMap.get(packageId);
			Element ele = null;
				ele = doc.createElement("DepPackageWebUrl");
			ele.setAttribute("packageid",prop.getProperty("PACKAGEID"));
			String webPath = webUrl+prop.getProperty("WEBPATH");
			ele.setAttribute("webpath",webPath);
				ele.setAttribute("appname",prop.getProperty("APPNAME"));
				ele.setAttribute("appversion",prop.getProperty("APPVERSION"));
				ele.setAttribute("apprelease",prop.getProperty("APPRELEASE"));
			rootElement.appendChild(ele);
		}
	}

	
	/**
	 * Restricts the patch ids with an OR chain, ands it with the device id, then dispatches on the
	 * device TYPE. Only "Windows" and "Linux" are handled; any other type adds no uninstall
	 * elements.
	 */
	private static void addPatchUnInstallEle(Document doc, Element root, Integer deviceId, Long taskId, ArrayList patchIds)
	{
		Criteria crt = null;
		int size = patchIds.size();
		for(int i = 0;i<size;i++)
		{
			Long patchId = (Long)patchIds.get(i);
			if(i == 0)
			{
				crt = new Criteria(new Column("Patch","PATCHID"),patchId,QueryConstants.EQUAL);
			}
			else
			{
				Criteria nextCrt = new Criteria(new Column("Patch","PATCHID"),patchId,QueryConstants.EQUAL);
				crt = crt.or(nextCrt);
			}
		}
		Criteria crt1 = new Criteria(new Column("DeviceInfo","DEVICEID"),deviceId,QueryConstants.EQUAL);
		crt = crt.and(crt1);
		Properties deviceInfoProp = PMUtil.getDeviceInfo(deviceId);
		String type = (String) deviceInfoProp.get("TYPE");
		if(type.equals("Windows"))
		{
			addWindowsPatchUnInstallEle(doc, root, deviceId, patchIds, crt);
		}
		else if(type.equals("Linux"))
		{
			addLinuxPatchUnInstallEle(doc, root, deviceId, patchIds, crt);
		}
	}
	
	/**
	 * Joins Patch through AffectedProduct and Product to DeviceInfo, matching Product.PRODUCTID to
	 * DeviceInfo.OSID, so a patch yields rows only for products that are this device's OS. Each
	 * result row becomes a PatchUnInstallInfo element whose attributes are the lowercased column
	 * names.
	 */
	private static void addWindowsPatchUnInstallEle(Document doc, Element root, Integer deviceId, ArrayList patchIds, Criteria crt)
	{	
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));
		Join join1 = new Join("Patch","MSPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join2 = new Join("Patch","AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join3 = new Join("AffectedProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
		Join join4 = new Join("Product","DeviceInfo",new String[]{"PRODUCTID"},new String[]{"OSID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		Column col1 = new Column("Patch", "PATCHID");
		Column col2 = new Column("Patch", "NOREBOOT");
		Column col3 = new Column("Product", "NAME");
		Column col4 = new Column("MSPatch", "SQNUMBER");
		Column col5 = new Column("MSPatch", "ISWITCH");
		sq.addSelectColumn(col1);
		sq.addSelectColumn(col2);
		sq.addSelectColumn(col3);
		sq.addSelectColumn(col4);
		sq.addSelectColumn(col5);
		sq.setCriteria(crt);
		try{
			EJBRemoteCustomViewManager manager = PMUtil.getCustomViewManager();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel=(TableModel)vData.getModel();
			int rowCount = tableModel.getRowCount();
			int colCount = tableModel.getColumnCount();
			for(int row = 0; row < rowCount; row++)
			{
				Element patchUnInstallEle = doc.createElement("PatchUnInstallInfo");
				for(int col = 0; col < colCount; col++)
				{
					String colName = tableModel.getColumnName(col);
					// Renames two columns for the agent: SQNUMBER is written as kbid and NAME as
					// productname; PATCHID, NOREBOOT and ISWITCH keep their names in lowercase.
					if(colName.equals("SQNUMBER"))
					{
						colName = "KBID";
					}
					else if(colName.equals("NAME"))
					{
						colName = "PRODUCTNAME";
					}
					patchUnInstallEle.setAttribute(colName.toLowerCase(), tableModel.getValueAt(row, col).toString());
				}
				// Elements are appended row by row, so rows processed before an exception stay in
				// the document while the rest are lost; the exception is only printed.
				root.appendChild(patchUnInstallEle);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same join path as the Windows variant but with LinuxPatch instead of MSPatch, one
	 * PatchUnInstallInfo per row. Unlike the Windows variant, attribute names are not lowercased,
	 * so they keep the case returned by the table model, with NAME renamed to PRODUCTNAME.
	 */
	private static void addLinuxPatchUnInstallEle(Document doc, Element root, Integer deviceId, ArrayList patchIds, Criteria crt)
	{
		SelectQuery sq = new SelectQueryImpl(new Table("Patch"));		
		Join join1 = new Join("Patch","AffectedProduct",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		Join join2 = new Join("AffectedProduct","Product",new String[]{"PRODUCTID"},new String[]{"PRODUCTID"},Join.INNER_JOIN);
		Join join3 = new Join("Product","DeviceInfo",new String[]{"PRODUCTID"},new String[]{"OSID"},Join.INNER_JOIN);
		Join join4 = new Join("Patch","LinuxPatch",new String[]{"PATCHID"},new String[]{"PATCHID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addJoin(join2);
		sq.addJoin(join3);
		sq.addJoin(join4);
		sq.addSelectColumn(new Column("Patch", "PATCHID"));
		sq.addSelectColumn(new Column("Patch", "NOREBOOT"));
		sq.addSelectColumn(new Column("Product", "NAME"));
		sq.addSelectColumn(new Column("LinuxPatch", "APPNAME"));
		sq.addSelectColumn(new Column("LinuxPatch", "APPVERSION"));
		sq.addSelectColumn(new Column("LinuxPatch", "APPRELEASE"));
		sq.setCriteria(crt);
		try{
			EJBRemoteCustomViewManager manager = PMUtil.getCustomViewManager();
			CustomViewRequest cvReq = new CustomViewRequest(sq);
			ViewData vData = manager.getData(cvReq);
			TableModel tableModel=(TableModel)vData.getModel();
			int rowCount = tableModel.getRowCount();
			int colCount = tableModel.getColumnCount();
			for(int row = 0; row < rowCount; row++)
			{
				Element patchUnInstallEle = doc.createElement("PatchUnInstallInfo");
				for(int col = 0; col < colCount; col++)
				{
					String colName = tableModel.getColumnName(col);
					if(colName.equals("NAME"))
					{
						colName = "PRODUCTNAME";
					}
					patchUnInstallEle.setAttribute(colName, tableModel.getValueAt(row, col).toString());
				}
				root.appendChild(patchUnInstallEle);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
