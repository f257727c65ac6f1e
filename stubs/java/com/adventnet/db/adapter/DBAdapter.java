/*
 * Stand-in for the persistence framework's DBAdapter, for MariaDB (MySQL protocol). The database
 * server itself is installed and started by scripts/db.sh; the adapter checks that it answers,
 * creates the database the JDBC URL names, and checks the server's version.
 */
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class DBAdapter {
    private static final Logger LOG = Logger.getLogger(DBAdapter.class.getName());
    private final SQLGenerator sqlGenerator = new SQLGenerator();

    public SQLGenerator getSQLGenerator() {
        return sqlGenerator;
    }

    /** Checks that the server of the URL answers. */
    public void setUpDB(String connectionURL, String userName, String password) throws SQLException {
        DriverManager.getConnection(serverURL(connectionURL), userName, password).close();
    }

    /** Creates the URL's database when absent; false when it cannot. */
    public boolean createDB(String connectionURL, String userName, String password) {
        String db = databaseName(connectionURL);
        try (Connection c = DriverManager.getConnection(serverURL(connectionURL), userName, password);
             Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE IF NOT EXISTS `" + db.replace("`", "") + "`");
            return true;
        } catch (SQLException e) {
            LOG.severe("cannot create database " + db + ": " + e.getMessage());
            return false;
        }
    }

    /** True for MariaDB 10 or later, or MySQL 5 or later. */
    public boolean validateVersion(Connection connection) throws SQLException {
        DatabaseMetaData md = connection.getMetaData();
        String product = md.getDatabaseProductName() + " " + md.getDatabaseProductVersion();
        int major = md.getDatabaseMajorVersion();
        return product.contains("MariaDB") ? major >= 10 : product.contains("MySQL") && major >= 5;
    }

    /** The server belongs to scripts/db.sh, not to this program, so there is nothing to stop here. */
    public void shutDownDB(String connectionURL, String userName, String password) throws java.io.IOException {
        LOG.info("database server at " + serverURL(connectionURL) + " is left running");
    }

    private static String serverURL(String url) {
        int q = url.indexOf('?');
        String base = q < 0 ? url : url.substring(0, q);
        int slash = base.indexOf('/', base.indexOf("//") + 2);
        return (slash < 0 ? base : base.substring(0, slash + 1)) + (q < 0 ? "" : url.substring(q));
    }

    private static String databaseName(String url) {
        int q = url.indexOf('?');
        String base = q < 0 ? url : url.substring(0, q);
        return base.substring(base.indexOf('/', base.indexOf("//") + 2) + 1);
    }
}
