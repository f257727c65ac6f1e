/*
 * Starts an snmp4j TestAgent on a free UDP port and then the host server, and exercises the SNMP
 * connector through its JNDI-bound factory. Helpers build v1 connection specs, interaction specs
 * named by function, and records of labelled params. They also run one interaction on a fresh
 * Interaction and flatten a response's table into rows; spec and ispec are public because another
 * test class reuses them. The tests store and read specs and records through the configuration API
 * and run GET, GETNEXT, GETBULK and both table functions. They also SET a value and read it under
 * v1 and two v3 users, and check timeouts and pool reuse against a silent port over JMX.
 */
package com.adventnet.protocol.snmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.config.RAConfigurationAPIHome;
import com.adventnet.protocol.connector.cci.ResponseRecord;
import com.adventnet.protocol.snmp.connector.cci.IndexOIDParam;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpResponseRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpTableRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import java.lang.management.ManagementFactory;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import host.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SNMP resource adapter as the start deploys it, against an snmp4j agent on localhost. */
public class SnmpAdapterTest
{
    static Server server;
    static TestAgent agent;
    static int port;
    static SnmpConnectionFactory factory;

    @BeforeAll
    static void start() throws Exception
    {
        // Binds port 0 to learn a free port, then releases it so the agent can bind that port
        // itself.
        try (DatagramSocket s = new DatagramSocket(0))
        {
            port = s.getLocalPort();
        }
        // The agent is started before the server, so it is already answering when the tests run.
        agent = new TestAgent(port);
        host.TestDatabase.dropTables();
        System.setProperty("http.port", "0");
        server = new Server();
        server.start();
        factory = (SnmpConnectionFactory) new InitialContext().lookup("java:/connector/SNMP");
    }

    @AfterAll
    static void stop()
    {
        server.stop();
        agent.close();
    }

    /**
     * Connection and transport IDs come from the port, so specs for the agent and the silent port
     * differ: port 16100 gives "agent16100" and "ip16100". "public" is the community the agent
     * accepts.
     */
    public static SnmpConnectionSpec spec(int version, int remotePort)
    {
        SnmpConnectionSpec spec = new SnmpConnectionSpec();
        spec.setConnectionID("agent" + remotePort);
        spec.setSnmpVersion(version);
        spec.setCommunity("public");
        IPParameters ip = new IPParameters();
        ip.setTransportParamsID("ip" + remotePort);
        ip.setRemoteHost("127.0.0.1");
        ip.setRemotePort(remotePort);
        spec.setTransportParams(ip);
        return spec;
    }

    /**
     * The function name doubles as the interaction ID. The 1000 timeout is the value the storage
     * test expects to read back.
     */
    public static SnmpInteractionSpec ispec(String function)
    {
        SnmpInteractionSpec ispec = new SnmpInteractionSpec();
        ispec.setInteractionID(function);
        ispec.setFunctionName(function);
        ispec.setTimeout(1000);
        return ispec;
    }

    /**
     * Fills the given record with the params and returns it, so callers choose a get or a set
     * record. An SnmpSetParam is accepted here, which means it extends SnmpGetParam.
     */
    static SnmpRecord record(SnmpRecord record, SnmpGetParam... params)
    {
        List list = new ArrayList();
        for (SnmpGetParam p : params)
        {
            list.add(p);
        }
        record.setParams(list);
        return record;
    }

    static SnmpGetParam param(String oid, String label)
    {
        // The label becomes the column label of the response table.
        SnmpGetParam p = new SnmpGetParam(0, oid);
        p.setLabel(label);
        return p;
    }

    /**
     * Uses a fresh Interaction per call and closes it in finally. The connection stays open for
     * further calls.
     */
    static SnmpResponseRecord execute(Connection c, SnmpInteractionSpec ispec, SnmpRecord in) throws Exception
    {
        Interaction ixn = c.createInteraction();
        try
        {
            return (SnmpResponseRecord) ixn.execute(ispec, in);
        }
        finally
        {
            ixn.close();
        }
    }

    /**
     * Walks the table cursor with next() and copies each column by index into an Object[]. An
     * empty table gives an empty list, so a caller's get(0) would then throw
     * IndexOutOfBoundsException.
     */
    static List<Object[]> rows(SnmpResponseRecord r) throws Exception
    {
        SnmpTableRecord t = (SnmpTableRecord) r.getTabularData();
        List<Object[]> rows = new ArrayList<>();
        while (t.next())
        {
            Object[] row = new Object[t.getColumnCount()];
            for (int i = 0; i < row.length; i++)
            {
                row[i] = t.getObject(i);
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    void specsAndRecordsStoredAndReadBackThroughRAConfigurationAPI() throws Exception
    {
        RAConfigurationAPI api = ((RAConfigurationAPIHome) new InitialContext().lookup("RAConfigurationAPI")).create();
        SnmpConnectionSpec spec = spec(1, port);
        // Renamed so it can be read back by the fixed ID "stored".
        spec.setConnectionID("stored");
        api.addConnectionSpec(new SegmentationParameters(), spec);
        SnmpInteractionSpec ispec = ispec("TABLE_GET");
        // The stored interaction is named "storedTable" while its function stays TABLE_GET. The
        // function is switched to GET only after it is read back.
        ispec.setInteractionID("storedTable");
        ispec.setRetries(1);
        api.addInteractionSpec(new SegmentationParameters(), ispec);
        SnmpGetParam name = param(TestAgent.TABLE + ".2", "name");
        // "$index" is a placeholder that customizeRecord fills later. List.of is immutable, so the
        // list is copied into an ArrayList.
        name.setIndexes(new ArrayList(List.of(new IndexOIDParam("ifIndex", "$index"))));
        SnmpRecord in = record(new SnmpGetRecord(), name);
        in.setRecordID("storedRecord");
        api.addRecord(new SegmentationParameters(), in);

        // Each field is read back from storage, including the port, retries and the unreplaced
        // "$index" placeholder.
        SnmpConnectionSpec readSpec = (SnmpConnectionSpec) api.getConnectionSpec(new SegmentationParameters(), "stored");
        assertEquals(1, readSpec.getSnmpVersion());
        assertEquals("public", readSpec.getCommunity());
        assertEquals(port, readSpec.getRemotePort());
        SnmpInteractionSpec readISpec = (SnmpInteractionSpec) api.getInteractionSpec(new SegmentationParameters(), "storedTable");
        assertEquals("TABLE_GET", readISpec.getFunctionName());
        assertEquals(1000, readISpec.getTimeout());
        assertEquals(1, readISpec.getRetries());
        SnmpRecord readRecord = (SnmpRecord) api.getRecord(new SegmentationParameters(), "storedRecord");
        SnmpGetParam readParam = (SnmpGetParam) readRecord.getParams().get(0);
        assertEquals("name", readParam.getLabel());
        assertEquals("$index", ((IndexOIDParam) readParam.getIndexes().get(0)).getValue());

        // as discovery uses them: the record customized with the context, a GET on the stored spec
        readISpec.setFunctionName("GET");
        // The resolver maps key "index" to "2" and any other key to null. $index becomes 2, so the
        // GET asks for TABLE.2.2, column 2 of row 2, which holds "eth1".
        SnmpRecord customized = (SnmpRecord) factory.getProtocolRecordFactory().customizeRecord(readRecord,
            (key, meta) -> "index".equals(key) ? "2" : null, null);
        Connection c = factory.getConnection(readSpec);
        try
        {
            assertEquals("eth1", rows(execute(c, readISpec, customized)).get(0)[0]);
        }
        finally
        {
            c.close();
        }

        api.deleteConnectionSpec(new SegmentationParameters(), "stored");
        // Only this test stores a connection spec, and the tables were dropped in start(). An
        // empty SnmpConnectionSpec table therefore shows that the delete removed the row.
        assertNull(DataAccess.get("SnmpConnectionSpec", (Criteria) null).getFirstRow("SnmpConnectionSpec"), "deleted with its spec");
    }

    @Test
    void getGetNextGetBulkAndTableGet() throws Exception
    {
        Connection c = factory.getConnection(spec(1, port));
        try
        {
            // With debug on, the response carries a debug message, which must show the community
            // used.
            SnmpInteractionSpec debug = ispec("GET");
            debug.setDebug(true);
            // One OID has a leading dot and one does not; both must be accepted. These are
            // sysDescr and sysUpTime of the system group.
            SnmpResponseRecord r = execute(c, debug, record(new SnmpGetRecord(), param(".1.3.6.1.2.1.1.1.0", "descr"),
                param("1.3.6.1.2.1.1.3.0", "uptime")));
            assertEquals(ResponseRecord.SUCCESS, r.getStatus(), r.getRecordShortDescription());
            assertTrue(r.getDebugMessage().contains("Community: public"), r.getDebugMessage());
            assertEquals("descr", r.getTabularData().getColumnLabel(0));
            Object[] row = rows(r).get(0);
            assertTrue(((String) row[0]).length() > 0);
            // sysUpTime must come back as a Long, not as a string.
            assertTrue(row[1] instanceof Long);

            // GETNEXT on the column OID TABLE.2 returns its first instance, row 1, "eth0".
            r = execute(c, ispec("GETNEXT"), record(new SnmpGetRecord(), param(TestAgent.TABLE + ".2", "name")));
            assertEquals("eth0", rows(r).get(0)[0]);

            SnmpGetRecord bulk = (SnmpGetRecord) record(new SnmpGetRecord(), param(TestAgent.TABLE + ".2", "name"));
            // With max-repetitions 2, GETBULK from TABLE.2 returns instances .2.1 and .2.2, giving
            // two rows with "eth1" second.
            bulk.setMaxRepetitions(2);
            List<Object[]> b = rows(execute(c, ispec("GETBULK"), bulk));
            assertEquals(2, b.size());
            assertEquals("eth1", b.get(1)[0]);

            // Both table functions must return the same three rows.
            for (String table : new String[] {"TABLE_GET", "TABLEGET_GETBULK"})
            {
                r = execute(c, ispec(table), record(new SnmpGetRecord(), param(TestAgent.TABLE + ".1", "index"),
                    param(TestAgent.TABLE + ".2", "name")));
                List<Object[]> t = rows(r);
                assertEquals(3, t.size(), table);
                // assertEquals boxes 3 as an Integer, so the index column must come back as an
                // Integer, unlike the Long uptime.
                assertEquals(3, t.get(2)[0]);
                assertEquals("lo", t.get(2)[1]);
            }
        }
        finally
        {
            c.close();
        }
    }

    @Test
    void setAndV3Get() throws Exception
    {
        Connection c = factory.getConnection(spec(1, port));
        try
        {
            // sysContact is the agent's one writable object. The community gives v1 write access.
            SnmpSetParam contact = new SnmpSetParam(0, "1.3.6.1.2.1.1.4.0", "STRING", "ops@example.org");
            SnmpResponseRecord r = execute(c, ispec("SET"), record(new SnmpSetRecord(), contact));
            assertEquals(ResponseRecord.SUCCESS, r.getStatus(), r.getRecordShortDescription());
            r = execute(c, ispec("GET"), record(new SnmpGetRecord(), param("1.3.6.1.2.1.1.4.0", "contact")));
            assertEquals("ops@example.org", rows(r).get(0)[0]);
        }
        finally
        {
            c.close();
        }
        // authNoPriv (MD5), and authPriv with the configured privacy protocol (51: AES-128)
        for (String user : new String[] {"authuser", "privuser"})
        {
            // The v1 entries are copied in with putAll, and the transport params are set
            // explicitly as well.
            SnmpV3ConnectionSpec v3 = new SnmpV3ConnectionSpec();
            v3.putAll(spec(3, port));
            v3.setTransportParams(spec(3, port).getTransportParams());
            SnmpUSMParams usm = new SnmpUSMParams();
            usm.setSnmpSecurityModelParamsID(user);
            usm.setUserName(user);
            // Each user gets its own auth protocol code. It must pair with how the agent defines
            // that user, or the request fails authentication.
            usm.setAuthProtocol(user.equals("authuser") ? 21 : 22);
            usm.setAuthPassword("authpass12");
            if (user.equals("privuser"))
            {
                usm.setPrivProtocol(51);
                usm.setPrivPassword("privpass12");
            }
            v3.setSnmpSecurityModelParams(usm);
            // c is reused for each v3 connection. The value read was written by the v1 SET above,
            // so the SET must come first in this test.
            c = factory.getConnection(v3);
            try
            {
                SnmpResponseRecord r = execute(c, ispec("GET"), record(new SnmpGetRecord(), param("1.3.6.1.2.1.1.4.0", "contact")));
                assertEquals(ResponseRecord.SUCCESS, r.getStatus(), user + ": " + r.getRecordShortDescription());
                assertEquals("ops@example.org", rows(r).get(0)[0]);
            }
            finally
            {
                c.close();
            }
        }
    }

    @Test
    void timeoutIsReportedAndTheConnectionIsPooledAndReused() throws Exception
    {
        // Bound and released, so nothing answers on this port and every request times out after
        // the ispec's 1000 timeout.
        int silent;
        try (DatagramSocket s = new DatagramSocket(0))
        {
            silent = s.getLocalPort();
        }
        ObjectName pool = new ObjectName("netvax.protocol:service=JCAMCPoolManager,name=SNMP");
        for (int i = 0; i < 3; i++)
        {
            // Each round asks for a new connection with the same spec.
            Connection c = factory.getConnection(spec(1, silent));
            try
            {
                SnmpResponseRecord r = execute(c, ispec("GET"), record(new SnmpGetRecord(), param("1.3.6.1.2.1.1.1.0", "d")));
                assertEquals(ResponseRecord.ERROR, r.getStatus());
                assertEquals("Request timed out to 127.0.0.1:" + silent, r.getRecordShortDescription());
            }
            finally
            {
                c.close();
            }
            String listing = (String) ManagementFactory.getPlatformMBeanServer().invoke(pool, "printAllManagedConnections", null, null);
            assertEquals(1, listing.split("127.0.0.1:" + silent, -1).length - 1, listing);
        }
    }
}
