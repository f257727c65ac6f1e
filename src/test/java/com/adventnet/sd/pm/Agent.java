package com.adventnet.sd.pm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import host.Server;
import host.TestDatabase;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An agent on this machine: it speaks TCPSessionconnection's frames (4-byte big-endian length,
 * payload) over TLS with the key stores of scripts/keystores.sh; it reports to PMServer and, when
 * listening, takes the server's requests and answers each through PMServer (a desktop agent's
 * requests and answers are wrapped as #<code>#<document>).
 */
class Agent {
    static SSLContext tls() throws Exception {
        KeyStore key = KeyStore.getInstance("JKS");
        key.load(new FileInputStream("pqagent.key"), null);
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(new FileInputStream("pqserver.cert"), null);
        KeyManagerFactory k = KeyManagerFactory.getInstance("SunX509");
        k.init(key, "<keystore-password>".toCharArray());
        TrustManagerFactory t = TrustManagerFactory.getInstance("SunX509");
        t.init(trust);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(k.getKeyManagers(), t.getTrustManagers(), null);
        return c;
    }

    /** Sends one frame to PMServer. */
    static void report(String payload) throws Exception {
        try (Socket s = tls().getSocketFactory().createSocket("localhost", Integer.getInteger("pm.server.port"))) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] b = payload.getBytes("UTF-8");
            out.writeInt(b.length);
            out.write(b);
            out.flush();
            s.setSoTimeout(20000);
            s.getInputStream().read();
        }
    }

    final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    final int port;
    private final ServerSocket server;

    /** Listens for the server's requests; reply turns a request into the report sent back (null: none). */
    Agent(Function<String, String> reply) throws Exception {
        server = tls().getServerSocketFactory().createServerSocket(0);
        port = server.getLocalPort();
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    String request = new String(b, "UTF-8");
                    String code = null;
                    if (request.startsWith("#")) {
                        code = request.substring(1, request.indexOf('#', 1));
                        request = request.substring(code.length() + 2);
                    }
                    requests.add(request);
                    String answer = reply.apply(request);
                    if (answer != null) {
                        report(code == null ? answer : "#" + code + "#" + answer);
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    void close() throws Exception {
        server.close();
    }

    /** The program's start on an empty test database, with the agent listener on a free port. */
    static Server startServer() throws Exception {
        TestDatabase.dropTables();
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("pm.server.port", String.valueOf(free.getLocalPort()));
        }
        System.setProperty("http.port", "0");
        Server server = new Server();
        server.start();
        return server;
    }

    static DataObject get(String table, String col, Object value) throws Exception {
        return DataAccess.get(table, new Criteria(new Column(table, col), value, 0));
    }

    static Object value(String table, String col, Object key, String wanted) throws Exception {
        DataObject d = get(table, col, key);
        return d.isEmpty() ? null : d.getFirstRow(table).get(wanted);
    }

    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    interface Check {
        boolean test() throws Exception;
    }

    static boolean quietly(Check c) {
        try {
            return c.test();
        } catch (Exception e) {
            return false;
        }
    }
}
