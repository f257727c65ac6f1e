/*
 * Stand-in for the persistence framework's DataAccess: reads and writes DataObjects as SQL on the
 * data source (MariaDB), on the current thread's transaction when the transaction manager has one
 * (its JDBC connection is enlisted and committed or rolled back with it), else with autocommit.
 * Generated ids come from AUTO_INCREMENT. Each write publishes an OperationInfo on JMS
 * topic/DataModelTopic (String property "tables" = "<T1><T2>..."), once committed, when JNDI
 * has the topic.
 */
package com.adventnet.persistence;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

public class DataAccess {
    private static final Logger LOG = Logger.getLogger(DataAccess.class.getName());
    private static final Map<Transaction, Connection> TX_CONNECTIONS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static DataSource dataSource;
    private static TransactionManager transactionManager;

    private DataAccess() {
    }

    public static void setDataSource(DataSource ds) {
        dataSource = ds;
    }

    public static void setTransactionManager(TransactionManager tm) {
        transactionManager = tm;
    }

    public static TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    // ---- connections and transactions

    /**
     * A connection of the data source: while the thread has an active transaction, that
     * transaction's connection (enlisted on first use; closing the returned handle leaves it
     * open until commit or rollback), otherwise a new autocommit connection.
     */
    public static Connection getConnection(DataSource ds) throws SQLException {
        Transaction tx = null;
        try {
            tx = transactionManager == null ? null : transactionManager.getTransaction();
        } catch (javax.transaction.SystemException e) {
            throw new SQLException(e);
        }
        if (tx == null || status(tx) != Status.STATUS_ACTIVE && status(tx) != Status.STATUS_MARKED_ROLLBACK) {
            return ds.getConnection();
        }
        Connection c = TX_CONNECTIONS.get(tx);
        if (c == null) {
            c = ds.getConnection();
            c.setAutoCommit(false);
            TX_CONNECTIONS.put(tx, c);
            try {
                tx.enlistResource(new TxResource(tx, c));
            } catch (Exception e) {
                TX_CONNECTIONS.remove(tx);
                c.close();
                throw new SQLException("cannot enlist in the transaction: " + e.getMessage(), e);
            }
        }
        Connection real = c;
        return (Connection) Proxy.newProxyInstance(DataAccess.class.getClassLoader(), new Class<?>[] {Connection.class},
            (proxy, m, args) -> {
                if (m.getName().equals("close")) {
                    return null;
                }
                try {
                    return m.invoke(real, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            });
    }

    private static int status(Transaction tx) {
        try {
            return tx.getStatus();
        } catch (javax.transaction.SystemException e) {
            return Status.STATUS_UNKNOWN;
        }
    }

    /** Commits or rolls back a transaction's JDBC connection when the transaction manager completes it. */
    private static final class TxResource implements XAResource {
        private final Transaction tx;
        private final Connection connection;

        TxResource(Transaction tx, Connection connection) {
            this.tx = tx;
            this.connection = connection;
        }

        public void commit(Xid xid, boolean onePhase) throws XAException {
            end(true);
        }

        public void rollback(Xid xid) throws XAException {
            end(false);
        }

        private void end(boolean commit) throws XAException {
            TX_CONNECTIONS.remove(tx);
            try {
                if (commit) {
                    connection.commit();
                } else {
                    connection.rollback();
                }
            } catch (SQLException e) {
                throw (XAException) new XAException(e.getMessage()).initCause(e);
            } finally {
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOG.log(Level.FINE, "close", e);
                }
            }
        }

        public void end(Xid xid, int flags) {
        }

        public void forget(Xid xid) {
        }

        public int getTransactionTimeout() {
            return 0;
        }

        public boolean isSameRM(XAResource other) {
            return other == this;
        }

        public int prepare(Xid xid) {
            return XA_OK;
        }

        public Xid[] recover(int flag) {
            return new Xid[0];
        }

        public boolean setTransactionTimeout(int seconds) {
            return false;
        }

        public void start(Xid xid, int flags) {
        }
    }

    private static Connection connect() throws DataAccessException {
        if (dataSource == null) {
            throw new DataAccessException("no data source set (DatabaseFactory.initialize or host.Database.bind)");
        }
        try {
            return getConnection(dataSource);
        } catch (SQLException e) {
            throw new DataAccessException("cannot connect: " + e.getMessage(), e);
        }
    }

    private static SQLGenerator sqlGenerator() {
        RelationalAPI api = RelationalAPI.getInstance();
        return api == null ? new SQLGenerator() : api.getDBAdapter().getSQLGenerator();
    }

    private static TableDefinition definition(String tableName) throws DataAccessException {
        try {
            return MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    // ---- reads

    /** The rows of a table that have the key row's values (all rows for a null key). */
    public static DataObject get(String tableName, Row key) throws DataAccessException {
        return get(tableName, key == null ? null : keyCriteria(tableName, key));
    }

    /** The rows of a table that have the values of any of the key rows. */
    public static DataObject get(String tableName, List keys) throws DataAccessException {
        Criteria c = null;
        for (Object k : keys) {
            Criteria one = keyCriteria(tableName, (Row) k);
            c = c == null ? one : c.or(one);
        }
        return c == null ? new WritableDataObject() : get(tableName, c);
    }

    /** The rows of the tables (joined as for get(List, Criteria)) that have the key row's values. */
    public static DataObject get(List tableNames, Row key) throws DataAccessException {
        return get(tableNames, key == null ? null : keyCriteria(key));
    }

    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        return get(Collections.singletonList(tableName), criteria);
    }

    /**
     * The rows of the tables, the later ones joined (outer) to an earlier one by the foreign key
     * between them, that meet the criteria.
     */
    public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        SelectQuery q = new SelectQueryImpl(new Table((String) tableNames.get(0)));
        List<String> joined = new ArrayList<>();
        for (Object o : tableNames) {
            String t = (String) o;
            if (!joined.isEmpty() && !joined.contains(t)) {
                q.addJoin(joinFor(joined, t));
            }
            joined.add(t);
            q.addSelectColumn(new Column(t, "*"));
        }
        q.setCriteria(criteria);
        return get(q);
    }

    /** The same, the optional tables named apart (every later table is joined outer here). */
    public static DataObject get(List tableNames, List optionalTableNames, Criteria criteria) throws DataAccessException {
        return get(tableNames, criteria);
    }

    private static Join joinFor(List<String> joined, String table) throws DataAccessException {
        for (String other : joined) {
            for (int side = 0; side < 2; side++) {
                String slave = side == 0 ? table : other;
                String master = side == 0 ? other : table;
                for (ForeignKeyDefinition fk : definition(slave).getForeignKeyList()) {
                    if (fk.getMasterTableName().equals(master)) {
                        List<ForeignKeyColumnDefinition> cols = fk.getForeignKeyColumns();
                        String[] from = new String[cols.size()];
                        String[] to = new String[cols.size()];
                        for (int i = 0; i < cols.size(); i++) {
                            ColumnDefinition l = cols.get(i).getLocalColumnDefinition();
                            ColumnDefinition r = cols.get(i).getReferencedColumnDefinition();
                            from[i] = (side == 0 ? r : l).getColumnName();
                            to[i] = (side == 0 ? l : r).getColumnName();
                        }
                        return new Join(other, table, from, to, Join.LEFT_JOIN);
                    }
                }
            }
        }
        throw new DataAccessException("no foreign key joins " + table + " to " + joined);
    }

    /** The rows of every table the query selects from, each row once, in result order. */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        SelectQueryImpl q = (SelectQueryImpl) query;
        List<Table> tables = new ArrayList<>();
        for (Object o : q.getTableList()) {
            Table t = (Table) o;
            for (Object c : q.getSelectColumns()) {
                if (t.getTableAlias().equals(((Column) c).getTableAlias()) && !tables.contains(t)) {
                    if (((Column) c).getFunction() != null) {
                        throw new DataAccessException("aggregate columns are read with RelationalAPI.executeQuery: " + c);
                    }
                    tables.add(t);
                }
            }
        }
        if (tables.isEmpty()) {
            tables.addAll(q.getTableList());
        }
        List<Column> columns = new ArrayList<>();
        for (Table t : tables) {
            for (String name : definition(t.getTableName()).getColumnNames()) {
                columns.add(new Column(t.getTableAlias(), name));
            }
        }
        List<Object> params = new ArrayList<>();
        String sql = q.toSQL(columns, params);
        WritableDataObject result = new WritableDataObject();
        for (Object j : q.getJoins()) {
            result.addJoin((com.adventnet.ds.query.Join) j);
        }
        Connection c = connect();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int pos = 1;
                    for (Table t : tables) {
                        Row row = read(rs, pos, t);
                        pos += row.getColumns().size();
                        if (!row.keyColumns().isEmpty()) {
                            result.put(row);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage() + " in " + sql, e);
        } finally {
            close(c);
        }
        return result;
    }

    private static Row read(ResultSet rs, int from, Table t) throws SQLException {
        Row row = new Row(t.getTableName(), t.getTableAlias());
        List<ColumnDefinition> cols = row.getTableDefinition().getColumnList();
        for (int i = 0; i < cols.size(); i++) {
            row.set(i + 1, cols.get(i).convert(rs.getObject(from + i)));
        }
        row.markClean();
        return row;
    }

    /** For a key row of another table (a Resources row for AlarmStateHolder), its values on the table's columns of the same names. */
    private static Criteria keyCriteria(String tableName, Row key) throws DataAccessException {
        if (key.getTableName().equalsIgnoreCase(tableName)) {
            return keyCriteria(key);
        }
        Criteria c = null;
        List<String> names = key.getTableDefinition().getColumnNames();
        TableDefinition td = definition(tableName);
        for (int i : key.keyColumns()) {
            if (td.getColumnDefinitionByName(names.get(i - 1)) == null) {
                throw new DataAccessException("no column " + names.get(i - 1) + " in " + tableName + " for the key " + key);
            }
            Criteria one = new Criteria(new Column(tableName, names.get(i - 1)), key.get(i), 0);
            c = c == null ? one : c.and(one);
        }
        return c;
    }

    /** The key row's primary key when all of it is set, else all the values set in it. */
    private static Criteria keyCriteria(Row key) {
        Criteria c = null;
        List<String> names = key.getTableDefinition().getColumnNames();
        List<Integer> cols = new ArrayList<>();
        for (Object pk : key.getPKColumns()) {
            Object v = key.get((String) pk);
            if (v == null || v instanceof UniqueValue) {
                cols = key.keyColumns();
                break;
            }
            cols.add(names.indexOf(pk) + 1);
        }
        for (int i : cols.isEmpty() ? key.keyColumns() : cols) {
            Criteria one = new Criteria(new Column(key.getTableName(), names.get(i - 1)), key.get(i), 0);
            c = c == null ? one : c.and(one);
        }
        return c;
    }

    // ---- reads by personality (PersonalityConfigurationUtil: a personality's tables, the dominant one first)

    /** The rows of the personality's tables for the key (a row of its dominant table). */
    public static DataObject getForPersonality(String personality, Row key) throws DataAccessException {
        return get(com.adventnet.persistence.personality.PersonalityConfigurationUtil.getTables(personality), key);
    }

    public static DataObject getForPersonality(String personality, List keys) throws DataAccessException {
        WritableDataObject d = new WritableDataObject();
        for (Object k : keys) {
            d.merge(getForPersonality(personality, (Row) k));
        }
        return d;
    }

    public static DataObject getForPersonality(String personality, Criteria criteria) throws DataAccessException {
        return get(com.adventnet.persistence.personality.PersonalityConfigurationUtil.getTables(personality), criteria);
    }

    /** The rows of each personality's tables for the key. */
    public static DataObject getForPersonalities(List personalities, Row key) throws DataAccessException {
        WritableDataObject d = new WritableDataObject();
        for (Object p : personalities) {
            d.merge(getForPersonality((String) p, key));
        }
        return d;
    }

    /**
     * The rows for the key of the named personalities and of the key's dominant personalities led
     * by each table of the second list (a name in the first list that is no personality is such a table too).
     */
    public static DataObject getForPersonalities(List personalities, List dominantTables, Row key) throws DataAccessException {
        List<String> names = new ArrayList<>();
        List<Object> tables = new ArrayList<>(dominantTables);
        for (Object p : personalities) {
            if (com.adventnet.persistence.personality.PersonalityConfigurationUtil.getDominantTableForPersonality((String) p) != null) {
                names.add((String) p);
            } else {
                tables.add(p);
            }
        }
        for (String p : (List<String>) getDominantPersonalities(key)) {
            String dominant = com.adventnet.persistence.personality.PersonalityConfigurationUtil.getDominantTableForPersonality(p);
            if (tables.contains(dominant) && !names.contains(p)) {
                names.add(p);
            }
        }
        return getForPersonalities(names, key);
    }

    /** The personalities led by the key's table whose mandatory tables all hold a row for the key. */
    public static List getDominantPersonalities(Row key) throws DataAccessException {
        List<String> found = new ArrayList<>();
        for (String p : com.adventnet.persistence.personality.PersonalityConfigurationUtil.getPersonalities(key.getTableName())) {
            boolean all = true;
            for (String t : com.adventnet.persistence.personality.PersonalityConfigurationUtil.getMandatoryTables(p)) {
                Criteria c = null;
                for (Object col : key.getPKColumns()) {
                    Criteria one = new Criteria(new Column(t, (String) col), key.get((String) col), 0);
                    c = c == null ? one : c.and(one);
                }
                all &= get(t, c).containsTable(t);
            }
            if (all) {
                found.add(p);
            }
        }
        return found;
    }

    // ---- writes

    /** Inserts every row of the DataObject, referenced tables first; generated ids are set in all its rows. */
    public static DataObject add(DataObject data) throws DataAccessException {
        WritableDataObject notice = new WritableDataObject();
        Connection c = connect();
        try {
            for (String t : insertOrder(data.getTableNames())) {
                for (Iterator<?> it = data.getRows(t); it.hasNext();) {
                    Row r = (Row) it.next();
                    insert(c, r, data);
                    notice.record(ActionInfo.INSERT, (Row) r.clone());
                }
            }
        } finally {
            close(c);
        }
        ((WritableDataObject) data).clearOperations();
        publish(notice);
        return data;
    }

    /**
     * Applies the DataObject's recorded inserts (first, a referred table before the tables that
     * refer to it), then its updates and deletes, in order.
     */
    public static DataObject update(DataObject data) throws DataAccessException {
        WritableDataObject notice = new WritableDataObject();
        List<ActionInfo> ops = new ArrayList<>();
        Set<String> added = new LinkedHashSet<>();
        for (Object o : data.getOperations()) {
            if (((ActionInfo) o).getOperation() == ActionInfo.INSERT) {
                ops.add((ActionInfo) o);
                added.add(((ActionInfo) o).getValue().getTableName());
            }
        }
        List<String> order = insertOrder(new ArrayList<>(added));
        ops.sort(Comparator.comparingInt(op -> order.indexOf(op.getValue().getTableName())));
        for (Object o : data.getOperations()) {
            if (((ActionInfo) o).getOperation() != ActionInfo.INSERT) {
                ops.add((ActionInfo) o);
            }
        }
        Connection c = connect();
        try {
            for (Object o : ops) {
                ActionInfo op = (ActionInfo) o;
                Row r = op.getValue();
                if (op.getOperation() == ActionInfo.INSERT) {
                    insert(c, r, data);
                } else if (op.getOperation() == ActionInfo.UPDATE) {
                    updateRow(c, r);
                } else {
                    execute(c, "DELETE FROM `" + r.getTableName() + "` WHERE ", pkCriteria(r), new ArrayList<>());
                }
                notice.record(op.getOperation(), (Row) r.clone());
            }
        } finally {
            close(c);
        }
        ((WritableDataObject) data).clearOperations();
        publish(notice);
        return data;
    }

    /** Deletes the rows of the key row's table that have its values; returns how many. */
    public static int delete(Row key) throws DataAccessException {
        Criteria c = keyCriteria(key);
        if (c == null) {
            throw new DataAccessException("a key row of " + key.getTableName() + " with no value set");
        }
        return delete(c, key.getTableName());
    }

    /** Deletes the rows meeting the criteria from the table of its (first) column; returns how many. */
    public static int delete(Criteria criteria) throws DataAccessException {
        return delete(criteria, criteria.getColumn().getTableAlias());
    }

    private static int delete(Criteria criteria, String table) throws DataAccessException {
        DataObject gone = get(table, criteria);
        WritableDataObject notice = new WritableDataObject();
        for (Iterator<?> it = gone.getRows(table); it.hasNext();) {
            notice.record(ActionInfo.DELETE, (Row) it.next());
        }
        Connection c = connect();
        int n;
        try {
            n = execute(c, "DELETE FROM `" + table + "` WHERE ", criteria, new ArrayList<>());
        } finally {
            close(c);
        }
        publish(notice);
        return n;
    }

    private static List<String> insertOrder(List tableNames) throws DataAccessException {
        Set<String> ordered = new LinkedHashSet<>();
        for (Object t : tableNames) {
            visit((String) t, tableNames, ordered, new ArrayList<>());
        }
        return new ArrayList<>(ordered);
    }

    private static void visit(String t, List tableNames, Set<String> ordered, List<String> path) throws DataAccessException {
        if (ordered.contains(t) || path.contains(t)) {
            return;
        }
        path.add(t);
        for (ForeignKeyDefinition fk : definition(t).getForeignKeyList()) {
            if (tableNames.contains(fk.getMasterTableName())) {
                visit(fk.getMasterTableName(), tableNames, ordered, path);
            }
        }
        ordered.add(t);
    }

    private static void insert(Connection c, Row r, DataObject data) throws DataAccessException {
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        ColumnDefinition generated = null;
        Object placeholder = null;
        List<ColumnDefinition> cols = r.getTableDefinition().getColumnList();
        for (int i = 0; i < cols.size(); i++) {
            Object v = r.get(i + 1);
            if (v instanceof UniqueValue && cols.get(i).isGenerated()) {
                generated = cols.get(i);
                placeholder = v;
            } else if (v instanceof UniqueValue) {
                throw new DataAccessException(r.getTableName() + "." + cols.get(i).getColumnName()
                        + " refers to a row not yet added: " + v);
            } else {
                names.add("`" + cols.get(i).getColumnName() + "`");
                values.add(v);
            }
        }
        String sql = "INSERT INTO `" + r.getTableName() + "` (" + String.join(", ", names) + ") VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
        try (PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, values);
            ps.executeUpdate();
            if (generated != null) {
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    keys.next();
                    Object id = generated.convert(keys.getObject(1));
                    r.replace(placeholder, id);
                    if (data instanceof WritableDataObject) {
                        ((WritableDataObject) data).replace(placeholder, id);
                    }
                }
            }
            r.markClean();
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage() + " in " + sql + " " + values, e);
        }
    }

    private static void updateRow(Connection c, Row r) throws DataAccessException {
        List<String> pk = r.getPKColumns();
        List<String> names = r.getTableDefinition().getColumnNames();
        List<Integer> changed = r.getChangedColumnIndices();
        StringBuilder set = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (int i = 1; i <= names.size(); i++) {
            if (!pk.contains(names.get(i - 1)) && (changed == null || changed.contains(i))) {
                set.append(set.length() == 0 ? "" : ", ").append('`').append(names.get(i - 1)).append("` = ?");
                params.add(r.get(i));
            }
        }
        if (set.length() > 0) {
            execute(c, "UPDATE `" + r.getTableName() + "` SET " + set + " WHERE ", pkCriteria(r), params);
        }
        r.markClean();
    }

    private static Criteria pkCriteria(Row r) {
        Criteria c = null;
        for (Object col : r.getPKColumns()) {
            Criteria one = new Criteria(new Column(r.getTableName(), (String) col), r.get((String) col), 0);
            c = c == null ? one : c.and(one);
        }
        return c == null ? keyCriteria(r) : c;
    }

    private static int execute(Connection c, String sqlStart, Criteria where, List<Object> params) throws DataAccessException {
        String sql = sqlStart + where.toSQL(params);
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage() + " in " + sql + " " + params, e);
        }
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }

    private static void close(Connection c) {
        try {
            c.close();
        } catch (SQLException e) {
            LOG.log(Level.FINE, "close", e);
        }
    }

    /**
     * Publishes the changes on topic/DataModelTopic: at once without a transaction, else when the
     * transaction commits (nothing when it rolls back). Skipped when JNDI has no such topic (no broker).
     */
    private static void publish(WritableDataObject notice) {
        if (notice.getOperations().isEmpty()) {
            return;
        }
        try {
            Transaction tx = transactionManager == null ? null : transactionManager.getTransaction();
            if (tx != null) {
                tx.registerSynchronization(new Synchronization() {
                    public void beforeCompletion() {
                    }

                    public void afterCompletion(int status) {
                        if (status == Status.STATUS_COMMITTED) {
                            send(notice);
                        }
                    }
                });
                return;
            }
        } catch (javax.transaction.SystemException | javax.transaction.RollbackException e) {
            LOG.log(Level.FINE, "transaction ends without commit; no notice", e);
            return;
        }
        send(notice);
    }

    private static void send(WritableDataObject notice) {
        send(notice, com.adventnet.persistence.internal.Operation.getMessageProperties());
    }

    private static void send(WritableDataObject notice, java.util.Map<String, Object> properties) {
        ConnectionFactory factory;
        Topic topic;
        try {
            InitialContext ic = new InitialContext();
            factory = (ConnectionFactory) ic.lookup("java:/ConnectionFactory");
            topic = (Topic) ic.lookup("topic/DataModelTopic");
        } catch (NamingException e) {
            return;
        }
        StringBuilder tables = new StringBuilder();
        for (Object o : notice.getOperations()) {
            String t = ((ActionInfo) o).getValue().getTableName();
            if (tables.indexOf("<" + t + ">") < 0) {
                tables.append('<').append(t).append('>');
            }
        }
        try {
            javax.jms.Connection jc = factory.createConnection();
            try {
                Session s = jc.createSession(false, Session.AUTO_ACKNOWLEDGE);
                ObjectMessage m = s.createObjectMessage(new OperationInfo(notice));
                m.setStringProperty("tables", tables.toString());
                for (java.util.Map.Entry<String, Object> p : properties.entrySet()) {
                    m.setObjectProperty(p.getKey(), p.getValue());
                }
                s.createProducer(topic).send(m);
            } finally {
                jc.close();
            }
        } catch (JMSException e) {
            LOG.log(Level.WARNING, "cannot publish the change of " + tables, e);
        }
    }

    // ---- schema

    /** Creates (when absent) the tables of a loaded data dictionary. */
    public static void createTables(String ddName) throws DataAccessException {
        DataDictionary dd = MetaDataUtil.getDataDictionary(ddName);
        if (dd == null) {
            throw new DataAccessException("no data dictionary " + ddName);
        }
        List<String> names = new ArrayList<>();
        for (TableDefinition td : dd.getTableDefinitions()) {
            names.add(td.getTableName());
        }
        createTables(names);
    }

    /** Creates (when absent) the named tables, referenced tables first. */
    public static void createTables(List tableNames) throws DataAccessException {
        Connection c = connect();
        try (Statement s = c.createStatement()) {
            for (String t : insertOrder(tableNames)) {
                s.execute(sqlGenerator().getSQLForCreateTable(definition(t)));
            }
        } catch (SQLException e) {
            throw new DataAccessException("cannot create tables " + tableNames + ": " + e.getMessage(), e);
        } finally {
            close(c);
        }
    }

    /** Creates the dictionary's tables and records it in the schema browser tables. */
    public static void addDataDictionary(DataDictionary dd) throws DataAccessException {
        createTables(dd.getName());
        SchemaBrowserUtil.record(dd);
    }

    /** Drops the tables of a loaded data dictionary, referring tables first. */
    public static void dropTables(String ddName) throws DataAccessException {
        DataDictionary dd = MetaDataUtil.getDataDictionary(ddName);
        List<String> names = new ArrayList<>();
        for (TableDefinition td : dd.getTableDefinitions()) {
            names.add(td.getTableName());
        }
        List<String> order = insertOrder(names);
        Collections.reverse(order);
        Connection c = connect();
        try (Statement s = c.createStatement()) {
            for (String t : order) {
                s.execute(sqlGenerator().getSQLForDropTable(t));
            }
        } catch (SQLException e) {
            throw new DataAccessException("cannot drop tables of " + ddName + ": " + e.getMessage(), e);
        } finally {
            close(c);
        }
        SchemaBrowserUtil.forget(ddName);
    }
}
