/*
 * Builds small resource models through Topo and direct row inserts, sets an interface's or
 * network's alarm status through updateStatus, and reads PROPAGATEDSTATUS from AlarmStateHolder to
 * see where the change spread. The server and the Topo handle are set up once and shared by both
 * tests. add returns the stored RESOURCEID, addRow inserts one raw row, setStatus sends a
 * StatusInfo update and propagated reads the result. Expected rises are polled through eventually;
 * a check that nothing changed waits a fixed second first.
 */
package com.adventnet.nms.topo.spgn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import static com.adventnet.nms.NmsServer.eventually;

import com.adventnet.nms.NmsServer;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.ejb.ResourceContainment;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import host.Server;
import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Status propagation through the running server: a small model added through "Topo". */
class StatusPropagationTest {
    static Server server;
    /**
     * Obtained once after the server starts; every helper uses it.
     */
    static TopoRemote topo;

    @BeforeAll
    static void start() throws Exception {
        server = NmsServer.start();
        topo = DiscoveryUtil.getTopoAPI();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static Long add(DataObject dao) throws Exception {
        return (Long) topo.addResource(dao).getFirstValue("Resources", "RESOURCEID");
    }

    /**
     * Starts from the personality's default data; when table is null no column is set and the
     * defaults are stored as they are.
     */
    static Long add(String personality, String table, String column, Object value) throws Exception {
        DataObject dao = ModelingUtil.getDefaultDataObject(personality);
        if (table != null) {
            dao.set(table, column, value);
        }
        return add(dao);
    }

    /**
     * Arguments alternate column name and value, so an even count is expected; the row is written
     * straight through DataAccess, outside Topo.
     */
    static void addRow(String table, Object... columnsAndValues) throws Exception {
        Row r = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            r.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        WritableDataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }

    /**
     * The status names its target column, AlarmStateHolder.ALARMSTATUS, and carries the severity
     * as a string.
     */
    static void setStatus(Long id, int severity) throws Exception {
        Row info = new Row("StatusInfo");
        info.set("RESOURCEID", id);
        info.set("TABLENAME", "AlarmStateHolder");
        info.set("COLUMNNAME", "ALARMSTATUS");
        info.set("VALUE", String.valueOf(severity));
        WritableDataObject d = new WritableDataObject();
        d.addRow(info);
        topo.updateStatus(d);
    }

    /**
     * Reads the stored PROPAGATEDSTATUS of one resource, keyed by a row that holds only its
     * RESOURCEID.
     */
    static Integer propagated(Long id) throws Exception {
        Row key = new Row("AlarmStateHolder");
        key.set("RESOURCEID", id);
        return (Integer) DataAccess.get("AlarmStateHolder", key).getFirstValue("AlarmStateHolder", "PROPAGATEDSTATUS");
    }

    @Test
    void aRisingStatusReachesRelatedResourcesGroupsPastTheirThresholdAndContainers() throws Exception {
        Long network = add("Network", "Network", "NETWORKNAME", "127.0.1.0");
        Long element = add("NetworkElement", "NetworkElement", "NETWORKELEMENTNAME", "localhost");
        addRow("NENetwork", "RESOURCEID", element, "NETWORKID", network);
        DataObject ifcDO = ModelingUtil.getDefaultDataObject("NEInterface");
        // The interface is made a component of the element, the relation the first checks below
        // rely on.
        ifcDO.set("NEComponent", "NETWORKELEMENTID", element);
        ifcDO.set("NEInterface", "INTERFACENAME", "127.0.1.1");
        Long ifc = add(ifcDO);
        Long group = add("Network", "Network", "NETWORKNAME", "loopback group");
        Long rack = add("Network", "Network", "NETWORKNAME", "rack");
        // An AaaGroups row and its GroupMetaData row, sharing the generated GROUPID, tie the group
        // name to ResourceGroup membership; COLUMNVALUE holds the group resource's id as a string.
        WritableDataObject g = new WritableDataObject();
        Row aaa = new Row("AaaGroups");
        aaa.set("GROUPNAME", "loopback group");
        aaa.set("GROUPMEMBERTABLENAME", "ResourceGroup");
        Row meta = new Row("GroupMetaData");
        meta.set("GROUPID", aaa.get("GROUPID"));
        meta.set("GROUPALIAS", "GROUPID");
        meta.set("MEMBERALIAS", "RESOURCEID");
        meta.set("COLUMNVALUE", String.valueOf(group));
        g.addRow(aaa);
        g.addRow(meta);
        DataAccess.add(g);
        // The interface joins the group with threshold Major, so only a status past Major is
        // expected to reach the group.
        addRow("ResourceGroup", "GROUPID", group, "RESOURCEID", ifc, "STATUSPROPAGATIONTHRESHOLD", "Major");
        // rack becomes the ComponentContainment parent of the interface.
        addRow("ResourceContainer", "RESOURCEID", rack, "CONTAINERNAME", "ComponentContainment");
        addRow("ResourceContainee", "RESOURCEID", ifc, "CONTAINERNAME", "ComponentContainment", "PARENTID", rack);

        // the containment reaches the tree manager
        assertEquals(Arrays.asList(rack), eventually(() -> ResourceContainment.getInstance().getAllAscendants(ifc, "ComponentContainment"), Arrays.asList(rack)));

        setStatus(ifc, 4); // Minor: below the group's threshold (Major)
        // Minor reaches both the element and the rack container.
        assertEquals(Integer.valueOf(4), eventually(() -> propagated(element), 4));
        assertEquals(Integer.valueOf(4), eventually(() -> propagated(rack), 4));
        // The group stays at 1, the same value the untouched network keeps below, because Minor is
        // under its threshold.
        assertEquals(Integer.valueOf(1), propagated(group));

        setStatus(ifc, 6); // Critical: past the threshold
        // The group is awaited; the element and the rack are then read directly and must already
        // hold 6.
        assertEquals(Integer.valueOf(6), eventually(() -> propagated(group), 6));
        assertEquals(Integer.valueOf(6), propagated(element));
        assertEquals(Integer.valueOf(6), propagated(rack));
        // The network, linked to the element through NENetwork, receives nothing.
        assertEquals(Integer.valueOf(1), propagated(network));
    }

    @Test
    void aStatusChangeWithoutPropagationCriteriaChangesNothingElse() throws Exception {
        Long network = add("Network", "Network", "NETWORKNAME", "127.1.0.0");
        Long element = add("NetworkElement", "NetworkElement", "NETWORKELEMENTNAME", "127.1.0.1");
        addRow("NENetwork", "RESOURCEID", element, "NETWORKID", network);
        // Here the status is set on the network, the other end of the NENetwork link.
        setStatus(network, 6);
        Row key = new Row("AlarmStateHolder");
        key.set("RESOURCEID", network);
        // Waits until the network's own ALARMSTATUS holds the new value, which shows the update
        // was applied.
        assertEquals(Integer.valueOf(6), eventually(() -> (Integer) DataAccess.get("AlarmStateHolder", key).getFirstValue("AlarmStateHolder", "ALARMSTATUS"), 6));
        // A fixed pause, because an absence of change cannot be awaited.
        Thread.sleep(1000);
        assertEquals(Integer.valueOf(1), propagated(element));
    }
}
