package com.adventnet.sd.pm;

import static com.adventnet.sd.pm.Agent.add;
import static com.adventnet.sd.pm.Agent.await;
import static com.adventnet.sd.pm.Agent.get;
import static com.adventnet.sd.pm.Agent.quietly;
import static com.adventnet.sd.pm.Agent.row;
import static com.adventnet.sd.pm.Agent.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.adventnet.persistence.DataObject;
import com.adventnet.sd.pm.server.util.PMDataHandler;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import host.Server;
import java.io.ByteArrayInputStream;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Tasks the server sends to managed systems (issue 6), run by the work engine against an agent on this machine. */
class TasksTest {
    static Server server;
    static Agent agent;
    static Integer linux;
    static Long patch;

    /** The agent's answer: the request's rows, done, with the versions installed here (openssl 0.9.7-1). */
    static String answer(String request) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes("UTF-8")));
            Element root = doc.getDocumentElement();
            if (root.getTagName().equals("DeviceInfo")) {
                return null;
            }
            NodeList scans = root.getElementsByTagName("DeviceToScanInfo");
            for (int i = 0; i < scans.getLength(); i++) {
                Element e = (Element) scans.item(i);
                for (String a : new String[] {"TASKID", "DEVICEID"}) {
                    if (!e.hasAttribute(a)) {
                        e.setAttribute(a, e.getAttribute(a.toLowerCase()));
                    }
                    e.removeAttribute(a.toLowerCase());
                }
                e.removeAttribute("scanstatus");
                e.removeAttribute("remarks");
                e.setAttribute("SCANSTATUS", "Completed");
                e.setAttribute("REMARKS", "done here");
            }
            NodeList checks = root.getElementsByTagName("LinuxCheckDetail");
            for (int i = 0; i < checks.getLength(); i++) {
                ((Element) checks.item(i)).setAttribute("APPVERSION", "0.9.7");
                ((Element) checks.item(i)).setAttribute("APPRELEASE", "1");
            }
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    static void start() throws Exception {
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

    @AfterAll
    static void stop() throws Exception {
        agent.close();
        server.stop();
    }

    static String status(Long taskId) throws Exception {
        return (String) value("PMTaskDetails", "TASKID", taskId, "STATUS");
    }

    static void awaitCompleted(Long taskId) throws Exception {
        await(() -> quietly(() -> "COMPLETED".equals(status(taskId))));
    }

    static Properties scanOf(Integer... devices) {
        Properties p = new Properties();
        p.setProperty("operationType", "2");
        p.put("devices", new ArrayList<>(Arrays.asList(devices)));
        return p;
    }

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
            kinds.add(r.substring(r.indexOf("?>") + 2, r.indexOf(">", r.indexOf("?>") + 2) + 1));
        }
        assertEquals(List.of("<Inventory>", "<Scan>"), kinds);
        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
        assertEquals("Success", value("DeviceAuditInfo", "TASKID", taskId, "STATUS"));
    }

    @Test
    void dailyScanIsStoredAndFiresOneScanPerSystem() throws Exception {
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MINUTE, 1);
        Properties p = scanOf(linux);
        p.setProperty("dataType", "0");
        p.setProperty("scheduleType", "Daily");
        p.setProperty("dailyScheduleType", "everyDay");
        p.setProperty("timeOfDay", String.valueOf((next.get(Calendar.HOUR_OF_DAY) * 60 + next.get(Calendar.MINUTE)) / 60f + 0.0001f));
        p.setProperty("dateOfMonth", String.valueOf(next.get(Calendar.DATE)));
        p.setProperty("monthOfYear", String.valueOf(next.get(Calendar.MONTH)));
        p.setProperty("yearOfDecade", String.valueOf(next.get(Calendar.YEAR)));
        p.setProperty("workflowName", "ScheduledScan");
        Long taskId = new PMTaskScheduler().addSchedule(p);
        assertNotNull(taskId);
        assertEquals("SCHEDULED", status(taskId));
        Object scheduleId = value("PMScheduledTaskDetails", "TASKID", taskId, "SCHEDULE_ID");
        assertEquals("Daily", value("Calendar", "SCHEDULE_ID", scheduleId, "REPEAT_FREQUENCY"));
        Object instance = value("Task_Input", "SCHEDULE_ID", scheduleId, "INSTANCE_ID");
        assertEquals(linux, value("DeviceTaskInput", "INSTANCE_ID", instance, "DEVICEID"));

        agent.requests.clear();
        for (int i = 0; i < 100 && !quietly(() -> "COMPLETED".equals(status(taskId))); i++) {
            Thread.sleep(1000);
        }
        assertEquals("COMPLETED", status(taskId));
        assertEquals(1, agent.requests.size());
        assertEquals("Completed", value("DeviceToScanInfo", "TASKID", taskId, "SCANSTATUS"));
    }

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

    @Test
    void anUnreachableSystemEndsTheScanFailed() throws Exception {
        int closed;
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
        assertFalse(agent.requests.contains(null));
    }
}
