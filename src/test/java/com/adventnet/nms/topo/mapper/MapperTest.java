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

    @Test
    void answersThePersonalitysOperationsProtocolsAndRecords() throws Exception {
        MapperRemoteAPI mapper = ((MapperRemoteHome) new InitialContext().lookup("MapperAPI")).create();
        DataObject operations = mapper.getOperations("NEInterface");
        assertEquals("Discovery", operations.getFirstValue("Operations", "OPERATIONNAME"));
        assertEquals("ifTable", operations.getFirstValue("RecordInformation", "RECORDID"));
        assertEquals("SnmpGetTable", mapper.getProtocols("NEInterface", "Discovery").getFirstValue("ProtocolInformation", "INTERACTIONID"));
        assertEquals("SNMP", mapper.getProtocol("NEInterface", "Discovery", "SNMP").getFirstValue("ProtocolInformation", "PROTOCOL"));
        assertFalse(mapper.getProtocol("NEInterface", "Discovery", "CLI").containsTable("ProtocolInformation"));
        assertEquals("CliCommand", mapper.getProtocols("NEService", "Discovery").getFirstValue("ProtocolInformation", "INTERACTIONID"));
    }
}
