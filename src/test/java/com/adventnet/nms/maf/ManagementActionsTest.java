/*
 * Starts the server once for the class on an empty test database, then drives management actions
 * through it and checks what their workflows received. The first test stores a select query over
 * Resources filtered on DISPLAYTYPE "Network" and registers a ManagementActionList row that names
 * it. It then adds, updates and deletes a network, and expects one run of the Record task per
 * change, in that order, with no run for an added NetworkElement. Record pushes each run onto the
 * shared RUNS queue, and run() takes the runs off one at a time with a 10 s limit. The second test
 * calls an MBean operation and reads the managed state that was stored.
 */
package com.adventnet.nms.maf;

import static host.TestDatabase.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.cis.ejb.ConfigurationRecord;
import com.adventnet.cis.ejb.ConfigurationRecordHome;
import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.nms.NmsServer;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.ejb.TopoRemote;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.internal.TaskContext;
import host.Server;
import java.lang.management.ManagementFactory;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Management actions through the running server: a ManagementActionList row added at run time, resources changed through "Topo". */
class ManagementActionsTest {
    /**
     * Written by Record on whatever thread runs the workflow and read by the test thread. A
     * blocking queue lets run() wait for a run that arrives later.
     */
    static final LinkedBlockingQueue<Object[]> RUNS = new LinkedBlockingQueue<>();
    static Server server;
    static TopoRemote topo;

    /** The action's task: records the update type and the input data object. */
    public static class Record implements Task {
        public void executeTask(TaskContext context) {
            // The array order is what run()'s callers index: [0] is the update type, [1] is the
            // input data object.
            RUNS.add(new Object[] {context.getWorkFlowTemplateVariable("updateType"), context.getObjectStore().getObject("INPUTDO")});
        }

        public void stopTask() {
        }
    }

    @BeforeAll
    static void start() throws Exception {
        server = NmsServer.start();
        topo = DiscoveryUtil.getTopoAPI();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static Object[] run() throws Exception {
        // poll returns null when nothing arrives within 10 s. assertNotNull turns that into a
        // failure naming the missing run, instead of a NullPointerException in the caller.
        Object[] run = RUNS.poll(10, TimeUnit.SECONDS);
        assertNotNull(run, "the action's workflow ran");
        return run;
    }

    @Test
    void anActionAddedAtRunTimeRunsItsWorkflowForEachChangeOfItsQueryResult() throws Exception {
        WritableDataObject query = new WritableDataObject();
        // The QUERYID read here only ties the child rows to this query. The id given to the action
        // is the one read from the data object that DataAccess.add returns.
        Row sq = row("SelectQuery", "QUERYNAME", "networks");
        Object id = sq.get("QUERYID");
        query.addRow(sq);
        query.addRow(row("SelectTable", "QUERYID", id, "TABLEALIAS", "Resources", "TABLENAME", "Resources"));
        String[] columns = {"RESOURCEID", "RESOURCENAME", "DISPLAYTYPE"};
        for (int i = 0; i < columns.length; i++) {
            // COLUMNINDEX follows the array position: RESOURCEID 0, RESOURCENAME 1, DISPLAYTYPE 2.
            query.addRow(row("SelectColumn", "QUERYID", id, "TABLEALIAS", "Resources", "COLUMNINDEX", i, "COLUMNNAME", columns[i]));
        }
        query.addRow(row("Criteria", "QUERYID", id, "CRITERIAID", 1));
        // This is the query's only criterion: Resources.DISPLAYTYPE with comparator 0 against
        // "Network". The NetworkElement added later is expected to produce no run, as the final
        // poll checks.
        query.addRow(row("RelationalCriteria", "QUERYID", id, "CRITERIAID", 1, "RELCRITERIAID", 1, "TABLEALIAS", "Resources",
                "COLUMNNAME", "DISPLAYTYPE", "COMPARATOR", 0, "VALUE", "Network"));
        Long queryId = (Long) DataAccess.add(query).getFirstValue("SelectQuery", "QUERYID");
        WritableDataObject action = new WritableDataObject();
        action.addRow(row("ManagementActionList", "MACTIONNAME", "WatchNetworks", "SELECTQUERYID", queryId, "ISSYNC", false));
        ConfigurationRecord records = ((ConfigurationRecordHome) new InitialContext().lookup("ConfigurationRecord")).create();
        records.addRecord(new SegmentationParameters(), action);
        // Gives the server a second to take up the new action before the first resource change.
        Thread.sleep(1000);

        DataObject network = ModelingUtil.getDefaultDataObject("Network");
        network.set("Network", "NETWORKNAME", "127.0.2.0");
        network = topo.addResource(network);
        Long networkId = (Long) network.getFirstValue("Resources", "RESOURCEID");
        // Any run this element caused would queue behind the network's add run. It is checked only
        // after the three expected runs have been taken.
        topo.addResource(ModelingUtil.getDefaultDataObject("NetworkElement"));
        Object[] add = run();
        assertEquals("Add", add[0]);
        assertEquals("127.0.2.0", ((DataObject) add[1]).getFirstValue("Resources", "RESOURCENAME"));

        DataObject stored = topo.getResource(row("Resources", "RESOURCEID", networkId));
        stored.set("Network", "NETWORKNAME", "127.0.2.128"); // the resource takes the network's name
        topo.updateResource(stored);
        Object[] update = run();
        assertEquals("Update", update[0]);
        assertEquals("127.0.2.128", ((DataObject) update[1]).getFirstValue("Resources", "RESOURCENAME"));

        topo.deleteResource(row("Resources", "RESOURCEID", networkId));
        Object[] delete = run();
        assertEquals("Delete", delete[0]);
        assertEquals(networkId, ((DataObject) delete[1]).getFirstValue("Resources", "RESOURCEID"));
        // After the add, update and delete runs, a null from a 1 s poll shows the element produced
        // nothing.
        assertNull(RUNS.poll(1, TimeUnit.SECONDS), "the element's add ran nothing");
    }

    @Test
    void testNetworkMSTogglesTheManagedStateOfANetwork() throws Exception {
        DataObject network = ModelingUtil.getDefaultDataObject("Network");
        network.set("Network", "NETWORKNAME", "127.0.3.0");
        Long id = (Long) topo.addResource(network).getFirstValue("Resources", "RESOURCEID");
        // Called by name through the platform MBean server. The signature {"long"} picks the
        // operation that takes a primitive long, and the Long id is passed as its argument.
        ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("netvax.nms:service=MafService"), "testNetworkMS",
                new Object[] {id}, new String[] {"long"});
        // Reads the ManagedStateHolder row by RESOURCEID and expects MANAGED to be false after a
        // single call.
        assertEquals(false, DataAccess.get("ManagedStateHolder", row("ManagedStateHolder", "RESOURCEID", id)).getFirstValue("ManagedStateHolder", "MANAGED"));
    }
}
