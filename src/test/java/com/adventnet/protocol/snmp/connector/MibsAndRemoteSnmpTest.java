/*
 * Places two MIB files from test resources in the "devices/mibs" module of a temporary modules
 * directory. It then sets modules.dir and the RMI URL, starts the server, and waits until the SNMP
 * factory reports TEST-DEVICE-MIB as loaded. One test looks up the remote SNMP service in the RMI
 * registry, lists MIBs, fetches their XML, and pages a TABLE_GET against a TestAgent built with
 * SnmpAdapterTest's spec helpers. The other announces module notices and waits for the module's
 * MIBs to be unloaded.
 */
package com.adventnet.protocol.snmp.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.j2ee.deployment.service.DeploymentNotificationInfo;
import com.adventnet.protocol.connector.cci.ResponseRecord;
import com.adventnet.protocol.snmp.SnmpAdapterTest;
import com.adventnet.protocol.snmp.TestAgent;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpResponseRecord;
import com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRa;
import com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiInteraction;
import com.adventnet.protocol.snmp.connector.remote.rmi.SnmpRmiResponseRecord;
import host.Server;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.naming.InitialContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A module's MIBs loaded and unloaded on its notices; the remote SNMP service through an RMI registry. */
class MibsAndRemoteSnmpTest
{
    @TempDir
    static Path modules;
    static Server server;
    static TestAgent agent;
    static int agentPort;
    static int rmiPort;
    static SnmpConnectionFactory factory;

    @BeforeAll
    static void start() throws Exception
    {
        // Binds port 0 on both sockets to learn one free UDP port for the agent and one free TCP
        // port for the RMI registry, then releases both.
        try (DatagramSocket s = new DatagramSocket(0); ServerSocket r = new ServerSocket(0))
        {
            agentPort = s.getLocalPort();
            rmiPort = r.getLocalPort();
        }
        agent = new TestAgent(agentPort);
        Path mibs = Files.createDirectories(modules.resolve("devices/mibs"));
        for (String mib : new String[] {"TEST-BASE-MIB.mib", "TEST-DEVICE-MIB.mib"})
        {
            // Copied before the server starts, so the module is already in place when it is
            // scanned.
            Files.copy(MibsAndRemoteSnmpTest.class.getResourceAsStream("/mibs/" + mib), mibs.resolve(mib));
        }
        host.TestDatabase.dropTables();
        System.setProperty("modules.dir", modules.toString());
        // The name at the end of the URL is the one the test looks up in the registry.
        System.setProperty("snmp.rmi.url", "rmi://localhost:" + rmiPort + "/SnmpRaRmi");
        System.setProperty("http.port", "0");
        server = new Server();
        server.start();
        factory = (SnmpConnectionFactory) new InitialContext().lookup("java:/connector/SNMP");
        // Returns after at most 10 s even if the MIB never loads; the tests then fail on their own
        // checks.
        waitFor(() -> loaded().contains("TEST-DEVICE-MIB"));
    }

    @AfterAll
    static void stop()
    {
        server.stop();
        agent.close();
    }

    /**
     * Rethrows the factory's checked exception unchecked, so the method fits a BooleanSupplier
     * lambda.
     */
    static Vector loaded()
    {
        try
        {
            return factory.getLoadedMibs();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Polls up to 100 × 100 ms = 10 s and returns quietly either way; callers assert afterwards.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(100); // the MIB deployer hears the notices on its own thread
        }
    }

    @Test
    void remoteClientListsMibsFetchesTheirXmlAndPagesATableGet() throws Exception
    {
        SnmpRa ra = (SnmpRa) LocateRegistry.getRegistry("localhost", rmiPort).lookup("SnmpRaRmi");
        // The client ID is used both to create the interaction and to release it at the end.
        int client = ra.getClientID();
        assertTrue(ra.getLoadedMibs().containsAll(List.of("TEST-BASE-MIB", "TEST-DEVICE-MIB")));
        // Returns each element as a byte array: the first mentions TEST-BASE-MIB, the second
        // defines portTable.
        Vector xml = ra.getMibElements("TEST-DEVICE-MIB");
        assertEquals(2, xml.size());
        assertTrue(new String((byte[]) xml.get(0)).contains("TEST-BASE-MIB"));
        assertTrue(new String((byte[]) xml.get(1)).contains("portTable"));
        // The XML form is written next to the .mib file it came from.
        assertTrue(Files.exists(modules.resolve("devices/mibs/TEST-DEVICE-MIB.mib.xml")));

        SnmpRmiInteraction ixn = ra.createInteraction(SnmpAdapterTest.spec(1, agentPort), client);
        SnmpGetRecord names = new SnmpGetRecord();
        SnmpGetParam name = new SnmpGetParam(0, TestAgent.TABLE + ".2");
        name.setLabel("name");
        // List.of is immutable, so the params are copied into an ArrayList.
        names.setParams(new java.util.ArrayList(List.of(name)));
        SnmpRmiResponseRecord rr = ixn.execute(SnmpAdapterTest.ispec("TABLE_GET"), names);
        SnmpResponseRecord r = rr.getResponseRecord();
        assertEquals(ResponseRecord.SUCCESS, r.getStatus(), r.getRecordShortDescription());
        // The argument acts as a starting position over rows eth0, eth1 and lo: from 0 all three
        // come back, and from 2 only the entry ending in "lo".
        assertEquals(3, rr.getUpdatedResponseRecord(0).size());
        Vector rest = rr.getUpdatedResponseRecord(2);
        assertEquals(1, rest.size());
        assertTrue(((String) rest.get(0)).endsWith("lo"), rest.toString());
        // The interaction is closed before its client ID is released.
        ixn.close();
        ra.close(client);
    }

    @Test
    void moduleMibsAreUnloadedWhenItIsUndeployed() throws Exception
    {
        Path other = Files.createDirectories(modules.resolve("more/mibs"));
        // Module "more" holds a copy of the base MIB and was never deployed, so none of its MIBs
        // are loaded.
        Files.copy(MibsAndRemoteSnmpTest.class.getResourceAsStream("/mibs/TEST-BASE-MIB.mib"), other.resolve("OTHER.mib"));
        // The notice points at the module root, the parent of its mibs directory.
        DeploymentNotificationInfo more = new DeploymentNotificationInfo("more", "more", other.getParent().toUri().toURL(), false, false);
        // Sent with the same arguments as the "devices" notice below. With nothing to wait for,
        // the test sleeps a fixed 500 ms before checking that the loaded MIBs are untouched.
        server.announce(more, 6, 9);
        Thread.sleep(500);
        assertTrue(loaded().contains("TEST-DEVICE-MIB"), "an undeploy of an unknown module leaves the rest");

        DeploymentNotificationInfo devices = new DeploymentNotificationInfo("devices", "devices",
            modules.resolve("devices").toUri().toURL(), false, false);
        server.announce(devices, 6, 9);
        // Both MIBs loaded from "devices" must go, the base one as well as the device one.
        waitFor(() -> !loaded().contains("TEST-DEVICE-MIB"));
        assertFalse(loaded().contains("TEST-DEVICE-MIB"), loaded().toString());
        assertFalse(loaded().contains("TEST-BASE-MIB"), loaded().toString());
    }
}
