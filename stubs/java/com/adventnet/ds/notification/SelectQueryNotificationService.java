/*
 * Stand-in for the select-query notification service (bound by host.Server as
 * "selectquerynotification" on topic/ViewDataNotificationTopic and "syncselectquerynotification"
 * on topic/SyncViewDataNotificationTopic). It keeps each registered query's result; when
 * topic/DataModelTopic tells of a change to one of the query's tables, it runs the query again
 * and publishes the rows added, changed and removed as a List of one ViewNotificationInfo, with
 * the String property MessageListenerID. Rows are matched by the primary-key columns among the
 * select columns (all columns when none is one).
 */
package com.adventnet.ds.notification;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;

public class SelectQueryNotificationService implements SelectQueryNotification, MessageListener {
    private static final Logger LOG = Logger.getLogger(SelectQueryNotificationService.class.getName());

    private final String topicName;
    private final Map<String, Map<String, Registration>> listeners = new LinkedHashMap<>();
    private javax.jms.Connection connection;
    private Session session;

    private static class Registration {
        final SelectQuery query;
        Map<List<Object>, List<Object>> result;

        Registration(SelectQuery query) {
            this.query = query;
        }
    }

    public SelectQueryNotificationService(String topicName) {
        this.topicName = topicName;
    }

    /** Listens on topic/DataModelTopic. */
    public void start() throws Exception {
        InitialContext ic = new InitialContext();
        connection = ((ConnectionFactory) ic.lookup("java:/ConnectionFactory")).createConnection();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createConsumer((Topic) ic.lookup("topic/DataModelTopic")).setMessageListener(this);
        connection.start();
    }

    public void stop() throws JMSException {
        if (connection != null) {
            connection.close();
        }
    }

    public synchronized void registerForNotification(String selectQueryID, SelectQuery query, String listenerID) throws NotificationServiceException {
        Registration r = new Registration(query);
        try {
            r.result = run(query);
        } catch (Exception e) {
            throw new NotificationServiceException("cannot run the query " + selectQueryID + ": " + e.getMessage(), e);
        }
        listeners.computeIfAbsent(listenerID, k -> new LinkedHashMap<>()).put(selectQueryID, r);
    }

    public synchronized void unRegister(String listenerID) {
        listeners.remove(listenerID);
    }

    public synchronized void unRegister(String selectQueryID, String listenerID) {
        Map<String, Registration> m = listeners.get(listenerID);
        if (m != null) {
            m.remove(selectQueryID);
        }
    }

    public synchronized SelectQuery getSelectQuery(String selectQueryID, String listenerID) {
        Map<String, Registration> m = listeners.get(listenerID);
        Registration r = m == null ? null : m.get(selectQueryID);
        return r == null ? null : r.query;
    }

    public void onMessage(Message message) {
        try {
            String tables = message.getStringProperty("tables");
            if (tables != null) {
                changed(tables);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "cannot handle the data-model notice", e);
        }
    }

    private synchronized void changed(String tables) throws Exception {
        for (Map.Entry<String, Map<String, Registration>> l : listeners.entrySet()) {
            for (Map.Entry<String, Registration> e : l.getValue().entrySet()) {
                Registration r = e.getValue();
                boolean uses = false;
                for (Object t : r.query.getTableList()) {
                    uses |= tables.contains("<" + ((Table) t).getTableName() + ">");
                }
                if (!uses) {
                    continue;
                }
                Map<List<Object>, List<Object>> now = run(r.query);
                List<ViewRowAction> actions = new ArrayList<>();
                for (Map.Entry<List<Object>, List<Object>> row : now.entrySet()) {
                    List<Object> old = r.result.get(row.getKey());
                    if (old == null) {
                        actions.add(new ViewRowAction(ViewRowAction.ADD, new ViewRow(row.getValue()), null));
                    } else if (!old.equals(row.getValue())) {
                        actions.add(new ViewRowAction(ViewRowAction.UPDATE, new ViewRow(row.getValue()), new ViewRow(old)));
                    }
                }
                for (Map.Entry<List<Object>, List<Object>> row : r.result.entrySet()) {
                    if (!now.containsKey(row.getKey())) {
                        actions.add(new ViewRowAction(ViewRowAction.DELETE, new ViewRow(row.getValue()), null));
                    }
                }
                r.result = now;
                if (!actions.isEmpty()) {
                    List<ViewNotificationInfo> infos = new ArrayList<>();
                    infos.add(new ViewNotificationInfo(e.getKey(), actions));
                    publish(l.getKey(), infos);
                }
            }
        }
    }

    private void publish(String listenerID, List<ViewNotificationInfo> infos) throws Exception {
        ObjectMessage m = session.createObjectMessage((Serializable) infos);
        m.setStringProperty("MessageListenerID", listenerID);
        session.createProducer((Topic) new InitialContext().lookup(topicName)).send(m);
    }

    /** The query's rows by their key, each the values of the select columns in order. */
    private static Map<List<Object>, List<Object>> run(SelectQuery query) throws Exception {
        List columns = query.getSelectColumns();
        List<ColumnDefinition> defs = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < columns.size(); i++) {
            Column c = (Column) columns.get(i);
            TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableOf(query, c.getTableAlias()));
            defs.add(td.getColumnDefinitionByName(c.getColumnName()));
            if (td.getPrimaryKey().getColumnList().contains(c.getColumnName())) {
                keys.add(i);
            }
        }
        Map<List<Object>, List<Object>> rows = new LinkedHashMap<>();
        RelationalAPI api = RelationalAPI.getInstance();
        try (Connection con = api.getConnection()) {
            DataSet ds = api.executeQuery(query, con);
            try {
                while (ds.next()) {
                    List<Object> values = new ArrayList<>();
                    for (int i = 0; i < columns.size(); i++) {
                        values.add(defs.get(i).convert(ds.getValue(i + 1)));
                    }
                    List<Object> key = new ArrayList<>();
                    for (int i : keys) {
                        key.add(values.get(i));
                    }
                    rows.put(keys.isEmpty() ? values : key, values);
                }
            } finally {
                ds.close();
            }
        }
        return rows;
    }

    private static String tableOf(SelectQuery query, String alias) {
        for (Object t : query.getTableList()) {
            Table table = (Table) t;
            if (alias.equals(table.getTableAlias()) || alias.equals(table.getTableName())) {
                return table.getTableName();
            }
        }
        return alias;
    }
}
