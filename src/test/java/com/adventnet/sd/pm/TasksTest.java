/*
 * Drives the server's work engine end to end. Each test builds task properties and hands them to
 * PMTaskScheduler, using executeNow for tasks that run at once and addSchedule for stored
 * schedules. It then waits until the PMTaskDetails row for the returned task id reads COMPLETED
 * and checks the rows the task wrote. Requests reach an in-process Agent whose replies come from
 * answer and results, which echo each request back marked done with fixed installed versions, so
 * outcomes such as Missing patches are predictable. The server, the agent and the device, product
 * and patch rows are set up once in start and shared, so tests that count sent requests clear
 * agent.requests first.
 */
package com.adventnet.sd.pm;

import static host.TestDatabase.add;
import static com.adventnet.sd.pm.Agent.await;
import static com.adventnet.sd.pm.Agent.get;
import static com.adventnet.sd.pm.Agent.quietly;
import static host.TestDatabase.row;
import static com.adventnet.sd.pm.Agent.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.DataObject;
import com.adventnet.sd.pm.server.message.MessageBoard;
import com.adventnet.sd.pm.server.message.ServerMessageListenerImpl;
import com.adventnet.sd.pm.server.device.DeviceCommunicationFactory;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import host.Server;
import host.TelnetResponder;
import com.adventnet.persistence.DataAccess;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import java.util.Map;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Tasks the server sends to managed systems (issue 6), run by the work engine against an agent on this machine. */
class TasksTest {
    /**
     * Replaced by the restart test with a fresh Server, so stop() stops whichever instance is
     * current at the end.
     */
    static Server server;
    /**
     * One agent listens on agent.port, and both the localhost Linux device and the desktop device
     * point at that port; requests is the queue of raw request strings it received.
     */
    static Agent agent;
    /**
     * Generated DEVICEID of the localhost Linux system added in start.
     */
    static Integer linux;
    /**
     * Generated PATCHID of the patch whose package version is newer than the one the agent
     * reports.
     */
    static Long patch;

    /** The agent's answer: the request's rows, done, with the versions installed here (openssl 0.9.7-1). */
    static String answer(String request) {
        // Parses the raw request as UTF-8 XML. Any parse or transform failure is rethrown
        // unchecked as IllegalStateException, and that also covers an install request with no
        // TaskInfo element.
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes("UTF-8")));
            Element root = doc.getDocumentElement();
            // DeviceInfo requests get null instead of an XML reply.
            if (root.getTagName().equals("DeviceInfo")) {
                return null;
            }
            // Install requests take the hand-built reply from results instead of the echoed
            // document.
            if (root.getTagName().equals("PatchPush") || root.getTagName().equals("SPInstallation")) {
                return results(root);
            }
            // Every other request, a scan among them, is sent back as the same document, with each
            // DeviceToScanInfo and LinuxCheckDetail element edited in place.
            NodeList scans = root.getElementsByTagName("DeviceToScanInfo");
            for (int i = 0; i < scans.getLength(); i++) {
                Element e = (Element) scans.item(i);
                // Moves taskid and deviceid to upper-case names. An existing upper-case attribute
                // is kept; otherwise it takes the lower-case value, which is an empty string when
                // that is absent too. The lower-case one is always removed, so taskid="5" becomes
                // TASKID="5".
                for (String a : new String[] {"TASKID", "DEVICEID"}) {
                    if (!e.hasAttribute(a)) {
                        e.setAttribute(a, e.getAttribute(a.toLowerCase()));
                    }
                    e.removeAttribute(a.toLowerCase());
                }
                // Lower-case status and remarks are dropped, so only the upper-case Completed
                // result remains.
                e.removeAttribute("scanstatus");
                e.removeAttribute("remarks");
                e.setAttribute("SCANSTATUS", "Completed");
                e.setAttribute("REMARKS", "done here");
            }
            // Every check reports version 0.9.7 release 1 installed. Because start stores the
            // patch at 0.9.8 release 5, the scan test expects a Missing DeviceToPatch row.
            NodeList checks = root.getElementsByTagName("LinuxCheckDetail");
            for (int i = 0; i < checks.getLength(); i++) {
                ((Element) checks.item(i)).setAttribute("APPVERSION", "0.9.7");
                ((Element) checks.item(i)).setAttribute("APPRELEASE", "1");
            }
            // The default Transformer writes an XML declaration before the root element.
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Install results: each patch to install Installed, each to remove Uninstalled, each service pack Installed. */
    static String results(Element request) {
        // The device and task ids come from the first TaskInfo element's lower-case attributes and
        // are repeated on every result element.
        Element task = (Element) request.getElementsByTagName("TaskInfo").item(0);
        String ids = " DEVICEID=\"" + task.getAttribute("deviceid") + "\" TASKID=\"" + task.getAttribute("taskid") + "\"";
        StringBuilder reply = new StringBuilder("<" + request.getTagName() + ">");
        // Each row lists the request element, its id attribute, the reply element, the reply id
        // attribute and the status to report. For example, <PatchWebUrl patchid="42"/> in a task
        // with taskid 7 and deviceid 3 gives <DeviceToPatchStatus DEVICEID="3" TASKID="7"
        // PATCHID="42" STATUS="Installed" REMARKS="done here"/>.
        String[][] kinds = {{"PatchWebUrl", "patchid", "DeviceToPatchStatus", "PATCHID", "Installed"},
            {"PatchUnInstallInfo", "PATCHID", "DeviceToPatchStatus", "PATCHID", "Uninstalled"},
            {"SPInstall", "servicepackid", "DeviceToServicePack", "SERVICEPACKID", "Installed"}};
        for (String[] k : kinds) {
            NodeList items = request.getElementsByTagName(k[0]);
            for (int i = 0; i < items.getLength(); i++) {
                String id = ((Element) items.item(i)).getAttribute(k[1]);
                // An empty attribute falls back to its lower-case spelling, so PatchUnInstallInfo
                // accepts PATCHID or patchid. For names already in lower case, the fallback reads
                // the same attribute again.
                id = id.isEmpty() ? ((Element) items.item(i)).getAttribute(k[1].toLowerCase()) : id;
                reply.append("<").append(k[2]).append(ids).append(" ").append(k[3]).append("=\"").append(id)
                        .append("\" STATUS=\"").append(k[4]).append("\" REMARKS=\"done here\"/>");
            }
        }
        // The reply's root repeats the request's tag, so a PatchPush gets a PatchPush reply; a
        // request with no matching items gives an empty root.
        return reply.append("</").append(request.getTagName()).append(">").toString();
    }

    /**
     * JUnit fills the static store directory before this runs, so its path can be passed as
     * pm.store.dir. The server starts before any rows are added. Then come one localhost Linux
     * agent device in group 6, one patch on the package the agent reports, and the product that
     * ties them together through OSID and AffectedProduct. Generated ids are read back from the
     * rows add returns.
     */
    @BeforeAll
    static void start() throws Exception {
        System.setProperty("pm.store.dir", store.toString());
        server = Agent.startServer();
        agent = new Agent(TasksTest::answer);
        add(row("Product", "PRODUCTID", 10001, "NAME", "Red Hat Enterprise Linux", "VERSION", "4"));
        linux = (Integer) add(row("DeviceInfo", "NAME", "localhost", "TYPE", "Linux", "OSID", 10001, "ARCHITECTURE", "x86_64",
                "MODE", "Agent", "PORT", agent.port)).get("DEVICEID");
        add(row("DeviceToGroup", "DEVICEID", linux, "GROUPID", 6, "STATUS", "Compliant"));
        patch = (Long) add(row("Patch", "NAME", "openssl-update", "ISCONFIGURATION", false)).get("PATCHID");
        add(row("LinuxPatch", "PATCHID", patch, "APPNAME", "openssl", "APPVERSION", "0.9.8", "APPRELEASE", "5", "ARCHITECTURE", "x86_64"));
        add(row("AffectedProduct", "PATCHID", patch, "PRODUCTID", 10001));
    }

    /**
     * Closes the agent before stopping the server. It stops the field's current server, which the
     * restart test may have replaced.
     */
    @AfterAll
    static void stop() throws Exception {
        agent.close();
        server.stop();
    }

    /**
     * Reads the STATUS column of the task's PMTaskDetails row.
     */
    static String status(Long taskId) throws Exception {
        return (String) value("PMTaskDetails", "TASKID", taskId, "STATUS");
    }

    @TempDir
    static Path store;

    /**
     * Blocks through Agent.await until status reads COMPLETED, with each check wrapped in
     * Agent.quietly.
     */
    static void awaitCompleted(Long taskId) throws Exception {
        await(() -> quietly(() -> "COMPLETED".equals(status(taskId))));
    }

    /**
     * Builds scan-task properties: operation type 2 and the device ids as a mutable ArrayList.
     * Other tests start from it and overwrite operationType or add keys.
     */
    static Properties scanOf(Integer... devices) {
        Properties p = new Properties();
        p.setProperty("operationType", "2");
        p.put("devices", new ArrayList<>(Arrays.asList(devices)));
        return p;
    }

    /**
     * Runs a scan at once against the localhost agent. The first request polled must be the scan
     * XML naming the package, and the task remarks must count one success. Since the agent reports
     * an older version than the patch, the patch is Missing on the device.
     */
    @Test
    void scanNowReachesTheAgentAndItsReplyCompletesTheTask() throws Exception {
        agent.requests.clear();
        Long taskId = new PMTaskScheduler().executeNow(scanOf(linux));
        awaitCompleted(taskId);
        String request = agent.requests.poll();
        assertNotNull(request);
        assertTrue(request.startsWith("<?xml") && request.contains("<Scan>") && request.contains("APPNAME=\"openssl\""), request);
        assertEquals("1 succeeded, 0 failed", value("PMTaskDetails", "TASKID", taskId, "REMARKS"));
        assertEquals("Missing", value("DeviceToPatch", "DEVICEID", linux, "STATUS"));
    }

    /**
     * First runs the real add-system task, which ends Failed at the licence check with a limit of
     * 0. The step after the gate is then driven directly: a task row and a Running audit row are
     * stored, and the private processDeviceInfoData is invoked through reflection. The agent must
     * then receive exactly an inventory request followed by a scan request.
     */
    @Test
    void addingASystemStopsAtTheLicence_pastTheGateInventoryAndScanFollow() throws Exception {
        Properties add = new Properties();
        add.setProperty("operationType", "1");
        add.setProperty("addDeviceType", "name");
        add.setProperty("deviceName", "localhost");
        add.setProperty("mode", "Agent");
        add.setProperty("type", "Linux");
        add.setProperty("protocol", "ssh");
        Long refused = new PMTaskScheduler().executeNow(add);
        awaitCompleted(refused);
        assertEquals("Failed", value("DeviceAuditInfo", "TASKID", refused, "STATUS"));
        assertTrue(((String) value("DeviceAuditInfo", "TASKID", refused, "REMARKS")).startsWith("License limit of 0 systems"));

        agent.requests.clear();
        Long taskId = (Long) add(row("PMTaskDetails", "TYPE", 13, "STATUS", "RUNNING", "CREATIONTIME", 1L)).get("TASKID");
        add(row("DeviceAuditInfo", "TASKID", taskId, "DEVICENAME", "localhost", "STATUS", "Running", "REMARKS", ""));
        // The existing device row is changed to Up only in memory, then passed with a Success
        // audit row for the same task as if the system had answered.
        DataObject reply = get("DeviceInfo", "DEVICEID", linux);
        Row known = reply.getFirstRow("DeviceInfo");
        known.set("STATUS", "Up");
        reply.updateRow(known);
        reply.addRow(row("DeviceAuditInfo", "TASKID", taskId, "DEVICENAME", "localhost", "STATUS", "Success", "REMARKS", "Updated"));
        Method past = PMDataHandler.class.getDeclaredMethod("processDeviceInfoData", DataObject.class);
        past.setAccessible(true);
        past.invoke(new PMDataHandler(), reply);
        awaitCompleted(taskId);

        List<String> kinds = new ArrayList<>();
        for (String r : agent.requests) {
            // Takes the root start tag right after the XML declaration. For "<?xml
            // version="1.0"?><Scan>..." the text from after "?>" through the next ">" is "<Scan>".
            kinds.add(r.substring(r.indexOf("?>") + 2, r.indexOf(">", r.indexOf("?>") + 2) + 1));
        }
        assertEquals(List.of("<Inventory>", "<Scan>"), kinds);
        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
        assertEquals("Success", value("DeviceAuditInfo", "TASKID", taskId, "STATUS"));
    }

    /**
     * Stores a daily scan due a minute from now, with updateDB set, and watches its messages. The
     * test checks the stored schedule rows, then polls while the schedule fires. It expects
     * exactly one request to the agent and a completed scan row.
     */
    @Test
    void dailyScanIsStoredAndFiresOneScanPerSystem_afterTheDatabaseUpdateItAsks() throws Exception {
        // Points the update server setting at port 1 on this machine; the watcher page is later
        // expected to contain "Bulletin type not available".
        System.setProperty("pm.crs.server", "localhost:1");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        Properties p = scanOf(linux);
        p.setProperty("dataType", "0");
        p.setProperty("scheduleType", "Daily");
        p.setProperty("dailyScheduleType", "everyDay");
        // Gives the time of day as decimal hours of the next minute, plus 0.0001. For example,
        // 14:37 gives (14*60+37)/60 = 14.6167, sent as about 14.6168.
        p.setProperty("timeOfDay", String.valueOf((next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE)) / 60f + 0.0001f));
        p.setProperty("dateOfMonth", String.valueOf(next.get(Calendar.DATE)));
        // Calendar.MONTH is zero-based, so January is sent as 0.
        p.setProperty("monthOfYear", String.valueOf(next.get(Calendar.MONTH)));
        p.setProperty("yearOfDecade", String.valueOf(next.get(Calendar.YEAR)));
        p.setProperty("workflowName", "ScheduledScan");
        p.put("updateDB", Boolean.TRUE);
        Long taskId = new PMTaskScheduler().addSchedule(p);
        // The listener is registered on the MessageBoard under the task id before the schedule
        // fires. Its start runs on its own thread and writes into page until stop is called.
        ServerMessageListenerImpl watcher = new ServerMessageListenerImpl(taskId);
        MessageBoard.getInstance().addListener(taskId, watcher);
        StringWriter page = new StringWriter();
        Thread printer = new Thread(() -> watcher.start(new PrintWriter(page)));
        printer.start();
        assertNotNull(taskId);
        assertEquals("SCHEDULED", status(taskId));
        // The schedule is kept in linked rows. PMScheduledTaskDetails gives the schedule id,
        // Calendar holds the repeat frequency, and Task_Input leads to the DeviceTaskInput row
        // naming the device.
        Object scheduleId = value("PMScheduledTaskDetails", "TASKID", taskId, "SCHEDULE_ID");
        assertEquals("Daily", value("Calendar", "SCHEDULE_ID", scheduleId, "REPEAT_FREQUENCY"));
        Object instance = value("Task_Input", "SCHEDULE_ID", scheduleId, "INSTANCE_ID");
        assertEquals(linux, value("DeviceTaskInput", "INSTANCE_ID", instance, "DEVICEID"));

        agent.requests.clear();
        // Makes up to 100 checks one second apart, enough for a schedule a minute ahead; the
        // assertion after the loop reports a timeout.
        for (int i = 0; i < 100 && !quietly(() -> "COMPLETED".equals(status(taskId))); i++) {
            Thread.sleep(1000);
        }
        assertEquals("COMPLETED", status(taskId));
        assertEquals(1, agent.requests.size());
        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
        // Stopping the watcher ends its start call, so the printer thread can be joined, waiting
        // at most 5 seconds, before page is read.
        watcher.stop();
        printer.join(5000);
        assertTrue(page.toString().contains("Bulletin type not available"), page.toString());
        assertTrue(page.toString().contains("Scanning system localhost completed"), page.toString());
    }

    /**
     * Group 6 is the group start put the device in, and group 7 is created here for the patch.
     * With dataType 2, the device group list resolves to devices. With dataType 5, the given
     * devices are kept and the patch groups resolve to patches.
     */
    @Test
    void devicesAndPatchesResolveFromGroups() throws Exception {
        add(row("PatchToGroup", "PATCHGROUPID", 7, "PATCHID", patch));
        Properties p = new Properties();
        p.setProperty("dataType", "2");
        p.put("deviceGroupIds", new ArrayList<>(List.of(6)));
        assertEquals(List.of(linux), new PMTaskScheduler().getDevicesAndPatchesList(p).get("devices"));
        p.setProperty("dataType", "5");
        p.put("devices", new ArrayList<>(List.of(linux)));
        p.put("patchGroupIds", new ArrayList<>(List.of(7)));
        Properties both = new PMTaskScheduler().getDevicesAndPatchesList(p);
        assertEquals(List.of(linux), both.get("devices"));
        assertEquals(List.of(patch), both.get("patches"));
    }

    /**
     * The first device uses a port whose listener was opened and closed again, so the scan fails
     * with Connection refused and counts as one failure. The second is an agentless system reached
     * over telnet at another local address, which the test expects to be unreachable.
     */
    @Test
    void anUnreachableSystemEndsTheScanFailed() throws Exception {
        int closed;
        // Port 0 lets the system pick a free port, and closing the socket frees it again before
        // the device is stored.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Integer gone = (Integer) add(row("DeviceInfo", "NAME", "127.0.0.1", "TYPE", "Linux", "OSID", 10001, "ARCHITECTURE", "x86_64",
                "MODE", "Agent", "PORT", closed)).get("DEVICEID");
        Long taskId = new PMTaskScheduler().executeNow(scanOf(gone));
        awaitCompleted(taskId);
        assertEquals("Failed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
        String remarks = (String) value("DeviceToScanInfo", "TASKID", taskId, "REMARKS");
        assertTrue(remarks.startsWith("Unable to send scan request for system. Remarks : Connection refused"), remarks);
        assertEquals("0 succeeded, 1 failed", value("PMTaskDetails", "TASKID", taskId, "REMARKS"));

        Integer agentless = (Integer) add(row("DeviceInfo", "NAME", "127.0.0.3", "TYPE", "Linux", "OSID", 10001, "ARCHITECTURE", "x86_64",
                "MODE", "Remote")).get("DEVICEID");
        // A Remote device with a DeviceProtocol row of telnet is expected to fail with an "over
        // telnet" remark.
        add(row("DeviceProtocol", "DEVICEID", agentless, "PROTOCOL", "telnet"));
        Long remote = new PMTaskScheduler().executeNow(scanOf(agentless));
        awaitCompleted(remote);
        assertEquals("Failed", value("DeviceToScanInfo", "TASKID", remote, "SCANSTATUS"));
        remarks = (String) value("DeviceToScanInfo", "TASKID", remote, "REMARKS");
        assertTrue(remarks.startsWith("Unable to reach the system 127.0.0.3 over telnet"), remarks);
    }

    /**
     * A TelnetResponder accepts the given admin login and answers the listed commands. The step
     * after the licence gate is driven by sending a DeviceInfo request over the telnet connection
     * directly. That must add the system, scan it, and record its installed version and netmask.
     * Changing the stored password then makes a new scan fail at login.
     */
    @Test
    void anAgentlessSystemIsAddedAndScannedOverTelnet_andAWrongPasswordFailsTheScan() throws Exception {
        // Canned command outputs. The installed package is 0.9.7a release 43, older than the
        // patch's 0.9.8, and the address line's /8 prefix is what yields the netmask 255.0.0.0.
        Map<String, String> table = Map.of("cat /etc/os-release", "NAME=\"Red Hat Enterprise Linux\"\nVERSION_ID=\"4\"",
                "uname -m", "x86_64", "ip -o -4 addr show", "1: lo    inet 127.0.0.1/8 scope host lo",
                "rpm -q --qf '%{NAME} %{VERSION} %{RELEASE}\\n' openssl", "openssl 0.9.7a 43");
        try (TelnetResponder host = new TelnetResponder(0, Map.of("admin", "secret"), table, "$ ")) {
            // The responder's free port is published as pm.telnet.port before any telnet
            // connection is made.
            System.setProperty("pm.telnet.port", String.valueOf(host.getPort()));
            // past AddDeviceTask's licence gate: its request to the system, with the credentials given
            Long taskId = (Long) add(row("PMTaskDetails", "TYPE", 13, "STATUS", "RUNNING", "CREATIONTIME", 1L)).get("TASKID");
            add(row("DeviceAuditInfo", "TASKID", taskId, "DEVICENAME", "127.1", "STATUS", "Running", "REMARKS", ""));
            Properties props = new Properties();
            // Each entry splits at its only "=" into key and value.
            for (String kv : new String[] {"mode=Remote", "type=Linux", "host=127.1", "protocol=telnet", "admin_loginname=admin", "admin_password=secret"}) {
                props.setProperty(kv.split("=")[0], kv.split("=")[1]);
            }
            PMDataHandler handler = new PMDataHandler();
            handler.setUserCredentials(props);
            // The request carries only the operation type and the task id whose audit row the
            // outcome is expected to update.
            String request = "<DeviceInfo><OperationType id=\"1\"/><TaskInfo taskid=\"" + taskId + "\"/></DeviceInfo>";
            // sendRequest is expected to return 0.
            assertEquals(0, DeviceCommunicationFactory.getDeviceCommunication(props).sendRequest(1, request.getBytes(), handler, 1));
            Integer remote = (Integer) value("DeviceInfo", "NAME", "127.1", "DEVICEID");
            // The device row the handler added is found by the host name given in props, and the
            // patch turns Missing once the scan has run.
            await(() -> quietly(() -> "Missing".equals(value("DeviceToPatch", "DEVICEID", remote, "STATUS"))));
            awaitCompleted(taskId);
            assertEquals("Success", value("DeviceAuditInfo", "TASKID", taskId, "STATUS"));
            assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
            assertEquals("0.9.7a", value("LinuxCheckDetail", "TASKID", taskId, "APPVERSION"));
            assertEquals("255.0.0.0", value("DeviceInfo", "DEVICEID", remote, "SUBNETMASK"));

            // Replaces the stored password directly in the database, so the next scan logs in with
            // the wrong one.
            DataObject credential = get("DeviceCredential", "DEVICEID", remote);
            Row r = credential.getFirstRow("DeviceCredential");
            r.set("ADMIN_PASSWORD", "wrong");
            credential.updateRow(r);
            DataAccess.update(credential);
            Long refused = new PMTaskScheduler().executeNow(scanOf(remote));
            awaitCompleted(refused);
            assertEquals("Failed", value("DeviceToScanInfo", "TASKID", refused, "SCANSTATUS"));
            String remarks = (String) value("DeviceToScanInfo", "TASKID", refused, "REMARKS");
            assertTrue(remarks.contains("Login failed for admin"), remarks);
        } finally {
            // its address is 127.0.0.1, which other tests' systems look their port up by
            DataAccess.delete(new Criteria(new Column("DeviceInfo", "NAME"), "127.1", 0));
        }
    }

    /**
     * A local HttpServer answers every path with "file " plus the path, so a downloaded file's
     * content shows which URL was fetched. The patch install must download into the store
     * directory, publish a web path the server serves, and report Installed. The same properties
     * with operationType 8 must report Uninstalled. A service pack install must report Installed
     * and leave its file in the store.
     */
    @Test
    void patchesAreDownloadedToTheStoreServedInstalledAndUninstalled_andAServicePackInstalled() throws Exception {
        // Port 0 gives a free port, read back through getAddress.
        HttpServer vendor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        vendor.createContext("/", x -> {
            byte[] body = ("file " + x.getRequestURI()).getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        vendor.start();
        try {
            String site = "http://localhost:" + vendor.getAddress().getPort();
            // The Location row holds the full download URL, and the patch refers to it through
            // PATCHLOCATIONID.
            Long location = (Long) add(row("Location", "PATH", site + "/updates/openssl-0.9.8-5.rpm")).get("LOCATIONID");
            Long fix = (Long) add(row("Patch", "NAME", "openssl-fix", "ISCONFIGURATION", false, "NOREBOOT", false, "PATCHLOCATIONID", location)).get("PATCHID");
            add(row("LinuxPatch", "PATCHID", fix, "APPNAME", "openssl-libs", "APPVERSION", "0.9.8", "APPRELEASE", "5", "ARCHITECTURE", "x86_64"));
            add(row("AffectedProduct", "PATCHID", fix, "PRODUCTID", 10001));
            Integer sp = (Integer) add(row("MSServicePack", "NAME", "SP3", "URL", site + "/sp/sp3.exe")).get("SERVICEPACKID");

            Properties install = scanOf(linux);
            install.setProperty("operationType", "5");
            install.setProperty("rebootPolicy", "0");
            install.put("patches", new ArrayList<>(List.of(fix)));
            Long installed = new PMTaskScheduler().executeNow(install);
            awaitCompleted(installed);
            // The stored file name is the patch id, a dash and the URL's last segment, so patch id
            // 42 gives 42-openssl-0.9.8-5.rpm.
            assertEquals("file /updates/openssl-0.9.8-5.rpm", Files.readString(store.resolve(fix + "-openssl-0.9.8-5.rpm")));
            assertEquals("/store/" + fix + "-openssl-0.9.8-5.rpm", value("PatchStoreLocation", "PATCHID", fix, "WEBPATH"));
            // The web path is relative and resolves against the server's own HTTP port.
            URL served = new URL("http://localhost:" + server.httpPort() + value("PatchStoreLocation", "PATCHID", fix, "WEBPATH"));
            assertEquals("file /updates/openssl-0.9.8-5.rpm", new String(served.openStream().readAllBytes()));
            assertEquals("Installed", value("DevicePatchStatusAuditInfo", "TASKID", installed, "STATUS"));
            assertEquals("1 succeeded, 0 failed", value("PMTaskDetails", "TASKID", installed, "REMARKS"));

            // Reuses the install properties, with the same device and patch list, changing only
            // the operation type.
            install.setProperty("operationType", "8");
            Long removed = new PMTaskScheduler().executeNow(install);
            awaitCompleted(removed);
            assertEquals("Uninstalled", value("DevicePatchStatusAuditInfo", "TASKID", removed, "STATUS"));

            Properties servicePack = scanOf(linux);
            servicePack.setProperty("operationType", "12");
            servicePack.put("spIds", new ArrayList<>(List.of(sp)));
            Long spTask = new PMTaskScheduler().executeNow(servicePack);
            awaitCompleted(spTask);
            assertEquals("Installed", value("DeviceSPStatusAuditInfo", "TASKID", spTask, "STATUS"));
            // The service pack file is named the same way: service pack id, a dash, then the last
            // URL segment.
            assertTrue(Files.exists(store.resolve(sp + "-sp3.exe")));
        } finally {
            vendor.stop(0);
        }
    }

    /**
     * A Windows agent device points at the same agent port, so the same answer function replies.
     * The inventory request it receives must hold the whole document, up to its closing tag.
     */
    @Test
    void aDesktopAgentTakesItsWholeRequestAndAnswersIt() throws Exception {
        add(row("Product", "PRODUCTID", 200, "NAME", "Windows XP", "VERSION", "5.1"));
        Integer desktop = (Integer) add(row("DeviceInfo", "NAME", "127.0.0.2", "TYPE", "Windows", "OSID", 200, "MODE", "Agent",
                "PORT", agent.port)).get("DEVICEID");
        agent.requests.clear();
        Properties inventory = scanOf(desktop);
        inventory.setProperty("operationType", "6");
        Long taskId = new PMTaskScheduler().executeNow(inventory);
        awaitCompleted(taskId);
        // peek reads the first request without removing it.
        assertTrue(agent.requests.peek().endsWith("</Inventory>"), agent.requests.peek());
        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
    }

    /**
     * Stores an hourly schedule starting six seconds from now, then stops the server and starts a
     * new one before the schedule is due. Completion then shows that the new server ran the
     * schedule stored in the database.
     */
    @Test
    void aStoredHourlyScanFiresAfterARestart() throws Exception {
        Properties p = scanOf(linux);
        p.setProperty("dataType", "0");
        p.setProperty("scheduleType", "Hourly");
        p.setProperty("startDate", String.valueOf(System.currentTimeMillis() + 6000));
        p.setProperty("timePeriod", "1");
        p.setProperty("workflowName", "ScheduledScan");
        Long taskId = new PMTaskScheduler().addSchedule(p);
        server.stop();
        // The new server takes the next port number. Integer.getInteger reads pm.server.port,
        // which must already be set here, or unboxing null throws.
        System.setProperty("pm.server.port", String.valueOf(Integer.getInteger("pm.server.port") + 1));
        server = new Server();
        server.start();
        awaitCompleted(taskId);
        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
    }
}
