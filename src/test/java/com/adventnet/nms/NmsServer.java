package com.adventnet.nms;

import host.Server;
import host.TestDatabase;
import java.util.concurrent.Callable;

/** The nms tests' server: started on an empty test database (a cold start). */
public class NmsServer {
    public static Server start() throws Exception {
        TestDatabase.dropTables();
        System.setProperty("http.port", "0");
        Server server = new Server();
        server.start();
        return server;
    }

    /** The value read once it equals the expected one, or after 10 s. */
    public static <T> T eventually(Callable<T> read, T expected) throws Exception {
        T value = read.call();
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            Thread.sleep(100);
            value = read.call();
        }
        return value;
    }
}
