package com.adventnet.protocol.snmp.mibtoxmlconvertor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** The command-line converter, run as a user runs it, on MIB files in src/test/resources/mibs. */
class MibToXmlConvertorTest {

    @TempDir
    Path dir;

    private String convert(String... mibs) throws Exception {
        String[] command = new String[4 + mibs.length];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = MibToXmlConvertor.class.getName();
        for (int i = 0; i < mibs.length; i++) {
            Files.copy(Path.of("src/test/resources/mibs", mibs[i]), dir.resolve(mibs[i]));
            command[4 + i] = mibs[i];
        }
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return out;
    }

    private static String xpath(Document doc, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
    }

    private Document xml(String mib) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve(mib + ".xml").toFile());
    }

    @Test
    void twoMibsBecomeXml() throws Exception {
        convert("TEST-DEVICE-MIB.mib", "TEST-BASE-MIB.mib");

        Document device = xml("TEST-DEVICE-MIB.mib");
        assertEquals("TEST-DEVICE-MIB", xpath(device, "/file/module/@name"));
        assertEquals("TEST-BASE-MIB", xpath(device, "/file/uses/usedModule/@name"));
        String table = "//combinedAttribute[@name='portTable']";
        assertEquals("1.3.6.1.4.1.99999.1.2.1", xpath(device, table + "/@identifier"));
        assertEquals("PRIMARY", xpath(device, table + "/attribute[@name='portIndex']/@key"));
        String status = table + "/attribute[@name='portStatus']/attribute[@name='portStatusInstance']";
        assertEquals("TestStatus", xpath(device, status + "/typeInfo/@subType"));
        assertEquals("INTEGER", xpath(device, status + "/@MIBSyntax"));
        assertEquals("down", xpath(device, status + "/typeInfo/enum[@value='2']/@name"));
        assertEquals("long", xpath(device, table + "/attribute[@name='portInOctets']/typeInfo/@componentType"));
        String notification = "//notification[@name='portDown']";
        assertEquals("1.3.6.1.4.1.99999.1.2.2.1", xpath(device, notification + "/@identifier"));
        String varbinds = notification + "/notificationObjects[@name='varbinds']/notificationObject";
        assertEquals("portIndex", xpath(device, varbinds + "[1]/@name"));
        assertEquals("portStatus", xpath(device, varbinds + "[2]/@name"));

        Document base = xml("TEST-BASE-MIB.mib");
        assertEquals("TEST-BASE-MIB", xpath(base, "/file/module/@name"));
        assertEquals("The state of a test port.", xpath(base, "//node[@name='TexualConventions']/node[@name='TestStatus']/@description"));
        assertEquals("1.3.6.1.4.1.99999.1.1.0", xpath(base, "//attribute[@name='testVersion']/@identifier"));
    }

    @Test
    void aBrokenMibIsReportedAndTheOthersStillConvert() throws Exception {
        String out = convert("BROKEN-MIB.mib", "TEST-BASE-MIB.mib");

        assertTrue(out.contains("BROKEN-MIB.mib: Cannot load"), out);
        assertTrue(out.contains("BROKEN-MIB.mib:2:"), out);
        assertFalse(Files.exists(dir.resolve("BROKEN-MIB.mib.xml")));
        assertEquals("TEST-BASE-MIB", xpath(xml("TEST-BASE-MIB.mib"), "/file/module/@name"));
    }
}
