/*
 * Stand-in for the in-house API's LogManager: the registry of log clients. addLogClient returns the
 * client's id (from 1); the SNMP API hands its debug messages (hex dumps of PDUs) to every client.
 */
package com.adventnet.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LogManager {
    private static final Map<Integer, LogInterface> clients = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    public static int addLogClient(LogInterface client) {
        int id = ids.incrementAndGet();
        clients.put(id, client);
        return id;
    }

    public static LogInterface getLogClient(int id) {
        return clients.get(id);
    }

    public static void removeLogClient(int id) {
        clients.remove(id);
    }

    /** Hands a debug message to every log client. */
    public static void dbgAll(String message) {
        for (LogInterface client : clients.values()) {
            client.dbg(message);
        }
    }
}
