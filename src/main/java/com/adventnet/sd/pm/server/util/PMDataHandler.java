/*
 * Receives XML result documents sent by agents, picks a handler by the document's root element
 * name, and writes the results into the patch-management tables through the persistence API. Scan
 * reports refresh the stored check details and then rebuild the device's DeviceToPatch rows by
 * comparing each reported file, registry or package check with its reference row. Inventory
 * reports rebuild the device's installed-software rows, and DeviceInfo, PatchPush and
 * SPInstallation reports update device, patch and service-pack status rows. Most handlers end by
 * posting to the task's message board and marking the task completed, and some schedule a
 * follow-up task instead. A static lock serialises scan-result rebuilds and the PatchPush and
 * SPInstallation updates across instances, and a static listener map is notified once a scan
 * report has been stored.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.session.AgentCommunicationListener;
import com.adventnet.sd.pm.server.session.TCPSessionconnection;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.adventnet.sd.pm.xml.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Entry point for agent data: processData parses the bytes and routes them, and the private
 * helpers below do the table work. Per-instance state is limited to the session fields and the
 * optional user credentials. The listener map and the lock object are static, so every instance
 * shares them.
 */
public class PMDataHandler implements DataHandler {

    private int sessionId;
    private TCPSessionconnection connection = null;
    /**
     * Listeners keyed by the unique request number passed to addDeviceCommunicationListener.
     * Insertion order is kept, so notifyListeners calls them in the order they were registered. A
     * listener stays registered until its receivedData call returns true.
     */
    private static LinkedHashMap agentCommListeners = new LinkedHashMap();
    private static Logger logger = java.util.logging.Logger.getLogger(PMDataHandler.class.getName());
    /**
     * Stays null until setUserCredentials is called. While it is null, processDeviceInfoData skips
     * the credential and protocol steps, but it still assigns groups to new devices and persists
     * the data.
     */
    private Properties userCredentials = null;

    /**
     * Codes matched against the CHECKTYPE column of MSSoftwareCheck in updateWindowsInventory.
     * KEYCHECK expects the agent value "true", VALUECHECK expects an exact match with the stored
     * VALUE, and both version codes test the agent value against the MINVERSION..MAXVERSION range.
     */
    private static final int KEYCHECK = 1;
    private static final int VALUECHECK = 2;
    private static final int VERSIONCHECK = 3;
    private static final int REG_VERSION_CHECK = 4;

    /**
     * One monitor shared by all instances. It wraps the delete-then-add of a device's
     * DeviceToPatch rows and the row-by-row PatchPush and SPInstallation updates, so two reports
     * handled at once cannot interleave those writes.
     */
    private static LockObject lockObj = new LockObject();

    /**
     * Creates a new instance of PMDataHandler
     */
    public PMDataHandler(TCPSessionconnection conn, int id) {
        // Keeps the session id and connection for this handler. The no-argument constructor below
        // leaves them at 0 and null.
        this.sessionId = id;
        this.connection = conn;
    }

    public PMDataHandler() {

    }

    /**
     * Parses the bytes once to read the root tag. Each supported root is converted into a
     * DataObject, a leading OperationType row is taken out, and the object goes to the matching
     * process method. An unknown root leaves dataObject null, so the method logs and returns. Any
     * exception inside the try is logged at INFO and swallowed, so the caller never sees a
     * failure.
     */
    public void processData(byte[] data) {
        byte[] receivedData = data;
        // The DOM is used only for the root tag name and for DeviceInfo parsing. The raw bytes are
        // kept because Xml2DoConverter reads its own InputSource.
        Document doc = getDocument(receivedData);
        String rootTagName = doc.getDocumentElement().getTagName();
        // Inventory payloads are left out of this log line. Every other root is logged in full as
        // text.
        if(!rootTagName.equals("Inventory")){
            logger.log(Level.INFO, "The data received is \n"+new String(receivedData));
        }
        try {
            DataObject dataObject = null;
            // These three roots go straight from the raw bytes to a DataObject without any DOM
            // rewriting.
            if (rootTagName.equals("Scan") || rootTagName.equals("PatchPush") || rootTagName.equals("SPInstallation")) {
                ByteArrayInputStream in = new ByteArrayInputStream(receivedData);
                dataObject = Xml2DoConverter.transform(new InputSource(in));
            } else if (rootTagName.equals("Inventory")) {
                // filterAndProcessDeviceInfo persists any embedded DeviceInfo first and returns
                // the bytes without it, so the converter sees only inventory tables. On failure it
                // returns the original bytes unchanged.
                byte[] receivedDataTemp = filterAndProcessDeviceInfo(receivedData);
                ByteArrayInputStream in = new ByteArrayInputStream(receivedDataTemp);
                dataObject = Xml2DoConverter.transform(new InputSource(in));
            } else if (rootTagName.equals("DeviceInfo")) {
                // DeviceInfo is converted by AgentDetailParser from the parsed DOM, not by
                // Xml2DoConverter.
                AgentDetailParser parser = new AgentDetailParser();
                dataObject = parser.convertDeviceInfoDetailsToDO(doc);
            }

            // An empty conversion result is treated the same as an unknown root: nothing is
            // written.
            if (dataObject == null || dataObject.isEmpty()) {
                logger.log(Level.INFO, "The dataObject is not added into DB as it does'nt contain any data. " + dataObject);
                return;
            }

            // The value stays 0 when the report has no OperationType table. Only
            // processInventoryData receives it, and there a value of 9 decides whether a follow-up
            // scan is scheduled.
            int operationType = 0;
            if(dataObject.containsTable("OperationType")){
                Row opTypeRow = dataObject.getFirstRow("OperationType");
                operationType = Integer.parseInt(opTypeRow.get("ID").toString());
                if(opTypeRow != null){
                    // Takes the row out of the DataObject before dispatch, so only its ID value
                    // moves on and the row itself is not handed to the persistence calls
                    // downstream.
                    dataObject.deleteRow(opTypeRow);//Deleting the row
                }
            }
            
            // Each branch returns right after its handler, so at most one handler runs for a
            // document.
            if (rootTagName.equals("Scan")) {
                processScanData(dataObject);
                return;
            } else if (rootTagName.equals("DeviceInfo")) {
                processDeviceInfoData(dataObject);
                return;
            } else if (rootTagName.equals("PatchPush")) {//processing PatchPush response
                processPatchPushData(dataObject);
                return;
            } else if (rootTagName.equals("SPInstallation")) {
                processSPInstallationData(dataObject);
                return;
            } else if(rootTagName.equals("Inventory")){
                processInventoryData(dataObject, operationType);
                return;
            }
        } catch (Exception ex) {
            // Catches anything thrown while converting or dispatching. The report is dropped with
            // only this log entry.
            logger.log(Level.INFO, "The data received is not stored ", ex);
        }
    }
    
    /**
     * Finds the first element named DeviceInfo anywhere under the root; getElementsByTagName
     * searches all descendants. It copies that element into a document of its own, converts it,
     * and persists it through processDeviceInfoData, the same path a stand-alone DeviceInfo report
     * takes. Later DeviceInfo elements, if any, stay in the inventory.
     */
    private byte[] filterAndProcessDeviceInfo(byte[] receivedData){
        try{
            Document doc = getDocument(receivedData);
            NodeList nList = doc.getDocumentElement().getElementsByTagName("DeviceInfo");
            logger.log(Level.INFO, "DeviceInfo Element Length : "+nList.getLength());
            if(nList.getLength() > 0){
                Element deviceInfoElement = (Element) nList.item(0);
                Document deviceInfoDoc = getDocumentOfElement(deviceInfoElement);
                AgentDetailParser parser = new AgentDetailParser();
                DataObject deviceInfoDO = parser.convertDeviceInfoDetailsToDO(deviceInfoDoc);
                // After persisting, the element is removed from the root and the document is
                // serialised again. removeChild requires the element to be a direct child of the
                // root. If anything throws, the catch below logs it and the original bytes are
                // returned.
                processDeviceInfoData(deviceInfoDO);
                //Removing the DeviceInfo Node from the Document
                doc.getDocumentElement().removeChild(deviceInfoElement);
                //Setting the Document again
                receivedData = PMUtil.getDocumentAsBytes(doc);
            }
        }catch(Exception ex){
            logger.log(Level.INFO, "Exception : ",ex);
        }
        return receivedData;
    }
    
    /**
     * Builds a new document whose root is a deep copy of ele. importNode is needed because a DOM
     * node cannot be appended to a document other than the one that created it. A null element
     * yields an empty new document.
     */
    private Document getDocumentOfElement(Element ele){
        Document doc = XmlUtil.createNewDocument();
        if(ele == null){
            logger.log(Level.INFO, "DeviceInfo element is null in Inventory doc");
            return doc;
        }
        Node importedNode = doc.importNode(ele, true);
        doc.appendChild(importedNode);
        logger.log(Level.INFO, "The document of DeviceInfo from Inventory : \n"+new String(PMUtil.getDocumentAsBytes(doc)));
        return doc;
    }

    /**
     * Handles a Scan report in a fixed order. It updates the scan status row, then fails the
     * device's other running scans. Next it stores the reported check details and rebuilds
     * DeviceToPatch from them. Last it posts a message, updates the audit row when the task type
     * is 13, completes the task and notifies listeners. A DataAccessException or RemoteException
     * at any step ends the method at that step, after logging.
     */
    private void processScanData(DataObject dataObject){
        try {
            PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
            Integer agentId = null;
            Long taskId = null;
            //Updating the STATUS of DeviceToScanInfo table
            Row deviceScanInfoRow = dataObject.getFirstRow("DeviceToScanInfo");
            // The DeviceToScanInfo row is removed from the report so that the check-detail update
            // further down does not write it. Its status is instead copied onto the stored row
            // fetched by the next line.
            dataObject.deleteRow(deviceScanInfoRow);
            DataObject deviceScanInfoDO = persistenceAPI.get("DeviceToScanInfo", deviceScanInfoRow);
            Row dbScanInfoRow = deviceScanInfoDO.getFirstRow("DeviceToScanInfo");
            //Changing the SCANSTATUS and REMARKS
            String scanStatus = (String) deviceScanInfoRow.get("SCANSTATUS");
            // SCANTIME is stamped only for a "Completed" status. Other statuses change only
            // SCANSTATUS and REMARKS.
            String scanRemarks = (String) deviceScanInfoRow.get("REMARKS");
            dbScanInfoRow.set("SCANSTATUS", scanStatus);
            dbScanInfoRow.set("REMARKS", scanRemarks);
            if("Completed".equals(scanStatus)){
                dbScanInfoRow.set("SCANTIME", new Long(System.currentTimeMillis()));
            }
            deviceScanInfoDO.updateRow(dbScanInfoRow);
            persistenceAPI.update(deviceScanInfoDO);

            //Getting the agentId and taskId
            agentId = (Integer) deviceScanInfoRow.get("DEVICEID");
            // This runs after this scan's own row has been stored. The "Running" rows still left
            // for the device are therefore earlier scans, which are marked Failed and completed.
            // If the agent reports this scan as "Running", its own row is caught by that query
            // too.
            taskId = (Long) deviceScanInfoRow.get("TASKID");
            updateRunningScanStatus(agentId);
                        
            if (dataObject.containsTable("FileCheckDetail") || dataObject.containsTable("RegkeyCheckDetail")
                    || dataObject.containsTable("PMRegkeyCheckDetail") || dataObject.containsTable("PMFileCheckDetail")
                    || dataObject.containsTable("LinuxCheckDetail")) {
                // A task counts as scheduled when PMScheduledTaskDetails holds a row for its
                // TASKID. The code stores scheduled and one-off tasks differently.
                Criteria schCrt = new Criteria(new Column("PMScheduledTaskDetails", "TASKID"), taskId, 0);
                DataObject schDO = persistenceAPI.get("PMScheduledTaskDetails", schCrt);
                if (!schDO.isEmpty()) {//Need to check whether the task is scheduled task or not.
                    Properties prop = PMUtil.getDeviceInfo(agentId);
                    String type = prop.getProperty("TYPE");
                    DataObject dbDO = null;
                    // For a scheduled task, the stored check details for this task and device are
                    // loaded so that only the differences get written. Windows devices use the
                    // four file and registry tables merged into one DataObject, and any other TYPE
                    // uses LinuxCheckDetail.
                    if(type.equals("Windows")){
                        Criteria crt1 = new Criteria(new Column("FileCheckDetail", "TASKID"), taskId, 0);
                        Criteria crt2 = new Criteria(new Column("FileCheckDetail", "DEVICEID"), agentId, 0);
                        Criteria crt = crt1.and(crt2);
                        dbDO = persistenceAPI.get("FileCheckDetail", crt);
                        crt1 = new Criteria(new Column("RegkeyCheckDetail", "TASKID"), taskId, 0);
                        crt2 = new Criteria(new Column("RegkeyCheckDetail", "DEVICEID"), agentId, 0);
                        crt = crt1.and(crt2);
                        DataObject dbDOTemp = persistenceAPI.get("RegkeyCheckDetail", crt);
                        dbDO.merge(dbDOTemp);
                        crt1 = new Criteria(new Column("PMFileCheckDetail", "TASKID"), taskId, 0);
                        crt2 = new Criteria(new Column("PMFileCheckDetail", "DEVICEID"), agentId, 0);
                        crt = crt1.and(crt2);
                        dbDOTemp = persistenceAPI.get("PMFileCheckDetail", crt);
                        dbDO.merge(dbDOTemp);
                        crt1 = new Criteria(new Column("PMRegkeyCheckDetail", "TASKID"), taskId, 0);
                        crt2 = new Criteria(new Column("PMRegkeyCheckDetail", "DEVICEID"), agentId, 0);
                        crt = crt1.and(crt2);
                        dbDOTemp = persistenceAPI.get("PMRegkeyCheckDetail", crt);
                        dbDO.merge(dbDOTemp);
                    }else{
                        Criteria crt1 = new Criteria(new Column("LinuxCheckDetail", "TASKID"), taskId, 0);
                        Criteria crt2 = new Criteria(new Column("LinuxCheckDetail", "DEVICEID"), agentId, 0);
                        Criteria crt = crt1.and(crt2);
                        dbDO = persistenceAPI.get("LinuxCheckDetail", crt);
                    }
                    
                    // The first run of a scheduled task has no stored details for this device yet,
                    // so the whole report is written. Later runs write dbDO.diff(dataObject), the
                    // changes from the stored rows to the reported ones.
                    if (dbDO == null || dbDO.isEmpty()) {
                        persistenceAPI.update(dataObject);//firstTime schedule
                        logger.log(Level.INFO, "Sacn : In scheduled no diff");
                    } else {
                        DataObject diffDO = dbDO.diff(dataObject);
                        persistenceAPI.update(diffDO);
                        logger.log(Level.INFO, "Sacn : In scheduled updating diff");
                    }
                } else {//Tasks which are not scheduled.
                    logger.log(Level.INFO, "Sacn : In not scheduled stuff");
                    // One-off tasks write the reported check details directly.
                    dataObject = persistenceAPI.update(dataObject);
                }
                // Rebuilds the device's full DeviceToPatch set in memory (dOToAdd) from the check
                // details just stored, then swaps it in. The swap deletes every DeviceToPatch row
                // of the device and adds the new set, and holding the lock keeps another handler
                // from doing the same in between.
                synchronized (PMDataHandler.lockObj) {
                    logger.log(Level.INFO, "*****************************************************************");
                    DataObject dOToAdd = DataAccess.constructDataObject();
                    // getOSForDevice returns null when the device's OSID matches no Product row,
                    // and in that case no rebuild happens. The TYPE value then chooses the Windows
                    // or Linux comparison, and any other type adds nothing.
                    String agentOS = getOSForDevice(agentId);
                    String agentType = getTypeForDevice(agentId);
                    if (agentOS != null) {
                        // The order matters for Windows. The four check sources are merged into
                        // dOToAdd first, where "Missing" overrides other statuses and "Available"
                        // overrides "Ignore". Leftover "Ignore" rows then become "Missing".
                        // Configuration patches go last, so "Informational" overrides everything.
                        if (agentType.equals("Windows")) {
                            DataObject dataObjectFileChange = getFileChangeAsDO(agentId, taskId);
                            updatePatchStatusFileChange(dataObjectFileChange, dOToAdd);
                            DataObject dataObjectRegChange = getRegChangeAsDO(agentId, taskId);
                            updatePatchStatusRegChange(dataObjectRegChange, dOToAdd);
                            DataObject dataObjectPMFileChange = getPMFileChangeAsDO(agentId, taskId);
                            updatePatchStatusPMFileChange(dataObjectPMFileChange, dOToAdd);
                            DataObject dataObjectPMRegChange = getPMRegChangeAsDO(agentId, taskId);
                            updatePatchStatusPMRegChange(dataObjectPMRegChange, dOToAdd);
                            changeStatusIgnoreToMissing(dOToAdd);
                            updateWithWindowsConfigurationPatches(agentId, taskId, dOToAdd);
                        }else if(agentType.equals("Linux")){
                            DataObject dataObjectRPMChange = getRPMDetailAsDO(agentId, taskId);
                            updatePatchStatusLinux(dataObjectRPMChange, dOToAdd);
                            updateWithLinuxConfigurationPatches(agentId, taskId, dOToAdd);
                        }
                        // An empty rebuild leaves the device's existing DeviceToPatch rows in
                        // place rather than clearing them.
                        if (!dOToAdd.isEmpty()) {
                            Column critcol = new Column("DeviceToPatch", "DEVICEID");
                            Criteria cri1 = new Criteria(critcol, agentId, 0);
                            // The delete is filtered only by DEVICEID, so rows from earlier tasks
                            // for this device are replaced as well.
                            persistenceAPI.delete(cri1);
                            persistenceAPI.add(dOToAdd);
                        }
                    }
                    logger.log(Level.INFO, "*****************************************************************");
                }
            }
            //This message will be sent for all scan responses(success, failed)
            String deviceName = PMUtil.getDeviceInfo(agentId).getProperty("DEVICENAME");
            // Uses the status and remarks that were reported, lowercasing the status; for example
            // "Completed" appears as "completed".
            PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Scanning system " + deviceName + " " + scanStatus.toLowerCase() + ". Remarks : " + scanRemarks);
            
            //Updating the devicetoaudit info if Add and Scan is called
            DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
            // The task type is read from PMTaskDetails. Type 13 also updates the matching
            // DeviceAuditInfo row through updateDeviceAuditInfo.
            Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
            int operationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue();
            if (operationType == 13) {
                updateDeviceAuditInfo(taskId, agentId, scanStatus, scanRemarks);
            }
            // The task is completed before listeners are told, so a listener that reads the task
            // sees it as completed.
            updatePMTaskDetailsToCompletion(taskId);
            notifyListeners(agentId);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "The patch detail not updated ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "The patch detail not updated ", re);
        }
    }
    
    /**
     * Persists device details from a DeviceInfo report. A DEVICEID whose class name does not
     * contain "Integer" is treated as a device with no id yet, and only such devices get
     * credentials and group rows. When the report holds DeviceAuditInfo, the stored device id, the
     * task type and the audit status decide between scheduling a scan and completing the task. Any
     * other report is simply written.
     */
    private void processDeviceInfoData(DataObject dataObject){
        try {
            PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
            if (dataObject.containsTable("DeviceInfo")) {
                Object deviceId = dataObject.getFirstRow("DeviceInfo").get("DEVICEID");
                if (userCredentials != null) {
                    logger.log(Level.INFO, "The Class Name " + deviceId.getClass().getName());
                    // indexOf returns -1 when "Integer" is absent from the class name, for example
                    // for anything other than java.lang.Integer.
                    if (deviceId.getClass().getName().indexOf("Integer") == -1) {//device id not yet generated
                        // With no "globalcredname" property, the admin and guest logins and
                        // passwords are stored for this device. With it, the device is linked to
                        // the named global credential.
                        if (userCredentials.getProperty("globalcredname") == null) {
                            PMUtil.updateDeviceCredentialDO(persistenceAPI, dataObject, deviceId, userCredentials.getProperty("admin_loginname"), userCredentials.getProperty("admin_password"), userCredentials.getProperty("guest_loginname"), userCredentials.getProperty("guest_password"));
                        } else {
                            PMUtil.updateDeviceGlobalCredentialDO(persistenceAPI, dataObject, deviceId, userCredentials.getProperty("globalcredname"));
                        }
                    }

                    String protocol = userCredentials.getProperty("protocol");
                    String mtype = (String) dataObject.getFirstRow("DeviceInfo").get("TYPE");
                    logger.log(Level.INFO, "The protocol DeviceProtocol addition " + protocol);
                    // The protocol is recorded only for non-Windows devices and only when it is
                    // non-empty. An existing DeviceProtocol row is updated and written at once.
                    // Otherwise a new row is added to dataObject and written together with it
                    // below.
                    if (protocol != null && !protocol.equals("") && !mtype.equals("Windows")) {
                        DataObject protoDO = null;
                        // For java.lang.Integer, indexOf returns 10, so the test holds only for a
                        // device that already has an integer id, and only then is a stored
                        // protocol row looked up.
                        if (deviceId.getClass().getName().indexOf("Integer") > 0) {
                            protoDO = PMUtil.getDeviceProtocolDO((new Integer(deviceId.toString())));
                        } 
                        if (protoDO == null || protoDO.isEmpty()) {
                            Row newProtoRow = new Row("DeviceProtocol");
                            newProtoRow.set("DEVICEID", deviceId);
                            newProtoRow.set("PROTOCOL", protocol);
                            dataObject.addRow(newProtoRow);
                        }else{
                            Row protoRow = protoDO.getFirstRow("DeviceProtocol");
                            protoRow.set("PROTOCOL", protocol);
                            protoDO.updateRow(protoRow);
                            persistenceAPI.update(protoDO);
                        }
                        
                    }
                }
                
                //Updating DeviceToGroup 
                if(deviceId.getClass().getName().indexOf("Integer") == -1){
                    //Associate to All Systems
                    Row deviceToGroupRow = getDeviceToGroupRow(deviceId, "All Systems");
                    // Each new device joins the "All Systems" group and the group named after its
                    // TYPE value. getDeviceToGroupRow returns null when the group lookup fails.
                    dataObject.addRow(deviceToGroupRow);

                    //Associate to OS Type
                    String type = (String) dataObject.getFirstRow("DeviceInfo").get("TYPE");
                    deviceToGroupRow = getDeviceToGroupRow(deviceId, type);
                    dataObject.addRow(deviceToGroupRow);

                    // Linux devices also join a group chosen by OSID range. For example, 15000
                    // falls in [10000, 20000) and gives "Red Hat", 25000 gives "Debian", and 9000
                    // adds neither.
                    if (type.equals("Linux")) {
                        Integer osId = (Integer) dataObject.getFirstRow("DeviceInfo").get("OSID");
                        if (osId >= 10000 && osId < 20000) {
                            deviceToGroupRow = getDeviceToGroupRow(deviceId, "Red Hat");
                            dataObject.addRow(deviceToGroupRow);
                        } else if (osId >= 20000) {
                            deviceToGroupRow = getDeviceToGroupRow(deviceId, "Debian");
                            dataObject.addRow(deviceToGroupRow);
                        }
                    }
                }
            }
            // The audit row is taken out so the update below writes only the device data. The
            // DEVICEID is then read from the DataObject that the update returns. A device id that
            // comes back, together with task type 13, leads to a follow-up scan; otherwise the
            // task is completed.
            if (dataObject.containsTable("DeviceAuditInfo")) {
                Row deviceAuditInfoRow = dataObject.getFirstRow("DeviceAuditInfo");
                dataObject.deleteRow(deviceAuditInfoRow);
                DataObject executedDO = persistenceAPI.update(dataObject);
                Integer addedDeviceId = null;
                if (executedDO.containsTable("DeviceInfo")) {
                    Row row = executedDO.getFirstRow("DeviceInfo");
                    addedDeviceId = (Integer) row.get("DEVICEID");
                }
                Long taskId = (Long) deviceAuditInfoRow.get("TASKID");
                DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
                int operationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue();

                DataObject updateDO = persistenceAPI.get("DeviceAuditInfo", deviceAuditInfoRow);
                Row updateRow = updateDO.getFirstRow("DeviceAuditInfo");
                String status = (String) deviceAuditInfoRow.get("STATUS");
                String remarks = (String) deviceAuditInfoRow.get("REMARKS");
                // For a non-failed report with a stored device id under task type 13, the audit
                // row is stored as "Scanning" with a continuation note added to the remarks. The
                // message board line still uses the reported status (deviceStatus), not the
                // adjusted one.
                if (!status.equals("Failed") && addedDeviceId != null && operationType == 13) {
                    status = "Scanning";
                    remarks = remarks + ".\n Continuing scan for the system...";
                }
                String deviceStatus = (String) deviceAuditInfoRow.get("STATUS");
                String deviceName = (String) deviceAuditInfoRow.get("DEVICENAME");
                // Newlines in the remarks become spaces so the message fits on one line. The
                // stored REMARKS keep their newlines.
                String deviceRemarks = remarks.replaceAll("\n", " ");
                PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Discovering system " + deviceName + " " + deviceStatus.toLowerCase() + ". Remarks : " + deviceRemarks);
                updateRow.set("STATUS", status);
                updateRow.set("REMARKS", remarks);
                updateDO.updateRow(updateRow);
                persistenceAPI.update(updateDO);

                // Schedules an immediate task of type 9 for just the stored device under the same
                // task id, with MESSAGE_LISTENER set to "Off". A scheduling failure is only
                // logged, and the task is then not completed here.
                if (addedDeviceId != null && operationType == 13) {
                    Properties prop = new Properties();
                    ArrayList deviceList = new ArrayList();
                    deviceList.add(addedDeviceId);
                    prop.put("operationType", String.valueOf(9));
                    prop.put("devices", deviceList);
                    prop.put("taskId", taskId);
                    prop.put("MESSAGE_LISTENER", "Off");//This will be custom one for DeviceInfo
                    PMTaskScheduler scheduler = null;
                    try {
                        scheduler = new PMTaskScheduler();
                        scheduler.executeNow(prop);
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Exception while executing scheduleScanNow : ", ex);
                    }
                } else {
                    updatePMTaskDetailsToCompletion(taskId);//Marking the task completion
                }
            } else {
                // A DeviceInfo report without an audit row is written as is, including any
                // credential, protocol and group rows added above.
                persistenceAPI.update(dataObject);//persisting the DeviceInfo data
            }
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "The Device Info details no added or updated ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "The Device Info details no added or updated ", re);
        }
    }
    
    /**
     * Looks up GROUPID by exact GROUPNAME and builds a DeviceToGroup row with STATUS "Compliant"
     * for the given device. Any failure in the lookup is logged without the exception and returns
     * null.
     */
    private Row getDeviceToGroupRow(Object deviceId, String groupName){
        try{
            Column colObj = new Column("DeviceGroup", "GROUPNAME");
            Criteria criObj = new Criteria(colObj, groupName, 0);
            Row rowObj = DataAccess.get("DeviceGroup", criObj).getFirstRow("DeviceGroup");
            Integer groupId = (Integer) rowObj.get("GROUPID");
            Row deviceToGroupRow = new Row("DeviceToGroup");
            deviceToGroupRow.set("DEVICEID", deviceId);
            deviceToGroupRow.set("GROUPID", groupId);
            deviceToGroupRow.set("STATUS", "Compliant");
            return deviceToGroupRow;
        }catch(Exception e){
            logger.log(Level.INFO, "Problem in getting getDeviceToGroupRow for deviceid="+deviceId+" and groupname="+groupName);
        }
        return null;
    }

    /**
     * For each reported DeviceToPatchStatus row, it updates the stored row when one exists; no row
     * is inserted. It also updates the audit row keyed by task, device and patch, and posts one
     * message per patch. Everything runs under the shared lock. The task is then completed with
     * the TASKID of the last row, which stays null when the report holds no rows.
     */
    private void processPatchPushData(DataObject dataObject) {
        try {
            PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
            Long taskId = null;
            synchronized (PMDataHandler.lockObj) {
                Iterator itr = dataObject.getRows("DeviceToPatchStatus");
                String deviceName = "";
                boolean isAnySuccess = false;
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    DataObject toUpdateDO = persistenceAPI.get("DeviceToPatchStatus", newRow);
                    if (!toUpdateDO.isEmpty()) {
                        toUpdateDO.updateRow(newRow);
                        persistenceAPI.update(toUpdateDO);
                    }
                    //Updating the DevicePatchStatusAuditInfo table
                    taskId = (Long) newRow.get("TASKID");
                    // Only the key columns are set, so persistenceAPI.get fetches the stored audit
                    // row for this task, device and patch. STATUS and REMARKS are then copied onto
                    // it.
                    Row auditInfoRow = new Row("DevicePatchStatusAuditInfo");
                    auditInfoRow.set("TASKID", taskId);
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID"));
                    auditInfoRow.set("PATCHID", newRow.get("PATCHID"));
                    DataObject auditInfoDO = persistenceAPI.get("DevicePatchStatusAuditInfo", auditInfoRow);
                    auditInfoRow = auditInfoDO.getFirstRow("DevicePatchStatusAuditInfo");
                    auditInfoRow.set("STATUS", newRow.get("STATUS"));
                    auditInfoRow.set("REMARKS", newRow.get("REMARKS"));
                    auditInfoDO.updateRow(auditInfoRow);
                    persistenceAPI.update(auditInfoDO);

                    deviceName = PMUtil.getDeviceInfo((Integer) newRow.get("DEVICEID")).getProperty("DEVICENAME");
                    String patchName = PMUtil.getPatchName((Long) newRow.get("PATCHID"));
                    String status = newRow.get("STATUS").toString().toLowerCase();
                    String message = patchName + " patch status in system " + deviceName + " is : " + status + ". Remarks : " + newRow.get("REMARKS");
                    message = message.replaceAll("\n", " ");
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message);
                    // A lowercased status of "installed" or "uninstalled" on any row adds one
                    // rescan hint after the loop. The hint names the device of the last row
                    // processed.
                    if(status.equals("installed") || status.equals("uninstalled")){
                        isAnySuccess = true;
                    }
                }
                if (isAnySuccess) {
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Rescan the system " + deviceName + " to view the updated status.");
                }
            }
            updatePMTaskDetailsToCompletion(taskId);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting PatchPush response ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Excpetion while persisting PatchPush response ", re);
        }
    }

    /**
     * Works like processPatchPushData but for DeviceToServicePack rows and their
     * DeviceSPStatusAuditInfo audit rows, keyed by SERVICEPACKID, and it posts no rescan hint.
     * With no rows, taskId stays null when the task is completed.
     */
    private void processSPInstallationData(DataObject dataObject) {
        try {
            PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
            Long taskId = null;
            synchronized (PMDataHandler.lockObj) {
                Iterator itr = dataObject.getRows("DeviceToServicePack");
                while (itr.hasNext()) {
                    Row newRow = (Row) itr.next();
                    DataObject toUpdateDO = persistenceAPI.get("DeviceToServicePack", newRow);
                    if (!toUpdateDO.isEmpty()) {
                        toUpdateDO.updateRow(newRow);
                        persistenceAPI.update(toUpdateDO);
                    }
                    //Updating the DeviceSPStatusAuditInfo table
                    taskId = (Long) newRow.get("TASKID");
                    // Key-only row used to fetch the stored SP audit row for this task, device and
                    // service pack.
                    Row auditInfoRow = new Row("DeviceSPStatusAuditInfo");
                    auditInfoRow.set("TASKID", taskId);
                    auditInfoRow.set("DEVICEID", newRow.get("DEVICEID"));
                    auditInfoRow.set("SERVICEPACKID", newRow.get("SERVICEPACKID"));
                    DataObject auditInfoDO = persistenceAPI.get("DeviceSPStatusAuditInfo", auditInfoRow);
                    auditInfoRow = auditInfoDO.getFirstRow("DeviceSPStatusAuditInfo");
                    auditInfoRow.set("STATUS", newRow.get("STATUS"));
                    auditInfoRow.set("REMARKS", newRow.get("REMARKS"));
                    auditInfoDO.updateRow(auditInfoRow);
                    persistenceAPI.update(auditInfoDO);
                    
                    String deviceName = PMUtil.getDeviceInfo(((Integer)newRow.get("DEVICEID"))).getProperty("DEVICENAME");
                    String spName = PMUtil.getServicePackName((Integer) newRow.get("SERVICEPACKID"));
                    String message = spName + " Service Pack status in system " + deviceName + " is : " + newRow.get("STATUS").toString().toLowerCase() + ". Remarks : " + newRow.get("REMARKS");
                    message = message.replaceAll("\n", " ");
                    PMUtil.sendToMessageBoard(taskId.longValue(), "Message", message);
                }
            }
            updatePMTaskDetailsToCompletion(taskId);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Exception while persisting SPInstallation response ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Excpetion while persisting SPInstallation response ", re);
        }
    }
    
    /**
     * Stores the reported scan status and, for Windows devices, rebuilds installed software. It
     * then chooses a follow-up from the status and the operation type: not Failed with type 9
     * schedules a type 2 scan under the same task, Failed with type 9 posts a failure message
     * before completing, and any other type just completes. The follow-up step runs after the try,
     * whether or not the database work succeeded.
     */
    private void processInventoryData(DataObject dataObject, int operationType){
        Long taskId = null;
        Integer deviceId = null;
        String scanStatus = null;
        String scanRemarks = null;
        try{
            PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
            //Updating the STATUS of DeviceToScanInfo table
            Row deviceScanInfoRow = dataObject.getFirstRow("DeviceToScanInfo");
            // Removed so that the DataObject passed to updateWindowsInventory holds only the
            // software check rows.
            dataObject.deleteRow(deviceScanInfoRow);
            DataObject deviceScanInfoDO = persistenceAPI.get("DeviceToScanInfo", deviceScanInfoRow);
            Row dbScanInfoRow = deviceScanInfoDO.getFirstRow("DeviceToScanInfo");
            //Changing the SCANSTATUS and REMARKS
            scanStatus = (String) deviceScanInfoRow.get("SCANSTATUS");
            // A "Completed" inventory under type 9 is stored as "Running" because a scan follows.
            // For example, Completed with type 9 is stored as Running, while Completed with type 0
            // stays Completed.
            scanRemarks = (String) deviceScanInfoRow.get("REMARKS");
            if(scanStatus.equals("Completed") && operationType == 9){
                scanStatus = "Running";
            }
            dbScanInfoRow.set("SCANSTATUS", scanStatus);
            dbScanInfoRow.set("REMARKS", scanRemarks);
            deviceScanInfoDO.updateRow(dbScanInfoRow);
            persistenceAPI.update(deviceScanInfoDO);
            
            //Getting the deviceId and taskId
            deviceId = (Integer) deviceScanInfoRow.get("DEVICEID");
            // Only Windows devices have inventory processed. Linux devices go on to the follow-up
            // step with nothing stored.
            taskId = (Long) deviceScanInfoRow.get("TASKID");
            Properties deviceProp = PMUtil.getDeviceInfo(deviceId);
            String type = deviceProp.getProperty("TYPE");
            if(type.equals("Windows")){
                updateWindowsInventory(deviceId, dataObject);
            }else if(type.equals("Linux")){
            }
        }catch (DataAccessException daex) {
            logger.log(Level.INFO, "Excpetion while processing Inventory data ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Excpetion while processing Inventory data ", re);
        }
        
        // The follow-up scan uses operation type 2 for this one device under the same task id,
        // with CALL_LISTENER set to "OFF". A scheduler failure is only logged.
        if(!scanStatus.equals("Failed") && operationType == 9){
            String deviceName = PMUtil.getDeviceInfo(deviceId).getProperty("DEVICENAME");
            PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Inventory scan completed for system "+deviceName+". Continuing scan...");
            Properties prop = new Properties();
            prop.put("operationType", String.valueOf(2));
            ArrayList deviceList = new ArrayList();
            deviceList.add(deviceId);
            prop.put("devices", deviceList);
            prop.put("taskId", taskId);
            prop.put("CALL_LISTENER", "OFF");//This will be custom one for InventoryScanNow
            PMTaskScheduler scheduler = null;
            try {
                scheduler = new PMTaskScheduler();
                scheduler.executeNow(prop);
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception while executing ScanNow from Inventory Request : ", ex);
            }
        }else{
            // For a failed type 9 inventory, the audit row is updated when the stored task type is
            // 13. Errors there are only logged, so the task is still completed.
            if(scanStatus.equals("Failed") && operationType == 9){
                String deviceName = PMUtil.getDeviceInfo(deviceId).getProperty("DEVICENAME");
                PMUtil.sendToMessageBoard(taskId.longValue(), "Message", "Inventory scan failed for system "+deviceName+".");
                try{
                    DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
                    Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
                    int dbOperationType = ((Integer)pmTaskDetailsRow.get("TYPE")).intValue();
                    if (dbOperationType == 13) {
                        updateDeviceAuditInfo(taskId, deviceId, scanStatus, scanRemarks);
                    }
                }catch(Exception ex){
                    logger.log(Level.INFO, "Exception while updating DeviceAuditInfo from Inventory Request : ", ex);
                }
            }
            updatePMTaskDetailsToCompletion(taskId);
        }
    }
    
    /**
     * Rebuilds the device's DeviceToMSSoftware rows. Each distinct PRODUCTID#SERVICEPACKID pair in
     * the report is handled once; for example "12#3" is skipped after its first sighting. For each
     * pair, all stored checks are evaluated in ascending CRTGROUPID order against the agent's
     * value for the same CHECKID. Only rows ending as "Installed" are stored, and the device's old
     * rows are replaced only when at least one is left.
     */
    private void updateWindowsInventory(Integer deviceId, DataObject dobj){
        try{    
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            DataObject inventoryDO = perAPI.constructDataObject();
            Iterator itr = dobj.getRows("MSSoftwareCheck");
            ArrayList updatedList = new ArrayList();
            while(itr.hasNext()){
                Row checkRowTemp = (Row) itr.next();
                Integer productId = (Integer) checkRowTemp.get("PRODUCTID");
                Integer spId = (Integer) checkRowTemp.get("SERVICEPACKID");
                String updateProduct = productId.toString() + "#" + spId.toString();
                if(updatedList.contains(updateProduct)){
                    continue;
                }
                updatedList.add(updateProduct);
                SelectQuery sq = new SelectQueryImpl(new Table("MSSoftwareCheck"));
                sq.addSelectColumn(new Column("MSSoftwareCheck", "*"));
                // The sort by CRTGROUPID puts checks of one group next to each other, which the
                // AND/OR merge below depends on.
                sq.addSortColumn(new SortColumn("MSSoftwareCheck", "CRTGROUPID", true));
                Criteria crt1 = new Criteria(new Column("MSSoftwareCheck", "PRODUCTID"), productId, 0);
                Criteria crt2 = new Criteria(new Column("MSSoftwareCheck", "SERVICEPACKID"), spId, 0);
                Criteria crt = crt1.and(crt2);
                sq.setCriteria(crt);
                DataObject checkDO_DB = perAPI.get(sq);

                Iterator checkItr = checkDO_DB.getRows("MSSoftwareCheck");
                int crtGroupIdTemp = -1;
                while (checkItr.hasNext()) {
                    Row dbCheckRow = (Row) checkItr.next();
                    Long checkId = (Long) dbCheckRow.get("CHECKID");
                    String dbValue = (String) dbCheckRow.get("VALUE");
                    int checkType = Integer.parseInt(dbCheckRow.get("CHECKTYPE").toString());
                    int crtGroupId = ((Integer) dbCheckRow.get("CRTGROUPID")).intValue();

                    crt = new Criteria(new Column("MSSoftwareCheck", "CHECKID"), checkId, 0);
                    Iterator itrAgent = dobj.getRows("MSSoftwareCheck", crt);
                    // A stored check that the agent did not report is skipped and does not move
                    // crtGroupIdTemp.
                    if (itrAgent.hasNext()) {
                        Row checkRow = (Row) itrAgent.next();
                        String value = (String) checkRow.get("VALUE");
                        boolean isSoftwareInstalled = false;
                        if (checkType == KEYCHECK) {
                            isSoftwareInstalled = value.equals("true");
                            logger.log(Level.INFO,"Software Check value : "+value+" : DB Value : "+dbValue+" : CheckType : "+checkType);
                        } else if (checkType == VALUECHECK) {
                            isSoftwareInstalled = value.equals(dbValue);
                            logger.log(Level.INFO,"Software Check value : "+value+" : DB Value : "+dbValue+" : CheckType : "+checkType);
                        } else if (checkType == VERSIONCHECK || checkType == REG_VERSION_CHECK) {
                            // Agent version numbers may use commas; for example "6,0,2900" becomes
                            // "6.0.2900" before comparison. A value equal to both bounds counts as
                            // installed, and otherwise it must be at least MINVERSION and at most
                            // MAXVERSION according to the PMUtil helpers.
                            value = value.replaceAll(",", ".");//Converting the ',' to '.' from Agent
                            String minVersion = (String) dbCheckRow.get("MINVERSION");
                            String maxVersion = (String) dbCheckRow.get("MAXVERSION");
                            if(minVersion.equals(value) && maxVersion.equals(value)){
                                isSoftwareInstalled = true;
                            }else{
                                boolean minVCheck = PMUtil.checkForVerGreaterAndEquals(value, minVersion);
                                boolean maxVCheck = PMUtil.checkForVerLesserAndEquals(value, maxVersion);
                                isSoftwareInstalled = minVCheck && maxVCheck;
                            }
                            logger.log(Level.INFO,"Software Check value : "+value+" : MinVersion : "+minVersion+" : MaxVersion : "+maxVersion+" : CheckType : "+checkType);
                        }
                        logger.log(Level.INFO,"Software Check Status : "+isSoftwareInstalled);
                        Row softwareRow = new Row("DeviceToMSSoftware");
                        softwareRow.set("DEVICEID", deviceId);
                        softwareRow.set("PRODUCTID", productId);
                        softwareRow.set("SERVICEPACKID", spId);
                        if (isSoftwareInstalled) {
                            softwareRow.set("STATUS", "Installed");
                        } else {
                            softwareRow.set("STATUS", "Not Installed");
                        }
                        // The first result for a product and service pack is added as is. Later
                        // results merge with it: a check in the same CRTGROUPID as the previous
                        // evaluated check is ANDed, so Not Installed can replace Installed. A
                        // check in a new group is ORed, so Installed can replace Not Installed.
                        // Example: group 1 has A true and B false, then group 2 has C true. That
                        // gives Installed, then Not Installed, then Installed.
                        Row alreadyPresent = inventoryDO.findRow(softwareRow);
                        if (alreadyPresent == null) {
                            inventoryDO.addRow(softwareRow);
                            logger.log(Level.INFO, "Added the row " + softwareRow);
                        } else {
                            boolean isANDCondition = false;
                            if(crtGroupIdTemp == crtGroupId){
                                isANDCondition = true;
                            }else{
                                isANDCondition = false;
                            }
                            String alreadyPresentStatus = (String) alreadyPresent.get("STATUS");
                            String statusNew = (String) softwareRow.get("STATUS");
                            logger.log(Level.INFO, "The alreadyPresentStatus is " + alreadyPresentStatus);
                            logger.log(Level.INFO, "The statusNew is " + statusNew);
                            logger.log(Level.INFO, "The GroupId Criteria :  " + crtGroupId);
                            if(isANDCondition){
                                if (statusNew.equals("Not Installed") && alreadyPresentStatus.equals("Installed")) {
                                    inventoryDO.updateRow(softwareRow);
                                    logger.log(Level.INFO, "Update the row AND condition " + softwareRow);
                                }
                            }else{
                                if (statusNew.equals("Installed") && alreadyPresentStatus.equals("Not Installed")) {
                                    inventoryDO.updateRow(softwareRow);
                                    logger.log(Level.INFO, "Update the row OR condition " + softwareRow);
                                }
                            }
                        }
                        crtGroupIdTemp = crtGroupId;
                    }
                }
            }
            //Deleting the Not Installed Products
            Criteria crt = new Criteria(new Column("DeviceToMSSoftware", "STATUS"), "Not Installed", 0);
            // Not Installed rows are dropped, so a product absent from the device has no
            // DeviceToMSSoftware row at all.
            inventoryDO.deleteRows("DeviceToMSSoftware", crt);

            // When every product is Not Installed, inventoryDO is empty and the device's existing
            // DeviceToMSSoftware rows stay as they are.
            if (!inventoryDO.isEmpty()) {
                Column critcol = new Column("DeviceToMSSoftware", "DEVICEID");
                Criteria cri1 = new Criteria(critcol, deviceId, 0);
                perAPI.delete(cri1);
                perAPI.add(inventoryDO);
            }
        }catch (DataAccessException daex) {
            logger.log(Level.INFO, "Excpetion while persisting Inventory data ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Excpetion while persisting Inventory data ", re);
        }        
    }

    /**
     * Opens a socket to host agent on port 6001 and sends len as a four-byte big-endian int
     * (DataOutputStream.writeInt), then all of b. The socket is closed after flushing. An
     * IOException is logged without its stack trace.
     */
    private void tempWrite(String agent, byte[] b, int len) {
        try {
            Socket soc = new Socket(agent, 6001);
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
            out.writeInt(len);
            out.write(b);
            out.flush();
            soc.close();
            logger.log(Level.INFO, "Sucessfully sent the data to " + agent);
        } catch (IOException ioex) {
            logger.log(Level.INFO, "Problem in sending data to " + agent);
        }
    }

    /**
     * Returns the parsed DOM, or null after printing the stack trace when parsing or parser setup
     * fails. Callers that use the result directly get a NullPointerException on null.
     */
    private Document getDocument(byte[] dataArg) {
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            docBuilderFactory.setIgnoringComments(true);
            //Agent data is untrusted: no external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Setting any of these features can throw ParserConfigurationException on a parser
            // that does not support it. That is caught below and yields null.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new ByteArrayInputStream(dataArg));
            return doc;
        } catch (FactoryConfigurationError err) {
            err.printStackTrace();
        } catch (ParserConfigurationException exp) {
            exp.printStackTrace();
        } catch (SAXException exp) {
            exp.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Input is MSFileChange joined with FileCheckDetail for one device and task. For each detail
     * row, the reference row with the same FILECHANGEID is compared by
     * PMPatchIdentificationUtil.isFileUptodate with a reference date of 0. The remark it yields is
     * written back to the detail row, and a DeviceToPatch row is merged into dOToAdd. All detail
     * rows are written in one update at the end.
     */
    private void updatePatchStatusFileChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterFile = dataObject.getRows("FileCheckDetail");
            Integer agentId = null;
            while (iterFile.hasNext()) {
                Row fileCheckDetailRow = (Row) iterFile.next();
                Integer agentID = (Integer) fileCheckDetailRow.get("DEVICEID");
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                Integer fileChangeID = (Integer) fileCheckDetailRow.get("FILECHANGEID");
                String fileVersion = (String) fileCheckDetailRow.get("VERSION");
                long fileDate = ((Long) fileCheckDetailRow.get("FILEDATE")).longValue();
                long fileChecksum = ((Long) fileCheckDetailRow.get("CHECKSUM")).longValue();

                Long patchId = (Long) fileCheckDetailRow.get("PATCHID");
                String fileName = (String) fileCheckDetailRow.get("NAME");
                Criteria crt = new Criteria(new Column("MSFileChange", "FILECHANGEID"), fileChangeID, 0);
                Iterator iterMSFile = dataObject.getRows("MSFileChange", crt);
                // Takes the first reference row for this FILECHANGEID; the join that built
                // dataObject supplies it.
                Row fileCheckDetailMSRow = (Row) iterMSFile.next();

                String version = (String) fileCheckDetailMSRow.get("VERSION");
                String strDate = (String) fileCheckDetailMSRow.get("FILEDATE");
                String commandId = (String) fileCheckDetailMSRow.get("COMMANDID");
                long date = 0;
                long checksum = (new Long(fileCheckDetailMSRow.get("CHECKSUM").toString())).longValue();

                logger.log(Level.INFO, "File Checking PatchId : " + patchId + " FileName : " + fileName);
                int status = PMPatchIdentificationUtil.isFileUptodate(version, date, checksum, fileVersion, fileDate, fileChecksum, commandId);
                logger.log(Level.INFO, "The ^^^^^^^^^^^^^^^^^^^^^ status value is " + status);
                String fileCheckRemarks = PMPatchIdentificationUtil.getWindowsFileCheckRemarks(status);
                fileCheckDetailRow.set("REMARKS", fileCheckRemarks);
                dataObject.updateRow(fileCheckDetailRow);
                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentID);
                newRow.set("PATCHID", patchId);
                newRow.set("TASKID", fileCheckDetailRow.get("TASKID"));
System.out.println("The task id is ---------------- "+fileCheckDetailRow.get("TASKID"));
                // Status mapping: 11 gives "Ignore", 0 to 5 give "Available", and any other value
                // gives "Missing". For example, 3 gives Available and 7 gives Missing.
                if(status == 11){
                    newRow.set("STATUS", "Ignore");
                }else if (status == 0 || status == 1 || status == 2 || status == 3 || status == 4 || status == 5) {
                    newRow.set("STATUS", "Available");
                } else {
                    newRow.set("STATUS", "Missing");
                }
                newRow.set("REMARKS", "Testing");
                // Merging when the patch already has a row in dOToAdd: "Missing" replaces any
                // other status, and "Available" replaces "Ignore". Nothing else changes the row.
                // So a patch with two file checks, one Available and one Missing, ends Missing in
                // either order, while Ignore then Available ends Available.
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.INFO, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS");
                    String statusNew = (String) newRow.get("STATUS");
                    logger.log(Level.INFO, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.INFO, "The statusNew is " + statusNew);
                    if(statusNew.equals("Available") && alreadyPresentStatus.equals("Ignore")){
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }else if (statusNew.equals("Missing") && !alreadyPresentStatus.equals("Missing")) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }
                }
            }
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusFileChange ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusFileChange ", re);
        }
    }

    /**
     * Same flow as the file check, but over RegkeyCheckDetail joined with MSRegChange. The result
     * depends only on the agent's DATA: any value other than "" and "-1" counts as present, giving
     * "Available" and the "Registry entry available" remark. For example, "0" gives Available and
     * "-1" gives Missing. The reference REGCHANGEVALUE only appears in the log.
     */
    private void updatePatchStatusRegChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterReg = dataObject.getRows("RegkeyCheckDetail");
            Integer agentId = null;
            while (iterReg.hasNext()) {
                Row regCheckDetailRow = (Row) iterReg.next();
                Integer agentID = (Integer) regCheckDetailRow.get("DEVICEID");
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                String regChgValue = (String) regCheckDetailRow.get("DATA");
                Long patchId = (Long) regCheckDetailRow.get("PATCHID");
                Integer regChangeID = (Integer) regCheckDetailRow.get("REGCHANGEID");

                Criteria crt = new Criteria(new Column("MSRegChange", "REGCHANGEID"), regChangeID, 0);
                Iterator iterMSReg = dataObject.getRows("MSRegChange", crt);
                Row regCheckDetailMSRow = (Row) iterMSReg.next();
                String value = (String) regCheckDetailMSRow.get("REGCHANGEVALUE");

                boolean status = false;
                String regCheckRemarks = "Registry entry not available";
                if (!regChgValue.equals("") && !regChgValue.equals("-1")) {
                    status = true;
                    regCheckRemarks = "Registry entry available";
                }
                regCheckDetailRow.set("REMARKS", regCheckRemarks);
                dataObject.updateRow(regCheckDetailRow);

                logger.log(Level.INFO, "^^^^^^^^^^^^^ Checking Registry PatchId : " + patchId + " : RegChangeId : " + regChangeID);
                logger.log(Level.INFO, "The DB-RegValue : " + value + " : Agent-RegValue : " + regChgValue + " : Status : " + status);
                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentID);
                newRow.set("PATCHID", patchId);
                newRow.set("TASKID", regCheckDetailRow.get("TASKID"));
                if (status) {
                    newRow.set("STATUS", "Available");
                } else {
                    newRow.set("STATUS", "Missing");
                }
                newRow.set("REMARKS", "Testing reg");
                // Same merge rules as the file check: Missing overrides everything and Available
                // overrides Ignore.
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.INFO, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS");
                    String statusNew = (String) newRow.get("STATUS");
                    logger.log(Level.INFO, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.INFO, "The statusNew is " + statusNew);
                    if(statusNew.equals("Available") && alreadyPresentStatus.equals("Ignore")){
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }else if (statusNew.equals("Missing") && !alreadyPresentStatus.equals("Missing")) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }
                }
            }
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusRegChange ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusRegChange ", re);
        }
    }

    /**
     * Same as updatePatchStatusFileChange, but over PMFileCheckDetail joined with MSPMFileChange
     * by PMFILECHANGEID, with the same status codes and the same merge into dOToAdd.
     */
    private void updatePatchStatusPMFileChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterFile = dataObject.getRows("PMFileCheckDetail");
            Integer agentId = null;
            while (iterFile.hasNext()) {
                Row fileCheckDetailRow = (Row) iterFile.next();
                Integer agentID = (Integer) fileCheckDetailRow.get("DEVICEID");
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                Integer fileChangeID = (Integer) fileCheckDetailRow.get("PMFILECHANGEID");
                String fileVersion = (String) fileCheckDetailRow.get("VERSION");
                long fileDate = ((Long) fileCheckDetailRow.get("FILEDATE")).longValue();
                long fileChecksum = ((Long) fileCheckDetailRow.get("CHECKSUM")).longValue();

                Long patchId = (Long) fileCheckDetailRow.get("PATCHID");
                String fileName = (String) fileCheckDetailRow.get("NAME");
                Criteria crt = new Criteria(new Column("MSPMFileChange", "PMFILECHANGEID"), fileChangeID, 0);
                Iterator iterPMFile = dataObject.getRows("MSPMFileChange", crt);
                Row msPMFileChangeRow = (Row) iterPMFile.next();

                String version = (String) msPMFileChangeRow.get("VERSION");
                String strDate = (String) msPMFileChangeRow.get("FILEDATE");
                String commandId = (String) msPMFileChangeRow.get("COMMANDID");
                long date = 0;
                long checksum = (new Long(msPMFileChangeRow.get("CHECKSUM").toString())).longValue();

                logger.log(Level.INFO, "PM File Checking PatchId : " + patchId + " FileName : " + fileName);
                int status = PMPatchIdentificationUtil.isFileUptodate(version, date, checksum, fileVersion, fileDate, fileChecksum, commandId);
                logger.log(Level.INFO, "The ^^^^^^^^^^^^^^^^^^^^^ status value is " + status);
                String fileCheckRemarks = PMPatchIdentificationUtil.getWindowsFileCheckRemarks(status);
                fileCheckDetailRow.set("REMARKS", fileCheckRemarks);
                dataObject.updateRow(fileCheckDetailRow);

                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentID);
                newRow.set("PATCHID", patchId);
                newRow.set("TASKID", fileCheckDetailRow.get("TASKID"));
System.out.println("The task id is ---------------- "+fileCheckDetailRow.get("TASKID"));
                // 11 gives "Ignore", 0 to 5 give "Available", and any other value gives "Missing",
                // as for the file check.
                if(status == 11){
                    newRow.set("STATUS", "Ignore");
                }else if (status == 0 || status == 1 || status == 2 || status == 3 || status == 4 || status == 5) {
                    newRow.set("STATUS", "Available");
                } else {
                    newRow.set("STATUS", "Missing");
                }
                newRow.set("REMARKS", "Testing");
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.INFO, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS");
                    String statusNew = (String) newRow.get("STATUS");
                    logger.log(Level.INFO, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.INFO, "The statusNew is " + statusNew);
                    if(statusNew.equals("Available") && alreadyPresentStatus.equals("Ignore")){
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }else if (statusNew.equals("Missing") && !alreadyPresentStatus.equals("Missing")) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }
                }
            }
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusPMFileChange ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusPMFileChange ", re);
        }
    }

    /**
     * Like the registry check, but the test depends on VALUENAME. When VALUENAME is null or blank,
     * any agent DATA other than "-1" counts as present, so "" counts too. When VALUENAME is set,
     * DATA must equal the reference REGCHANGEVALUE exactly. For example, reference "1" with agent
     * "1" gives Available and agent "0" gives Missing.
     */
    private void updatePatchStatusPMRegChange(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterPMRegKey = dataObject.getRows("PMRegkeyCheckDetail");
            Integer agentId = null;
            while (iterPMRegKey.hasNext()) {
                Row pmRegCheckDetailRow = (Row) iterPMRegKey.next();
                Integer agentID = (Integer) pmRegCheckDetailRow.get("DEVICEID");
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }

                String regChgValue = (String) pmRegCheckDetailRow.get("DATA");
                Long patchId = (Long) pmRegCheckDetailRow.get("PATCHID");
                Integer pmRegChangeID = (Integer) pmRegCheckDetailRow.get("PMREGCHANGEID");

                Criteria crt = new Criteria(new Column("MSPMRegChange", "PMREGCHANGEID"), pmRegChangeID, 0);
                Iterator iterPMRegChange = dataObject.getRows("MSPMRegChange", crt);
                Row pmRegChangeRow = (Row) iterPMRegChange.next();
                String value = (String) pmRegChangeRow.get("REGCHANGEVALUE");
                String valueName = (String) pmRegChangeRow.get("VALUENAME");
                logger.log(Level.INFO, "The VALUENAME in MSPMRegChange : " + valueName);
                boolean status = false;
                if(valueName == null || valueName.trim().equals("")){
                    if(!regChgValue.equals("-1")){
                        status = true;
                    }
                }else{
                    status = value.equals(regChgValue);
                }
                String regCheckRemarks = "Registry entry not available";                
                if (status) {                    
                    regCheckRemarks = "Registry entry available";
                }
                pmRegCheckDetailRow.set("REMARKS", regCheckRemarks);
                dataObject.updateRow(pmRegCheckDetailRow);

                logger.log(Level.INFO, "^^^^^^^^^^^^^ Checking PM Registry PatchId : " + patchId + " : RegChangeId : " + pmRegChangeID);
                logger.log(Level.INFO, "The DB-RegValue : " + value + " : Agent-RegValue : " + regChgValue + " : Status : " + status);
                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentID);
                newRow.set("PATCHID", patchId);
                newRow.set("TASKID", pmRegCheckDetailRow.get("TASKID"));
                if (status) {
                    newRow.set("STATUS", "Available");
                } else {
                    newRow.set("STATUS", "Missing");
                }
                newRow.set("REMARKS", "Testing pq reg");
                // Same merge rules as the other Windows checks.
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.INFO, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS");
                    String statusNew = (String) newRow.get("STATUS");
                    logger.log(Level.INFO, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.INFO, "The statusNew is " + statusNew);
                    if(statusNew.equals("Available") && alreadyPresentStatus.equals("Ignore")){
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }else if (statusNew.equals("Missing") && !alreadyPresentStatus.equals("Missing")) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }
                }
            }
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusPMRegChange ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusRegChange ", re);
        }
    }
    
    /**
     * Runs after all four Windows checks. Any patch still marked "Ignore", meaning no check moved
     * it to Available or Missing, is stored as "Missing". Failures are only logged.
     */
    private void changeStatusIgnoreToMissing(DataObject dOToAdd){
        try{
            Criteria crt = new Criteria(new Column("DeviceToPatch", "STATUS"), "Ignore", 0);
            Iterator itr = dOToAdd.getRows("DeviceToPatch",crt);
            while(itr.hasNext()){
                Row row = (Row)itr.next();
                logger.log(Level.INFO,"Ignore Status Row changing to Missing : "+row);
                row.set("STATUS", "Missing");
                dOToAdd.updateRow(row);
            }
        }catch(DataAccessException daex){
            logger.log(Level.INFO, "Unable to change Ignore status to Missing ", daex);
        }
    }
    
    /**
     * Collects configuration patch ids for the device's OS product and service pack, both resolved
     * from the names in device info. It adds those for every product and service pack in the
     * device's stored DeviceToMSSoftware rows. Each id becomes an "Informational" DeviceToPatch
     * row, and a row that already exists has its status overwritten. A patch listed twice is
     * simply set to Informational again.
     */
    private void updateWithWindowsConfigurationPatches(Integer agentId, Long taskId, DataObject dOToAdd){
        try{
            Properties deviceInfoProp = PMUtil.getDeviceInfo(agentId);
            String productName = (String) deviceInfoProp.get("OSNAME");
            String spName = (String) deviceInfoProp.get("OSSERVICEPACK");
            Integer osId = PMUtil.getProductId(productName);
            Integer osSpId = PMUtil.getServicePackId(spName);
            ArrayList patchIdList = getWindowsConfigurationPatches(osId, osSpId);

            //Getting Security Update Installed Software specific Informational Patches
            DataObject softwareInstalledDO = ScanUtil.getMSSoftwareInstalled(agentId);
            if(!softwareInstalledDO.isEmpty()){
                Iterator itr = softwareInstalledDO.getRows("DeviceToMSSoftware");
                while(itr.hasNext()){
                    Row row = (Row) itr.next();
                    Integer productId = (Integer) row.get("PRODUCTID");
                    Integer spId = (Integer) row.get("SERVICEPACKID");
                    ArrayList list = getWindowsConfigurationPatches(productId, spId);
                    patchIdList.addAll(list);
                }
            }
            int size = patchIdList.size();
            for(int i=0;i<size;i++){
                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentId);
                newRow.set("PATCHID", patchIdList.get(i));
                newRow.set("TASKID", taskId);
                newRow.set("STATUS", "Informational");
                newRow.set("REMARKS", "Informational Patch");
                Row existingRow = dOToAdd.findRow(newRow);
                if(existingRow != null){
                    logger.log(Level.INFO,"Changing the Missing/Available Status patch to Informational : "+existingRow);
                    existingRow.set("STATUS", "Informational");
                    dOToAdd.updateRow(existingRow);
                }else{
                   dOToAdd.addRow(newRow); 
                }            
            }
        }catch(DataAccessException dae){
            logger.log(Level.INFO,"Error in getting informational patches", dae);
        }catch(RemoteException re){
            logger.log(Level.INFO,"Error in getting informational patches", re);
        }
    }
    
    /**
     * Returns the PATCHID of every Patch with ISCONFIGURATION true that is linked through
     * MSAffectedServicePack to this product and service pack. An empty result gives an empty list,
     * never null. Query failures propagate to the caller.
     */
    private ArrayList getWindowsConfigurationPatches(Integer productId, Integer spId) throws DataAccessException, RemoteException{
        ArrayList list = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("MSAffectedServicePack"));
        Join join1 = new Join("MSAffectedServicePack", "Patch",
                new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        sq.addJoin(join1);
        sq.addSelectColumn(new Column("Patch", "PATCHID"));
        Criteria crt1 = new Criteria(new Column("Patch", "ISCONFIGURATION"), new Boolean(true), 0);
        Criteria crt2 = new Criteria(new Column("MSAffectedServicePack", "PRODUCTID"), productId, 0);
        Criteria crt3 = new Criteria(new Column("MSAffectedServicePack", "SERVICEPACKID"), spId, 0);
        Criteria crt = crt1.and(crt2).and(crt3);
        sq.setCriteria(crt);
        PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
        DataObject dataObject = perAPI.get(sq);
        if(!dataObject.isEmpty()){
            Iterator itr = dataObject.getRows("Patch");
            while(itr.hasNext()){
                Row row = (Row)itr.next();
                Long patchId = (Long) row.get("PATCHID");
                list.add(patchId);
            }
            return list;
        }
        return list;
    }
    
    /**
     * Linux counterpart of updateWithWindowsConfigurationPatches. The patches come only from the
     * device's OSID, with no installed-software lookup, and existing rows are overwritten to
     * "Informational" in the same way.
     */
    private void updateWithLinuxConfigurationPatches(Integer agentId, Long taskId, DataObject dOToAdd){
        try{
            Properties deviceInfoProp = PMUtil.getDeviceInfo(agentId);
            Integer osId = (Integer) deviceInfoProp.get("OSID");
            ArrayList patchIdList = getLinuxConfigurationPatches(osId);
            int size = patchIdList.size();
            for(int i=0;i<size;i++){
                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentId);
                newRow.set("PATCHID", patchIdList.get(i));
                newRow.set("TASKID", taskId);
                newRow.set("STATUS", "Informational");
                newRow.set("REMARKS", "Informational Patch");
                Row existingRow = dOToAdd.findRow(newRow);
                if(existingRow != null){
                    logger.log(Level.INFO,"Changing the Missing/Available Status patch to Informational : "+existingRow);
                    existingRow.set("STATUS", "Informational");
                    dOToAdd.updateRow(existingRow);
                }else{
                   dOToAdd.addRow(newRow); 
                }            
            }
        }catch(DataAccessException dae){
            logger.log(Level.INFO,"Error in getting informational patches", dae);
        }catch(RemoteException re){
            logger.log(Level.INFO,"Error in getting informational patches", re);
        }
    }
    
    /**
     * Returns the PATCHID of every configuration Patch linked through AffectedProduct to the given
     * product id. The list is empty when none match.
     */
    private ArrayList getLinuxConfigurationPatches(Integer productId) throws DataAccessException, RemoteException{
        ArrayList list = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("AffectedProduct"));
        Join join1 = new Join("AffectedProduct", "Patch",
                new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        sq.addJoin(join1);
        sq.addSelectColumn(new Column("Patch", "PATCHID"));
        Criteria crt1 = new Criteria(new Column("Patch", "ISCONFIGURATION"), new Boolean(true), 0);
        Criteria crt2 = new Criteria(new Column("AffectedProduct", "PRODUCTID"), productId, 0);
        Criteria crt = crt1.and(crt2);
        sq.setCriteria(crt);
        PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
        DataObject dataObject = perAPI.get(sq);
        if(!dataObject.isEmpty()){
            Iterator itr = dataObject.getRows("Patch");
            while(itr.hasNext()){
                Row row = (Row) itr.next();
                Long patchId = (Long) row.get("PATCHID");
                list.add(patchId);
            }
            return list;
        }
        return list;
    }

    /**
     * Loads every MSFileChange column joined to the FileCheckDetail rows of one device and task.
     * The result feeds updatePatchStatusFileChange, which looks up the reference row for each
     * detail row inside it. This and the three similar builders below use the static
     * DataAccess.get rather than the remote API.
     */
    private DataObject getFileChangeAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSFileChange"));
        Column col1 = new Column("MSFileChange", "*");
        Column col2 = new Column("FileCheckDetail", "*");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        Join join1 = new Join("MSFileChange", "FileCheckDetail", new String[]{"FILECHANGEID"}, new String[]{"FILECHANGEID"}, 2);
        selectQuery.addJoin(join1);

        Column critcol1 = new Column("FileCheckDetail", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("FileCheckDetail", "TASKID");
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject fileChgDO = DataAccess.get(selectQuery);
        return fileChgDO;
    }

    /**
     * Loads MSRegChange joined to the RegkeyCheckDetail rows of one device and task, for
     * updatePatchStatusRegChange.
     */
    private DataObject getRegChangeAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSRegChange"));
        Column col1 = new Column("MSRegChange", "*");
        Column col2 = new Column("RegkeyCheckDetail", "*");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        Join join1 = new Join("MSRegChange", "RegkeyCheckDetail", new String[]{"REGCHANGEID"}, new String[]{"REGCHANGEID"}, 2);
        selectQuery.addJoin(join1);

        Column critcol1 = new Column("RegkeyCheckDetail", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("RegkeyCheckDetail", "TASKID");
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject regChgDO = DataAccess.get(selectQuery);
        return regChgDO;
    }

    /**
     * Loads MSPMFileChange joined to the PMFileCheckDetail rows of one device and task, for
     * updatePatchStatusPMFileChange.
     */
    private DataObject getPMFileChangeAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSPMFileChange"));
        Column col1 = new Column("MSPMFileChange", "*");
        Column col2 = new Column("PMFileCheckDetail", "*");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        Join join1 = new Join("MSPMFileChange", "PMFileCheckDetail", new String[]{"PMFILECHANGEID"}, new String[]{"PMFILECHANGEID"}, 2);
        selectQuery.addJoin(join1);

        Column critcol1 = new Column("PMFileCheckDetail", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("PMFileCheckDetail", "TASKID");
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject fileChgDO = DataAccess.get(selectQuery);
        return fileChgDO;
    }

    /**
     * Loads MSPMRegChange joined to the PMRegkeyCheckDetail rows of one device and task, for
     * updatePatchStatusPMRegChange.
     */
    private DataObject getPMRegChangeAsDO(Integer agentId, Long taskId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("MSPMRegChange"));
        Column col1 = new Column("MSPMRegChange", "*");
        Column col2 = new Column("PMRegkeyCheckDetail", "*");
        selectQuery.addSelectColumn(col1);
        selectQuery.addSelectColumn(col2);
        Join join1 = new Join("MSPMRegChange", "PMRegkeyCheckDetail", new String[]{"PMREGCHANGEID"}, new String[]{"PMREGCHANGEID"}, 2);
        selectQuery.addJoin(join1);
        Column critcol1 = new Column("PMRegkeyCheckDetail", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("PMRegkeyCheckDetail", "TASKID");
        Criteria cri2 = new Criteria(critcol2, taskId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);
        DataObject regChgDO = DataAccess.get(selectQuery);
        return regChgDO;
    }
    
    /**
     * Chains Patch to LinuxPatch to LinuxCheckDetail on PATCHID and keeps the rows of one device
     * and task. The result holds both LinuxPatch and LinuxCheckDetail rows for
     * updatePatchStatusLinux.
     */
    private DataObject getRPMDetailAsDO(Integer agentId, Long scanId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Patch"));
        Column col1 = new Column("Patch", "PATCHID");
        Column col2 = new Column("LinuxPatch", "*");
        Column col3 = new Column("LinuxCheckDetail", "*");
        List colList = new ArrayList();
        colList.add(col1);
        colList.add(col2);
        colList.add(col3);
        selectQuery.addSelectColumns(colList);
        Join join1 = new Join("Patch", "LinuxPatch", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        Join join2 = new Join("LinuxPatch", "LinuxCheckDetail", new String[]{"PATCHID"}, new String[]{"PATCHID"}, 2);
        selectQuery.addJoin(join1);
        selectQuery.addJoin(join2);

        Column critcol1 = new Column("LinuxCheckDetail", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        Column critcol2 = new Column("LinuxCheckDetail", "TASKID");
        Criteria cri2 = new Criteria(critcol2, scanId, 0);
        cri1 = cri1.and(cri2);
        selectQuery.setCriteria(cri1);

        DataObject rpmChgDO = DataAccess.get(selectQuery);
        return rpmChgDO;
    }

    /**
     * Joins DeviceInfo.OSID to Product.PRODUCTID and returns the product NAME. It returns null
     * when the device has no matching Product row, and processScanData then skips the
     * DeviceToPatch rebuild.
     */
    private String getOSForDevice(Integer agentId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo"));
        Column col1 = new Column("DeviceInfo", "*");
        selectQuery.addSelectColumn(col1);
        Column col2 = new Column("Product", "*");
        selectQuery.addSelectColumn(col2);
        Column critcol1 = new Column("DeviceInfo", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        selectQuery.setCriteria(cri1);

        Join join = new Join("DeviceInfo", "Product", new String[]{"OSID"}, new String[]{"PRODUCTID"}, 2);
        selectQuery.addJoin(join);
        DataObject osDO = DataAccess.get(selectQuery);
        Row osRow = osDO.getFirstRow("Product");

        if (osRow == null) {
            return null;
        }

        String osName = (String) osRow.get("NAME");
        return osName;
    }
    
    /**
     * Returns the device's TYPE column, for example "Windows" or "Linux" as compared by the
     * caller, or null when the device has no row.
     */
    private String getTypeForDevice(Integer agentId) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("DeviceInfo"));
        Column col1 = new Column("DeviceInfo", "DEVICEID");
        selectQuery.addSelectColumn(col1);
        Column col2 = new Column("DeviceInfo", "TYPE");
        selectQuery.addSelectColumn(col2);
        Column critcol1 = new Column("DeviceInfo", "DEVICEID");
        Criteria cri1 = new Criteria(critcol1, agentId, 0);
        selectQuery.setCriteria(cri1);
        DataObject osDO = DataAccess.get(selectQuery);
        Row osRow = osDO.getFirstRow("DeviceInfo");
        if (osRow == null) {
            return null;
        }
        String osName = (String) osRow.get("TYPE");
        return osName;
    }
    
    /**
     * Pairs each LinuxCheckDetail row with the LinuxPatch row at the same position in iteration.
     * The two tables therefore need their rows in matching order and count. isRPMUptodate statuses
     * 0 and 1 give "Available" and any other value gives "Missing". Only Missing overrides an
     * existing row, since Linux checks produce no Ignore. The updated detail remarks are written
     * in one update at the end.
     */
    private void updatePatchStatusLinux(DataObject dataObject, DataObject dOToAdd) {
        try {
            Iterator iterLinuxPatch = dataObject.getRows("LinuxPatch");
            Iterator iterLinuxCheck = dataObject.getRows("LinuxCheckDetail");
            
            Integer agentId = null;
            while (iterLinuxCheck.hasNext()) {
                Row linuxCheckDetailRow = (Row) iterLinuxCheck.next();
                Integer agentID = (Integer) linuxCheckDetailRow.get("DEVICEID");
                if (agentId == null) {
                    agentId = new Integer(agentID.intValue());
                }
                
                String appNameAgent = (String) linuxCheckDetailRow.get("APPNAME");
                String appVersionAgent = (String) linuxCheckDetailRow.get("APPVERSION");
                String appReleaseAgent = (String) linuxCheckDetailRow.get("APPRELEASE");

                Long patchId = (Long) linuxCheckDetailRow.get("PATCHID");
                Row linuxPatchRow = (Row) iterLinuxPatch.next();
                
                String appName = (String) linuxPatchRow.get("APPNAME");
                String appVersion = (String) linuxPatchRow.get("APPVERSION");
                String appRelease = (String) linuxPatchRow.get("APPRELEASE");                
                
                int status = PMPatchIdentificationUtil.isRPMUptodate(appName, appVersion, appRelease, appNameAgent, appVersionAgent, appReleaseAgent);
                String linuxCheckRemarks = PMPatchIdentificationUtil.getLinuxAppCheckRemarks(status);
                linuxCheckDetailRow.set("REMARKS", linuxCheckRemarks);
                dataObject.updateRow(linuxCheckDetailRow);
                
                logger.log(Level.INFO, "The ???????????????????????? status value is " + status);
                Row newRow = new Row("DeviceToPatch");
                newRow.set("DEVICEID", agentID);
                newRow.set("PATCHID", patchId);
                newRow.set("TASKID", linuxCheckDetailRow.get("TASKID"));
                if (status == 0 || status == 1) {
                    newRow.set("STATUS", "Available");
                } else {
                    newRow.set("STATUS", "Missing");
                }
                newRow.set("REMARKS", "Testing reg");
                Row alreadyPresent = dOToAdd.findRow(newRow);
                if (alreadyPresent == null) {
                    dOToAdd.addRow(newRow);
                    logger.log(Level.INFO, "Added the row " + newRow);
                } else {
                    String alreadyPresentStatus = (String) alreadyPresent.get("STATUS");
                    String statusNew = (String) newRow.get("STATUS");
                    logger.log(Level.INFO, "The alreadyPresentStatus is " + alreadyPresentStatus);
                    logger.log(Level.INFO, "The statusNew is " + statusNew);
                   if (statusNew.equals("Missing") && !alreadyPresentStatus.equals("Missing")) {
                        dOToAdd.updateRow(newRow);
                        logger.log(Level.INFO, "Updated the row " + newRow);
                    }
                }
            }
            PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
            perAPI.update(dataObject);
        } catch (DataAccessException daex) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusLinux ", daex);
        } catch (RemoteException re) {
            logger.log(Level.INFO, "Unable to update patch details updatePatchStatusLinux ", re);
        }
    }

    /**
     * Static, so a listener registered here is seen by every handler instance. Registering again
     * with the same id replaces the earlier listener.
     */
    public static void addDeviceCommunicationListener(int uniqueID, AgentCommunicationListener listener) {
        agentCommListeners.put(new Integer(uniqueID), listener);
    }

    /**
     * Calls each registered listener with its id and the agent id, in registration order. A
     * listener that returns true is removed through the iterator, the supported way to delete from
     * the map while iterating over its key set.
     */
    private void notifyListeners(int agentID) {
        Iterator iterator = agentCommListeners.keySet().iterator();
        while (iterator.hasNext()) {
            Integer uniqueReqNo = (Integer) iterator.next();
            AgentCommunicationListener agentDataListener = (AgentCommunicationListener) agentCommListeners.get(uniqueReqNo);
            if (agentDataListener.receivedData(uniqueReqNo.intValue(), agentID)) {
                iterator.remove();
            }
        }
    }

    /**
     * A null argument is rejected. The properties read later are admin_loginname, admin_password,
     * guest_loginname, guest_password, globalcredname and protocol.
     */
    public void setUserCredentials(Properties userProp) {
        if (userProp == null) {
            throw new IllegalArgumentException("The user credential properites cannot be null;");
        }
        this.userCredentials = userProp;
    }
    
    /**
     * Does nothing when PMUtil.generateTaskRemarks returns null. For task types 9, 2, 6 and 13,
     * the new remarks are appended to any stored ones with a space, so "A" and "B" give "A B".
     * Every DeviceToScanInfo row of the task also gets TASKSCANTIME set to the same completion
     * time. The task is then marked COMPLETED with that time and remarks, and any exception is
     * logged.
     */
    public static void updatePMTaskDetailsToCompletion(Long taskId) {
        String remarks = PMUtil.generateTaskRemarks(taskId);
        if (remarks != null) {
            try {
                Long completionTime = new Long(System.currentTimeMillis());
                
                DataObject pmTaskDetailsDO = PMUtil.getPMTaskDetailsDO(taskId);
                Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("PMTaskDetails");
                int operationType = ((Integer) pmTaskDetailsRow.get("TYPE")).intValue();
                if (operationType == 9 || operationType == 2 || operationType == 6 || operationType == 13) {
                    String oldRemarks = (String) pmTaskDetailsRow.get("REMARKS");
                    if(oldRemarks != null && !oldRemarks.equals("")){
                        remarks = oldRemarks + " "+remarks;
                    }
                    PersistenceRemote perAPI = PMUtil.getPersistenceRemote();
                    Criteria crt = new Criteria(new Column("DeviceToScanInfo", "TASKID"), taskId, 0);
                    DataObject deviceToScanInfoDO = perAPI.get("DeviceToScanInfo", crt);
                    Iterator itr = deviceToScanInfoDO.getRows("DeviceToScanInfo");
                    while (itr.hasNext()) {
                        Row row = (Row) itr.next();
                        row.set("TASKSCANTIME", completionTime);
                        deviceToScanInfoDO.updateRow(row);
                    }
                    perAPI.update(deviceToScanInfoDO);
                }
                Properties props = new Properties();
                props.setProperty("STATUS", "COMPLETED");
                props.put("COMPLETIONTIME", completionTime);
                props.put("REMARKS", remarks);
                PMUtil.updatePMTaskDetails(taskId, props);
            } catch (Exception ex) {
                logger.log(Level.INFO, "Inside updatePMTaskDetailsToCompletion : ", ex);
            }
        }
    }
    
    /**
     * Finds the DeviceAuditInfo row by task id and current device name. "Completed" becomes
     * "Success" with a fixed remark, and "Failed" becomes "Failed" with the scan remarks appended.
     * Any other scan status writes the stored values back unchanged. Lookup and update errors are
     * passed to the caller.
     */
    private static void updateDeviceAuditInfo(Long taskId, Integer agentId, String scanStatus, String scanRemarks) throws DataAccessException, RemoteException {
        PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
        
        Properties prop = PMUtil.getDeviceInfo(agentId);
        String deviceName = prop.getProperty("DEVICENAME");
        Row deviceAuditInfoRow = new Row("DeviceAuditInfo");
        deviceAuditInfoRow.set("TASKID", taskId);
        deviceAuditInfoRow.set("DEVICENAME", deviceName);
        DataObject updateDO = persistenceAPI.get("DeviceAuditInfo", deviceAuditInfoRow);
        Row updateRow = updateDO.getFirstRow("DeviceAuditInfo");
        String status = (String) updateRow.get("STATUS");
        String remarks = (String) updateRow.get("REMARKS");
        if (scanStatus.equals("Completed")) {
            status = "Success";
            remarks = "System added and scanned successfully.";
        } else if (scanStatus.equals("Failed")) {
            status = "Failed";
            remarks = "System added successfully. Scan Failed : " + scanRemarks;
        }
        updateRow.set("STATUS", status);
        updateRow.set("REMARKS", remarks);
        updateDO.updateRow(updateRow);
        persistenceAPI.update(updateDO);
    }
    
    /**
     * Marks every "Running" DeviceToScanInfo row of the device as Failed with an abort remark and
     * writes them in one update. Only then does it complete each affected task, once per row, so a
     * task with two running rows is completed twice. Database errors are logged and end the
     * method.
     */
    public static void updateRunningScanStatus(Integer deviceId){
        try{
            PersistenceRemote persistenceAPI = PMUtil.getPersistenceRemote();
            Criteria crt1 = new Criteria(new Column("DeviceToScanInfo", "DEVICEID"), deviceId, 0);
            Criteria crt2 = new Criteria(new Column("DeviceToScanInfo", "SCANSTATUS"), "Running", 0);
            Criteria crt = crt1.and(crt2);
            DataObject dobj = persistenceAPI.get("DeviceToScanInfo", crt);
            if (!dobj.isEmpty()) {                
                Iterator itr = dobj.getRows("DeviceToScanInfo");
                ArrayList taskIdList = new ArrayList();
                while(itr.hasNext()){
                    Row row = (Row) itr.next();
                    row.set("SCANSTATUS", "Failed");
                    row.set("REMARKS", "No response has been received for the scan. Task aborted.");
                    logger.log(Level.INFO,"Changing the Scan Running Status of the Row : "+row);
                    dobj.updateRow(row);
                    taskIdList.add((Long)row.get("TASKID"));
                }
                persistenceAPI.update(dobj);
                int size = taskIdList.size();
                for(int i=0;i<size;i++){
                    Long taskId = (Long) taskIdList.get(i);
                    updatePMTaskDetailsToCompletion(taskId);
                }
            }
        }catch(DataAccessException daex){
            logger.log(Level.INFO,"Exception ", daex);
        }catch(RemoteException re){
            logger.log(Level.INFO,"Exception ", re);
        }
    }

    /**
     * Empty class whose only use here is as the monitor behind lockObj.
     */
    private static class LockObject {
    }

}
