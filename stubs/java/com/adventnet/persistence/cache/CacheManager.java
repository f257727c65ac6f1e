/*
 * Stand-in for the persistence framework's CacheManager: the cache repository where readers keep
 * objects built from the database, each with the tables it was read from. An entry is dropped when
 * a change of one of its tables is published on topic/DataModelTopic (property "tables" =
 * "<T1><T2>..."); the repository subscribes when JNDI has the broker's factory and topic.
 */
package com.adventnet.persistence.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.InitialContext;

public class CacheManager {
    private static final CacheRepository REPOSITORY = new CacheRepository();

    public static CacheRepository getCacheRepository() {
        REPOSITORY.subscribe();
        return REPOSITORY;
    }

    public static class CacheRepository {
        private final Map<Object, Object[]> entries = new ConcurrentHashMap<>();
        private Connection connection;

        public Object getFromCache(Object key) {
            Object[] entry = entries.get(key);
            return entry == null ? null : entry[0];
        }

        public void addToCache(Object key, Object value, List tables) {
            entries.put(key, new Object[] {value, tables});
        }

        public void removeFromCache(Object key) {
            entries.remove(key);
        }

        /** Drops every entry read from one of the tables in "<T1><T2>...". */
        void tablesChanged(String tables) {
            entries.values().removeIf(e -> {
                for (Object t : e[1] == null ? List.of() : (List<?>) e[1]) {
                    if (tables.contains("<" + t + ">")) {
                        return true;
                    }
                }
                return false;
            });
        }

        private synchronized void subscribe() {
            if (connection != null) {
                return;
            }
            try {
                InitialContext ic = new InitialContext();
                ConnectionFactory factory = (ConnectionFactory) ic.lookup("java:/ConnectionFactory");
                Topic topic = (Topic) ic.lookup("topic/DataModelTopic");
                Connection c = factory.createConnection();
                Session session = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
                session.createConsumer(topic).setMessageListener(m -> {
                    try {
                        String tables = m.getStringProperty("tables");
                        if (tables != null) {
                            tablesChanged(tables);
                        }
                    } catch (javax.jms.JMSException e) {
                        Logger.getLogger(CacheManager.class.getName()).log(Level.FINE, "notice", e);
                    }
                });
                c.start();
                connection = c;
            } catch (Exception e) {
                // no broker yet: entries live until a later call finds one
            }
        }
    }
}
