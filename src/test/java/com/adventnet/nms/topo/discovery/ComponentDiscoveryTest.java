package com.adventnet.nms.topo.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.NmsServer;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.config.RAConfigurationAPIHome;
import com.adventnet.protocol.snmp.SnmpAdapterTest;
import com.adventnet.protocol.snmp.TestAgent;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.cli.config.internal.CLIInputRecordPopulator;
import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIInteractionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIResponseParser;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportParameters;
import com.adventnet.protocol.cli.connector.cci.model.CLITransportProtocol;
import com.adventnet.protocol.cli.connector.spi.internal.XmlLoader;
import host.Server;
import host.TelnetResponder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.io.TempDir;
import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import javax.naming.InitialContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PC;
import org.snmp4j.agent.mo.DefaultMOMutableTableModel;
import org.snmp4j.agent.mo.DefaultMOTable;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOColumn;
import org.snmp4j.agent.mo.MOTableIndex;
import org.snmp4j.agent.mo.MOTableSubIndex;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

/** Components of a system in the model discovered over its protocols and mapped into the model. */
class ComponentDiscoveryTest {
    /**
     * The ipAddrTable entry OID. Column 1 is the address, 2 the interface index and 3 the mask, as
     * registered below.
     */
    static final String IPADDR = "1.3.6.1.2.1.4.20.1";
    /**
     * The ipNetToMediaTable entry OID. It is indexed by interface index then address; column 2 is
     * the physical address and column 3 the network address.
     */
    static final String ARP = "1.3.6.1.2.1.4.22.1";
    /**
     * The agent binds only this address. The SNMP test's system uses it, so that system's
     * interface falls in the network 127.0.5.0.
     */
    static final String HOST = "127.0.5.1";
    @TempDir
    static Path modules;
    static Server server;
    static Agent agent;
    static TelnetResponder device;

    /** The device: an snmp4j agent whose interface address table (ipAddrTable) and address translation table (ipNetToMediaTable) the test fills. */
    static class Agent extends TestAgent {
        /**
         * Set in registerManagedObjects. mac and address add rows to these models while the agent
         * is running, so they must not be called before the agent exists.
         */
        static DefaultMOMutableTableModel addresses;
        static DefaultMOMutableTableModel arp;

        /**
         * Assigned inside the super(...) argument, which runs before the superclass constructor.
         * An instance field could not be set that early, so it is static and shared by every
         * Agent.
         */
        static int port;

        Agent(int port) throws IOException {
            super(Agent.port = port);
        }

        protected void initTransportMappings() throws IOException {
            transportMappings = new org.snmp4j.TransportMapping[] {
                new org.snmp4j.transport.DefaultUdpTransportMapping(new org.snmp4j.smi.UdpAddress(HOST + "/" + port))};
        }

        protected void registerManagedObjects() {
            MOColumn[] columns = {new MOColumn(1, SMIConstants.SYNTAX_IPADDRESS, MOAccessImpl.ACCESS_READ_ONLY),
                new MOColumn(2, SMIConstants.SYNTAX_INTEGER, MOAccessImpl.ACCESS_READ_ONLY),
                new MOColumn(3, SMIConstants.SYNTAX_IPADDRESS, MOAccessImpl.ACCESS_READ_ONLY)};
            // The table is indexed by the 4-byte IP address alone (a sub-index from 4 to 4 long).
            DefaultMOTable table = new DefaultMOTable(new OID(IPADDR),
                new MOTableIndex(new MOTableSubIndex[] {new MOTableSubIndex(SMIConstants.SYNTAX_IPADDRESS, 4, 4)}), columns);
            addresses = (DefaultMOMutableTableModel) table.getModel();
            // The index has two parts: an integer then a 4-byte address. The mac helper fills it
            // with "2." plus the address.
            DefaultMOTable arpTable = new DefaultMOTable(new OID(ARP), new MOTableIndex(new MOTableSubIndex[] {
                new MOTableSubIndex(SMIConstants.SYNTAX_INTEGER), new MOTableSubIndex(SMIConstants.SYNTAX_IPADDRESS, 4, 4)}),
                new MOColumn[] {new MOColumn(2, SMIConstants.SYNTAX_OCTET_STRING, MOAccessImpl.ACCESS_READ_ONLY),
                    new MOColumn(3, SMIConstants.SYNTAX_IPADDRESS, MOAccessImpl.ACCESS_READ_ONLY)});
            arp = (DefaultMOMutableTableModel) arpTable.getModel();
            // The override declares no checked exceptions, so registration failures are rethrown
            // unchecked.
            try {
                server.register(table, null);
                server.register(arpTable, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        static void mac(String address, String mac) {
            // The index is interface 2 followed by the address, for example 2.127.1.2.9, so every
            // mapping sits on interface 2. A second call for the same address uses the same index.
            // The MAC is parsed from colon-separated hex into column 2, and the address goes into
            // column 3.
            arp.addRow(new DefaultMOMutableRow2PC(new OID("2." + address),
                new Variable[] {OctetString.fromHexString(mac, ':'), new IpAddress(address)}));
        }

        static void address(String address, int ifIndex, String mask) {
            // The index is the address's own sub-index, matching the table's 4-byte index. The
            // values are the address, the interface index and the mask.
            addresses.addRow(new DefaultMOMutableRow2PC(new IpAddress(address).toSubIndex(false),
                new Variable[] {new IpAddress(address), new org.snmp4j.smi.Integer32(ifIndex), new IpAddress(mask)}));
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the responder take a free port, which getPort reads back for the CLI
        // parameters. The reply lines "ssh 22" and "http 80" are what the parser rule reads.
        device = new TelnetResponder(0, Map.of("admin", "secret"), Map.of("show services", "ssh 22\nhttp 80"), "host> ");
        Path module = modules.resolve("hosts");
        Files.createDirectories(module.resolve("parser"));
        Files.createDirectories(module.resolve("ccs"));
        Files.createDirectories(module.resolve("conf"));
        Files.writeString(module.resolve("conf/data-dictionary.xml"), "<data-dictionary name=\"hosts\"/>");
        // The rule ^(\S+) (\d+)$ splits "ssh 22" into ssh and 22, which go in order to
        // NEService.SERVICENAME and InetService.PORT.
        Files.writeString(module.resolve("parser/services.xml"),
            "<parser><rule name=\"service\" pattern=\"^(\\S+) (\\d+)$\" columns=\"NEService.SERVICENAME InetService.PORT\"/></parser>");
        // The data set "svcs" sets what=services, so the command "show $what" becomes "show
        // services", the text the responder answers.
        Files.writeString(module.resolve("ccs/host.ccs"), "<commandset><command name=\"show\">show $what</command></commandset>");
        Files.writeString(module.resolve("ccs/host.dat"), "<dataset><data name=\"svcs\"><param name=\"what\" value=\"services\"/></data></dataset>");
        // Set before the server starts so that it starts with the written module directory.
        System.setProperty("modules.dir", modules.toString());
        server = NmsServer.start();
        int port;
        // Binding port 0 picks a free UDP port. The socket is closed before the agent binds the
        // same port number.
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        agent = new Agent(port);
        RAConfigurationAPI ra = ((RAConfigurationAPIHome) new InitialContext().lookup("RAConfigurationAPI")).create();
        SnmpConnectionSpec spec = SnmpAdapterTest.spec(1, port);
        // The "$SNMP" IDs and "$REMOTE_HOST" replace the values from the shared spec helper. The
        // CLI test later expects a ResourceConnection id built from "$CLI", the protocol and the
        // address, for example $CLI_CLI_127.0.0.1.
        spec.setConnectionID("$SNMP");
        ((IPParameters) spec.getTransportParams()).setRemoteHost("$REMOTE_HOST");
        ((IPParameters) spec.getTransportParams()).setTransportParamsID("$SNMP");
        ra.addConnectionSpec(new SegmentationParameters(), spec);
        SnmpInteractionSpec table = SnmpAdapterTest.ispec("TABLE_GET");
        table.setInteractionID("SnmpGetTable");
        ra.addInteractionSpec(new SegmentationParameters(), table);
        SnmpGetRecord record = new SnmpGetRecord();
        // The interface name and address both come from column .1, so interfaces are named by
        // their addresses, as system() names its own. The mask comes from column .3.
        record.setParams(new ArrayList(List.of(param(IPADDR + ".1", "NEInterface.INTERFACENAME"), param(IPADDR + ".1", "ADDRESS"),
            param(IPADDR + ".3", "NETMASK"))));
        record.setRecordID("ifTable");
        ra.addRecord(new SegmentationParameters(), record);
        SnmpGetRecord arp = new SnmpGetRecord();
        // The interface name and NEADDRESS both come from column .3 and the physical address from
        // .2. The test expects these rows only in MacIpMapping, not as interfaces.
        arp.setParams(new ArrayList(List.of(param(ARP + ".3", "NEInterface.INTERFACENAME"), param(ARP + ".2", "PHYSICALADDRESS"),
            param(ARP + ".3", "NEADDRESS"))));
        arp.setRecordID("ipNetToMediaTable");
        ra.addRecord(new SegmentationParameters(), arp);

        CLIConnectionSpec cli = new CLIConnectionSpec();
        cli.setConnectionID("$CLI");
        CLITransportProtocol telnet = new CLITransportProtocol();
        telnet.setTransportProtocolName("TELNET");
        telnet.setTransportProviderClassName("com.adventnet.cli.transport.telnet.TelnetTransportProviderImpl");
        telnet.setProtocolOptionsClassName("com.adventnet.cli.transport.telnet.TelnetProtocolOptionsImpl");
        cli.setTransportProtocol(telnet);
        CLITransportParameters params = new CLITransportParameters();
        params.setTransportParamsID("$CLI");
        params.put("RemoteHost", "$REMOTE_HOST");
        params.put("RemotePort", String.valueOf(device.getPort()));
        params.put("LoginName", "admin");
        params.put("Password", "secret");
        // Given without the trailing space that the responder's "host> " carries.
        params.put("Prompt", "host>");
        cli.setTransportParameters(params);
        ra.addConnectionSpec(new SegmentationParameters(), cli);
        CLIInteractionSpec command = new CLIInteractionSpec();
        command.setInteractionID("CliCommand");
        command.setPrompt("host>");
        command.setTimeout(5000);
        CLIResponseParser parser = new CLIResponseParser();
        // The parser file "services" and rule "service" name parser/services.xml and its rule
        // written above. The CLI test waits until XmlLoader resolves "services" to that file.
        parser.setResponseParserID("services");
        parser.setParserFileName("services");
        parser.setParserRuleName("service");
        command.setCliResponseParser(parser);
        ra.addInteractionSpec(new SegmentationParameters(), command);
        Path data = modules.resolve("records.xml");
        // Binds record "services" to command "show" of command set "host" with the data "svcs"
        // from the module's ccs files.
        Files.writeString(data, "<data><Record RecordID=\"services\" Type=\"XMLDATA\" Protocol=\"CLI\"><CLIInputRecord"
            + " InputSourceType=\"2\"><CLIXMLInputData CommandSetName=\"host\" DataSetName=\"host\" CommandName=\"show\""
            + " DataName=\"svcs\"/></CLIInputRecord></Record></data>");
        new CLIInputRecordPopulator().populate(new SegmentationParameters(), data.toUri().toURL());
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        agent.close();
        device.close();
    }

    static SnmpGetParam param(String oid, String label) {
        SnmpGetParam p = new SnmpGetParam(0, oid);
        // The label names the model column that this SNMP column fills.
        p.setLabel(label);
        return p;
    }

    /** A system in the model: its element and its interface of that address. */
    static Long system(String address) throws Exception {
        // Builds an element named by the address and one interface with the same name, tied to the
        // element's RESOURCEID. Both are merged into one data object and added in a single call.
        // The result is the element's RESOURCEID.
        DataObject ne = ModelingUtil.getDefaultDataObject("NetworkElement");
        ne.set("NetworkElement", "NETWORKELEMENTNAME", address);
        DataObject ifc = ModelingUtil.getDefaultDataObject("NEInterface");
        ifc.set("NEComponent", "NETWORKELEMENTID", ne.getFirstValue("Resources", "RESOURCEID"));
        ifc.set("NEInterface", "INTERFACENAME", address);
        ifc.set("NEInterface", "NEINTERFACEADDRESSID", ModelingUtil.getAddress(ifc, address, null));
        ne.merge(ifc);
        return (Long) DiscoveryUtil.getTopoAPI().addResource(ne).getFirstValue("NetworkElement", "RESOURCEID");
    }

    static TreeSet<String> values(String table, String column, Criteria c) throws Exception {
        // A sorted set collapses duplicates and makes the comparisons ignore row order.
        // String.valueOf makes numbers comparable as strings, for example port 22 as "22".
        TreeSet<String> values = new TreeSet<>();
        for (Iterator<?> it = DataAccess.get(table, c).getRows(table); it.hasNext();) {
            values.add(String.valueOf(((Row) it.next()).get(column)));
        }
        return values;
    }

    @Test
    void interfacesOverSnmpAreMappedIntoTheModelWithTheirNetworksAndMacAddresses() throws Exception {
        // Three interfaces on indexes 1, 2 and 3, with masks /24, /24 and /8.
        Agent.address(HOST, 1, "255.255.255.0");
        Agent.address("127.1.2.3", 2, "255.255.255.0");
        Agent.address("127.0.0.1", 3, "255.0.0.0"); // the loopback network is not modelled, nor its interface
        Agent.mac("127.1.2.9", "00:1a:2b:3c:4d:5e");
        TopoRemote topo = DiscoveryUtil.getTopoAPI();
        Long neId = system(HOST);

        Row conf = new Row("InterfaceConfiguration");
        conf.set("NAME", "Interfaces");
        conf.set("INTERFACEPERSONALITY", "NEInterface");
        topo.discover(neId, conf);

        Criteria ofNe = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), neId, 0);
        // Two components are expected: HOST's interface and 127.1.2.3. The loopback interface is
        // not added.
        assertEquals(2, values("NEComponent", "RESOURCEID", ofNe).size());
        assertTrue(values("NEInterface", "INTERFACENAME", null).containsAll(List.of(HOST, "127.1.2.3")));
        Criteria simulated = new Criteria(new Column("Resources", "SIMULATED"), Boolean.TRUE, 0);
        assertEquals(new TreeSet<>(List.of("127.0.5.0", "127.1.2.0")), values("Network", "NETWORKNAME", null), "networks");
        assertEquals(2, values("Resources", "RESOURCEID", simulated).size(), "simulated networks");
        // Both networks are linked to the element.
        assertEquals(2, values("NENetwork", "NETWORKID", new Criteria(new Column("NENetwork", "RESOURCEID"), neId, 0)).size());
        assertEquals(new TreeSet<>(List.of("127.1.2.9")), values("MacIpMapping", "IPADDRESS", null), "the address translation rows are no interfaces");
        assertEquals(new TreeSet<>(List.of("00:1a:2b:3c:4d:5e")), values("MacIpMapping", "MACADDRESS", null));

        Agent.mac("127.1.2.9", "00:1a:2b:3c:4d:5f"); // another card took the address
        topo.discover(neId, conf);
        assertEquals(new TreeSet<>(List.of("00:1a:2b:3c:4d:5f")), values("MacIpMapping", "MACADDRESS", null));
        assertEquals(2, values("NEComponent", "RESOURCEID", ofNe).size());
    }

    @Test
    void servicesOverCliAreMappedAndOneTheDeviceNoLongerHasIsDeletedOnRediscovery() throws Exception {
        // Waits up to 5 s (50 × 100 ms). parserFile gives null while the lookup throws, so the
        // loop simply keeps waiting.
        for (int i = 0; i < 50 && !modules.resolve("hosts/parser/services.xml").toFile().equals(parserFile()); i++) {
            Thread.sleep(100); // the deployer hears the module notice on its own thread
        }
        Long neId = system("127.0.0.1");
        Row conf = new Row("ServiceConfiguration");
        conf.set("NAME", "Services");
        DiscoveryUtil.getTopoAPI().discover(neId, conf);
        // One service per reply line, with its port from the same line.
        assertEquals(new TreeSet<>(List.of("http", "ssh")), values("NEService", "SERVICENAME", null));
        assertEquals(new TreeSet<>(List.of("22", "80")), values("InetService", "PORT", null));
        assertTrue(values("ResourceConnection", "CONNECTIONSPECID", null).contains("$CLI_CLI_127.0.0.1"));

        // The device now reports only ssh, so rediscovery is expected to remove http and its port
        // 80.
        device.answer("show services", "ssh 22");
        DiscoveryUtil.getTopoAPI().discover(neId, conf);
        assertEquals(new TreeSet<>(List.of("ssh")), values("NEService", "SERVICENAME", null));
        assertEquals(new TreeSet<>(List.of("22")), values("InetService", "PORT", null));
    }

    static java.io.File parserFile() {
        try {
            // Made absolute so that the equality test against the temporary path compares like
            // with like. Any failure yields null, which never equals that path.
            return XmlLoader.getInstance().getParserFile("services").getAbsoluteFile();
        } catch (Exception e) {
            return null;
        }
    }
}
