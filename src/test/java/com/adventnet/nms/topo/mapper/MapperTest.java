/*
 * Checks the mapper bean of a running server in two ways. One test checks the seeded lookups that
 * tie the NEInterface and NEService personalities to their operations, protocol interactions and
 * record ids. The other runs an SNMP interface discovery that cannot reach an agent: it registers
 * a connection spec, a table interaction and a record with the RA configuration bean, adds an
 * element with one interface through Topo, captures the DiscoverComponent logger and calls
 * discover. It then requires the connection error in the log and an unchanged count of Resources
 * rows. Both tests share one server.
 */
package com.adventnet.nms.topo.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.adventnet.nms.NmsServer;
import com.adventnet.nms.topo.mapper.ejb.MapperRemoteAPI;
import com.adventnet.nms.topo.mapper.ejb.MapperRemoteHome;
import com.adventnet.persistence.DataObject;
import host.Server;
import javax.naming.InitialContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mapper bean "MapperAPI" of the running server over the seeded mapper rows. */
class MapperTest {
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        server = NmsServer.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Counts every Resources row by walking the iterator; the for loop's update step advances it.
     */
    static int count() throws Exception {
        int n = 0;
        for (java.util.Iterator<?> it = com.adventnet.persistence.DataAccess.get("Resources", (com.adventnet.ds.query.Criteria) null).getRows("Resources"); it.hasNext(); it.next()) {
            n++;
        }
        return n;
    }

    @Test
    void discoveringInterfacesWhenNoAgentAnswersEndsWithTheConnectionErrorAndLeavesTheModel() throws Exception {
        // Binds a UDP socket on a port the system picks and closes it at once, so the port is free
        // and nothing listens there when the agent is queried.
        int port;
        try (java.net.DatagramSocket s = new java.net.DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        com.adventnet.protocol.config.RAConfigurationAPI ra = ((com.adventnet.protocol.config.RAConfigurationAPIHome) new InitialContext().lookup("RAConfigurationAPI")).create();
        com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec spec = com.adventnet.protocol.snmp.SnmpAdapterTest.spec(1, port);
        // The spec from SnmpAdapterTest's helper, built with 1 and the free port, is given
        // connection id $SNMP and remote host $REMOTE_HOST before it is registered.
        spec.setConnectionID("$SNMP");
        ((com.adventnet.protocol.snmp.connector.cci.IPParameters) spec.getTransportParams()).setRemoteHost("$REMOTE_HOST");
        ra.addConnectionSpec(new com.adventnet.cis.service.SegmentationParameters(), spec);
        // The interaction id SnmpGetTable and the record id ifTable are the same ones the mapper
        // returns for NEInterface discovery in the other test.
        com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec table = com.adventnet.protocol.snmp.SnmpAdapterTest.ispec("TABLE_GET");
        table.setInteractionID("SnmpGetTable");
        ra.addInteractionSpec(new com.adventnet.cis.service.SegmentationParameters(), table);
        com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord record = new com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord();
        // Column 1.3.6.1.2.1.2.2.1.2 is ifDescr in the standard interfaces table; its values are
        // labelled INTERFACENAME.
        com.adventnet.protocol.snmp.connector.cci.SnmpGetParam descr = new com.adventnet.protocol.snmp.connector.cci.SnmpGetParam(0, "1.3.6.1.2.1.2.2.1.2");
        descr.setLabel("INTERFACENAME");
        record.setParams(new java.util.ArrayList(java.util.List.of(descr)));
        record.setRecordID("ifTable");
        ra.addRecord(new com.adventnet.cis.service.SegmentationParameters(), record);

        com.adventnet.nms.topo.ejb.TopoRemote topo = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getTopoAPI();
        DataObject ne = com.adventnet.nms.topo.discovery.util.ModelingUtil.getDefaultDataObject("NetworkElement");
        ne.set("NetworkElement", "NETWORKELEMENTNAME", "127.0.8.1");
        DataObject ifc = com.adventnet.nms.topo.discovery.util.ModelingUtil.getDefaultDataObject("NEInterface");
        // The interface points at the element by the RESOURCEID already present in the element's
        // default data object before anything is stored. It is then merged into that object, so
        // one addResource stores both.
        ifc.set("NEComponent", "NETWORKELEMENTID", ne.getFirstValue("Resources", "RESOURCEID"));
        ifc.set("NEInterface", "INTERFACENAME", "127.0.8.1");
        // The interface's address id comes from ModelingUtil.getAddress for 127.0.8.1.
        ifc.set("NEInterface", "NEINTERFACEADDRESSID", com.adventnet.nms.topo.discovery.util.ModelingUtil.getAddress(ifc, "127.0.8.1", null));
        ne.merge(ifc);
        Long neId = (Long) topo.addResource(ne).getFirstValue("NetworkElement", "RESOURCEID");
        // The baseline is taken after the add, so only rows created by discover would change it.
        int resources = count();

        com.adventnet.persistence.Row conf = new com.adventnet.persistence.Row("InterfaceConfiguration");
        conf.set("NAME", "Interfaces");
        conf.set("INTERFACEPERSONALITY", "NEInterface");
        // Collects the raw, unformatted messages of DiscoverComponent's logger at FINE and above,
        // so the assertion can match the text's prefix.
        java.util.List<String> said = new java.util.ArrayList<>();
        java.util.logging.Logger log = java.util.logging.Logger.getLogger(com.adventnet.nms.topo.discovery.wf.ne.task.DiscoverComponent.class.getName());
        log.setLevel(java.util.logging.Level.FINE);
        log.addHandler(new java.util.logging.Handler() {
            public void publish(java.util.logging.LogRecord r) {
                said.add(r.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // Discovers the element with the configuration named Interfaces for the personality
        // NEInterface; the log is checked straight after, with no wait.
        topo.discover(neId, conf);
        assertEquals(true, said.stream().anyMatch(m -> m.startsWith("Connection could not be established")), said.toString());
        // No resource may be added or removed when the agent never answers.
        assertEquals(resources, count());
    }

    @Test
    void answersThePersonalitysOperationsProtocolsAndRecords() throws Exception {
        // The remote home is looked up by its JNDI name, and create gives the bean.
        MapperRemoteAPI mapper = ((MapperRemoteHome) new InitialContext().lookup("MapperAPI")).create();
        DataObject operations = mapper.getOperations("NEInterface");
        // NEInterface's operations must include Discovery with record ifTable; each check reads
        // only the first row of its table.
        assertEquals("Discovery", operations.getFirstValue("Operations", "OPERATIONNAME"));
        assertEquals("ifTable", operations.getFirstValue("RecordInformation", "RECORDID"));
        assertEquals("SnmpGetTable", mapper.getProtocols("NEInterface", "Discovery").getFirstValue("ProtocolInformation", "INTERACTIONID"));
        assertEquals("SNMP", mapper.getProtocol("NEInterface", "Discovery", "SNMP").getFirstValue("ProtocolInformation", "PROTOCOL"));
        // Asking for the CLI protocol of the same operation returns data with no
        // ProtocolInformation table.
        assertFalse(mapper.getProtocol("NEInterface", "Discovery", "CLI").containsTable("ProtocolInformation"));
        // NEService discovery goes through the CliCommand interaction instead.
        assertEquals("CliCommand", mapper.getProtocols("NEService", "Discovery").getFirstValue("ProtocolInformation", "INTERACTIONID"));
    }
}
