/*
 * Checks the persistence layer against the test database, running the methods in the order their
 * Order annotations give. The first test drops all tables and starts the program twice, and the
 * second adds a module through modules.dir and starts again. The later tests rely on the schema
 * and rows those starts left: criteria matched in memory and in SQL, a rolled-back insert, and the
 * data model topic notice of a committed insert. Each start runs a full Server start and stop,
 * after which the data is read through DataAccess directly.
 */
package com.adventnet.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import host.Server;
import host.TestDatabase;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The persistence jobs on the test database, in order: start on an empty database and restart, a module notice; then rules they rest on. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PersistenceTest {

    /** The program's start, stopped again once the persistence layer is up. */
    private static void start() throws Exception {
        // Port 0 lets the HTTP listener take any free port, so repeated starts do not collide.
        System.setProperty("http.port", "0");
        Server server = new Server();
        // Stopped at once; the database work done during start-up is what the tests check.
        server.start();
        server.stop();
    }

    private static List<Object> column(String table, String col) throws Exception {
        List<Object> values = new ArrayList<>();
        // Null criteria selects every row; the values come back in the order the data object holds
        // them.
        DataAccess.get(table, (Criteria) null).get(table, col).forEachRemaining(values::add);
        return values;
    }

    @Test
    @Order(1)
    void firstStartCreatesSchemaAndConfDataAndSecondStartKeepsThem() throws Exception {
        // The database starts empty, so this start must create the schema and load the
        // configuration data.
        TestDatabase.dropTables();
        start();
        List<Object> files = column("ConfFile", "FILEID");
        assertEquals(7, files.size(), "the personality file and the conf-files.xml entries (framework, views, nms, device groups, IP commands, report risk levels)");
        assertTrue(column("ConfFile", "HANDLERCLASS").contains("com.adventnet.persistence.xml.DataAccessPopulationHandler"));
        assertEquals(6, column("TableDSMapping", "TABLENAME").size(), "rows loaded by the handler");
        // The Persistence data dictionary must be recorded.
        assertTrue(SchemaBrowserUtil.isDDExists("Persistence"));

        // A second start on the same database must add neither conf files nor rows: the FILEIDs
        // must be the same and in the same order, with still 6 mappings.
        start();
        assertEquals(files, column("ConfFile", "FILEID"));
        assertEquals(6, column("TableDSMapping", "TABLENAME").size());
    }

    @Test
    @Order(2)
    void moduleNoticeLoadsTheModulesConfData(@TempDir Path modules) throws Exception {
        Path module = modules.resolve("gadgets");
        Files.createDirectories(module.resolve("conf"));
        // Gadget has a generated key; GadgetPart has a two-column key and a foreign key to Gadget.
        Files.writeString(module.resolve("conf/data-dictionary.xml"), "<data-dictionary name='x'>"
                + "<table name='Gadget'><column name='GADGETID' type='BIGINT' generated='true'/>"
                + "<column name='NAME' type='CHAR' size='50'/><primary-key columns='GADGETID'/></table>"
                + "<table name='GadgetPart'><column name='GADGETID' type='BIGINT'/><column name='PART' type='CHAR'/>"
                + "<primary-key columns='GADGETID PART'/>"
                + "<foreign-key reference='Gadget' columns='GADGETID' reference-columns='GADGETID'/></table></data-dictionary>");
        // conf-files.xml names the module's data file and the handler that loads it.
        Files.writeString(module.resolve("conf/conf-files.xml"), "<conf-files><ConfFile URL='conf/gadgets.xml'"
                + " HANDLERCLASS='com.adventnet.persistence.xml.DataAccessPopulationHandler'/></conf-files>");
        // Parts nested inside a Gadget element are expected to take that gadget's generated
        // GADGETID.
        Files.writeString(module.resolve("conf/gadgets.xml"), "<data><Gadget NAME='lamp'><GadgetPart PART='bulb'/>"
                + "<GadgetPart PART='switch'/></Gadget><Gadget NAME='fan'/></data>");
        // modules.dir points at the folder that holds the module, and is cleared in finally so
        // later starts do not load the module again.
        System.setProperty("modules.dir", module.getParent().toString());
        try {
            start();
        } finally {
            System.clearProperty("modules.dir");
        }

        DataObject gadgets = DataAccess.get("Gadget", (Criteria) null);
        assertEquals(2, column("Gadget", "NAME").size());
        Object lamp = gadgets.getRow("Gadget", new Criteria(new Column("Gadget", "NAME"), "lamp", 0)).get("GADGETID");
        // Both parts carry lamp's generated id, which shows the nesting filled the foreign key;
        // fan has no parts.
        assertEquals(List.of(lamp, lamp), column("GadgetPart", "GADGETID"));
        // The module's name links to its conf file, which is stored with the full file URL of
        // gadgets.xml rather than the relative path given in conf-files.xml.
        Row link = DataAccess.get("ConfFileToModule", new Criteria(new Column("ConfFileToModule", "MODULENAME"), "gadgets", 0))
                .getFirstRow("ConfFileToModule");
        Row file = DataAccess.get("ConfFile", new Criteria(new Column("ConfFile", "FILEID"), link.get("FILEID"), 0)).getFirstRow("ConfFile");
        assertEquals(module.resolve("conf/gadgets.xml").toUri().toURL().toString(), file.get("URL"));
    }

    @Test
    @Order(3)
    void criteriaSelectTheSameRowsInMemoryAndInSql() throws Exception {
        Column table = new Column("TableDSMapping", "TABLENAME");
        // Three shapes of criteria are used: a value list, an and of two criteria, and an or of
        // two; the comparison codes are used as they stand.
        Criteria[] all = {
            new Criteria(table, new String[] {"ConfFile", "SB_Tables", "nothing"}, 8),
            new Criteria(table, "P", 4).and(new Criteria(table, "SB_Tables", 1)),
            new Criteria(table, "ConfFile", 0).or(new Criteria(table, "Personality", 7)),
        };
        // All rows are read once, and each criterion is applied to them in memory.
        DataObject everything = DataAccess.get("TableDSMapping", (Criteria) null);
        for (Criteria c : all) {
            List<Object> inMemory = new ArrayList<>();
            for (Iterator<?> it = everything.getRows("TableDSMapping", c); it.hasNext();) {
                inMemory.add(((Row) it.next()).get("TABLENAME"));
            }
            List<Object> inSql = new ArrayList<>();
            DataAccess.get("TableDSMapping", c).get("TableDSMapping", "TABLENAME").forEachRemaining(inSql::add);
            // A non-empty result is required, so two equally empty lists cannot pass; the two
            // lists must also match in order.
            assertFalse(inMemory.isEmpty(), c.toString());
            assertEquals(inMemory, inSql, c.toString());
        }
    }

    @Test
    @Order(4)
    void rolledBackWritesAreGone() throws Exception {
        // The insert runs inside a transaction from DataAccess's manager, so the rollback below
        // undoes it.
        TransactionManager tm = DataAccess.getTransactionManager();
        tm.begin();
        Row row = new Row("TableDSMapping");
        row.set("TABLENAME", "Ghost");
        row.set("DSNAME", "default");
        DataObject data = DataAccess.constructDataObject();
        data.addRow(row);
        DataAccess.add(data);
        assertTrue(DataAccess.get("TableDSMapping", row).containsTable("TableDSMapping"), "seen inside the transaction");
        tm.rollback();
        // After the rollback the same lookup finds nothing.
        assertFalse(DataAccess.get("TableDSMapping", row).containsTable("TableDSMapping"));
    }

    @Test
    @Order(5)
    void writesAreAnnouncedOnTheDataModelTopicOnceCommitted() throws Exception {
        // An in-VM broker with no persistence.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
        // ActiveMQ refuses to deserialize ObjectMessage payloads from packages it does not trust,
        // and the OperationInfo read below is such a payload.
        factory.setTrustAllPackages(true);
        InitialContext ic = new InitialContext();
        // The JNDI names are rebound to this broker and topic, so anything published under them
        // reaches the subscriber below.
        ic.rebind("java:/ConnectionFactory", factory);
        ic.rebind("topic/DataModelTopic", new ActiveMQTopic("DataModelTopic"));
        javax.jms.Connection jc = factory.createConnection();
        jc.start();
        Session session = jc.createSession(false, Session.AUTO_ACKNOWLEDGE);
        // The selector keeps only messages whose tables property contains <TableDSMapping>.
        MessageConsumer sub = session.createConsumer(new ActiveMQTopic("DataModelTopic"), "tables like '%<TableDSMapping>%'");
        TransactionManager tm = DataAccess.getTransactionManager();
        tm.begin();
        Row row = new Row("TableDSMapping");
        row.set("TABLENAME", "Announced");
        row.set("DSNAME", "default");
        DataObject data = DataAccess.constructDataObject();
        data.addRow(row);
        DataAccess.add(data);
        // Waits 300 ms and must receive nothing while the insert is uncommitted.
        assertNull(sub.receive(300), "nothing before the commit");
        tm.commit();
        // After the commit a notice must arrive within five seconds; its first operation must be
        // the insert of the Announced row.
        ObjectMessage m = (ObjectMessage) sub.receive(5000);
        ActionInfo op = (ActionInfo) ((OperationInfo) m.getObject()).getDataObject().getOperations().get(0);
        assertEquals(ActionInfo.INSERT, op.getOperation());
        assertEquals("Announced", op.getValue().get("TABLENAME"));
        jc.close();
    }
}
