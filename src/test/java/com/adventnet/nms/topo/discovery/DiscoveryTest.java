/*
 * Drives the running server's discovery end to end. Four of the five tests write an address
 * configuration straight into the database, then poll the JobStatus row keyed by the returned
 * ADDRESSID until it holds the expected value, and only then inspect the resource tables. The
 * server is started once and shared by every test, so resources added by one test stay visible to
 * the others; tests that count elements therefore compare counts before and after rather than
 * absolute numbers. One test also listens on the topology notification topic, and one goes through
 * the Topo remote interface to add, read, lock, update and delete a resource.
 */
package com.adventnet.nms.topo.discovery;

import static com.adventnet.nms.NmsServer.eventually;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.NmsServer;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import host.Server;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Discovery through the running server, of loopback networks: the IP service's TCP probe finds
 * every loopback address live (a refused connection is an answer too), unless the configuration
 * turns the probes off.
 */
class DiscoveryTest {
    /**
     * Shared by every test in the class: started once before any test runs and stopped after all
     * of them.
     */
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        server = NmsServer.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /** Adds the address configuration (a network's or, with neName, a system's) as a user would; returns its ADDRESSID. */
    static Long configure(String network, String neName, String address, String netmask, boolean probe) throws Exception {
        WritableDataObject d = new WritableDataObject();
        Row a = new Row("AddressConfiguration");
        // A non-null network wins: the row is keyed by NETWORKNAME and neName is ignored; NENAME
        // gets neName only when network is null.
        a.set(network != null ? "NETWORKNAME" : "NENAME", network != null ? network : neName);
        // ICMP is always off here, so whether a system is found live rests only on the TCP flag,
        // probe.
        a.set("USE_ICMP_DISCOVERY", false);
        a.set("USE_TCP_DISCOVERY", probe);
        Row ip = new Row("Ipv4AddressConfiguration");
        // The child row copies the ADDRESSID the new AddressConfiguration row already holds, which
        // ties the two rows before either is stored; DataAccess.add then writes both in one call.
        ip.set("ADDRESSID", a.get("ADDRESSID"));
        ip.set("IPADDRESS", address);
        ip.set("NETMASK", netmask);
        d.addRow(a);
        d.addRow(ip);
        // The ADDRESSID is read back from the stored result; the tests pass it as the job id to
        // jobStatus and stopDiscovery.
        return (Long) DataAccess.add(d).getFirstValue("AddressConfiguration", "ADDRESSID");
    }

    static Integer jobStatus(Long job) throws Exception {
        // Returns STATUS from the JobStatus row whose JOBID matches; callers poll it through
        // eventually with the value they expect.
        return (Integer) DataAccess.get("JobStatus", new Criteria(new Column("JobStatus", "JOBID"), job, 0)).getFirstValue("JobStatus", "STATUS");
    }

    static List<Object> names(String table) throws Exception {
        List<Object> names = new ArrayList<>();
        // Fetches Resources together with the given table under a criterion on that table's
        // RESOURCEID. It then maps each row of the table to its Resources row with getFirstRow to
        // read RESOURCENAME, so the result lists the names of that table's resources in row order.
        DataObject d = DataAccess.get(List.of("Resources", table), new Criteria(new Column(table, "RESOURCEID"), null, 1));
        for (Iterator<?> it = d.getRows(table); it.hasNext();) {
            names.add(d.getFirstRow("Resources", (Row) it.next()).get("RESOURCENAME"));
        }
        return names;
    }

    @Test
    void aNewNetworkConfigurationDiscoversItsLiveSystems() throws Exception {
        // The subscription is made before the configuration is added, so a notice sent while the
        // job runs is already captured; the listener puts each message on the queue.
        javax.jms.TopicConnection c = ((javax.jms.TopicConnectionFactory) new javax.naming.InitialContext().lookup("java:/ConnectionFactory")).createTopicConnection();
        java.util.concurrent.LinkedBlockingQueue<javax.jms.Message> notices = new java.util.concurrent.LinkedBlockingQueue<>();
        c.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE)
                .createSubscriber((javax.jms.Topic) new javax.naming.InitialContext().lookup("topic/TopoNotificationTopic")).setMessageListener(notices::add);
        // A JMS connection delivers nothing to listeners until it is started.
        c.start();
        Long job = configure("Default", null, "127.0.5.0", "255.255.255.252", true);
        assertEquals(Integer.valueOf(2), eventually(() -> jobStatus(job), 2));
        // Takes the first notice, waiting up to five seconds; the connection is closed right
        // after, so no further messages are queued.
        javax.jms.Message added = notices.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        c.close();
        // That first notice must carry cause 1 and the job's id as message properties.
        assertEquals(1, added.getIntProperty("cause"));
        assertEquals(job.longValue(), added.getLongProperty("JOBID"));
        assertTrue(names("NEInterface").containsAll(List.of("IF_127.0.5.1", "IF_127.0.5.2")));
        // Element names are the lowercased host names the local resolver returns for each address,
        // so the expectation follows this machine's own name lookup.
        assertTrue(names("NetworkElement").containsAll(List.of(InetAddress.getByName("127.0.5.1").getHostName().toLowerCase(),
                InetAddress.getByName("127.0.5.2").getHostName().toLowerCase())));
        assertTrue(names("Network").contains("127.0.5.0"));
        Row ip = new Row("IPv4Address");
        ip.set("ADDRESS", "127.0.5.1");
        // The row with only ADDRESS set serves as the lookup key; containsTable is true only if a
        // matching IPv4Address row came back.
        assertTrue(DataAccess.get("IPv4Address", ip).containsTable("IPv4Address"));
    }

    @Test
    void aRunningDiscoveryStops() throws Exception {
        // Taken before the configuration is added, so the time bound below covers the whole job.
        long started = System.currentTimeMillis();
        Long job = configure("Default", null, "127.2.0.0", "255.255.0.0", false);
        assertEquals(Integer.valueOf(1), eventually(() -> jobStatus(job), 1));
        DiscoveryUtil.getTopoAPI().stopDiscovery(job);
        assertEquals(Integer.valueOf(2), eventually(() -> jobStatus(job), 2));
        // Fifteen seconds from the start is the bound for a sweep that was cut short rather than
        // run through.
        assertTrue(System.currentTimeMillis() - started < 15000, "the sweep of 65534 addresses ended early");
    }

    @Test
    void resourcesAreAddedReadLockedUpdatedAndDeletedThroughTheFilters() throws Exception {
        TopoRemote topo = DiscoveryUtil.getTopoAPI();
        DataObject ne = com.adventnet.nms.topo.discovery.util.ModelingUtil.getDefaultDataObject("NetworkElement");
        ne.set("NetworkElement", "NETWORKELEMENTNAME", "web.loopback");
        // The service hangs off the element through its own Resources row: NEComponent names the
        // element as its parent and NEService names it http, and both share the new row's
        // RESOURCEID.
        Row serviceResource = new Row("Resources");
        Row component = new Row("NEComponent");
        component.set("RESOURCEID", serviceResource.get("RESOURCEID"));
        component.set("NETWORKELEMENTID", ne.getFirstValue("Resources", "RESOURCEID"));
        Row service = new Row("NEService");
        service.set("RESOURCEID", serviceResource.get("RESOURCEID"));
        service.set("SERVICENAME", "http");
        ne.addRow(serviceResource);
        ne.addRow(component);
        ne.addRow(service);
        // The element's generated RESOURCEID, read from what addResource returns, is the key for
        // every later call.
        Long id = (Long) topo.addResource(ne).getFirstValue("NetworkElement", "RESOURCEID");
        Row key = new Row("Resources");
        key.set("RESOURCEID", id);
        DataObject read = topo.getResource(key);
        assertEquals("web.loopback", read.getFirstValue("Resources", "RESOURCENAME"));
        // ISSERVER is expected to be true once the element is stored with a service attached.
        assertEquals(true, read.getFirstValue("NetworkElement", "ISSERVER"));
        // lockAndGetResource must return the element's data as well as taking the lock.
        assertTrue(topo.lockAndGetResource(key).containsTable("NetworkElement"));
        read.set("NetworkElement", "NETWORKELEMENTNAME", "www.loopback");
        topo.updateResource(read);
        // Changing NETWORKELEMENTNAME must carry through to Resources.RESOURCENAME, which is what
        // this read-back checks.
        assertEquals("www.loopback", topo.getResource(key).getFirstValue("Resources", "RESOURCENAME"));
        topo.deleteResource(key);
        assertTrue(!topo.isResourcePresent(key));
    }

    @Test
    void aNetworkWithNoLiveSystemCompletesItsJobAndAddsNothing() throws Exception {
        // Counted first, since elements from other tests on the shared server are already present.
        int before = names("NetworkElement").size();
        // Same /30 shape as the first test but with probes off, so neither host is expected to be
        // found live.
        Long job = configure("Default", null, "127.0.6.0", "255.255.255.252", false);
        assertEquals(Integer.valueOf(2), eventually(() -> jobStatus(job), 2));
        assertEquals(before, names("NetworkElement").size());
        // The network resource itself is still created even though no system is found.
        assertTrue(names("Network").contains("127.0.6.0"));
    }

    @Test
    void aSystemIsDiscoveredByNameAndRediscoveredWithoutASecondAdd() throws Exception {
        Long job = configure(null, "Default", "127.0.7.1", "255.255.255.0", true);
        assertEquals(Integer.valueOf(2), eventually(() -> jobStatus(job), 2));
        // The element count after the first run is the baseline that the rediscovery must not
        // raise.
        int elements = names("NetworkElement").size();
        assertTrue(names("NEInterface").contains("IF_127.0.7.1"));
        TopoRemote topo = DiscoveryUtil.getTopoAPI();
        Row conf = new Row("AddressConfiguration");
        conf.set("ADDRESSID", job);
        // Reloads the stored configuration row by ADDRESSID, which equals the job id, and starts
        // discovery of that system again through the remote API.
        topo.startNetworkElementDiscovery(DataAccess.get("AddressConfiguration", conf).getFirstRow("AddressConfiguration"));
        assertEquals(Integer.valueOf(2), eventually(() -> jobStatus(job), 2));
        // The status may still read 2 from the first run, so this pause gives any second add time
        // to land before the count is compared.
        Thread.sleep(1000);
        assertEquals(elements, names("NetworkElement").size());
    }
}
