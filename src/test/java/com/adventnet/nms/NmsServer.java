package com.adventnet.nms;

import host.Database;
import host.Server;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The nms tests' server: started on an empty test database (a cold start). */
public class NmsServer {
    public static Server start() throws Exception {
        try (Connection c = Database.dataSource().getConnection(); Statement s = c.createStatement()) {
            List<String> tables = new ArrayList<>();
            try (ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[] {"TABLE"})) {
                while (rs.next()) {
                    tables.add(rs.getString("TABLE_NAME"));
                }
            }
            s.execute("SET FOREIGN_KEY_CHECKS=0");
            for (String t : tables) {
                s.execute("DROP TABLE `" + t + "`");
            }
        }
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
