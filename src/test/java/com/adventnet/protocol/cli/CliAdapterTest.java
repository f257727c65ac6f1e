/*
 * Starts the host server against a scripted telnet responder and a temporary modules directory
 * holding a "routers" module with a parser rule, a command set and a data set, then drives the CLI
 * connector end to end. start() writes the module files before setting modules.dir and starting
 * the server, then polls the XmlLoader singleton until it resolves the "interfaces" parser,
 * because the module is picked up on another thread. All tests share the static factory,
 * configuration API and responder. They resolve a command from the loaded sets, run a stored spec
 * and input record over telnet into parsed rows, use the IP remote API, and check that a failed
 * login leaves nothing in the pool.
 */
package com.adventnet.protocol.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.protocol.cli.config.internal.CLIInputRecordPopulator;
import com.adventnet.protocol.cli.connector.cci.internal.CLIConnectionFactory;
import com.adventnet.protocol.cli.connector.cci.internal.CLIResponseRecord;
import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIInteractionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIResponseParser;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportProtocol;
import com.adventnet.protocol.cli.connector.spi.internal.XmlLoader;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.config.RAConfigurationAPIHome;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.ip.ejb.IPRemoteAPI;
import com.adventnet.protocol.ip.ejb.IPRemoteHome;
import com.adventnet.protocol.connector.cci.ResponseRecord;
import com.adventnet.protocol.snmp.SnmpAdapterTest;
import host.Server;
import host.TelnetResponder;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CLI resource adapter as the start deploys it, against the telnet responder on localhost. */
class CliAdapterTest
{
    /**
     * With a static field JUnit creates one directory for the whole class, so the module written
     * in start() is visible to every test.
     */
    @TempDir
    static Path modules;
    static Server server;
    static TelnetResponder device;
    static CLIConnectionFactory factory;
    static RAConfigurationAPI api;

    @BeforeAll
    static void start() throws Exception
    {
        // The responder listens on a port chosen at bind time, which spec() reads back through
        // getPort(). It accepts only admin/secret and answers exact command lines. The two-line
        // "show interfaces" reply becomes the two rows checked below.
        device = new TelnetResponder(0, Map.of("admin", "secret"),
            Map.of("show interfaces", "eth0 is up\neth1 is down", "show version", "OS 1.0"), "router> ");
        Path module = modules.resolve("routers");
        Files.createDirectories(module.resolve("parser"));
        Files.createDirectories(module.resolve("ccs"));
        // The rule's two capture groups fill the columns in the order listed: "eth0 is up" gives
        // ifName "eth0" and ifStatus "up". The interaction test expects one row per matching
        // output line.
        Files.writeString(module.resolve("parser/interfaces.xml"),
            "<parser><rule name=\"status\" pattern=\"^(\\S+) is (\\S+)$\" columns=\"ifName ifStatus\"/></parser>");
        // "show $what" resolves with data "ifs", which sets what=interfaces, to "show interfaces",
        // the command the responder knows.
        Files.writeString(module.resolve("ccs/router.ccs"), "<commandset><command name=\"show\">show $what</command></commandset>");
        Files.writeString(module.resolve("ccs/router.dat"),
            "<dataset><data name=\"ifs\"><param name=\"what\" value=\"interfaces\"/></data></dataset>");
        // Dropped before the server starts, so this class begins from empty tables.
        host.TestDatabase.dropTables();
        // Set before the server is built and started so the start can see the module directory.
        System.setProperty("modules.dir", modules.toString());
        System.setProperty("http.port", "0");
        server = new Server();
        server.start();
        // The cast fails with ClassCastException if the JNDI name is bound to a different factory
        // type.
        factory = (CLIConnectionFactory) new InitialContext().lookup("java:/connector/CLI");
        api = ((RAConfigurationAPIHome) new InitialContext().lookup("RAConfigurationAPI")).create();
        // Waits at most 50 × 100 ms = 5 s and stops as soon as the parser resolves. If it never
        // resolves, the loop ends quietly and the tests fail on their own assertions.
        for (int i = 0; i < 50 && parserDir(XmlLoader.getInstance()) == null; i++)
        {
            Thread.sleep(100); // the deployer hears the module notice on its own thread
        }
    }

    @AfterAll
    static void stop() throws Exception
    {
        // The server is stopped before the responder, so pooled telnet sessions are torn down
        // while their peer is still listening.
        server.stop();
        device.close();
    }

    /**
     * Builds an unsaved telnet connection spec. The id also names the parameter set, for example
     * "router1-params". The password is a parameter so a test can force a login failure.
     */
    static CLIConnectionSpec spec(String id, String password)
    {
        CLIConnectionSpec spec = new CLIConnectionSpec();
        spec.setConnectionID(id);
        CLITransportProtocol telnet = new CLITransportProtocol();
        telnet.setTransportProtocolName("TELNET");
        // Class names are given as plain strings, so the compiler does not check them.
        telnet.setTransportProviderClassName("com.adventnet.cli.transport.telnet.TelnetTransportProviderImpl");
        telnet.setProtocolOptionsClassName("com.adventnet.cli.transport.telnet.TelnetProtocolOptionsImpl");
        spec.setTransportProtocol(telnet);
        CLITransportParameters params = new CLITransportParameters();
        params.setTransportParamsID(id + "-params");
        params.put("RemoteHost", "127.0.0.1");
        params.put("RemotePort", String.valueOf(device.getPort()));
        params.put("LoginName", "admin");
        params.put("Password", password);
        // The prompt here lacks the trailing space that the responder prints after "router>".
        params.put("Prompt", "router>");
        spec.setTransportParameters(params);
        return spec;
    }

    @Test
    void moduleCommandSetsAndParsersAreLoadedOnItsNotice() throws Exception
    {
        XmlLoader loader = XmlLoader.getInstance();
        // Loads router.ccs and router.dat. Resolving command "show" with data "ifs" then yields
        // "show interfaces".
        loader.loadCcs_n_dat("router", "router");
        assertEquals("show interfaces", loader.getCmdUsingCmdDataName("show", "ifs", "router", "router", null));
        // Both sides are made canonical so that a temp path reached through a symbolic link still
        // compares equal.
        assertEquals(modules.resolve("routers/parser").toFile().getCanonicalFile(), parserDir(loader).getCanonicalFile());
    }

    /**
     * Returns the directory of the "interfaces" parser file, or null on any exception. This lets
     * start() poll without failing while the module is not yet loaded.
     */
    static File parserDir(XmlLoader loader)
    {
        try
        {
            return loader.getParserFile("interfaces").getParentFile();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Test
    void commandSetRunThroughStoredSpecsIsParsedIntoRows() throws Exception
    {
        // Stored with the right password. It is read back from storage below rather than used
        // directly.
        api.addConnectionSpec(new SegmentationParameters(), spec("router1", "secret"));
        CLIInteractionSpec ispec = new CLIInteractionSpec();
        ispec.setInteractionID("interfaces");
        ispec.setPrompt("router>");
        ispec.setTimeout(5000);
        CLIResponseParser parser = new CLIResponseParser();
        parser.setResponseParserID("ifStatus");
        // The file name and rule name point at parser/interfaces.xml and its "status" rule in the
        // module.
        parser.setParserFileName("interfaces");
        parser.setParserRuleName("status");
        ispec.setCliResponseParser(parser);
        api.addInteractionSpec(new SegmentationParameters(), ispec);
        // Written at the root of the temp directory, outside the "routers" module.
        File data = modules.resolve("records.xml").toFile();
        // Record "showIfs" names command set "router", data set "router", command "show" and data
        // "ifs", which resolve to "show interfaces".
        Files.writeString(data.toPath(), "<data><Record RecordID=\"showIfs\" Type=\"XMLDATA\" Protocol=\"CLI\"><CLIInputRecord"
            + " InputSourceType=\"2\"><CLIXMLInputData CommandSetName=\"router\" DataSetName=\"router\" CommandName=\"show\""
            + " DataName=\"ifs\"/></CLIInputRecord></Record></data>");
        // Reads the file and stores its records, so getRecord finds "showIfs" by its RecordID.
        new CLIInputRecordPopulator().populate(new SegmentationParameters(), data.toURI().toURL());

        CLIConnectionSpec stored = (CLIConnectionSpec) api.getConnectionSpec(new SegmentationParameters(), "router1");
        Record in = api.getRecord(new SegmentationParameters(), "showIfs");
        Connection c = factory.getConnection(stored);
        try
        {
            Interaction ixn = c.createInteraction();
            // Specs and record all come from storage, so this checks the round trip as well as the
            // telnet exchange and the parse.
            CLIResponseRecord out = (CLIResponseRecord) ixn.execute(api.getInteractionSpec(new SegmentationParameters(), "interfaces"), in);
            // On failure the record's short description is shown as the assertion message.
            assertEquals(ResponseRecord.SUCCESS, out.getStatus(), out.getRecordShortDescription());
            ProtocolTableRecord t = out.getTabularData();
            // Column 0 is ifName and column 1 is ifStatus. Row 1 is eth0/up, row 2 is eth1/down,
            // and no third row follows.
            assertTrue(t.next());
            assertEquals("eth0", t.getObject(0));
            assertEquals("up", t.getObject(1));
            assertTrue(t.next());
            assertEquals("down", t.getObject(1));
            assertFalse(t.next());
        }
        finally
        {
            // Closed in finally so a failed assertion still releases the connection.
            c.close();
        }
    }

    @Test
    void ipRemoteApiListsLocalNetworksPingsAndRunsCommands() throws Exception
    {
        IPRemoteAPI ip = ((IPRemoteHome) new InitialContext().lookup("IPRemoteAPI")).create();
        // Expects a list of [address, mask] pairs that includes the loopback entry with mask
        // 255.0.0.0.
        List networks = ip.getParsedResponse("localip", null);
        assertTrue(networks.contains(List.of("127.0.0.1", "255.0.0.0")), networks.toString());
        assertTrue(ip.evaluateResponse("ping", "127.0.0.1"));
        // The raw output of the same command must also contain the loopback address.
        assertTrue(ip.executeCommand("localip", null).contains("127.0.0.1"));
    }

    @Test
    void wrongPasswordFailsTheLoginAndPoolsNothing() throws Exception
    {
        CLIConnectionSpec spec = spec("router2", "wrong");
        // Changing the map returned by the spec must reach the spec itself, since the error
        // message below is expected to name "guest".
        spec.getTransportParameters().put("LoginName", "guest");
        ResourceException e = assertThrows(ResourceException.class, () -> factory.getConnection(spec));
        assertTrue(e.getMessage().startsWith("Login failed for guest"), e.getMessage());
        // Asks the CLI pool manager over JMX for its listing of managed connections. "guest" must
        // not appear, which shows the failed login was not pooled.
        String listing = (String) ManagementFactory.getPlatformMBeanServer().invoke(
            new ObjectName("netvax.protocol:service=JCAMCPoolManager,name=CLI"), "printAllManagedConnections", null, null);
        assertFalse(listing.contains("guest"), listing);
    }
}
