/*
 * Stand-in for the in-house CLI API's CLIResourceManager: the limits on open CLI sessions, per
 * device (MaxConnections) and in all (SystemWideMaxConnections), and the keep-alive timeout given
 * to new sessions. CLISession.open takes a place and close gives it back; open fails when a limit
 * is reached.
 */
package com.adventnet.cli;

import java.util.HashMap;
import java.util.Map;

public class CLIResourceManager {
    private static final CLIResourceManager INSTANCE = new CLIResourceManager();

    private int maxConnections = 1;
    private int systemWideMaxConnections = 3;
    private int keepAliveTimeout = 60;
    private final Map<String, Integer> open = new HashMap<>();
    private int total;

    public static CLIResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMaxConnections(int max) { maxConnections = max; }
    public synchronized int getMaxConnections() { return maxConnections; }
    public synchronized void setSystemWideMaxConnections(int max) { systemWideMaxConnections = max; }
    public synchronized int getSystemWideMaxConnections() { return systemWideMaxConnections; }
    public synchronized void setKeepAliveTimeout(int seconds) { keepAliveTimeout = seconds; }
    public synchronized int getKeepAliveTimeout() { return keepAliveTimeout; }

    synchronized void acquire(String device) throws java.io.IOException {
        int n = open.getOrDefault(device, 0);
        if (total >= systemWideMaxConnections || n >= maxConnections) {
            throw new java.io.IOException("CLI session limit reached for " + device + " (" + n + " of " + maxConnections
                    + " per device, " + total + " of " + systemWideMaxConnections + " in all)");
        }
        open.put(device, n + 1);
        total++;
    }

    synchronized void release(String device) {
        Integer n = open.get(device);
        if (n != null) {
            if (n <= 1) {
                open.remove(device);
            } else {
                open.put(device, n - 1);
            }
            total--;
        }
    }
}
