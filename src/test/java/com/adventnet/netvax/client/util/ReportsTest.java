/*
 * Tests reports, mail and schedules of scan results against one embedded server shared by the
 * whole class. `start` sets the system properties, starts the server, seeds scan 81 with
 * `addScan`, then starts a GreenMail SMTP server on a dynamic port and stores that port in
 * `ACMailConfig`, so mail from the server reaches it. Report tests fetch URLs through `open` with
 * basic authentication and read PDF text with `pdfText`. Mail tests read and purge GreenMail
 * through `received`. Schedule tests read the schedule tables back through `schedules`. Rows that
 * tests add are never removed and stay for later tests, so each mail test first calls `received`
 * to discard earlier messages.
 */
package com.adventnet.netvax.client.util;

import static host.TestDatabase.add;
import static host.TestDatabase.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import host.Server;
import host.TestDatabase;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import com.adventnet.netvax.client.action.ScheduleActionForm;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import java.util.Arrays;
import java.util.Iterator;
import jakarta.mail.Message;
import com.icegreen.greenmail.util.GreenMailUtil;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reports, mail and schedules of scan results, against the running server with a scan's rows. */
class ReportsTest {
    /**
     * Shared by every test; set once in `start` and stopped in `stop`.
     */
    static Server server;
    static GreenMail mail;

    /**
     * A static temp directory shared by the class; it serves as both the modules directory and the
     * server home.
     */
    @TempDir
    static Path modules;

    @BeforeAll
    static void start() throws Exception {
        // These properties are set before `Server` is constructed. The port in use is read back
        // later through `server.httpPort()`.
        System.setProperty("modules.dir", modules.toString());
        TestDatabase.dropTables();
        System.setProperty("http.port", "0");
        System.setProperty("jboss.home.dir", modules.toString());
        server = new Server();
        server.start();
        addScan();
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        // Points the server's mail settings at GreenMail's dynamic SMTP port.
        add(row("ACMailConfig", "SERVER", "localhost", "PORT", mail.getSmtp().getPort(), "FROMADDRESS", "scanner@localhost"));
    }

    @AfterAll
    static void stop() {
        mail.stop();
        server.stop();
    }

    /** Scan 81 ("nightly") of two hosts: web01 with two high and one low, db01 with one high and one medium. */
    static void addScan() throws Exception {
        // Host i gets resource 1001+i, interface 2001+i and address 3001+i, so web01 is
        // 1001/2001/3001 and db01 is 1002/2002/3002. `NEComponent` ties each interface to its
        // host.
        String[][] hosts = {{"web01", "127.0.0.1", "Linux"}, {"db01", "127.0.0.2", "Windows 2000"}};
        for (int i = 0; i < 2; i++) {
            long rid = 1001 + i;
            add(row("Resources", "RESOURCEID", rid, "DISPLAYTYPE", hosts[i][2]),
                    row("NetworkElement", "RESOURCEID", rid, "NETWORKELEMENTNAME", hosts[i][0]),
                    row("Address", "ADDRESSID", 3001L + i), row("IPv4Address", "ADDRESSID", 3001L + i, "ADDRESS", hosts[i][1]),
                    row("Resources", "RESOURCEID", 2001L + i),
                    row("NEInterface", "RESOURCEID", 2001L + i, "NEINTERFACEADDRESSID", 3001L + i, "INTERFACENAME", hosts[i][1]),
                    row("NEComponent", "RESOURCEID", 2001L + i, "NETWORKELEMENTID", rid));
        }
        add(row("VulnerabilityCategory", "CATEGORYID", 1, "CATEGORYSTRING", "Mail"), row("DefService", "SERVICEID", 25, "SERVICENAME", "smtp"));
        // Rows become vulnerabilities 11 to 14 in this order: risk 3 Open relay, 2 Weak cipher, 1
        // Banner shown, 3 Old kernel. Each one's description and solution are its name plus "
        // threat" and " fix", which the report checks search for.
        String[][] vuls = {{"3", "Open relay", "CVE-1999-0512"}, {"2", "Weak cipher", "NA"}, {"1", "Banner shown", "NA"}, {"3", "Old kernel", "NA"}};
        for (int v = 0; v < 4; v++) {
            add(row("Vulnerability", "VULNERABILITYID", 11L + v, "RISKFACTOR", Integer.valueOf(vuls[v][0]), "SHORTDESC", vuls[v][1], "CVEID", vuls[v][2],
                    "CATEGORYID", 1, "DESCRIPTION", vuls[v][1] + " threat", "SOLUTION", vuls[v][1] + " fix"));
        }
        // Only vulnerability 11 has a reference URL and a service (25, smtp).
        add(row("VulnerabilityReference", "VULNERABILITYID", 11L, "REFERENCEURL", "http://localhost/relay"),
                row("ServiceVulnerability", "VULNERABILITYID", 11L, "SERVICEID", 25));
        // Only web01 is mapped to a device (7) with a missing patch. db01 has none, which yields
        // the "No Missing Patches Found" text.
        add(row("DeviceInfo", "DEVICEID", 7, "NAME", "web01"), row("ResourceDeviceMapper", "RESOURCEID", 1001L, "DEVICEID", 7),
                row("Bulletin", "BULLETINID", 4019L, "TITLE", "Kernel update", "SUMMARY", "Fixes the kernel", "IMPACTSEVERITYID", 1),
                row("Location", "LOCATIONID", 9L, "PATH", "http://localhost/kernel.rpm"),
                row("Patch", "PATCHID", 5L, "PATCHNAME", "kernel-2.6.9", "BULLETINID", 4019L, "PATCHLOCATIONID", 9L),
                row("DeviceToPatch", "DEVICEID", 7, "PATCHID", 5L, "STATUS", "Missing"));
        // Test case ids are 100 plus the vulnerability id, so 111 to 114.
        for (long v = 11; v <= 14; v++) {
            add(row("TestCaseVulnerability", "TESTCASEID", 100 + v, "VULNERABILITYID", v));
        }
        add(row("VulnerabilityScan", "SCANID", 81L, "STATUS", 3, "STARTTIME", 1000L, "ENDTIME", 5000L, "NECOUNT", 2),
                row("ScanInputs", "SCANID", 81L, "SCANNAME", "nightly", "INITIATOR", "admin", "USERNAME", "admin"),
                row("ScanHosts", "SCANID", 81L, "HOST", "127.0.0.1"), row("ScanHosts", "SCANID", 81L, "HOST", "127.0.0.2"),
                row("ResourceScanStatus", "SCANID", 81L, "RESOURCEID", 1001L, "STATUS", 3),
                row("ResourceScanStatus", "SCANID", 81L, "RESOURCEID", 1002L, "STATUS", 3));
        add(row("OpenPorts", "PORTID", 25L, "SCANID", 81L, "RESOURCEID", 1001L, "PORT", 25), row("OpenPorts", "PORTID", 26L, "SCANID", 81L, "RESOURCEID", 1002L, "PORT", 25));
        // Each triple is {resource, test case, port row or 0}. web01 has Open relay on port row
        // 25, plus Old kernel and Banner shown. db01 has Weak cipher, plus Open relay on port row
        // 26. A 0 stores no port and no comment.
        long[][] results = {{1001, 111, 25}, {1001, 114, 0}, {1001, 113, 0}, {1002, 112, 0}, {1002, 111, 26}};
        for (long[] r : results) {
            add(row("TestReport", "SCANID", 81L, "RESOURCEID", r[0], "TESTCASEID", r[1], "RESULT", "POSITIVE", "PORTID", r[2] == 0 ? null : r[2],
                    "COMMENTS", r[2] == 0 ? null : "relays mail of host " + r[0]));
        }
    }

    /**
     * Every request carries basic authentication as admin:admin on the server's actual port.
     */
    static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.httpPort() + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
        return c;
    }

    /**
     * PDF pages are numbered from 1. A newline after each page keeps text from adjacent pages
     * apart.
     */
    static String pdfText(byte[] pdf) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        PdfTextExtractor text = new PdfTextExtractor(reader);
        StringBuilder all = new StringBuilder();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            all.append(text.getTextFromPage(p)).append('\n');
        }
        return all.toString();
    }

    @Test
    void remediationReportAsPdf() throws Exception {
        HttpURLConnection c = open("/RemediationReport.pdf?SCANID=81&REPORTTITLE=Nightly%20Remediation");
        // On a non-200 response, the failure message is cut down to the first "Caused by:" up to
        // the next `<`, showing the root cause instead of the whole error page.
        assertEquals(200, c.getResponseCode(), c.getResponseCode() == 200 ? "" : new String(c.getErrorStream().readAllBytes()).replaceAll("(?s).*?(Caused by: [^<]*).*", "$1"));
        byte[] pdf = c.getInputStream().readAllBytes();
        // The PDF is kept on disk for inspection; `Files.write` throws if the target directory
        // does not exist.
        Files.write(Path.of("target/remediation.pdf"), pdf);
        String text = pdfText(pdf);
        assertTrue(text.contains("Title : Nightly Remediation") && text.contains("Scan Name  : nightly"), text);
        assertTrue(text.contains("No of Systems : 2") && text.contains("% of Vulnerablility by Risk Level"), text);
        assertTrue(text.contains("Top-2 Hosts Vs. Vulnerability Count") && text.contains("Disclaimer : Confidential Information"), text);
        // Open relay was found on both hosts, hence 2; Weak cipher only on db01, hence 1.
        assertTrue(text.contains("Open relay  2") && text.contains("Weak cipher  1"), text);
        assertEquals(404, open("/NoSuchReport.pdf?SCANID=81").getResponseCode());
        String hosts = text.substring(text.indexOf("Detailed Report - Based on Hosts"), text.indexOf("Missing Patches - Based on Hosts"));
        int d = hosts.indexOf("127.0.0.2 db01"), w = hosts.indexOf("127.0.0.1 web01");
        String db01 = hosts.substring(d, w > d ? w : hosts.length());
        // Old kernel must not appear here because only web01 has test case 114.
        assertTrue(db01.contains("High Open relay smtp\nCVEID :CVE-1999-0512 Type : Mail") && db01.contains("Weak cipher threat")
                && db01.contains("http://localhost/relay") && db01.contains("RESULT :\nrelays mail of host 1002") && !db01.contains("Old kernel"), hosts);
        assertTrue(hosts.substring(w, d > w ? d : hosts.length()).contains("Old kernel fix"), hosts);
        String patches = text.substring(text.indexOf("Missing Patches - Based on Hosts"));
        // The bulletin's severity id 1 is expected to print as Critical.
        assertTrue(patches.contains("127.0.0.1 web01\nLinux\nCritical Kernel update\nBULLETINID :\n  4019\nDescription :\n  Fixes the kernel\nPatch To Apply :\n  kernel-2.6.9"), patches);
        assertTrue(text.contains("No Missing Patches Found for this Host"), text);
    }

    @Test
    void hostReportForOneHostAndForOnePort() throws Exception {
        // `SHOWFORONEHOST` limits the report to resource 1001, so db01 must be absent.
        String host = pdfText(open("/RepHostBasedVulDetails.pdf?SCANID=81&RESOURCEID=1001&SHOWFORONEHOST=true").getInputStream().readAllBytes());
        assertTrue(host.contains("127.0.0.1 web01") && host.contains("Banner shown threat") && !host.contains("db01"), host);
        // With `SHOWFORONEPORT` and port row 26, only db01's Open relay result on that port shows;
        // Weak cipher has no port and is left out.
        String port = pdfText(open("/RepHostBasedVulDetails.pdf?SCANID=81&RESOURCEID=1002&PORTID=26&SHOWFORONEPORT=true").getInputStream().readAllBytes());
        assertTrue(port.contains("127.0.0.2 db01") && port.contains("relays mail of host 1002") && !port.contains("Weak cipher") && !port.contains("web01"), port);
    }

    @Test
    void remediationReportAsHtmlInAPage() throws Exception {
        // The `.cc` form returns an HTML fragment rather than a PDF; its outer div is checked.
        String page = new String(open("/RemediationReport.cc?SCANID=81&REPORTTITLE=Nightly").getInputStream().readAllBytes());
        assertTrue(page.startsWith("<div id=\"RemediationReport_CT\">") && page.contains("Nightly</td>"), page);
        assertTrue(page.contains("nightly") && page.contains("localhost [ 127.0.0.1 ]"), page);
        assertTrue(page.contains("Detailed Report - Based on Hosts") && page.contains("relays mail of host 1001") && page.contains("kernel-2.6.9</a>"), page);
    }

    /** The messages received since the last call: subject, receivers, and the attached file's name and first bytes. */
    static List<String> received() throws Exception {
        List<String> got = new ArrayList<>();
        for (Message m : mail.getReceivedMessages()) {
            String line = m.getSubject() + " to " + Arrays.toString(m.getAllRecipients());
            // The capture stops at a hyphen, quote or line end, so only the attachment name's part
            // before the first hyphen is kept.
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"?([^-\"\r\n]*)").matcher(GreenMailUtil.getWholeMessage(m));
            if (file.find()) {
                // " %PDF" is appended only when the raw message contains that encoded marker.
                line += " with " + file.group(1) + (GreenMailUtil.getWholeMessage(m).contains("JVBERi0") ? " %PDF" : "");
            }
            got.add(line);
        }
        // Purging makes the next call return only messages sent after this one.
        mail.purgeEmailFromAllMailboxes();
        return got;
    }

    @Test
    void reportsAreMailedAdHocAndByTheSettings() throws Exception {
        received();
        // The invalid entry is dropped from the recipients. GreenMail lists one received copy per
        // recipient, so a single message to the two valid addresses counts as 2.
        assertTrue(ClientUtil.mailReport("81", "alice@example.com,bob@example.org,not-an-address", "ignored", "0"));
        List<String> got = received();
        assertEquals(2, got.size(), got.toString());
        assertEquals("ScanFi Report for Scan Name: nightly to [alice@example.com, bob@example.org] with Remediation Report %PDF", got.get(0));

        // Template 5 gives the attachment its title "Weekly". With `MAILFOR` Scheduled nothing
        // goes out, because scan 81 is not a scheduled scan.
        add(row("ReportTemplate", "TEMPLATEID", 5L, "VIEWNAME", "RemediationReport", "REPORTTITLE", "Weekly"),
                row("ReportMailSettings", "MAILFOR", "Scheduled", "MAILTO", "carol@example.com, dave@example.com", "TEMPLATEID", 5L));
        ClientUtil.mailReport("81");
        assertEquals(List.of(), received(), "not a scheduled scan");
        // Deletes by the `MAILFOR` value set in the anonymous row's initializer, so only the All
        // setting remains.
        DataAccess.delete(new Row("ReportMailSettings") {{ set("MAILFOR", "Scheduled"); }});
        add(row("ReportMailSettings", "MAILFOR", "All", "MAILTO", "carol@example.com, dave@example.com", "TEMPLATEID", 5L));
        ClientUtil.mailReport("81");
        got = received();
        assertEquals(2, got.size(), got.toString());
        assertTrue(got.get(0).endsWith("to [carol@example.com, dave@example.com] with Weekly %PDF"), got.toString());
    }

    @Test
    void ticketsAndNoticesGoOutAboveTheStoredCriteriaOnly() throws Exception {
        received();
        // Criteria: a ticket per host with more than 1 high (web01 has 2, db01 only 1), and a
        // notice when the 5 results of the scan exceed 3.
        add(row("Configuration", "CONFKEY", "TICKET_MAIL", "CONFVALUE", "tickets@example.com"),
                row("TicketCriteria", "SCANID", 81L, "RISK", "H", "COUNT", 1),
                row("ScanMail", "SCANID", 81L, "MAILIDS", "ops@example.com", "RISK", "T", "COUNT", 3));
        ClientUtil.generateTicket("81");
        ClientUtil.sendMailNotification("81");
        assertEquals(List.of("Trouble Ticket for : web01 to [tickets@example.com]",
                "Scan completed notification for Scan Name : nightly to [ops@example.com]"), received());
        // A null criteria fetches all `ScanMail` rows; only the one added above exists.
        DataObject d = DataAccess.get("ScanMail", (com.adventnet.ds.query.Criteria) null);
        d.getFirstRow("ScanMail").set("COUNT", 5);
        d.updateRow(d.getFirstRow("ScanMail"));
        DataAccess.update(d);
        ClientUtil.sendMailNotification("81");
        // After the count is raised to 5, the same 5 results no longer exceed it.
        assertEquals(List.of(), received(), "5 vulnerabilities are not above 5");
    }

    /**
     * The same date goes into the hourly, daily and once fields, so one form serves every schedule
     * type. The form also sets a 2-hour interval, Monday and Friday, and the 15th of the month.
     */
    static ScheduleActionForm form(String type, String date, String hh, String mm) {
        ScheduleActionForm f = new ScheduleActionForm();
        f.setScheduleType(type);
        f.setHourlyStartDate(date);
        f.setDailyStartDate(date);
        f.setOnceDate(date);
        f.setHourlyStartTimeH(hh);
        f.setHourlyStartTimeM(mm);
        f.setHourlyInterval("2");
        f.setWeeklyDays(new String[] {"Monday", "Friday"});
        f.setMonthlyDayOfMonth("15");
        return f;
    }

    /**
     * Returns the first row of `table` related to `master`, or null when there is none.
     */
    static Row first(DataObject d, String table, Row master) throws Exception {
        Iterator it = d.getRows(table, master);
        return it.hasNext() ? (Row) it.next() : null;
    }

    /**
     * Builds one line per `Schedule` row from its periodic, calendar and task rows. "idle" marks a
     * schedule without a task input, and the sort makes the list order stable.
     */
    static List<String> schedules() throws Exception {
        List<String> got = new ArrayList<>();
        DataObject d = DataAccess.get(Arrays.asList("Schedule", "Periodic", "Calendar", "Task_Input", "ScheduleScanTaskInput"),
                (com.adventnet.ds.query.Criteria) null);
        for (Iterator it = d.getRows("Schedule"); it.hasNext();) {
            Row s = (Row) it.next();
            Row p = first(d, "Periodic", s), c = first(d, "Calendar", s), t = first(d, "Task_Input", s);
            Row in = t == null ? null : first(d, "ScheduleScanTaskInput", t);
            got.add(s.get("SCHEDULE_NAME") + (p != null ? " every " + p.get("TIME_PERIOD") + " " + p.get("UNIT_OF_TIME") : "")
                    + (c != null ? " " + c.get("REPEAT_FREQUENCY") + " day " + c.get("DAY_OF_WEEK") + "/" + c.get("DATE_OF_MONTH") + " at " + c.get("TIME_OF_DAY") : "")
                    + (t == null ? " idle" : " status " + t.get("ADMIN_STATUS")) + (in == null ? "" : " " + in.get("SCHEDULETYPE") + " of " + in.get("SCANID")));
        }
        got.sort(null);
        return got;
    }

    @Test
    void scansAndTheUpdateAreScheduledDisabledAndDeleted() throws Exception {
        ScheduleUtil util = new ScheduleUtil(81L);
        for (String type : new String[] {"Hourly", "Daily", "Weekly", "Monthly"}) {
            util.setScheduleName("scan-" + type);
            assertTrue(util.schedule(form(type, "01/15/2031", "09", "30")), type);
        }
        // The start date must use the form of the passing calls; a differently formatted date
        // fails, and so does hour 24.
        assertEquals(false, util.schedule(form("Daily", "2031-01-15", "09", "30")));
        assertEquals(false, util.schedule(form("Hourly", "01/15/2031", "24", "30")));
        new ScheduleUtil().scheduleUpdate("6");
        // Weekly becomes one schedule per day, named Weekly0 and Weekly1, with day 2 for Monday
        // and 6 for Friday. 34200 is 09:30 in seconds (9·3600 + 30·60). Daily is stored as a
        // 24-hour period.
        assertEquals(List.of("scan-Daily every 24 Hours status 3 Daily of 81", "scan-Hourly every 2 Hours status 3 Hourly of 81",
                "scan-Monthly Monthly day null/15 at 34200 status 3 Monthly of 81",
                "scan-Weekly0 Weekly day 2/-1 at 34200 status 3 Weekly(Monday) of 81",
                "scan-Weekly1 Weekly day 6/-1 at 34200 status 3 Weekly(Friday) of 81", "updateSchedule every 6 Hours status 3"), schedules());

        // Finds the task instance id of the scan-Daily schedule, which the status and delete calls
        // take.
        Long daily = (Long) DataAccess.get(Arrays.asList("Schedule", "Task_Input"), new com.adventnet.ds.query.Criteria(
                new com.adventnet.ds.query.Column("Schedule", "SCHEDULE_NAME"), "scan-Daily", 0)).getFirstValue("Task_Input", "INSTANCE_ID");
        // Each call toggles the admin status, 3 to 4 and back to 3.
        util.changeAdminStatus(daily.toString());
        assertTrue(schedules().contains("scan-Daily every 24 Hours status 4 Daily of 81"));
        util.changeAdminStatus(daily.toString());
        assertTrue(schedules().contains("scan-Daily every 24 Hours status 3 Daily of 81"));
        // Deleting removes the task input but keeps the schedule and its period, which shows as
        // "idle".
        util.deleteSchedule(daily.toString());
        assertTrue(schedules().contains("scan-Daily every 24 Hours idle"));
        // An interval of "0" removes the update schedule altogether.
        new ScheduleUtil().scheduleUpdate("0");
        assertTrue(schedules().stream().noneMatch(s -> s.startsWith("updateSchedule")), schedules().toString());
    }

    @Test
    void addressListsAndTheFreeEditionGate() throws Exception {
        assertEquals(List.of("127.0.0.1", "10.1.2.3"), ClientUtil.getFormatedIPList("localhost, 127.0.0.1,, no-such-host.invalid ,10.1.2.3"));
        assertEquals("\"no-such-host.invalid\"", ClientUtil.errorMsg);
        assertTrue(ClientUtil.validateInput(ClientUtil.HOST_PAT, "10.1.2.3, web01"));
        // A semicolon makes the host list invalid.
        assertEquals(false, ClientUtil.validateInput(ClientUtil.HOST_PAT, "10.1.2.3;reboot"));
        // The single-address, resource-id and address-range checks all return false for these
        // inputs.
        assertEquals(false, ClientUtil.isInFreeIps("127.0.0.1"));
        assertEquals(false, ClientUtil.isInFreeIps(List.of(1001L)));
        assertEquals(false, ClientUtil.isInFreeIps("10.0.0.1", "10.0.0.3"));
    }

    @Test
    void feedbackIsPostedThroughTheConfiguredProxy() throws Exception {
        List<String> seen = new ArrayList<>();
        com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        // The handler acts as a proxy: without `Proxy-Authorization` it answers 407 with a Basic
        // challenge. With credentials, it records the absolute request URI, the credentials
        // decoded after the six-character "Basic " prefix, and the URL-decoded form body.
        proxy.createContext("/", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
            if (auth == null) {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                ex.sendResponseHeaders(407, -1);
            } else {
                seen.add(ex.getRequestURI() + " " + new String(Base64.getDecoder().decode(auth.substring(6)))
                        + " " + java.net.URLDecoder.decode(new String(ex.getRequestBody().readAllBytes()), "UTF-8"));
                ex.sendResponseHeaders(200, 2);
                ex.getResponseBody().write("ok".getBytes());
            }
            ex.close();
        });
        proxy.start();
        // The feedback host never resolves locally, so the request can only arrive through the
        // proxy.
        System.setProperty("feedback.url", "http://feedback.localhost/cgi-bin/mail");
        try {
            add(row("ProxyConfiguration", "HTTPPROXYHOST", "localhost", "HTTPPROXYPORT", proxy.getAddress().getPort(),
                    "HTTPPROXYUSER", "pxuser", "HTTPPROXYPASSWORD", Base64.getEncoder().encodeToString("pxpass".getBytes())));
            java.util.Map<String, String> form = new java.util.HashMap<>();
            for (String p : new String[] {"SUBJECT", "COMMENTS", "JavaVersion", "OperatingSystem", "BrowserVersion", "pageURI", "rate"}) {
                form.put(p, p.toLowerCase());
            }
            form.put("FROMADDRESS", "erin@example.com");
            // `getRemoteHost` is overridden because the wrapper has no real client.
            assertEquals("none", ClientUtil.sendFeedBack(new com.adventnet.client.view.web.HttpReqWrapper("/", form, new java.util.HashMap()) {
                public String getRemoteHost() {
                    return "127.0.0.1";
                }
            }));
            assertEquals(1, seen.size(), seen.toString());
            // The sender address fills both the From and Email fields.
            assertTrue(seen.get(0).startsWith("http://feedback.localhost/cgi-bin/mail pxuser:pxpass From=erin@example.com&Email=erin@example.com"), seen.get(0));
            assertTrue(seen.get(0).contains("subject=subject&message=comments"), seen.get(0));
        } finally {
            // Runs even when an assertion fails, so later tests neither see the property nor a
            // leftover proxy.
            System.clearProperty("feedback.url");
            proxy.stop(0);
        }
    }
}
