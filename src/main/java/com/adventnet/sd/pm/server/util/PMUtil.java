/*
 * Static helpers used across patch management, mostly independent of one another. Database reads
 * go through DataAccess or through the persistence bean, which getPersistenceRemote looks up once
 * by JNDI and keeps for all callers; the schedule helpers resolve a schedule to its task before
 * reading or updating the task row. Rows become XML elements through rowElement, for whole data
 * objects and for the inventory request. Many helpers log a failure and return null, an empty
 * result or what they had gathered, while the task, protocol and lookup helpers throw. Server
 * settings come from system properties with local defaults.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.customview.ejb.EJBRemoteCustomViewManager;
import com.adventnet.customview.ejb.EJBRemoteCustomViewManagerHome;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.license.LicenseManager;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemoteHome;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessage;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.service.WorkEngineService;

import java.io.ByteArrayOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Shared helpers of patch management: the persistence bean, the work engine, device and task
 * lookups, the message board, credentials, and the settings of the server (system properties
 * pm.web.url, pm.store.dir, pm.crs.server, pm.agent.port).
 */
public class PMUtil
{
    private static Logger logger = Logger.getLogger(PMUtil.class.getName());
    /**
     * Shared by all callers and guarded by the synchronized getter; it stays null after a failed
     * lookup, so the next call tries again.
     */
    private static PersistenceRemote persistenceRemote = null;
    /**
     * One generator for all callers; java.util.Random can be used from several threads at once.
     */
    private static Random random = new Random();

    /** The operation codes and the workflow templates that run them. */
    private static final String[] WE_TEMPLATES = {null, "AddDevice", "ScanDevice", null, null, "DownloadInstall", "Inventory",
        "ExternalPatchDownload", "UnInstall", "Inventory", "UpdateDB", "ExternalSPDownload", "SPDownloadInstall", "AddDevice"};

    private PMUtil()
    {
    }

    /**
     * The synchronized getter makes concurrent first calls create the bean only once.
     */
    public static synchronized PersistenceRemote getPersistenceRemote()
    {
        if(persistenceRemote == null)
        {
            try
            {
                PersistenceRemoteHome home = (PersistenceRemoteHome) new InitialContext().lookup("Persistence");
                persistenceRemote = home.create();
            }
            catch(Exception ex)
            {
                // A failed lookup is only logged: the caller gets null.
                logger.log(Level.SEVERE, "Unable to get the persistence bean", ex);
            }
        }
        return persistenceRemote;
    }

    public static WorkEngine getWorkEngine(String name) throws NamingException, WorkEngineException
    {
        // The service is looked up anew on each call; nothing is cached.
        WorkEngineService service = (WorkEngineService) new InitialContext().lookup("WorkEngineService");
        return service.getWorkEngine(name);
    }

    public static String getWETemplateName(int operationType)
    {
        // Codes outside the table give null, as do codes 0, 3 and 4 whose entries are empty; e.g.
        // 5 gives "DownloadInstall" and 14 gives null.
        if(operationType < 0 || operationType >= WE_TEMPLATES.length)
        {
            return null;
        }
        return WE_TEMPLATES[operationType];
    }

    /**
     * The device's DeviceInfo row as properties: DEVICENAME (the NAME column), TYPE, MODE,
     * OSSERVICEPACK, ARCHITECTURE, IPADDRESS, OSNAME (the product name of OSID) as strings;
     * DEVICEID and OSID as Integers. Empty when the device is unknown.
     */
    public static Properties getDeviceInfo(Integer deviceId)
    {
        Properties prop = new Properties();
        try
        {
            DataObject dobj = DataAccess.get("DeviceInfo", new Criteria(new Column("DeviceInfo", "DEVICEID"), deviceId, 0));
            if(dobj.isEmpty())
            {
                return prop;
            }
            Row row = dobj.getFirstRow("DeviceInfo");
            putString(prop, "DEVICENAME", row.get("NAME"));
            putString(prop, "TYPE", row.get("TYPE"));
            putString(prop, "MODE", row.get("MODE"));
            putString(prop, "OSSERVICEPACK", row.get("OSSERVICEPACK"));
            putString(prop, "ARCHITECTURE", row.get("ARCHITECTURE"));
            putString(prop, "IPADDRESS", row.get("IPADDRESS"));
            // DEVICEID and OSID are put as objects, not strings, so getProperty returns null for
            // them; read them with get.
            prop.put("DEVICEID", row.get("DEVICEID"));
            Integer osId = (Integer) row.get("OSID");
            if(osId != null)
            {
                prop.put("OSID", osId);
                // When no Product row has this id, valueOf gives null and putString leaves OSNAME
                // out.
                putString(prop, "OSNAME", valueOf("Product", "PRODUCTID", osId, "NAME"));
            }
        }
        catch(DataAccessException ex)
        {
            // A read failure returns whatever was filled in before it.
            logger.log(Level.INFO, "Unable to get the device details of " + deviceId, ex);
        }
        return prop;
    }

    private static void putString(Properties prop, String key, Object value)
    {
        // Null values are skipped because Properties, a Hashtable, rejects null.
        if(value != null)
        {
            prop.setProperty(key, value.toString());
        }
    }

    public static void sendToMessageBoard(long taskId, String key, String value)
    {
        Properties prop = new Properties();
        // Without both a key and a value, an empty message is still sent.
        if(key != null && value != null)
        {
            prop.setProperty(key, value);
        }
        sendToMessageBoard(taskId, prop);
    }

    public static void sendToMessageBoard(long taskId, Properties prop)
    {
        // The board hands the message to the listener registered for this task id; with none
        // registered it is dropped.
        MessageBoard.getInstance().sendMessage(new ServerMessage(taskId, prop));
    }

    public static DataObject getPMTaskDetailsDO(Long taskId) throws DataAccessException, RemoteException
    {
        // An unknown task gives an empty data object, not an exception.
        return getPersistenceRemote().get("PMTaskDetails", new Criteria(new Column("PMTaskDetails", "TASKID"), taskId, 0));
    }

    /** The PMTaskDetails row of the task that the schedule runs (through PMScheduledTaskDetails). */
    public static DataObject getSchPMTaskDetailsDO(Long scheduleId) throws DataAccessException, RemoteException
    {
        DataObject sch = getPersistenceRemote().get("PMScheduledTaskDetails", new Criteria(new Column("PMScheduledTaskDetails", "SCHEDULE_ID"), scheduleId, 0));
        // A schedule with no PMScheduledTaskDetails row throws rather than returning an empty
        // object.
        if(sch.isEmpty())
        {
            throw new DataAccessException("No task is scheduled with the schedule " + scheduleId);
        }
        // TASKID is read as a Long; the first schedule row decides the task.
        return getPMTaskDetailsDO((Long) sch.getFirstRow("PMScheduledTaskDetails").get("TASKID"));
    }

    /** Sets the given columns (STATUS, COMPLETIONTIME, REMARKS, COUNTER, ...) of the task's row. */
    public static void updatePMTaskDetails(Long taskId, Properties prop) throws DataAccessException, RemoteException
    {
        DataObject dobj = getPMTaskDetailsDO(taskId);
        // An unknown task throws instead of being ignored.
        if(dobj.isEmpty())
        {
            throw new DataAccessException("No task with id " + taskId);
        }
        Row row = dobj.getFirstRow("PMTaskDetails");
        // Each property key is taken as a column name and its value set as it is, so the keys name
        // PMTaskDetails columns.
        for(Iterator it = prop.keySet().iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            row.set(key, prop.get(key));
        }
        // The changed row is recorded in the data object before the whole object is written
        // through the bean.
        dobj.updateRow(row);
        getPersistenceRemote().update(dobj);
    }

    public static void updateSchPMTaskDetails(Long scheduleId, Properties prop) throws DataAccessException, RemoteException
    {
        DataObject dobj = getSchPMTaskDetailsDO(scheduleId);
        // Resolves the schedule to its task id and then updates by that id, which reads the task
        // row a second time.
        updatePMTaskDetails((Long) dobj.getFirstRow("PMTaskDetails").get("TASKID"), prop);
    }

    /**
     * Counts the units of the task by their status ("<n> succeeded, <m> failed"); null while any
     * unit is still running (the task is not finished).
     */
    public static String generateTaskRemarks(Long taskId)
    {
        try
        {
            DataObject taskDO = getPMTaskDetailsDO(taskId);
            if(taskDO.isEmpty())
            {
                return null;
            }
            // The task type picks the table that holds one row per unit of the task and the status
            // column to read; a missing TYPE fails here.
            int type = ((Integer) taskDO.getFirstRow("PMTaskDetails").get("TYPE")).intValue();
            String table;
            String column = "STATUS";
            switch(type)
            {
                // Types 1 and 13, the two AddDevice codes of WE_TEMPLATES, are both counted in
                // DeviceAuditInfo.
                case 1:
                    table = "DeviceAuditInfo";
                    break;
                case 13:
                    table = "DeviceAuditInfo";
                    break;
                // These three types read SCANSTATUS instead of STATUS.
                case 2: case 6: case 9:
                    table = "DeviceToScanInfo";
                    column = "SCANSTATUS";
                    break;
                case 5: case 8:
                    table = "DevicePatchStatusAuditInfo";
                    break;
                case 12:
                    table = "DeviceSPStatusAuditInfo";
                    break;
                case 7:
                    table = "PatchStoreAuditInfo";
                    break;
                case 11:
                    table = "ServicePackStoreAuditInfo";
                    break;
                default:
                    // Other types give an empty string, which unlike null does not mean the task
                    // is unfinished.
                    return "";
            }
            DataObject units = getPersistenceRemote().get(table, new Criteria(new Column(table, "TASKID"), taskId, 0));
            int success = 0;
            int failed = 0;
            for(Iterator it = units.getRows(table); it.hasNext();)
            {
                String status = (String) ((Row) it.next()).get(column);
                // A unit with no status, or one still Running or Scanning in any case, ends the
                // count at once with null.
                if(status == null || status.equalsIgnoreCase("Running") || status.equalsIgnoreCase("Scanning"))
                {
                    return null;
                }
                // Only Failed, in any case, counts as failure; any other finished status counts as
                // success, so Success, Failed, Installed give "2 succeeded, 1 failed".
                if(status.equalsIgnoreCase("Failed"))
                {
                    failed++;
                }
                else
                {
                    success++;
                }
            }
            // With no units the remarks read "0 succeeded, 0 failed".
            return success + " succeeded, " + failed + " failed";
        }
        catch(Exception ex)
        {
            // Any failure, including a missing TYPE, gives null, the same as an unfinished task.
            logger.log(Level.INFO, "Unable to generate the remarks of task " + taskId, ex);
            return null;
        }
    }

    public static byte[] getDocumentAsBytes(Document doc)
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The bytes are written as UTF-8; a failure gives null.
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return out.toByteArray();
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Unable to write the document", ex);
            return null;
        }
    }

    /** The data object as a document under rootName: one element per row, named after its table, with the row's values as attributes. */
    public static byte[] getDOAsBytes(DataObject dobj, String rootName)
    {
        try
        {
            Document doc = newDocument();
            Element root = doc.createElement(rootName);
            doc.appendChild(root);
            // A null data object gives a document holding only the root element.
            if(dobj != null)
            {
                for(Iterator t = dobj.getTableNames().iterator(); t.hasNext();)
                {
                    String table = (String) t.next();
                    for(Iterator it = dobj.getRows(table); it.hasNext();)
                    {
                        // Rows come table by table, in the order getTableNames gives.
                        root.appendChild(rowElement(doc, (Row) it.next()));
                    }
                }
            }
            return getDocumentAsBytes(doc);
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Unable to write the data object", ex);
            return null;
        }
    }

    private static Element rowElement(Document doc, Row row)
    {
        // E.g. a DeviceInfo row with NAME "pc1" and DEVICEID 3 becomes a DeviceInfo element with
        // the attributes NAME="pc1" and DEVICEID="3".
        Element ele = doc.createElement(row.getTableName());
        List cols = row.getColumns();
        for(int i = 0; i < cols.size(); i++)
        {
            Object value = row.get((String) cols.get(i));
            // Only numbers, strings and booleans become attributes; null values and other types,
            // such as dates, are left out.
            if(value instanceof Number || value instanceof String || value instanceof Boolean)
            {
                ele.setAttribute((String) cols.get(i), value.toString());
            }
        }
        return ele;
    }

    private static Document newDocument() throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /** Puts the device's stored credentials (admin_loginname, admin_password, guest_loginname, guest_password) into prop. */
    public static void getCredentialProp(Properties prop, Integer deviceId)
    {
        try
        {
            DataObject dobj = DataAccess.get("DeviceCredential", new Criteria(new Column("DeviceCredential", "DEVICEID"), deviceId, 0));
            // Without a credential row, prop is left unchanged.
            if(dobj.isEmpty())
            {
                return;
            }
            Row row = dobj.getFirstRow("DeviceCredential");
            String global = (String) row.get("GLOBALCREDNAME");
            // A global credential name takes precedence: the device's own columns are then not
            // read, and a name with no GlobalCredential row adds nothing.
            if(global != null)
            {
                Properties g = getGlobalCredentialsByGroupName(global);
                putString(prop, "admin_loginname", g.getProperty("USERNAME"));
                putString(prop, "admin_password", g.getProperty("PASSWORD"));
                putString(prop, "guest_loginname", g.getProperty("LOGIN_USERNAME"));
                putString(prop, "guest_password", g.getProperty("LOGIN_PASSWORD"));
                return;
            }
            // Null columns are skipped, so any value already in prop for that key stays.
            putString(prop, "admin_loginname", row.get("ADMIN_LOGINNAME"));
            putString(prop, "admin_password", row.get("ADMIN_PASSWORD"));
            putString(prop, "guest_loginname", row.get("GUEST_LOGINNAME"));
            putString(prop, "guest_password", row.get("GUEST_PASSWORD"));
        }
        catch(DataAccessException ex)
        {
            // On a read failure prop keeps whatever was added before it.
            logger.log(Level.INFO, "Unable to get the credentials of " + deviceId, ex);
        }
    }

    public static String getProtocol(Integer deviceId) throws RemoteException, DataAccessException
    {
        DataObject dobj = getDeviceProtocolDO(deviceId);
        // Null when the device has no DeviceProtocol row.
        return dobj.isEmpty() ? null : (String) dobj.getFirstRow("DeviceProtocol").get("PROTOCOL");
    }

    public static DataObject getDeviceProtocolDO(Integer deviceId) throws RemoteException, DataAccessException
    {
        return getPersistenceRemote().get("DeviceProtocol", new Criteria(new Column("DeviceProtocol", "DEVICEID"), deviceId, 0));
    }

    /** The port the agent on the host listens on: DeviceInfo.PORT of the device with that name or address, else the setting pm.agent.port. */
    public static Integer getDeviceListeningPort(String host)
    {
        try
        {
            // The host may be given by name or by address; when several rows match, the first
            // decides.
            Criteria c = new Criteria(new Column("DeviceInfo", "NAME"), host, 0).or(new Criteria(new Column("DeviceInfo", "IPADDRESS"), host, 0));
            DataObject dobj = DataAccess.get("DeviceInfo", c);
            if(!dobj.isEmpty() && dobj.getFirstRow("DeviceInfo").get("PORT") != null)
            {
                return (Integer) dobj.getFirstRow("DeviceInfo").get("PORT");
            }
        }
        catch(DataAccessException ex)
        {
            logger.log(Level.INFO, "Unable to get the port of " + host, ex);
        }
        // Also reached when the row has no PORT; Integer.getInteger gives null when pm.agent.port
        // is unset or not a number.
        return Integer.getInteger("pm.agent.port");
    }

    /** Whether one more device may be managed: the licence decides. */
    public static boolean isDeviceCountBoundToLicense()
    {
        int count = 0;
        try
        {
            // Counts the rows DataAccess returns for DeviceInfo without criteria by walking the
            // iterator.
            for(Iterator it = DataAccess.get("DeviceInfo", (Criteria) null).getRows("DeviceInfo"); it.hasNext(); it.next())
            {
                count++;
            }
        }
        catch(DataAccessException ex)
        {
            logger.log(Level.INFO, "Unable to count the devices", ex);
        }
        // Asks whether count + 1 is within the ManagedSystems limit, so with 10 devices it checks
        // 11; after a failed read the count covers only the rows seen before it.
        return LicenseManager.isWithinLimit("ManagedSystems", count + 1);
    }

    public static int getLicensedDeviceCount()
    {
        return LicenseManager.getLimit("ManagedSystems");
    }

    public static int generateUniqueNo()
    {
        // A non-negative number from 0 to Integer.MAX_VALUE - 1, drawn from the shared generator.
        return random.nextInt(Integer.MAX_VALUE);
    }

    /** USERNAME, PASSWORD, LOGIN_USERNAME, LOGIN_PASSWORD of the named global credential. */
    public static Properties getGlobalCredentialsByGroupName(String credName) throws DataAccessException
    {
        Properties prop = new Properties();
        DataObject dobj = DataAccess.get("GlobalCredential", new Criteria(new Column("GlobalCredential", "CREDNAME"), credName, 0));
        // An unknown name gives empty properties; null columns are left out.
        if(!dobj.isEmpty())
        {
            Row row = dobj.getFirstRow("GlobalCredential");
            putString(prop, "USERNAME", row.get("USERNAME"));
            putString(prop, "PASSWORD", row.get("PASSWORD"));
            putString(prop, "LOGIN_USERNAME", row.get("LOGIN_USERNAME"));
            putString(prop, "LOGIN_PASSWORD", row.get("LOGIN_PASSWORD"));
        }
        return prop;
    }

    /** Adds the device's own credentials to the data object (written with it). */
    public static void updateDeviceCredentialDO(PersistenceRemote persistenceAPI, DataObject dataObject, Object deviceId,
                                                String adminLogin, String adminPwd, String guestLogin, String guestPwd) throws DataAccessException
    {
        Row row = new Row("DeviceCredential");
        row.set("DEVICEID", deviceId);
        row.set("ADMIN_LOGINNAME", adminLogin);
        row.set("ADMIN_PASSWORD", adminPwd);
        row.set("GUEST_LOGINNAME", guestLogin);
        row.set("GUEST_PASSWORD", guestPwd);
        dataObject.addRow(row);
    }

    /** Adds a link from the device to the named global credential to the data object. */
    public static void updateDeviceGlobalCredentialDO(PersistenceRemote persistenceAPI, DataObject dataObject, Object deviceId, String credName) throws DataAccessException
    {
        // Only DEVICEID and GLOBALCREDNAME are set, so getCredentialProp later reads this device's
        // credentials from the global credential.
        Row row = new Row("DeviceCredential");
        row.set("DEVICEID", deviceId);
        row.set("GLOBALCREDNAME", credName);
        dataObject.addRow(row);
    }

    /** The inventory request for a desktop system: the software checks to run. */
    public static Document createMSSoftwareCheckDoc(Integer operationType) throws Exception
    {
        Document doc = newDocument();
        // The request holds an OperationType element with the code as ID, then one element per
        // MSSoftwareCheck row, built by rowElement; failures propagate instead of giving null.
        Element root = doc.createElement("Inventory");
        doc.appendChild(root);
        Element op = doc.createElement("OperationType");
        op.setAttribute("ID", String.valueOf(operationType));
        root.appendChild(op);
        DataObject checks = DataAccess.get("MSSoftwareCheck", (Criteria) null);
        for(Iterator it = checks.getRows("MSSoftwareCheck"); it.hasNext();)
        {
            root.appendChild(rowElement(doc, (Row) it.next()));
        }
        return doc;
    }

    /** The inventory request for a Linux system (the agent lists its packages). */
    public static Document createLinuxSoftwareCheckDoc(Long taskId, Integer deviceId, Integer operationType) throws Exception
    {
        // The document holds only the OperationType element.
        Document doc = newDocument();
        Element root = doc.createElement("Inventory");
        doc.appendChild(root);
        Element op = doc.createElement("OperationType");
        op.setAttribute("ID", String.valueOf(operationType));
        root.appendChild(op);
        return doc;
    }

    public static Integer getProductId(String productName) throws DataAccessException
    {
        // Null when no Product has that name.
        return (Integer) valueOf("Product", "NAME", productName, "PRODUCTID");
    }

    public static Integer getServicePackId(String spName) throws DataAccessException
    {
        return (Integer) valueOf("MSServicePack", "NAME", spName, "SERVICEPACKID");
    }

    /** The column of the first row of the table whose key column has the value, or null when there is none. */
    private static Object valueOf(String table, String keyColumn, Object key, String column) throws DataAccessException
    {
        DataObject dobj = DataAccess.get(table, new Criteria(new Column(table, keyColumn), key, 0));
        // With several matching rows, the first one decides.
        return dobj.isEmpty() ? null : dobj.getFirstRow(table).get(column);
    }

    public static String getPatchName(Long patchId)
    {
        try
        {
            // Null when the patch is unknown or the read fails.
            return (String) valueOf("Patch", "PATCHID", patchId, "NAME");
        }
        catch(DataAccessException ex)
        {
            logger.log(Level.INFO, "Unable to get the patch name of " + patchId, ex);
            return null;
        }
    }

    public static String getServicePackName(Integer spId)
    {
        try
        {
            return (String) valueOf("MSServicePack", "SERVICEPACKID", spId, "NAME");
        }
        catch(DataAccessException ex)
        {
            logger.log(Level.INFO, "Unable to get the service pack name of " + spId, ex);
            return null;
        }
    }

    /** The devices in the given DeviceGroup ids (through DeviceToGroup), each once. */
    public static ArrayList getDeviceListFromGroups(ArrayList groupIds)
    {
        return membersOf("DeviceToGroup", "GROUPID", "DEVICEID", groupIds);
    }

    /** The patches in the given patch group ids (through PatchToGroup), each once. */
    public static ArrayList getPatchListFromGroups(ArrayList groupIds)
    {
        return membersOf("PatchToGroup", "PATCHGROUPID", "PATCHID", groupIds);
    }

    private static ArrayList membersOf(String table, String groupCol, String memberCol, ArrayList groupIds)
    {
        ArrayList list = new ArrayList();
        if(groupIds == null)
        {
            return list;
        }
        try
        {
            for(int i = 0; i < groupIds.size(); i++)
            {
                Object gid = groupIds.get(i);
                // Ids given as strings are turned into Integers first; a non-numeric string throws
                // NumberFormatException out of the method.
                DataObject dobj = DataAccess.get(table, new Criteria(new Column(table, groupCol), gid instanceof String ? new Integer((String) gid) : gid, 0));
                for(Iterator it = dobj.getRows(table); it.hasNext();)
                {
                    Object member = ((Row) it.next()).get(memberCol);
                    // Duplicates are dropped, keeping first-seen order: groups 1 (devices 5, 6)
                    // and "2" (devices 6, 7) give [5, 6, 7].
                    if(!list.contains(member))
                    {
                        list.add(member);
                    }
                }
            }
        }
        catch(DataAccessException ex)
        {
            // On a read failure the members gathered so far are returned.
            logger.log(Level.INFO, "Unable to get the members of groups " + groupIds, ex);
        }
        return list;
    }

    /** STOREDIR: the folder the downloaded patches are kept in (setting pm.store.dir, default ./store). */
    public static Properties getPatchStoreConfiguration()
    {
        Properties prop = new Properties();
        // The default is the relative folder "store", resolved against the server's working
        // directory.
        prop.setProperty("STOREDIR", System.getProperty("pm.store.dir", "store"));
        return prop;
    }

    /** The web address devices download the store from (setting pm.web.url). */
    public static String getPQWebURL(boolean secure)
    {
        return System.getProperty("pm.web.url", (secure ? "https" : "http") + "://localhost:" + System.getProperty("http.port", "8080"));
    }

    /** The host of the central update server (setting pm.crs.server). */
    public static String getCRSServerName()
    {
        return System.getProperty("pm.crs.server", "localhost");
    }

    /** Decodes a password stored Base64-encoded. */
    public static String getDecodedString(String encoded)
    {
        // Null in gives null out.
        if(encoded == null)
        {
            return null;
        }
        // Trims first; the bytes become a string in the platform's default charset, and text that
        // is not Base64 throws IllegalArgumentException.
        return new String(Base64.getDecoder().decode(encoded.trim()));
    }

    public static EJBRemoteCustomViewManager getCustomViewManager()
    {
        try
        {
            // Looked up anew on each call; a failure is logged and gives null.
            EJBRemoteCustomViewManagerHome home = (EJBRemoteCustomViewManagerHome) new InitialContext().lookup("TableViewManager");
            return home.create();
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Unable to get the custom view manager", ex);
            return null;
        }
    }

    /** An equality criteria on the column (named as in the query's select columns) for the value. */
    public static Criteria getSearchCriteria(SelectQuery sq, String columnName, String value)
    {
        // The value is passed as a string, on the column findColumn picks.
        return new Criteria(findColumn(sq, columnName), value, 0);
    }

    public static SortColumn getSortColumn(SelectQuery sq, String columnName, String sortType)
    {
        // Passes false only for "desc" or "descending" in any case, and true for anything else,
        // null included.
        return new SortColumn(findColumn(sq, columnName), !"desc".equalsIgnoreCase(sortType) && !"descending".equalsIgnoreCase(sortType));
    }

    private static Column findColumn(SelectQuery sq, String columnName)
    {
        List cols = sq.getSelectColumns();
        for(int i = 0; i < cols.size(); i++)
        {
            Column c = (Column) cols.get(i);
            // A select column matches by its name or its alias; the first match wins.
            if(columnName.equals(c.getColumnName()) || columnName.equals(c.getColumnAlias()))
            {
                return c;
            }
        }
        // With no match, a column of that name is built on the query's first table, e.g. "NAME" on
        // DeviceInfo when that table is listed first.
        return new Column(((com.adventnet.ds.query.Table) sq.getTableList().get(0)).getTableName(), columnName);
    }

    /** The distribution of a Linux OSID: RedHat below 20000, Debian from 20000 (the bands of the device groups). */
    public static String getLinuxOSName(Integer osId)
    {
        if(osId == null)
        {
            return null;
        }
        // E.g. 20000 gives "Debian" and 19999 gives "RedHat".
        return osId.intValue() >= 20000 ? "Debian" : "RedHat";
    }

    public static boolean checkForVerGreaterAndEquals(String version, String minVersion)
    {
        // A null or empty bound means there is no bound, so any version passes.
        if(minVersion == null || minVersion.equals(""))
        {
            return true;
        }
        return compareVersions(version, minVersion) >= 0;
    }

    public static boolean checkForVerLesserAndEquals(String version, String maxVersion)
    {
        if(maxVersion == null || maxVersion.equals(""))
        {
            return true;
        }
        return compareVersions(version, maxVersion) <= 0;
    }

    private static int compareVersions(String a, String b)
    {
        // Splits on dots, commas, dashes, underscores and spaces; a null version counts as empty.
        StringTokenizer ta = new StringTokenizer(a == null ? "" : a, ".,-_ ");
        StringTokenizer tb = new StringTokenizer(b, ".,-_ ");
        while(ta.hasMoreTokens() || tb.hasMoreTokens())
        {
            // The side with fewer parts is padded with "0", so "2" equals "2.0.0".
            String x = ta.hasMoreTokens() ? ta.nextToken() : "0";
            String y = tb.hasMoreTokens() ? tb.nextToken() : "0";
            int c;
            try
            {
                // Parts that both parse as numbers compare numerically, so "1.10" is above "1.9";
                // otherwise they compare as text, so "5.1-rc" is above "5.1" because "rc" sorts
                // after "0".
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            }
            catch(NumberFormatException ex)
            {
                c = x.compareTo(y);
            }
            if(c != 0)
            {
                // Only the sign matters to the callers; a text comparison may give any magnitude.
                return c;
            }
        }
        return 0;
    }

    /** The four octets of a dotted IPv4 address. */
    public static int[] getAddressAsInt(String ip)
    {
        StringTokenizer st = new StringTokenizer(ip, ".");
        int[] octets = new int[4];
        // Missing parts stay 0 and extra parts are ignored, so "10.0.5" gives [10, 0, 5, 0];
        // values above 255 are kept, and a non-numeric part throws NumberFormatException.
        for(int i = 0; i < 4 && st.hasMoreTokens(); i++)
        {
            octets[i] = Integer.parseInt(st.nextToken().trim());
        }
        return octets;
    }
}
