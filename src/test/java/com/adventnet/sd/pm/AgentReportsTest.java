package com.adventnet.sd.pm;

import static host.TestDatabase.add;
import static com.adventnet.sd.pm.Agent.await;
import static com.adventnet.sd.pm.Agent.get;
import static com.adventnet.sd.pm.Agent.quietly;
import static host.TestDatabase.row;
import static com.adventnet.sd.pm.Agent.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import host.Server;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What agents report to the running server (issue 5): each report is a frame over TLS to PMServer. */
class AgentReportsTest {
    static Server server;
    static Integer linux;

    @BeforeAll
    static void start() throws Exception {
        server = Agent.startServer();
        add(row("Product", "PRODUCTID", 10001, "NAME", "Red Hat Enterprise Linux", "VERSION", "4"));
        linux = (Integer) add(row("DeviceInfo", "NAME", "lin1.example", "TYPE", "Linux", "OSID", 10001, "ARCHITECTURE", "x86_64",
                "MODE", "Agent", "IPADDRESS", "127.0.0.1")).get("DEVICEID");
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static Long task(int type) throws Exception {
        return (Long) add(row("PMTaskDetails", "TYPE", type, "STATUS", "RUNNING", "CREATIONTIME", System.currentTimeMillis())).get("TASKID");
    }

    static String status(Long taskId) throws Exception {
        return (String) value("PMTaskDetails", "TASKID", taskId, "STATUS");
    }

    @Test
    void deviceInfoPastTheLicenceGateStoresDeviceGroupsAndProtocol_andAnAgentsOwnReportStopsAtTheGate() throws Exception {
        Long taskId = task(1);
        add(row("DeviceAuditInfo", "TASKID", taskId, "DEVICENAME", "lin2.example", "STATUS", "Running", "REMARKS", ""));
        DataObject reply = DataAccess.constructDataObject();
        reply.addRow(row("DeviceInfo", "NAME", "lin2.example", "TYPE", "Linux", "OSID", 10001, "MODE", "Remote", "ARCHITECTURE", "x86_64"));
        reply.addRow(row("DeviceAuditInfo", "TASKID", taskId, "DEVICENAME", "lin2.example", "STATUS", "Success", "REMARKS", "Added"));
        PMDataHandler handler = new PMDataHandler();
        Properties credentials = new Properties();
        credentials.setProperty("protocol", "ssh");
        credentials.setProperty("admin_loginname", "root");
        credentials.setProperty("admin_password", "secret");
        handler.setUserCredentials(credentials);
        Method past = PMDataHandler.class.getDeclaredMethod("processDeviceInfoData", DataObject.class);
        past.setAccessible(true);
        past.invoke(handler, reply);

        Integer id = (Integer) value("DeviceInfo", "NAME", "lin2.example", "DEVICEID");
        Set<Object> groups = new HashSet<>();
        for (Iterator it = get("DeviceToGroup", "DEVICEID", id).getRows("DeviceToGroup"); it.hasNext();) {
            groups.add(value("DeviceGroup", "GROUPID", ((Row) it.next()).get("GROUPID"), "GROUPNAME"));
        }
        assertEquals(Set.of("All Systems", "Linux", "Red Hat"), groups);
        assertEquals("ssh", value("DeviceProtocol", "DEVICEID", id, "PROTOCOL"));
        assertEquals("root", value("DeviceCredential", "DEVICEID", id, "ADMIN_LOGINNAME"));
        assertEquals("COMPLETED", status(taskId));
        assertEquals("1 succeeded, 0 failed", value("PMTaskDetails", "TASKID", taskId, "REMARKS"));

        Agent.report("<DeviceInfo NAME=\"lin3.example\" TYPE=\"Linux\" IPADDRESS=\"127.0.0.1\" MODE=\"Agent\" STATUSUPDATETIME=\"1\""
                + " INSTALLATIONTIME=\"1\"><DeviceToOS OPERATINGSYSTEM=\"Red Hat Enterprise Linux\" VERSION=\"4\"/></DeviceInfo>");
        Thread.sleep(1500);
        assertTrue(get("DeviceInfo", "NAME", "lin3.example").isEmpty(), "the licence refuses one more system");
    }

    @Test
    void scanReportStoresCheckDetailsAndWorksOutMissingPatches_listenerSeesProgress() throws Exception {
        Long patch = (Long) add(row("Patch", "NAME", "openssl-update", "ISCONFIGURATION", false)).get("PATCHID");
        add(row("LinuxPatch", "PATCHID", patch, "APPNAME", "openssl", "APPVERSION", "0.9.8", "APPRELEASE", "5", "ARCHITECTURE", "x86_64"));
        add(row("AffectedProduct", "PATCHID", patch, "PRODUCTID", 10001));
        Long taskId = task(2);
        add(row("DeviceToScanInfo", "TASKID", taskId, "DEVICEID", linux, "SCANSTATUS", "Running", "REMARKS", ""));
        ServerMessageListenerImpl listener = new ServerMessageListenerImpl(taskId);
        MessageBoard.getInstance().addListener(taskId, listener);
        StringWriter page = new StringWriter();
        Thread printer = new Thread(() -> listener.start(new PrintWriter(page)));
        printer.start();

        Agent.report("#2#<Scan><OperationType ID=\"2\"/><DeviceToScanInfo TASKID=\"" + taskId + "\" DEVICEID=\"" + linux
                + "\" SCANSTATUS=\"Completed\" REMARKS=\"Scan done\"/><LinuxCheckDetail TASKID=\"" + taskId + "\" DEVICEID=\"" + linux
                + "\" PATCHID=\"" + patch + "\" APPNAME=\"openssl\" APPVERSION=\"0.9.7\" APPRELEASE=\"1\"/></Scan>");
        await(() -> quietly(() -> "COMPLETED".equals(status(taskId))));
        listener.stop();
        printer.join(5000);

        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
        assertEquals("0.9.7", value("LinuxCheckDetail", "TASKID", taskId, "APPVERSION"));
        DataObject patches = get("DeviceToPatch", "DEVICEID", linux);
        assertEquals(patch, patches.getFirstRow("DeviceToPatch").get("PATCHID"));
        assertEquals("Missing", patches.getFirstRow("DeviceToPatch").get("STATUS"));
        assertEquals("1 succeeded, 0 failed", value("PMTaskDetails", "TASKID", taskId, "REMARKS"));
        assertTrue(page.toString().contains("setCommentaryMessage('Scanning system lin1.example completed. Remarks : Scan done')"), page.toString());
    }

    @Test
    void patchAndServicePackResultsUpdateStatusAndAudit() throws Exception {
        Long patch = (Long) add(row("Patch", "NAME", "kernel-update", "ISCONFIGURATION", false)).get("PATCHID");
        Integer sp = (Integer) add(row("MSServicePack", "NAME", "SP2")).get("SERVICEPACKID");
        Long push = task(5);
        add(row("DeviceToPatchStatus", "DEVICEID", linux, "PATCHID", patch, "TASKID", push, "STATUS", "Running"));
        add(row("DevicePatchStatusAuditInfo", "TASKID", push, "DEVICEID", linux, "PATCHID", patch, "STATUS", "Running"));
        Long install = task(12);
        add(row("DeviceToServicePack", "DEVICEID", linux, "SERVICEPACKID", sp, "TASKID", install, "STATUS", "Running"));
        add(row("DeviceSPStatusAuditInfo", "TASKID", install, "DEVICEID", linux, "SERVICEPACKID", sp, "STATUS", "Running"));

        Agent.report("<PatchPush><DeviceToPatchStatus DEVICEID=\"" + linux + "\" PATCHID=\"" + patch + "\" TASKID=\"" + push
                + "\" STATUS=\"Installed\" REMARKS=\"done\"/></PatchPush>");
        Agent.report("<SPInstallation><DeviceToServicePack DEVICEID=\"" + linux + "\" SERVICEPACKID=\"" + sp + "\" TASKID=\"" + install
                + "\" STATUS=\"Failed\" REMARKS=\"no space\"/></SPInstallation>");
        await(() -> quietly(() -> "COMPLETED".equals(status(push)) && "COMPLETED".equals(status(install))));

        assertEquals("Installed", value("DeviceToPatchStatus", "TASKID", push, "STATUS"));
        assertEquals("done", value("DevicePatchStatusAuditInfo", "TASKID", push, "REMARKS"));
        assertEquals("1 succeeded, 0 failed", value("PMTaskDetails", "TASKID", push, "REMARKS"));
        assertEquals("Failed", value("DeviceToServicePack", "TASKID", install, "STATUS"));
        assertEquals("no space", value("DeviceSPStatusAuditInfo", "TASKID", install, "REMARKS"));
        assertEquals("0 succeeded, 1 failed", value("PMTaskDetails", "TASKID", install, "REMARKS"));
    }

    @Test
    void inventoryStoresTheSoftwareFound() throws Exception {
        add(row("Product", "PRODUCTID", 300, "NAME", "Office", "VERSION", "2003"));
        Integer sp = (Integer) add(row("MSServicePack", "NAME", "Office SP1")).get("SERVICEPACKID");
        Integer desktop = (Integer) add(row("DeviceInfo", "NAME", "win1.example", "TYPE", "Windows", "MODE", "Agent")).get("DEVICEID");
        Long check = (Long) add(row("MSSoftwareCheck", "PRODUCTID", 300, "SERVICEPACKID", sp, "CHECKTYPE", 3, "VALUE", "",
                "CRTGROUPID", 1, "MINVERSION", "11.0", "MAXVERSION", "11.9")).get("CHECKID");
        Long taskId = task(6);
        add(row("DeviceToScanInfo", "TASKID", taskId, "DEVICEID", desktop, "SCANSTATUS", "Running", "REMARKS", ""));

        Agent.report("<Inventory><OperationType ID=\"6\"/><DeviceToScanInfo TASKID=\"" + taskId + "\" DEVICEID=\"" + desktop
                + "\" SCANSTATUS=\"Completed\" REMARKS=\"\"/><MSSoftwareCheck CHECKID=\"" + check + "\" PRODUCTID=\"300\" SERVICEPACKID=\""
                + sp + "\" VALUE=\"11,0,5614\"/></Inventory>");
        await(() -> quietly(() -> "COMPLETED".equals(status(taskId))));

        DataObject software = get("DeviceToMSSoftware", "DEVICEID", desktop);
        assertEquals(300, software.getFirstRow("DeviceToMSSoftware").get("PRODUCTID"));
        assertEquals("Installed", software.getFirstRow("DeviceToMSSoftware").get("STATUS"));
    }

    @Test
    void rejectedFramesLeaveTheDatabaseAsItWas() throws Exception {
        Long taskId = task(2);
        add(row("DeviceToScanInfo", "TASKID", taskId, "DEVICEID", linux, "SCANSTATUS", "Running", "REMARKS", ""));
        String before = get("DeviceToScanInfo", "TASKID", taskId).toString() + get("PMTaskDetails", "TASKID", taskId);
        Agent.report("<Scan><DeviceToScanInfo TASKID=\"" + taskId + "\" DEVICEID=\"" + linux + "\" SCANSTATUS=\"Completed\"");
        Agent.report("<Unknown><DeviceToScanInfo TASKID=\"" + taskId + "\" DEVICEID=\"" + linux + "\" SCANSTATUS=\"Completed\"/></Unknown>");
        Agent.report("#2");
        assertEquals(before, get("DeviceToScanInfo", "TASKID", taskId).toString() + get("PMTaskDetails", "TASKID", taskId));
    }
}
