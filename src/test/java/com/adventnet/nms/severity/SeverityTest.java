/*
 * Starts the server on an empty test database and looks up the Severity bean once for the class.
 * Its answers are then checked against the seeded SeverityNode rows. The tests expect seven nodes:
 * six with criticality, ordered Clear, Info, Warning, Minor, Major, Critical by rising value, and
 * Unknown without criticality. The iterator test walks those six forward and back by single and
 * multiple steps.
 */
package com.adventnet.nms.severity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.NmsServer;
import com.adventnet.nms.severity.ejb.Severity;
import com.adventnet.nms.severity.ejb.SeverityHome;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import host.Server;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.naming.InitialContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Severity look-ups through the running server's "SeverityRemote" over the seeded SeverityNode rows. */
class SeverityTest {
    static Server server;
    static Severity severity;

    @BeforeAll
    static void start() throws Exception {
        server = NmsServer.start();
        severity = ((SeverityHome) new InitialContext().lookup("SeverityRemote")).create();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Keeps the data object's row order, so the list equality checks below test order as well as
     * contents.
     */
    static List<Object> ids(DataObject nodes) throws Exception {
        List<Object> ids = new ArrayList<>();
        for (Iterator<?> it = nodes.getRows("SeverityNode"); it.hasNext();) {
            ids.add(((Row) it.next()).get("SEVERITYID"));
        }
        return ids;
    }

    @Test
    void looksUpNodesByValueAndNameAndCriticalityAndComparesThem() throws Exception {
        // Looks up by value (5 gives Major). The Row overload below looks up by SEVERITYID instead
        // and returns Warning's value, 3.
        assertEquals("Major", severity.getSeverityNode(5).getFirstValue("SeverityNode", "SEVERITYID"));
        Row key = new Row("SeverityNode");
        key.set("SEVERITYID", "Warning");
        assertEquals(3, severity.getSeverityNode(key).getFirstValue("SeverityNode", "SEVERITYVALUE"));
        assertEquals(List.of("Clear", "Info", "Warning", "Minor", "Major", "Critical"), ids(severity.getSeverityNodesWithCriticality()));
        assertEquals(List.of("Unknown"), ids(severity.getSeverityNodesWithNoCriticality()));
        // All seven nodes: the six with criticality plus Unknown.
        assertEquals(7, ids(severity.getSeverityNodes()).size());
        assertTrue(severity.contains("Critical"));
        // No seeded node has the value 9.
        assertFalse(severity.contains(9));
        // compare gives 1, -1 or 0 by severity order: Critical ranks above Minor, and value 2
        // ranks below 3.
        assertEquals(1, severity.compare("Critical", "Minor"));
        assertEquals(-1, severity.compare(2, 3));
        assertEquals(0, severity.compare("Info", "Info"));
        // -1 is not a seeded value, so compare throws instead of ordering it.
        assertThrows(IllegalArgumentException.class, () -> severity.compare(-1, 3));
    }

    @Test
    void theIteratorWalksTheCriticalNodesFromTheLowest() throws Exception {
        // The iterator holds only the six nodes with criticality and starts at the lowest, Clear.
        SeverityIterator it = severity.getSeverityIterator();
        assertEquals(6, it.size());
        assertEquals("Clear", it.getCurrentSeverityNode().get("SEVERITYID"));
        assertEquals("Info", it.getNextSeverityNode().get("SEVERITYID"));
        // Three steps on from Info: Warning, Minor, Major. One more step reaches Critical, after
        // which hasNext is false.
        assertEquals("Major", it.getNextSeverityNode(3).get("SEVERITYID"));
        assertTrue(it.hasNext());
        assertEquals("Critical", it.getNextSeverityNode().get("SEVERITYID"));
        assertFalse(it.hasNext());
        // Three steps back from Critical: Major, Minor, Warning.
        assertEquals("Warning", it.getPreviousSeverityNode(3).get("SEVERITYID"));
        // Lowest and highest do not depend on the iterator's current position.
        assertEquals("Clear", it.getLowestSeverityNode().get("SEVERITYID"));
        assertEquals("Critical", it.getHighestSeverityNode().get("SEVERITYID"));
        assertEquals(4, it.getSeverityNode("Minor").get("SEVERITYVALUE"));
    }
}
