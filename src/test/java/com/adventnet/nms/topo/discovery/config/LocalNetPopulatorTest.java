/*
 * Runs LocalNetPopulator on a one-entry seed file whose address is the word localNet, and checks
 * that what reaches the database is this machine's real networks under the seed's network name.
 * The server is started with nms.discovery.listen set to false before the population and stopped
 * after the test.
 */
package com.adventnet.nms.topo.discovery.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.nms.NmsServer;
import com.adventnet.nms.topo.discovery.config.internal.LocalNetPopulator;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import host.Server;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A seed file's "localNet" address becomes this machine's networks (the discovery service does not act on them here). */
class LocalNetPopulatorTest {
    static Server server;

    @BeforeAll
    static void start() throws Exception {
        // Set before the start so the server reads it as it comes up.
        System.setProperty("nms.discovery.listen", "false");
        server = NmsServer.start();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    @Test
    void localNetBecomesThisMachinesNetworks(@TempDir Path dir) throws Exception {
        Path seed = dir.resolve("seed.xml");
        // One AddressConfiguration for network Default whose child gives localNet as its address
        // and no netmask.
        Files.writeString(seed, "<data><AddressConfiguration NETWORKNAME='Default'>"
                + "<Ipv4AddressConfiguration IPADDRESS='localNet' DOMAINNAME='local'/></AddressConfiguration></data>");
        // Populates from the file's URL with default segmentation parameters; the rows it produces
        // are read back from the database below.
        new LocalNetPopulator().populate(new SegmentationParameters(), seed.toUri().toURL());
        // Null criteria reads every row of both tables, so any other stored configuration is
        // listed too and must also name Default.
        DataObject stored = DataAccess.get(List.of("AddressConfiguration", "Ipv4AddressConfiguration"), (com.adventnet.ds.query.Criteria) null);
        List<String> networks = new ArrayList<>();
        for (Iterator<?> it = stored.getRows("Ipv4AddressConfiguration"); it.hasNext();) {
            Row r = (Row) it.next();
            networks.add(r.get("IPADDRESS") + "/" + r.get("NETMASK"));
            assertEquals("Default", stored.getFirstRow("AddressConfiguration", r).get("NETWORKNAME"));
        }
        assertTrue(networks.contains("127.0.0.0/255.0.0.0"), networks.toString());
        assertTrue(!networks.contains("localNet/255.255.255.0"), networks.toString());
    }
}
