/*
 * Starts one server against freshly dropped tables, then requests the web UI's pages over HTTP,
 * asserting on fragments of the returned HTML and on rows the pages write. Requests sign in with
 * HTTP Basic authentication through open. The JVM-wide CookieManager keeps the session cookie, so
 * choices such as the Assets view or personalization carry over from one request to the next. All
 * tests share the server and the database, and rows they add are never removed here, so each test
 * uses its own ids and names.
 */
package org.apache.jsp.jsp;

import static host.TestDatabase.add;
import static host.TestDatabase.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.netvax.PersistenceHandler;
import com.adventnet.netvax.ScanRidCount;
import com.adventnet.persistence.DataAccess;
import host.Server;
import host.TestDatabase;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The browser UI's jobs over HTTP against the running server, signed in, on rows the tests add. */
class PagesTest {
    /**
     * Started once in start and shared by all tests.
     */
    static Server server;

    /**
     * Temporary modules directory. JUnit fills the static field before start runs, and start
     * passes its path as modules.dir.
     */
    @TempDir
    static Path modules;

    /**
     * modules.dir is set and the tables are dropped before the server is built, so its start
     * creates the schema. http.port 0 picks a free port, and admin.password sets the admin sign-in
     * that get uses. The default CookieManager makes every HttpURLConnection keep cookies.
     */
    @BeforeAll
    static void start() throws Exception {
        System.setProperty("modules.dir", modules.toString());
        TestDatabase.dropTables();
        System.setProperty("http.port", "0");
        System.setProperty("admin.password", "secret");
        CookieHandler.setDefault(new CookieManager());
        server = new Server();
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Opens a connection without sending it. A null user sends no Authorization header, which the
     * sign-in test expects to get 401; otherwise the header is Basic with user:password in Base64.
     */
    static HttpURLConnection open(String path, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.httpPort() + path).openConnection();
        if (user != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes()));
        }
        return c;
    }

    /**
     * Signs in as admin with the password start set.
     */
    static String get(String path) throws Exception {
        return get(path, "admin", "secret");
    }

    /**
     * Fails unless the status is 200, naming the path in the message, and returns the body decoded
     * in the platform charset.
     */
    static String get(String path, String user, String password) throws Exception {
        HttpURLConnection c = open(path, user, password);
        assertEquals(200, c.getResponseCode(), path);
        return new String(c.getInputStream().readAllBytes());
    }

    /**
     * The page answers 401 without credentials or with a wrong password. Signed in, it shows the
     * getting-started steps and the image they use is served; an unknown .cc view gives 404.
     */
    @Test
    void quickStartAfterSignIn() throws Exception {
        assertEquals(401, open("/QuickStart.cc", null, null).getResponseCode());
        assertEquals(401, open("/QuickStart.cc", "admin", "wrong").getResponseCode());
        String page = get("/QuickStart.cc");
        assertTrue(page.contains("Getting Started"), page);
        assertTrue(page.contains("<img src=\"/themes/netvax/images/step4.gif\">"), page);
        assertEquals(200, open("/themes/netvax/images/step4.gif", "admin", "secret").getResponseCode());
        assertEquals(404, open("/NoSuchView.cc", "admin", "secret").getResponseCode());
    }

    /**
     * Vulnerabilities with risk factors 3 and 1 sit behind test cases 101 and 102, and three scans
     * with statuses 2, 3 and 5 share a start time. Scan 51 has 3 reported checks, 2 of them
     * POSITIVE; scan 52 has 1 NEGATIVE check; scan 53 has none.
     */
    @Test
    void jobStatusWithRunningFinishedAndStoppedScans() throws Exception {
        add(row("Vulnerability", "VULNERABILITYID", 1L, "SHORTDESC", "open relay", "RISKFACTOR", 3),
                row("Vulnerability", "VULNERABILITYID", 2L, "SHORTDESC", "banner", "RISKFACTOR", 1),
                row("TestCaseVulnerability", "TESTCASEID", 101L, "VULNERABILITYID", 1L),
                row("TestCaseVulnerability", "TESTCASEID", 102L, "VULNERABILITYID", 2L));
        Object[][] scans = {{51L, 2, "nightly servers"}, {52L, 3, "lab"}, {53L, 5, "printers"}};
        for (Object[] s : scans) {
            add(row("VulnerabilityScan", "SCANID", s[0], "STATUS", s[1], "STARTTIME", 1000L),
                    row("ScanInputs", "SCANID", s[0], "SCANNAME", s[2]));
        }
        add(row("TestReport", "SCANID", 51L, "RESOURCEID", 7L, "TESTCASEID", 101L, "RESULT", "POSITIVE"),
                row("TestReport", "SCANID", 51L, "RESOURCEID", 7L, "TESTCASEID", 102L, "RESULT", "POSITIVE"),
                row("TestReport", "SCANID", 51L, "RESOURCEID", 8L, "TESTCASEID", 102L, "RESULT", "NEGATIVE"),
                row("TestReport", "SCANID", 52L, "RESOURCEID", 7L, "TESTCASEID", 101L, "RESULT", "NEGATIVE"));

        // The job status page must embed the scan status fragment unchanged inside
        // ScansQuickView_CT, ahead of the JobStatusDAC view, with the admin menu starting with
        // Re-Scan.
        String page = get("/JobStatus.cc");
        assertTrue(page.contains("<script>var namescan_items = [['rescan','Re-Scan','invokeRescan'],"), page);
        assertTrue(page.indexOf("<div id=\"ScansQuickView_CT\">") < page.indexOf("<div id=\"JobStatusDAC\""), page);
        String fragment = get("/jsp/xmlhttp/ScanStatus.jsp");
        assertTrue(page.contains("<div id=\"ScansQuickView_CT\">" + fragment + "</div>"), page);
        // latest first: the running scan with 3 checks, 2 vulnerabilities and a Stop form, then the finished and the stopped one
        int running = fragment.indexOf("value=\"nightly servers\"");
        int finished = fragment.indexOf("value=\"lab\"");
        int stopped = fragment.indexOf("value=\"printers\"");
        // The assertion puts printers (scan 53) first, then lab (52), then nightly servers (51).
        assertTrue(0 < stopped && stopped < finished && finished < running, fragment);
        assertTrue(fragment.contains("src=\"/themes/netvax/images/in_progress.gif\" title=\"In Progress\""), fragment);
        assertTrue(fragment.contains("src=\"/themes/netvax/images/finished.gif\" title=\"Completed\""), fragment);
        assertTrue(fragment.contains("src=\"/themes/netvax/images/stopped.gif\" title=\"Stopped\""), fragment);
        // Only scan 51, the one at status 2, gets the Stop form.
        for (long scan = 51; scan <= 53; scan++) {
            String stop = "action=\"stopScan.ma\" onSubmit=\"handleStateForForm(this)\">\n        <input name=\"SCANID\" id=\"SCANID\" value=\"" + scan + "\"";
            assertEquals(scan == 51, fragment.contains(stop), fragment);
        }
        // Scan 51 shows 2 found of 3 performed; scan 52 shows 0 found of 1.
        assertTrue(fragment.contains("title=\"Vulnerabilities found\">2</span> | <span id=\"tcCount\" title=\"Vulnerability checks performed\">3</span>"), fragment);
        assertTrue(fragment.contains("title=\"Vulnerabilities found\">0</span> | <span id=\"tcCount\" title=\"Vulnerability checks performed\">1</span>"), fragment);

        // A User-role account sees only the Show Report menu item.
        add(row("AaaUser", "LOGINNAME", "viewer", "PASSWORD", "pw", "ROLENAME", "User"));
        page = get("/JobStatus.cc", "viewer", "pw");
        assertTrue(page.contains("<script>var namescan_items = [['showoldreport','Show Report','showResult']];</script>"), page);
    }

    @Test
    void latestDiscoveryStatusInProgressAndFinished() throws Exception {
        add(row("Discovery", "DISCOVERYID", 61L), row("Discovery", "DISCOVERYID", 62L), row("JobStatus", "JOBID", 11L, "STATUS", 1),
                row("JobStatus", "JOBID", 12L, "STATUS", 2),
                row("DiscoveryToResourceMapping", "DISCOVERYID", 61L, "HOST", "a", "JOBID", 11L, "RESOURCEID", 1001L),
                row("DiscoveryToResourceMapping", "DISCOVERYID", 61L, "HOST", "b", "JOBID", 11L),
                row("DiscoveryToResourceMapping", "DISCOVERYID", 61L, "HOST", "c", "JOBID", 11L),
                row("DiscoveryToResourceMapping", "DISCOVERYID", 62L, "HOST", "a", "JOBID", 12L, "RESOURCEID", 1001L),
                row("DiscoveryToResourceMapping", "DISCOVERYID", 62L, "HOST", "d", "JOBID", 12L));
        String page = get("/LatestDiscoverystatus.cc?DISCOVERYID=61");
        assertTrue(page.contains("id=\"percentage\" class=\"progressMsg\">33%"), page);
        assertTrue(page.contains("id=\"discValue\">1/3</span>"), page);
        assertTrue(page.contains("id=\"discoverystate\" type=\"HIDDEN\" value=\"false\""), page);
        assertTrue(page.contains("refreshstate=setInterval('updateDiscoverStatus();',5000);"), page);

        page = get("/LatestDiscoverystatus.cc?DISCOVERYID=62");
        assertTrue(page.contains("id=\"percentage\" class=\"progressMsg\">100%"), page);
        assertTrue(page.contains("id=\"discValue\">1/2</span>"), page);
        assertTrue(page.contains("id=\"discoverystate\" type=\"HIDDEN\" value=\"true\""), page);
        assertFalse(page.contains("refreshstate=setInterval("), page);

        // a discovery whose jobs have not registered yet is not completed
        add(row("Discovery", "DISCOVERYID", 63L), row("DiscoveryToResourceMapping", "DISCOVERYID", 63L, "HOST", "e", "JOBID", 13L));
        // Job 13 has no JobStatus row, so discovery 63 reads not done at 0%.
        page = get("/LatestDiscoverystatus.cc?DISCOVERYID=63");
        assertTrue(page.contains("id=\"discoverystate\" type=\"HIDDEN\" value=\"false\""), page);
        assertTrue(page.contains("class=\"progressMsg\">0%"), page);
    }

    /**
     * With isDemoServer true, the admin keeps an active Save button while a User-role account gets
     * a disabled one. Set back to false, that account's button is active again. The property is
     * changed while the server runs and cleared in finally, so other tests see the default.
     */
    @Test
    void createUserFormAndDemoServerSave() throws Exception {
        add(row("AaaUser", "LOGINNAME", "guest", "PASSWORD", "guestpw", "ROLENAME", "User"));
        String page = get("/CreateUser.cc");
        assertTrue(page.contains("<form name=\"passwordChangeForm\"  method=\"POST\" action='settings.do'"), page);
        assertTrue(page.contains("<img src=\"/themes/netvax/images/contxt_help.gif\""), page);
        assertTrue(page.contains("class=\"btnNormal\"   style=\"width:80px\" value=\"Save\""), page);
        System.setProperty("isDemoServer", "true");
        try {
            assertTrue(get("/CreateUser.cc").contains("class=\"btnNormal\"   style=\"width:80px\" value=\"Save\""));
            assertTrue(get("/CreateUser.cc", "guest", "guestpw").contains("disabled  class='btnDisabled'    style=\"width:80px\" value=\"Save\""));
            System.setProperty("isDemoServer", "false");
            assertTrue(get("/CreateUser.cc", "guest", "guestpw").contains("class=\"btnNormal\""));
        } finally {
            System.clearProperty("isDemoServer");
        }
    }

    /**
     * Each step pairs a query with the view expected, or null for neither. A request without
     * showall keeps the previous choice held in the session: after ?showall=true, a plain
     * /Assets.cc still shows DiscoveredResources. An unrecognized value such as abc shows neither
     * view.
     */
    @Test
    void assetsShowsTheChosenHostViewAndKeepsTheChoice() throws Exception {
        String[][] steps = {{"?showall=false", "LatestDiscoveredHost"}, {"", "LatestDiscoveredHost"},
            {"?showall=true", "DiscoveredResources"}, {"", "DiscoveredResources"}, {"?showall=abc", null}};
        for (String[] step : steps) {
            String page = get("/Assets.cc" + step[0]);
            for (String view : new String[] {"LatestDiscoveredHost", "DiscoveredResources"}) {
                assertEquals(view.equals(step[1]), page.contains("<div id=\"" + view + "_CT\">"), step[0] + page);
            }
        }
    }

    /**
     * Requesting the JSP directly, instead of its .cc view, fails with 500. The error page names
     * the NullPointerException and fills the report form with the signed-in account's login name
     * and stored email.
     */
    @Test
    void aFailingPageShowsTheErrorPageWithTheUsersReportForm() throws Exception {
        add(row("AaaUser", "LOGINNAME", "erin", "PASSWORD", "pw", "ROLENAME", "User", "EMAILID", "erin@localhost"));
        HttpURLConnection c = open("/jsp/QuickStart.jsp", "erin", "pw");
        assertEquals(500, c.getResponseCode());
        String page = new String(c.getErrorStream().readAllBytes());
        assertTrue(page.contains("Error Occured !"), page);
        assertTrue(page.contains("java.lang.NullPointerException"), page);
        assertTrue(page.contains("name=\"FROMADDRESS\" maxlength=\"100\" size=\"30\" value = \"erin@localhost\""), page);
        assertTrue(page.contains("name=\"USERNAME\" value=\"erin\""), page);
    }

    @Test
    void searchFindsHostsByNameAndAddressWithTheirLatestOrAllScans() throws Exception {
        long[][] hosts = {{1001, 2001, 3001}, {1002, 2002, 3002}};
        String[][] names = {{"web01", "10.0.0.5", "Linux"}, {"db01", "10.0.0.6", "Windows 2000"}};
        for (int i = 0; i < 2; i++) {
            add(row("Resources", "RESOURCEID", hosts[i][0], "DISPLAYTYPE", names[i][2]),
                    row("NetworkElement", "RESOURCEID", hosts[i][0], "NETWORKELEMENTNAME", names[i][0]),
                    row("Address", "ADDRESSID", hosts[i][2]), row("IPv4Address", "ADDRESSID", hosts[i][2], "ADDRESS", names[i][1]),
                    row("Resources", "RESOURCEID", hosts[i][1]),
                    row("NEInterface", "RESOURCEID", hosts[i][1], "NEINTERFACEADDRESSID", hosts[i][2]),
                    row("NEComponent", "RESOURCEID", hosts[i][1], "NETWORKELEMENTID", hosts[i][0]));
        }
        // Test case 111 finds vulnerability 11 at risk 3; test case 112 finds vulnerability 12 at
        // risk 2.
        add(row("Vulnerability", "VULNERABILITYID", 11L, "RISKFACTOR", 3), row("Vulnerability", "VULNERABILITYID", 12L, "RISKFACTOR", 2),
                row("TestCaseVulnerability", "TESTCASEID", 111L, "VULNERABILITYID", 11L),
                row("TestCaseVulnerability", "TESTCASEID", 112L, "VULNERABILITYID", 12L));
        // Scan 71 is finished, with end time 5000, and covers both hosts; scan 72 covers only
        // web01 and has no end time. In scan 71, web01 is positive on 112 (risk 2) and db01 is
        // positive on 111 (risk 3).
        add(row("VulnerabilityScan", "SCANID", 71L, "STATUS", 3, "ENDTIME", 5000L), row("ScanInputs", "SCANID", 71L, "SCANNAME", "first"),
                row("VulnerabilityScan", "SCANID", 72L, "STATUS", 2), row("ScanInputs", "SCANID", 72L, "SCANNAME", "second"),
                row("ResourceScanStatus", "SCANID", 71L, "RESOURCEID", 1001L, "STATUS", 3),
                row("ResourceScanStatus", "SCANID", 72L, "RESOURCEID", 1001L, "STATUS", 2),
                row("ResourceScanStatus", "SCANID", 71L, "RESOURCEID", 1002L, "STATUS", 3),
                row("TestReport", "SCANID", 71L, "RESOURCEID", 1001L, "TESTCASEID", 112L, "RESULT", "POSITIVE"),
                row("TestReport", "SCANID", 71L, "RESOURCEID", 1002L, "TESTCASEID", 111L, "RESULT", "POSITIVE"),
                row("TestReport", "SCANID", 71L, "RESOURCEID", 1002L, "TESTCASEID", 112L, "RESULT", "NEGATIVE"));

        // A comma list of a name and an address, with spaces trimmed, resolves to both hosts; an
        // unknown name gives an empty list.
        assertEquals(List.of(1001L, 1002L), PersistenceHandler.getResourceId("web01, 10.0.0.6"));
        assertEquals(List.of(), PersistenceHandler.getResourceId("nosuchhost"));
        assertEquals("10.0.0.5", PersistenceHandler.getPrimaryIP(1001L));
        // Latest only gives one row for web01: scan 72, with columns for scan id, resource id, end
        // time, scan name, type and host name. The end time is null since scan 72 has none.
        TableNavigatorModel latest = PersistenceHandler.getScanIDForResourceID(1001L, false);
        assertEquals(1, latest.getRowCount());
        assertEquals(List.of(72L, 1001L, "second", "Linux", "web01"), List.of(latest.getValueAt(0, 0), latest.getValueAt(0, 1),
                latest.getValueAt(0, 3), latest.getValueAt(0, 4), latest.getValueAt(0, 5)));
        assertEquals(null, latest.getValueAt(0, 2));
        // All scans give two rows, with 72 first and scan 71's end time of 5000 in row 1.
        TableNavigatorModel all = PersistenceHandler.getScanIDForResourceID(1001L, true);
        assertEquals(2, all.getRowCount());
        assertEquals(List.of(71L, 5000L), List.of(all.getValueAt(1, 0), all.getValueAt(1, 2)));
        // web01 in scan 71 has one positive check at risk 2 and none at risk 3.
        assertEquals(1, PersistenceHandler.getVulnerabilityCount(71L, 1001L, 2));
        assertEquals(0, PersistenceHandler.getVulnerabilityCount(71L, 1001L, 3));
        // db01's single positive check, at risk 3, counts as high, giving 1, 0, 0; the list still
        // puts web01 before it.
        List<ScanRidCount> worst = PersistenceHandler.getMostVulnerableHosts(71L);
        assertEquals(List.of("web01", "db01"), List.of(worst.get(0).nename, worst.get(1).nename));
        assertEquals(List.of(1, 0, 0), List.of(worst.get(1).highCount, worst.get(1).medCount, worst.get(1).lowCount));

        // The default search shows each host's latest scan: 72 for web01 and 71 for db01, never 71
        // for web01. The page totals 1 vulnerability and offers a rescan link for scan 71.
        String page = get("/SearchResult.cc?searchtext=web01,10.0.0.6");
        assertTrue(page.contains("Showing \"+2+\" results") && page.contains("showResourceDetails('72','1001'")
                && page.contains("showResourceDetails('71','1002'") && !page.contains("'71','1001'"), page);
        assertTrue(page.contains("Total Vulnerabilities found : <strong>1</strong>") && page.contains("deleteschedule.do?OPERATIONTYPE=RESCAN&SCANID=71"), page);
        // showAll=true lists both scans of web01, and an empty search text gives the no-results
        // message.
        page = get("/SearchResult.cc?searchtext=web01&showAll=true");
        assertTrue(page.contains("Showing \"+2+\" results") && page.contains("'71','1001'") && page.contains("'72','1001'"), page);
        page = get("/SearchResult.cc?searchtext=");
        assertTrue(page.contains("No Results found for the search query."), page);
    }

    /**
     * The search parameter limits the table to hosts named asset-, which is empty at first. Twelve
     * hosts are then added, asset-01 to asset-12: ten from discovery 51 and two from discovery 52.
     */
    @Test
    void hostTablesShowTheirRowsPagedSortedAndSearched() throws Exception {
        String view = "/DiscoveredResources.cc?SEARCH_NETWORKELEMENTNAME=asset-";
        String page = get(view);
        assertTrue(page.contains("No hosts discovered yet.") && page.contains("Showing : 0 to 0 of 0"), page);
        add(row("Discovery", "DISCOVERYID", 51L), row("Discovery", "DISCOVERYID", 52L));
        for (int i = 1; i <= 12; i++) {
            add(row("Resources", "RESOURCEID", 4000L + i, "DISPLAYTYPE", "Linux"),
                    row("NetworkElement", "RESOURCEID", 4000L + i, "NETWORKELEMENTNAME", String.format("asset-%02d", i)),
                    row("DiscoveryToResourceMapping", "DISCOVERYID", i > 10 ? 52L : 51L, "HOST", "h" + i, "RESOURCEID", 4000L + i));
        }
        // Pages hold 10 rows. FROMINDEX 1 shows rows 1 to 10, sorted ascending by Host, with the
        // search value kept in the form.
        page = get(view + "&FROMINDEX=1");
        assertTrue(page.contains("Showing : 1 to 10 of 12") && page.contains("<span>[1]</span>"), page);
        assertTrue(page.indexOf("asset-01") < page.indexOf("asset-10") && !page.contains("asset-11") && !page.contains("No hosts"), page);
        assertTrue(page.contains("<input class=\"radiobutton\" name=\"rowSelection\" type=\"checkbox\" value=\"9\""), page);
        assertTrue(page.contains("sortView('DiscoveredResources','NETWORKELEMENTNAME','DESC')\">Host</a> &uarr;"), page);
        assertTrue(page.contains("name=\"SEARCH_NETWORKELEMENTNAME\" value=\"asset-\""), page);
        // FROMINDEX 11 shows the last two rows. No search parameter is sent, and the total still
        // reads 12.
        page = get("/DiscoveredResources.cc?FROMINDEX=11");
        assertTrue(page.contains("Showing : 11 to 12 of 12") && page.contains("asset-11") && !page.contains("asset-10"), page);
        // In descending order the first page runs from asset-12 down to asset-03, so asset-02
        // falls off it.
        page = get("/DiscoveredResources.cc?SORTORDER=DESC&FROMINDEX=1");
        assertTrue(page.indexOf("asset-12") < page.indexOf("asset-03") && !page.contains("asset-02"), page);
        // Defines a view only through rows: a table over NetworkElement with the namescan menu, 25
        // rows a page and one Host column. For a User-role account, Re-Scan is disabled and Show
        // Report is active, all 12 hosts fit on one page, and no row checkboxes appear.
        add(row("ViewConfiguration", "VIEWNAME", "ScanHosts", "URL", "/components/jsp/table/Table.jsp", "MENUID", "namescan"),
                row("ACTableViewConfig", "VIEWNAME", "ScanHosts", "TABLENAME", "NetworkElement", "RENDERMENU", true, "PAGELENGTH", 25),
                row("ACColumnConfiguration", "VIEWNAME", "ScanHosts", "COLUMNINDEX", 0, "TABLENAME", "NetworkElement",
                        "COLUMNNAME", "NETWORKELEMENTNAME", "DISPLAYNAME", "Host"));
        add(row("AaaUser", "LOGINNAME", "hana", "PASSWORD", "pw", "ROLENAME", "User"));
        page = get("/ScanHosts.cc", "hana", "pw");
        assertTrue(page.contains("<table class='tableMenu'><tr><td>\n<ul class=\"hmenubutton\">"), page);
        assertTrue(page.contains("<li class=\"disable\"><a>\nRe-Scan\n</a>") && page.contains("<li><a href=\"javascript:showResult(showoldreport, 'ScanHosts', null)\">"), page);
        assertTrue(page.contains("asset-12") && !page.contains("rowSelection"), page);
        // The latest-discovered view lists discovery 52's hosts (h11, h12) before discovery 51's.
        page = get("/Assets.cc?showall=false&SEARCH_NETWORKELEMENTNAME=asset-");
        assertTrue(page.contains("Showing : 1 to 10 of 12") && page.contains("> h11\n") && page.contains("> h12\n"), page);
        assertTrue(page.indexOf("> 52\n") < page.indexOf("> 51\n"), page);
    }

    @Test
    void theAvailableViewsListIsPagedAndSearched() throws Exception {
        // The first page ends at LV4 with an active next link. A title search for "start" matches
        // "Getting Started" regardless of case, leaves LV1 out, and shows next as plain text.
        String page = get("/ListViewConfigurations.cc?FROMINDEX=1");
        assertTrue(page.contains("id='LV4'") && !page.contains("id='LV5'") && page.contains("')\">&nbsp;next&nbsp;</a>"), page);
        page = get("/ListViewConfigurations.cc?SEARCH_TITLE=start");
        assertTrue(page.contains("viewName='QuickStart' title='Getting Started' desc='The first steps after installing'"), page);
        assertTrue(!page.contains("id='LV1'") && page.contains("\n&nbsp;next&nbsp;\n"), page);
    }

    @Test
    void gridAndTableLayoutsShowTheirChildViewsInBoxes() throws Exception {
        // A two-column grid with QuickStart in the default Box and Search in a roundBox. Each cell
        // is 50% wide, that is 100% over 2 columns, and each box header shows the child view's
        // title.
        add(row("ViewConfiguration", "VIEWNAME", "Home", "TITLE", "Home", "URL", "/components/jsp/layout/Grid.jsp"),
                row("ACGridLayoutConfig", "VIEWNAME", "Home", "COLUMNS", 2),
                row("ACGridLayoutChildConfig", "VIEWNAME", "Home", "CHILDINDEX", 0, "CHILDVIEWNAME", "QuickStart"),
                row("ACGridLayoutChildConfig", "VIEWNAME", "Home", "CHILDINDEX", 1, "CHILDVIEWNAME", "Search", "BOXTYPE", "roundBox"));
        String page = get("/Home.cc");
        assertTrue(page.contains("<table  id=\"Home_TABLE\" class=\"gridLytTable\"><tr>\n<td class=\"gridLytCell\" width=\"50%\" valign=\"top\"> "
                + "<table class=\"Box\" id=\"Home_0_BOX\"><tr><td class=\"boxHeader\">Getting Started</td></tr><tr><td class=\"boxContent\"><div id=\"QuickStart_CT\">"), page);
        assertTrue(page.contains("<table class=\"roundBox\" id=\"Home_1_BOX\"><tr><td class=\"boxHeader\">Search</td></tr><tr><td class=\"boxContent\"><div id=\"Search_CT\">")
                && page.contains("name=\"searchtext\"") && page.contains("step4.gif") && !page.contains("Customize"), page);
        // PERSONALIZE=TRUE adds the Customize button, and the FALSE request turns it off again for
        // later pages in the same session.
        assertTrue(get("/Home.cc?PERSONALIZE=TRUE").contains("&nbsp;Customize&nbsp;</button>"));
        get("/Home.cc?PERSONALIZE=FALSE");

        // A table layout: QuickStart in row 0 spans 2 columns and renders 100% wide, and Search in
        // row 1 takes the 50% width given. Each row gets its own tr.
        add(row("ViewConfiguration", "VIEWNAME", "Dashboard", "TITLE", "Dashboard", "URL", "/components/jsp/layout/TableLayout.jsp"),
                row("ACTableLayoutChildConfig", "VIEWNAME", "Dashboard", "CHILDVIEWNAME", "QuickStart", "ROWINDEX", 0, "COLUMNINDEX", 0, "COLSPAN", 2),
                row("ACTableLayoutChildConfig", "VIEWNAME", "Dashboard", "CHILDVIEWNAME", "Search", "ROWINDEX", 1, "COLUMNINDEX", 0, "WIDTH", "50%"));
        page = get("/Dashboard.cc");
        assertTrue(page.contains("<tr>\n<td colspan='2' \nrowspan='1' \nwidth='100%'"), page);
        assertTrue(page.indexOf("QuickStart_CT") < page.indexOf("</tr> <tr>\n<td colspan='1' \nrowspan='1' \nwidth='50%'")
                && page.indexOf("</tr> <tr>") < page.indexOf("Search_CT"), page);
    }

    /**
     * Only the requested host's name and type are shown, and an unknown id gives the no-such-host
     * message.
     */
    @Test
    void aHostAsAPropertySheet() throws Exception {
        add(row("Resources", "RESOURCEID", 5001L, "DISPLAYTYPE", "Solaris 10"), row("NetworkElement", "RESOURCEID", 5001L, "NETWORKELEMENTNAME", "pshost"),
                row("Resources", "RESOURCEID", 5002L, "DISPLAYTYPE", "Linux"), row("NetworkElement", "RESOURCEID", 5002L, "NETWORKELEMENTNAME", "other"));
        String page = get("/ResourceDetails.cc?RESOURCEID=5001");
        assertTrue(page.contains("Discovered host") && page.contains("pshost") && page.contains("Solaris 10") && !page.contains("other"), page);
        assertTrue(get("/ResourceDetails.cc?RESOURCEID=999").contains("No such host."));
    }

    /**
     * GreenMail receives mail on a free SMTP port, passed to the server as mail.smtp.port. A
     * filled form sends exactly one message carrying the sender, subject and comments, and shows
     * the thank-you text. An empty sender is answered with a redirect and sends nothing.
     */
    @Test
    void theErrorPageMailsItsReportAndRefusesAnEmptySender() throws Exception {
        com.icegreen.greenmail.util.GreenMail mail = new com.icegreen.greenmail.util.GreenMail(com.icegreen.greenmail.util.ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
        try {
            // the sender equals the default one, so that the session keeps no sender of its own for the other tests
            String form = "/components/jsp/ViewError.jsp?Send=Send&TOADDRESS=support@localhost.com"
                + "&SUBJECT=Broken%20page&COMMENTS=It%20failed&FeedBackType=Error&USERNAME=admin";
            HttpURLConnection c = open(form + "&FROMADDRESS=erin@example.com&DEFAULTFROMADDRESS=erin@example.com", "admin", "secret");
            assertTrue(new String(c.getInputStream().readAllBytes()).contains("very much for reporting the issue"));
            assertEquals(1, mail.getReceivedMessages().length);
            String sent = com.icegreen.greenmail.util.GreenMailUtil.getWholeMessage(mail.getReceivedMessages()[0]);
            assertTrue(sent.contains("From: erin@example.com") && sent.contains("Subject: Broken page") && sent.contains("It failed"), sent);
            c = open(form + "&FROMADDRESS=&DEFAULTFROMADDRESS=", "admin", "secret");
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            assertEquals(1, mail.getReceivedMessages().length);
        } finally {
            // Cleared and stopped in finally, so a failed assertion does not leave the SMTP
            // setting behind for other tests.
            System.clearProperty("mail.smtp.port");
            mail.stop();
        }
    }

    /**
     * Saves admin's reordering of a grid, a table layout and a tab set as personal copies,
     * restores the first two, and adds a box and a tab by name.
     */
    @Test
    void personalizedLayoutsAreSavedRestoredAndGetNewBoxes() throws Exception {
        add(row("ViewConfiguration", "VIEWNAME", "MyHome", "TITLE", "My Home", "URL", "/components/jsp/layout/Grid.jsp"),
                row("ACGridLayoutConfig", "VIEWNAME", "MyHome", "COLUMNS", 1),
                row("ACGridLayoutChildConfig", "VIEWNAME", "MyHome", "CHILDINDEX", 0, "CHILDVIEWNAME", "QuickStart"),
                row("ACGridLayoutChildConfig", "VIEWNAME", "MyHome", "CHILDINDEX", 1, "CHILDVIEWNAME", "Search"),
                row("ViewConfiguration", "VIEWNAME", "MyBoard", "TITLE", "My Board", "URL", "/components/jsp/layout/TableLayout.jsp"),
                row("ACTableLayoutChildConfig", "VIEWNAME", "MyBoard", "CHILDVIEWNAME", "QuickStart", "ROWINDEX", 0, "COLUMNINDEX", 0),
                row("ViewConfiguration", "VIEWNAME", "MyTabs", "TITLE", "My Tabs", "URL", "/components/jsp/layout/Grid.jsp"),
                row("ACTabChildConfig", "VIEWNAME", "MyTabs", "CHILDINDEX", 0, "CHILDVIEWNAME", "QuickStart"));
        add(row("AaaUser", "LOGINNAME", "tess", "PASSWORD", "pw", "ROLENAME", "User"));
        String page = get("/GridCustomization.cc?CUSTOMIZEVIEW=MyHome&TYPE=Grid");
        // The customization page lists the current child views by index, with Search at index 1.
        assertTrue(page.contains("<script>currentViewNames[1] = new Array('Search','Search','');</script>"), page);
        String closed = "<script>windowClose();</script>\n</div>";
        // Saving the new order closes the window. Admin then sees Search first while another
        // account still sees the stored order, until Restore brings the original back for admin
        // too.
        assertTrue(get("/GridCustomization.cc?CUSTOMIZEVIEW=MyHome&TYPE=Grid&selectedViewList=Search,QuickStart").endsWith(closed));
        page = get("/MyHome.cc");
        assertTrue(page.indexOf("Search_CT") < page.indexOf("QuickStart_CT"), page);
        page = get("/MyHome.cc", "tess", "pw");
        assertTrue(page.indexOf("QuickStart_CT") < page.indexOf("Search_CT"), page);
        assertTrue(get("/GridCustomization.cc?CUSTOMIZEVIEW=MyHome&TYPE=Grid&RESTORE=Restore").endsWith(closed));
        page = get("/MyHome.cc");
        assertTrue(page.indexOf("QuickStart_CT") < page.indexOf("Search_CT"), page);

        // Saving the table layout puts Search alone in row 0 across 2 columns, replacing
        // QuickStart; Restore brings QuickStart back.
        assertTrue(get("/TableLayoutCustomization.cc?CUSTOMIZEVIEW=MyBoard").contains("<script>currentViewNames[0] = 'QuickStart';"));
        String tableClosed = "window.close();</script>\n</div>";
        page = get("/TableLayoutCustomization.cc?CUSTOMIZEVIEW=MyBoard&TL_VIEWNAMES=Search&TL_ROWINDEX=0&TL_COLUMNINDEX=0&TL_ROWSPAN=1&TL_COLSPAN=2");
        assertTrue(page.endsWith(tableClosed), page);
        page = get("/MyBoard.cc");
        assertTrue(page.contains("Search_CT") && !page.contains("QuickStart_CT") && page.contains("<td colspan='2'"), page);
        assertTrue(get("/TableLayoutCustomization.cc?CUSTOMIZEVIEW=MyBoard&RESTORE=Restore").endsWith(tableClosed));
        assertTrue(get("/MyBoard.cc").contains("QuickStart_CT"));

        assertTrue(get("/TabCustomization.cc?CUSTOMIZEVIEW=MyTabs&TYPE=Tab").contains("initLayout(currentViewNames, 'layoutDAC', 'Tab')"));
        assertTrue(get("/TabCustomization.cc?CUSTOMIZEVIEW=MyTabs&TYPE=Tab&selectedViewList=Search,QuickStart").endsWith(closed));
        // The admin's USER_ID from AaaUser names the personal copy, so with USER_ID 1 the saved
        // tabs live under MyTabs_PERSVIEW_1.
        Object admin = DataAccess.get("AaaUser", new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("AaaUser", "LOGINNAME"), "admin", 0)).getFirstValue("AaaUser", "USER_ID");
        assertEquals("Search", DataAccess.get("ACTabChildConfig", row("ACTabChildConfig", "VIEWNAME", "MyTabs_PERSVIEW_" + admin, "CHILDINDEX", 0))
                .getFirstValue("ACTabChildConfig", "CHILDVIEWNAME"));

        // a new box gets the name with "_" for spaces, shown under the name typed
        get("/AddTab.do?CUSTOMIZEVIEW=MyHome&TYPE=Box&UNIQUEID=MyHome&NewViewName=My%20Notes");
        // The box typed as "My Notes" is stored as My_Notes and appears after Search in admin's
        // personal grid.
        page = get("/MyHome.cc");
        assertTrue(page.indexOf("Search_CT") < page.indexOf("<td class=\"boxHeader\">My Notes</td></tr><tr><td class=\"boxContent\"><div id=\"My_Notes_CT\">"), page);
        get("/AddTab.do?CUSTOMIZEVIEW=MyTabs&UNIQUEID=MyTabs&COUNT=2&NewViewName=Lab%20Hosts");
        // The tab added with COUNT 2 takes index 2, after the two saved tabs, and its new view is
        // configured with the grid layout page.
        assertEquals("Lab_Hosts", DataAccess.get("ACTabChildConfig", row("ACTabChildConfig", "VIEWNAME", "MyTabs_PERSVIEW_" + admin, "CHILDINDEX", 2))
                .getFirstValue("ACTabChildConfig", "CHILDVIEWNAME"));
        assertEquals("/components/jsp/layout/Grid.jsp", DataAccess.get("ViewConfiguration", row("ViewConfiguration", "VIEWNAME", "Lab_Hosts"))
                .getFirstValue("ViewConfiguration", "URL"));
    }

    /**
     * Adds three hosts, two of them of type Plan9. The form posts one criterion, "type is the
     * search text", and two chosen columns. The created view lists the matching hosts with their
     * resource ids but no type column. Reopening with CVC_CURRENT_VIEWNAME shows the name
     * read-only and the stored text, and posting BeOS replaces the criterion.
     */
    @Test
    void aCustomViewOfHostsWithACriterionAndChosenColumnsIsCreatedAndEdited() throws Exception {
        String[][] hosts = {{"6001", "cv-one", "Plan9"}, {"6002", "cv-two", "BeOS"}, {"6003", "cv-three", "Plan9"}};
        for (String[] h : hosts) {
            add(row("Resources", "RESOURCEID", Long.valueOf(h[0]), "DISPLAYTYPE", h[2]), row("NetworkElement", "RESOURCEID", Long.valueOf(h[0]), "NETWORKELEMENTNAME", h[1]));
        }
        String form = "/CustomView.cc?CVC_PARENT_VIEWNAME=DiscoveredResources";
        String page = get(form);
        // The form offers Resources.DISPLAYTYPE as a searchable text field and the Host column as
        // a choice.
        assertTrue(page.contains("Search._FLD4=new Array('Resources.DISPLAYTYPE','Operating System',\n'T');") && page.contains("<option value=\"NETWORKELEMENTNAME:Host\">Host</option>"), page);
        String posted = "searchfield1=Resources.DISPLAYTYPE&textcondition1=is&selectedColumns=RESOURCEID:Resource&selectedColumns=NETWORKELEMENTNAME:Host&searchtext1=";
        // A successful save answers with a redirect.
        assertEquals(302, post(form, "customviewname=PlanHosts&" + posted + "Plan9"));
        page = get("/PlanHosts.cc");
        assertTrue(page.contains("cv-one") && page.contains("cv-three") && !page.contains("cv-two") && page.contains("> 6003\n") && !page.contains("Plan9"), page);
        form += "&CVC_CURRENT_VIEWNAME=PlanHosts";
        page = get(form);
        assertTrue(page.contains("name=\"customviewname\" readOnly value=\"PlanHosts\"") && page.contains("name=\"searchtext1\" id=\"searchtext1\" value=\"Plan9\""), page);
        assertEquals(302, post(form, "customviewname=PlanHosts&" + posted + "BeOS"));
        page = get("/PlanHosts.cc");
        assertTrue(page.contains("cv-two") && !page.contains("cv-one") && page.contains("> 6002\n") && !page.contains("BeOS"), page);
    }

    /**
     * Posts the body as admin without following redirects, so the 302 itself is returned. Writing
     * to the output stream turns the request into a POST.
     */
    static int post(String path, String body) throws Exception {
        HttpURLConnection c = open(path, "admin", "secret");
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes());
        return c.getResponseCode();
    }
}
