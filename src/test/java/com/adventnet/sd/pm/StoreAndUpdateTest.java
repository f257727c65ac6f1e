/*
 * Runs the patch manager's download and update tasks end to end. start() boots the application
 * with a modules directory whose conf-files.xml points at a bulletin XML. It then runs a plain
 * HTTP server and an HTTPS server that share one handler, which serves bodies from the static
 * files map and logs each request in seen. Tests register paths in files and add rows with
 * TestDatabase. They then start PMTaskScheduler operations through run(), which blocks until the
 * task's PMTaskDetails row reports an end, and check the store directory and table rows.
 */
package com.adventnet.sd.pm;

import static host.TestDatabase.add;
import static com.adventnet.sd.pm.Agent.await;
import static com.adventnet.sd.pm.Agent.quietly;
import static host.TestDatabase.row;
import static com.adventnet.sd.pm.Agent.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sd.pm.server.util.PC1_InputStream;
import com.adventnet.sd.pm.server.util.PackageDownloadHelper;
import com.adventnet.sd.pm.server.util.PatchDownloadHelper;
import com.adventnet.sd.pm.server.wengine.PMTaskScheduler;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import host.Server;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Downloads to the store, the patch database update and the bulletin import (issue 7), against a web server on this machine. */
class StoreAndUpdateTest {
    static Server server;
    static HttpServer web;
    static HttpsServer tls;
    static String site;
    /**
     * Response bodies keyed by request path; the handler answers 404 for any path not in it, and
     * entries stay registered for later tests.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * One entry per request: its URI, a space, then its Proxy-Authorization header, which reads
     * "null" when absent.
     */
    static final List<String> seen = new ArrayList<>();
    @TempDir
    static Path store;
    @TempDir
    static Path modules;

    @BeforeAll
    static void start() throws Exception {
        // Set first, because JSSE reads the default trust store only once, when the default SSL
        // context is first built.
        System.setProperty("javax.net.ssl.trustStore", "pqagent.cert");
        System.setProperty("pm.store.dir", store.toString());
        // These files must exist before startServer; the last test expects the bulletin and patch
        // in mssecure.xml to be in the database after start.
        Files.createDirectories(modules.resolve("pm/conf"));
        Files.writeString(modules.resolve("pm/conf/conf-files.xml"), "<conf-files><ConfFile URL=\"conf/mssecure.xml\" "
                + "HANDLERCLASS=\"com.adventnet.sd.pm.xml.MSSecurePopulationHandler\"/></conf-files>");
        Files.writeString(modules.resolve("pm/conf/mssecure.xml"), "<MSSecure><Bulletins><Bulletin TITLE=\"Imported bulletin\">"
                + "<Patch NAME=\"KB912919\" SQNUMBER=\"912919\"/></Bulletin></Bulletins></MSSecure>");
        Files.writeString(modules.resolve("pm/conf/data-dictionary.xml"), "<data-dictionary name=\"pm\"/>");
        // modules.dir is set only for the start and cleared afterwards, so nothing later in the
        // run sees it.
        System.setProperty("modules.dir", modules.toString());
        server = Agent.startServer();
        System.clearProperty("modules.dir");
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        HttpHandler handler = x -> {
            String path = x.getRequestURI().getPath();
            seen.add(x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Proxy-Authorization"));
            // A /crs/ request gets back a URL on the plain site: a query ending in Windows yields
            // site + "/data/Windows.sql", and any other query yields .../data/Linux.xml. site is
            // read per request, so assigning it after the servers start is in time.
            byte[] b = path.startsWith("/crs/") ? (site + "/data/" + (x.getRequestURI().getQuery().endsWith("Windows") ? "Windows.sql" : "Linux.xml")).getBytes() : files.get(path);
            // A length of -1 sends no body, as for a 404. A length of 0 makes HttpServer use
            // chunked encoding, which paths ending in cut get.
            x.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : path.endsWith("cut") ? 0 : b.length);
            if (b != null) {
                x.getResponseBody().write(b);
                x.getResponseBody().flush();
            }
            // Throwing here skips x.close(), so the chunked body is never terminated and the
            // client sees the connection end mid-download.
            if (path.endsWith("cut")) {
                throw new java.io.IOException("cut off");
            }
            x.close();
        };
        web.createContext("/", handler);
        web.start();
        tls = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(Agent.tls()));
        tls.createContext("/", handler);
        tls.start();
        // The plain HTTP address, used both for download URLs and for the data URLs in /crs/
        // answers.
        site = "http://localhost:" + web.getAddress().getPort();
    }

    @AfterAll
    static void stop() throws Exception {
        web.stop(0);
        tls.stop(0);
        server.stop();
    }

    /** Runs the operation now, or (workflow given) in a second as a schedule; waits for its task row to say done. */
    static Long run(String op, String key, Object id, String workflow) throws Exception {
        Properties p = new Properties();
        p.setProperty("operationType", op);
        p.setProperty("dataType", "0");
        // The value goes in with put, not setProperty, because it is a list of ids. A null id
        // gives an empty list, as the database update uses.
        p.put(key, new ArrayList<>(id == null ? List.of() : List.of(id)));
        Long taskId = workflow == null ? new PMTaskScheduler().executeNow(p) : schedule(p, workflow);
        // The wait ends when the status is COMPLETED or the remarks end in " failed". The second
        // test also matches a success summary such as "1 succeeded, 0 failed".
        await(() -> quietly(() -> "COMPLETED".equals(value("PMTaskDetails", "TASKID", taskId, "STATUS"))
                || String.valueOf(value("PMTaskDetails", "TASKID", taskId, "REMARKS")).endsWith(" failed")));
        return taskId;
    }

    static Long schedule(Properties p, String workflow) {
        p.setProperty("scheduleType", "Hourly");
        // The first run falls due one second from now, so run() waits for the scheduler to fire
        // it.
        p.setProperty("startDate", String.valueOf(System.currentTimeMillis() + 1000));
        p.setProperty("timePeriod", "1");
        p.setProperty("workflowName", workflow);
        return new PMTaskScheduler().addSchedule(p);
    }

    @Test
    void aPatchAndAServicePackAreDownloadedToTheStoreThroughTheConfiguredProxy() throws Exception {
        // The proxy is the local web server itself, so requests for vendor.test never leave the
        // machine. They arrive with the absolute URI in the request line, and files is looked up
        // by its path.
        add(row("ProxyConfiguration", "HTTPPROXYHOST", "localhost", "HTTPPROXYPORT", "" + web.getAddress().getPort(),
                "HTTPPROXYUSER", "pm", "HTTPPROXYPASSWORD", "c2VjcmV0"));
        files.put("/updates/kb1.exe", "patch".getBytes());
        files.put("/sp/sp2.exe", "pack".getBytes());
        // The store file is named after the patch id and the URL's last segment: id 5 gives
        // 5-kb1.exe, which is served at /store/5-kb1.exe.
        Long location = (Long) add(row("Location", "PATH", "http://vendor.test/updates/kb1.exe")).get("LOCATIONID");
        Long patch = (Long) add(row("Patch", "NAME", "KB1", "PATCHLOCATIONID", location)).get("PATCHID");
        Long taskId = run("7", "patches", patch, null);
        assertEquals("patch", Files.readString(store.resolve(patch + "-kb1.exe")));
        assertEquals("/store/" + patch + "-kb1.exe", value("PatchStoreLocation", "PATCHID", patch, "WEBPATH"));
        assertEquals("AVAILABLE", value("PatchStoreLocation", "PATCHID", patch, "STATUS"));
        assertEquals("Success", value("PatchStoreAuditInfo", "TASKID", taskId, "STATUS"));
        // Shows the request went through the proxy, since the absolute vendor URI was logged, and
        // carried the expected Basic proxy credentials.
        assertTrue(seen.contains("http://vendor.test/updates/kb1.exe Basic cG06c2VjcmV0"), seen.toString());

        // SERVICEPACKID comes back as an Integer, while PATCHID and PACKAGEID are Long, hence the
        // different casts.
        Integer sp = (Integer) add(row("MSServicePack", "NAME", "SP2", "URL", "http://vendor.test/sp/sp2.exe")).get("SERVICEPACKID");
        taskId = run("11", "spIds", sp, null);
        assertEquals("pack", Files.readString(store.resolve(sp + "-sp2.exe")));
        assertEquals("AVAILABLE", value("ServicePackStoreLocation", "SERVICEPACKID", sp, "STATUS"));
        assertEquals("Success", value("ServicePackStoreAuditInfo", "TASKID", taskId, "STATUS"));
        // A Linux package at the same URL is fetched by calling the helper directly and is stored
        // under its own id.
        Long pkg = (Long) add(row("LinuxExtPackage", "PKGNAME", "zlib", "LOCATION", "http://vendor.test/sp/sp2.exe")).get("PACKAGEID");
        assertEquals(Boolean.TRUE, PackageDownloadHelper.externalDownloadOfPackage(pkg, taskId).get("status"));
        assertEquals("/store/" + pkg + "-sp2.exe", value("PackageStoreLocation", "PACKAGEID", pkg, "WEBPATH"));

        // With the stored file removed, its reappearance shows that the scheduled run downloaded
        // it.
        Files.delete(store.resolve(patch + "-kb1.exe"));
        taskId = run("7", "patches", patch, "ScheduledExternalPatchDownload");
        assertEquals("1 succeeded, 0 failed", value("PMTaskDetails", "TASKID", taskId, "REMARKS"));
        assertTrue(Files.exists(store.resolve(patch + "-kb1.exe")));
        taskId = run("11", "spIds", sp, "ScheduledExternalSPDownload");
        // The service pack file is still in the store, and the scheduled run's audit records
        // Available rather than Success.
        assertEquals("Available", value("ServicePackStoreAuditInfo", "TASKID", taskId, "STATUS"));
    }

    @Test
    void aMissingFileFailsTheDownload_andACutOneIsNotKept() throws Exception {
        // The URL addresses the local server directly, so the request reaches the same handler
        // whether or not a proxy row exists.
        Long location = (Long) add(row("Location", "PATH", site + "/updates/gone.exe")).get("LOCATIONID");
        Long patch = (Long) add(row("Patch", "NAME", "KB2", "PATCHLOCATIONID", location)).get("PATCHID");
        // The helper is called directly with task id 1. gone.exe is not in files, so the server
        // answers 404.
        Properties result = PatchDownloadHelper.externalDownloadOfPatch(patch, 1L);
        assertEquals(Boolean.FALSE, result.get("status"));
        assertEquals("The download of the patch failed. " + site + "/updates/gone.exe", result.get("remarks"));
        assertEquals("DLOAD_FAILED", value("PatchStoreLocation", "PATCHID", patch, "STATUS"));

        // Ten bytes are sent in a chunked body that never ends, and the download must not leave a
        // partial store file.
        files.put("/updates/cut", "ten bytes!".getBytes());
        location = (Long) add(row("Location", "PATH", site + "/updates/cut")).get("LOCATIONID");
        patch = (Long) add(row("Patch", "NAME", "KB3", "PATCHLOCATIONID", location)).get("PATCHID");
        assertEquals(Boolean.FALSE, PatchDownloadHelper.externalDownloadOfPatch(patch, 1L).get("status"));
        assertFalse(Files.exists(store.resolve(patch + "-cut")));
    }

    @Test
    void theUpdateServersSqlAndXmlPayloadsLandInTheDatabase() throws Exception {
        // Update requests go to the HTTPS server, whose /crs/ answers point back at the plain HTTP
        // data files.
        System.setProperty("pm.crs.server", "localhost:" + tls.getAddress().getPort());
        add(row("BulletinDatastore", "TYPE", "Windows", "DATAVERSION", "1"));
        add(row("BulletinDatastore", "TYPE", "Linux", "DATAVERSION", "1"));
        // Payloads are gzipped and then PC1-enciphered, so the update task has to decipher and
        // then unzip them.
        files.put("/data/Windows.sql", pc1(gzip("INSERT INTO Bulletin (TITLE) VALUES ('From the SQL update');\n")));
        files.put("/data/Linux.xml", pc1(gzip("<data><Bulletin TITLE=\"From the XML update\"/></data>")));
        // The update runs now and then as a ScheduledUpdateDB schedule. Deleting the bulletins
        // after each pass makes the second pass insert them again.
        for (String workflow : new String[] {null, "ScheduledUpdateDB"}) {
            Long taskId = run("10", "none", null, workflow);
            String remarks = (String) value("PMTaskDetails", "TASKID", taskId, "REMARKS");
            assertTrue(remarks.contains("updated successfully for Windows") && remarks.contains("updated successfully for Linux"), remarks);
            assertEquals("COMPLETED", value("PMTaskDetails", "TASKID", taskId, "STATUS"));
            assertNotNull(value("Bulletin", "TITLE", "From the SQL update", "BULLETINID"));
            assertNotNull(value("Bulletin", "TITLE", "From the XML update", "BULLETINID"));
            for (String title : new String[] {"From the SQL update", "From the XML update"}) {
                DataAccess.delete(new Criteria(new Column("Bulletin", "TITLE"), title, 0));
            }
        }
    }

    @Test
    void theModulesBulletinFileIsImportedAtDeployment() throws Exception {
        Object bulletin = value("Bulletin", "TITLE", "Imported bulletin", "BULLETINID");
        assertNotNull(bulletin);
        Object patch = value("Patch", "NAME", "KB912919", "PATCHID");
        // The patch named in mssecure.xml must point at the imported bulletin and carry its
        // SQNUMBER in MSPatch.
        assertEquals(bulletin, value("Patch", "PATCHID", patch, "BULLETINID"));
        assertEquals("912919", value("MSPatch", "PATCHID", patch, "SQNUMBER"));
    }

    static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer, so toByteArray is read only after the try
        // block.
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write(text.getBytes());
        }
        return b.toByteArray();
    }

    /** The PC1 cipher's enciphering side (128-bit key), step by step as its definition gives it. */
    static byte[] pc1(byte[] plain) throws Exception {
        int[] cle = new int[16], x1a0 = new int[8];
        // Only the first 16 bytes of k become the key, but the whole array is handed to
        // PC1_InputStream below.
        byte[] k = "PC1_KEY_PLACEHOLDER".getBytes();
        for (int n = 0; n < 16; n++) {
            cle[n] = k[n] & 0xff;
        }
        // si and x1a2 carry over from byte to byte, so each byte's keystream depends on every
        // earlier round.
        int si = 0, x1a2 = 0;
        byte[] out = new byte[plain.length];
        for (int n = 0; n < plain.length; n++) {
            int inter = 0;
            for (int i = 0; i < 8; i++) {
                // Each round builds a big-endian 16-bit word from two key bytes and chains it by
                // XOR with the previous word. The & 0xffff masks keep all arithmetic to 16 bits.
                int word = cle[2 * i] << 8 | cle[2 * i + 1];
                x1a0[i] = i == 0 ? word : x1a0[i - 1] ^ word;
                // code(): ax = x1a0[i], dx = x1a2 + i; swap ax/si, swap ax/dx
                int ax = x1a0[i], dx = (x1a2 + i) & 0xffff, cx = 0x015a, bx = 0x4e35, t;
                t = ax; ax = si; si = t;
                t = ax; ax = dx; dx = t;
                if (ax != 0) {
                    ax = ax * bx & 0xffff;
                }
                t = ax; ax = cx; cx = t;
                if (ax != 0) {
                    ax = ax * si & 0xffff;
                    cx = ax + cx & 0xffff;
                }
                t = ax; ax = si; si = t;
                ax = ax * bx & 0xffff;
                dx = cx + dx & 0xffff;
                ax = ax + 1 & 0xffff;
                x1a2 = dx;
                x1a0[i] = ax;
                // inter gathers ax ^ dx over the eight rounds, and its high and low bytes are
                // XORed into the keystream byte.
                inter ^= ax ^ dx;
            }
            int c = plain[n] & 0xff;
            // Feeding the plaintext byte into every key byte makes each later byte's keystream
            // depend on it.
            for (int i = 0; i < 16; i++) {
                cle[i] ^= c;
            }
            out[n] = (byte) (c ^ (inter >> 8) ^ (inter & 0xff));
        }
        // Round-trips the ciphertext through the application's PC1_InputStream with the same key,
        // so a mismatch fails here rather than in the update task.
        assertEquals(new String(plain, "ISO-8859-1"), new String(new PC1_InputStream(new ByteArrayInputStream(out), k).readAllBytes(), "ISO-8859-1"));
        return out;
    }
}
