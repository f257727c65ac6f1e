/*
 * Turns XML bytes from an agent into DOM documents, and then into DataObjects ready to be stored.
 * Scan results become DeviceScanInfo, FileCheckDetail and RegkeyCheckDetail rows. Device details
 * become a DeviceInfo insert or update, plus an optional DeviceAuditInfo row. The flow is
 * getDocument, then one convert method, then addTODB, and a null result passes through addTODB as
 * null. The private helpers query the DeviceInfo, Product and OSLanguage tables to turn names into
 * numeric IDs, with 0 meaning no match.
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

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AgentDetailParser
{
	private Logger logger = Logger.getLogger (AgentDetailParser.class.getName ());
	
	/**
	 * Returns null on any parse or configuration failure after printing the stack trace, so
	 * callers must check for null before converting. A feature name the parser does not support
	 * also ends up here, as a ParserConfigurationException.
	 */
	public Document getDocument (byte[] dataArg) 
	{
		try 
		{
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance ();
			// keep external entities and DTDs out of agent-supplied XML
			docBuilderFactory.setFeature ("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature ("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilderFactory.setExpandEntityReferences (false);
			docBuilderFactory.setIgnoringElementContentWhitespace (true);
			docBuilderFactory.setIgnoringComments (true);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder ();
			Document doc = docBuilder.parse (new ByteArrayInputStream (dataArg));

			return doc;

		} 
		catch (FactoryConfigurationError err)
		{
			err.printStackTrace ();
		}
		catch (ParserConfigurationException exp) 
		{
			exp.printStackTrace ();
		} 
		catch (SAXException exp) 
		{
			exp.printStackTrace ();	
		}
		catch (Exception exp) 
		{
			exp.printStackTrace ();	
		}

		return null;
	}

	public DataObject convertDeviceScanDetailsToDO(Document doc)
		throws Exception {

		DataObject dataObject = DataAccess.constructDataObject();
		
		Element rootScan = doc.getDocumentElement();
		// getElementsByTagName searches all descendants in document order, so this takes the first
		// DeviceScanInfo anywhere under the root element, not only a direct child.
		Element root = (Element) rootScan.getElementsByTagName("DeviceScanInfo").item(0);

		// Numeric attributes are parsed with the Integer and Long constructors, so an empty or
		// non-numeric value throws NumberFormatException out of this method.
		Integer agentId = new Integer(root.getAttribute("DEVICEID"));

		// parsed only to reject a malformed SCANID
		new Integer(root.getAttribute("SCANID"));

		String scanStatus = root.getAttribute("SCANSTATUS");

		Row sRow = new Row("DeviceScanInfo");
		
		sRow.set("DEVICEID", agentId);
		sRow.set("SCANTIME", new Long(root.getAttribute("SCANTIME")));
		sRow.set("SCANDATAVERSION", root.getAttribute("SCANDATAVERSION"));
		
			// Every scan row records "admin" as SCANUSER; the document supplies no user.
			sRow.set("SCANUSER", "admin");
			sRow.set("SCANSTATUS", scanStatus);
		
			NodeList fileCheckElements = root.getElementsByTagName("FileCheckDetail");
			int sizeF = fileCheckElements.getLength();

			for (int i = 0; i < sizeF; i++) {
				Row nRow = new Row("FileCheckDetail");
				Element fileCheckElement = (Element) fileCheckElements.item(i);
				
				String fileChangeId = fileCheckElement.getAttribute("filechangeid");
				String name = fileCheckElement.getAttribute("name");				
				String path = fileCheckElement.getAttribute("path");				
				String version = fileCheckElement.getAttribute("version");
				String date = fileCheckElement.getAttribute("date");
				Long dateL = new Long(date);

				String checkSum = fileCheckElement.getAttribute("checksum");
				Long checkSumL = new Long(checkSum);
				
				nRow.set("DEVICEID", agentId);
				// Child rows take SCANID from the scan row built above, not from the document's
				// SCANID attribute, which ties them to the row added at the end.
				nRow.set("SCANID", sRow.get("SCANID"));				
				nRow.set("FILECHANGEID", new Integer (fileChangeId));
				nRow.set("NAME", name);				
				nRow.set("PATH", path);				
				nRow.set("VERSION", version);				
				nRow.set("DATE", dateL);
				nRow.set("CHECKSUM", checkSumL);
				dataObject.addRow(nRow);
			}
		
			NodeList regKeyCheckElements = root.getElementsByTagName("RegkeyCheckDetail");
			int sizeR = regKeyCheckElements.getLength();

			for (int i = 0; i < sizeR; i++) {
				Row newRow = new Row("RegkeyCheckDetail");
				Element regKeyCheckElement = (Element) regKeyCheckElements.item(i);
				String id = regKeyCheckElement.getAttribute("id");
				String valueName = regKeyCheckElement.getAttribute("valueName");				
				String path = regKeyCheckElement.getAttribute("path");				
				String rdata = regKeyCheckElement.getAttribute("data");
				

				newRow.set("DEVICEID", agentId);
				newRow.set("SCANID", sRow.get("SCANID"));				

				// REGCHANGEID is stored as the raw attribute string, whereas FILECHANGEID is
				// converted to Integer.
				newRow.set("REGCHANGEID", id);
				newRow.set("VALUENAME", valueName);				
				newRow.set("PATH", path);				
				newRow.set("DATA", rdata);

				dataObject.addRow(newRow);
			}

		
		// Only detail rows exist at this point. A scan with no file or registry entries therefore
		// returns null, and its DeviceScanInfo row is never added.
		if (dataObject.isEmpty())
		{
			return null;
		}

		dataObject.addRow(sRow);

		return dataObject;
	}

	public DataObject convertDeviceInfoDetailsToDO(Document doc) throws Exception {	

		DataObject dataObject = DataAccess.constructDataObject();
	
		Row deviceAuditInfoRow = null;
		Element root = doc.getDocumentElement();
	
		// The audit row is read before the attribute check, so it can still be returned when the
		// root carries no attributes.
		deviceAuditInfoRow = processDeviceAuditInfoEle(root);
		if(root.hasAttributes()) {	
			String agentName = root.getAttribute("NAME");
			String type  = root.getAttribute("TYPE");
			String ipAddress = root.getAttribute("IPADDRESS");
			String subnetmask = root.getAttribute("SUBNETMASK");
			String osServicePack = root.getAttribute("OSSERVICEPACK");
			String status = root.getAttribute("STATUS");
			String arch = root.getAttribute("ARCHITECTURE");		
			String mode = root.getAttribute("MODE");		
		    // DOM getAttribute yields an empty string for an absent attribute. The emptiness
		    // checks below are what supply the defaults, and MODE is stored even when it is empty.
		    String port = root.getAttribute("PORT");
			if(mode.equals("Agent"))
			{
				// In Agent mode, a false result from the license check returns null at once, which
				// discards the audit row as well.
				boolean isDeviceCountBoundToLicense = PMUtil.isDeviceCountBoundToLicense();
				if(isDeviceCountBoundToLicense == false)
				{
				    int licensedDeviceCount = PMUtil.getLicensedDeviceCount();	
					logger.log(Level.INFO, (new StringBuffer()).append(agentName).append(" system addition failed because license limit for system to be managed(").append(licensedDeviceCount).append(") exceeds.").toString());
					return null;
				}
				try
				{
					// Agent-mode devices are named by the canonical host name of their IP address.
					// If the address cannot be resolved, the NAME attribute is kept.
					agentName = InetAddress.getByName(ipAddress).getCanonicalHostName();
				}
				catch(UnknownHostException e)
				{
					e.printStackTrace();
				}
			}
			NodeList nList = root.getElementsByTagName("DeviceToOS");
       
        		// Only the first DeviceToOS element is used, and its OPERATINGSYSTEM and VERSION
        		// must together match a Product row.
        		Element osElement  = (Element)nList.item(0);
				String os = osElement.getAttribute("OPERATINGSYSTEM");
				String osVersion = osElement.getAttribute("VERSION");
 			
				int osID = getOSID(os, osVersion);
				// An unmatched OS stops processing: with an audit row, the result holds only that
				// row marked Failed; without one, the result is null. Windows remarks quote only
				// the OS name, while other types add the version, e.g. os "A" with version "2"
				// gives "The operating system "A 2" is not supported. Hence the system is not
				// added."
				if(osID == 0) 
				{
					if(deviceAuditInfoRow != null)
					{
						deviceAuditInfoRow.set("STATUS", "Failed");
						String remarks = "";
						if(type.equals("Windows"))
						{
							remarks = (new StringBuffer()).append("The operating system \"").append(os).append("\" is not supported. Hence the system is not added.").toString();
						} else
						{
							remarks = (new StringBuffer()).append("The operating system \"").append(os).append(" ").append(osVersion).append("\" is not supported. Hence the system is not added.").toString();
						}
						deviceAuditInfoRow.set("REMARKS", remarks);
						dataObject.addRow(deviceAuditInfoRow);
						return dataObject;
					}
					return null;
				}
			
				// Example: OS "Windows XP Professional" with no service pack gets "Windows XP
				// Gold", which the conversion then leaves unchanged. An OS name matching no prefix
				// gets an empty string.
				if(osServicePack == null || osServicePack.equals(""))
					osServicePack = getDefaultServicePack(os);
				osServicePack = getConvertedServicePack(osServicePack);
				
				String language = osElement.getAttribute("LANGUAGE");
				// An unknown language yields 0, which is stored as LANGUAGEID without further
				// checks.
				int langId = getOSLangId(language);
				
				Long statusUpTime = new Long(root.getAttribute("STATUSUPDATETIME"));
				Long installTime = new Long(root.getAttribute("INSTALLATIONTIME"));
				// getDeviceID returns 0 both for an unknown name and for a failed lookup, and
				// either case takes the insert branch below.
				int id = getDeviceID(agentName);
				logger.log(Level.INFO, "The Id is "+id);

				
				
				// New device: TYPE defaults to "Windows" and ARCHITECTURE to "common" when empty,
				// and VERSION is always "0.1". PORT is set only when non-empty and must then be
				// numeric. The audit row keeps the remarks sent by the agent.
				if(id == 0){				//new device to be added

					Row newRow = new Row("DeviceInfo");
					
					newRow.set("NAME", agentName);	

					if(!(type == null || type.equals("")))
						newRow.set("TYPE", type);	
					else
						newRow.set("TYPE", "Windows");	
				newRow.set("VERSION", "0.1");			
					newRow.set("INSTALLATIONTIME", installTime);
					newRow.set("IPADDRESS", ipAddress);
					newRow.set("SUBNETMASK", subnetmask);
					newRow.set("STATUS", status);
					newRow.set("STATUSUPDATETIME", statusUpTime);
					newRow.set("OSSERVICEPACK", osServicePack);
					newRow.set("OSID", new Integer(osID));
					newRow.set("LANGUAGEID", new Integer(langId));
					if(!(arch == null || arch.equals("")))
						newRow.set("ARCHITECTURE", arch);
					else
						newRow.set("ARCHITECTURE", "common");	
 					if(mode != null)
					 	newRow.set("MODE", mode); 			
 					if(port != null && (!port.equals("")))
							newRow.set("PORT", new Integer(port)); 
	
					dataObject.addRow(newRow);
				
					if (deviceAuditInfoRow != null) {
						dataObject.addRow(deviceAuditInfoRow);
					}
				}
			    else	{				
				logger.log(Level.INFO, "Update of DeviceInfo for "+agentName);
				// Existing device: the full stored row is reloaded by name and overwritten field
				// by field, while NAME, TYPE and INSTALLATIONTIME keep their stored values. The
				// reloaded DataObject replaces the empty one built above.
				dataObject = getDeviceInfoDO(agentName);
					Row newRow = dataObject.getFirstRow("DeviceInfo");
				newRow.set("VERSION", "0.1");			
					newRow.set("IPADDRESS", ipAddress);
					newRow.set("SUBNETMASK", subnetmask);
					newRow.set("STATUS", status);
					newRow.set("STATUSUPDATETIME", statusUpTime);
					newRow.set("OSSERVICEPACK", osServicePack);
					newRow.set("OSID", new Integer(osID));
					newRow.set("LANGUAGEID", new Integer(langId));
					if(arch != null && (!arch.equals("")))
						newRow.set("ARCHITECTURE", arch);
					else
						newRow.set("ARCHITECTURE", "common");			
 					if(mode != null)
					 	newRow.set("MODE", mode); 			
 					if(port != null && (!port.equals("")))
							newRow.set("PORT", new Integer(port)); 
	
					dataObject.updateRow(newRow);
					if(deviceAuditInfoRow != null)
					{
						deviceAuditInfoRow.set("REMARKS", "The device is already available. It is successfully updated.");
						dataObject.addRow(deviceAuditInfoRow);
					}
					}  //else - update
		} //if root - hasAttribute
	
		else	{
			if(deviceAuditInfoRow != null)
			{
				dataObject.addRow(deviceAuditInfoRow);
			}
		}
	 	// A path that added no rows, such as a root with neither attributes nor an audit element,
	 	// ends in null.
	 	if(dataObject.isEmpty())
			return null;
		else
			return dataObject;
	}

	public DataObject addTODB(DataObject dataObject) throws DataAccessException
	{
		// A null from the convert methods passes straight through as null; otherwise the result of
		// DataAccess.add is returned.
		if (dataObject == null) return null;

		DataObject dd = DataAccess.add (dataObject);

		return dd;
	}
	/**
	 * Maps an OS name by prefix to its base "Gold" service pack, trying the prefixes in the order
	 * shown; a name that matches none returns "".
	 */
	public String getDefaultServicePack(String osName) {
		if (osName.startsWith("Windows 2000"))
			return "Windows 2000 Gold";
		if (osName.startsWith("Windows NT"))
			return "Windows NT4 Gold";
		if (osName.startsWith("Windows XP"))
			return "Windows XP Gold";
		if (osName.startsWith("Windows Server 2003"))
			return "Windows Server 2003 Gold";
		return "";
	}

	/**
	 * Normalizes two service-pack names by prefix, e.g. "Windows XP Service Pack 1a" becomes
	 * "Windows XP Service Pack 1". "Windows NT4 Service Pack 6a" also matches the second prefix
	 * and maps to itself. Any other name is returned unchanged.
	 */
	public String getConvertedServicePack(String spName) {
		if (spName.startsWith("Windows XP Service Pack 1a"))
			return "Windows XP Service Pack 1";
		if (spName.startsWith("Windows NT4 Service Pack 6"))
			return "Windows NT4 Service Pack 6a";
		
		return spName;
	}

	/**
	 * Loads every DeviceInfo column for rows matching the name. A DataAccessException is logged at
	 * INFO and null is returned.
	 */
	private DataObject getDeviceInfoDO(String agentName) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table ("DeviceInfo"));

			Column col1 = new Column("DeviceInfo","*");
			selectQuery.addSelectColumn(col1);

			Column colCri = new Column("DeviceInfo", "NAME");
			Criteria cri1 = new Criteria(colCri, agentName, 0);
			selectQuery.setCriteria(cri1);

			try {
				DataObject dO = DataAccess.get(selectQuery);
				return dO;
			}
			catch (DataAccessException daex) {
				logger.log (Level.INFO, "Exception ",  daex);
			}

			return null;
	}

	/**
	 * Selects DEVICEID and NAME for the matching name and returns the first row's DEVICEID. An
	 * empty result or a DataAccessException gives 0.
	 */
	private int getDeviceID (String agentName)
	{
		SelectQuery selectQuery = new SelectQueryImpl(new Table ("DeviceInfo"));

		Column col1 = new Column ("DeviceInfo", "DEVICEID");
		selectQuery.addSelectColumn (col1);

		Column col2 = new Column ("DeviceInfo", "NAME");
		selectQuery.addSelectColumn (col2);

		Criteria cri1 = new Criteria (col2, agentName, 0);
		selectQuery.setCriteria (cri1);

		try
		{
			DataObject agentDO = DataAccess.get (selectQuery);

			if(agentDO.isEmpty()) {
				return 0;	
			}
			Row row = agentDO.getFirstRow ("DeviceInfo");

			Integer id = (Integer)row.get ("DEVICEID");

			return id.intValue ();
		}
		catch (DataAccessException daex) {
			logger.log (Level.INFO, "Unable to get agent ID, so returning 0. ",  daex);
		}

		return 0;
	}

	/**
	 * Resolves an OS to its Product PRODUCTID, requiring both NAME and VERSION to match, with 0
	 * meaning no match. Unlike getDeviceID, this method lets a DataAccessException propagate to
	 * the caller.
	 */
	private int getOSID(String osName, String version) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Product"));
		Column col = new Column("Product", "*");
		selectQuery.addSelectColumn(col);
		Column critcol1 = new Column("Product", "NAME");
		Criteria cri1 = new Criteria(critcol1, osName, 0);
		Column critcol2 = new Column("Product", "VERSION");
		Criteria cri2 = new Criteria(critcol2, version, 0);
		cri1 = cri1.and(cri2);
		selectQuery.setCriteria(cri1); 
				DataObject prodDO = DataAccess.get (selectQuery);
				if(prodDO.isEmpty())
					return 0;

				Row prodRow = prodDO.getFirstRow ("Product");
			if(prodRow == null)  {
					return 0;
				}
				int osid = ((Integer)prodRow.get ("PRODUCTID")).intValue ();
				return osid;
	}

	/**
	 * Resolves a language description to its OSLanguage LANGUAGEID, returning 0 when no row
	 * matches; query failures propagate to the caller.
	 */
	private int getOSLangId(String language) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("OSLanguage"));
		Column col = new Column("OSLanguage", "*");
		selectQuery.addSelectColumn(col);
		Column critcol = new Column("OSLanguage", "DESCRIPTION");
		Criteria cri = new Criteria(critcol, language, 0);
		selectQuery.setCriteria(cri); 
			DataObject osDO = DataAccess.get (selectQuery);
		

			Row osLangRow = osDO.getFirstRow ("OSLanguage");
			if(osLangRow == null)  {
				return 0;
			}
					int osLanId = ((Integer)osLangRow.get ("LANGUAGEID")).intValue ();
					return osLanId;
	}

	/**
	 * Builds a DeviceAuditInfo row from the first DeviceAuditInfo element anywhere under the root,
	 * or returns null when there is none. TASKID must parse as a Long.
	 */
	private Row processDeviceAuditInfoEle(Element root) {

		NodeList nList = root.getElementsByTagName("DeviceAuditInfo");
 		System.out.println((new StringBuffer()).append("Inside processDeviceAuditInfoEle the nList size ").append(nList.getLength()).toString());
		if(nList.getLength() > 0) {			
			Element osElement  = (Element)nList.item(0);
			
			String taskId = osElement.getAttribute("TASKID"); 
			String deviceName = osElement.getAttribute("DEVICENAME"); 
			String status = osElement.getAttribute("STATUS"); 
			String remarks = osElement.getAttribute("REMARKS");
			
			Row row = new Row("DeviceAuditInfo");

			row.set("TASKID",new Long(taskId));
			row.set("DEVICENAME",deviceName);
			row.set("STATUS",status);
			row.set("REMARKS",remarks);                        	
			
			return row;
		}
		return null;
	}
}
