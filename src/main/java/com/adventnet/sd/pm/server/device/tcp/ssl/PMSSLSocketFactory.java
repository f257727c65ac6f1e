/*
 * Builds one TLS context from two JKS keystores read from files relative to the working directory:
 * the agent certificate store decides which peers are trusted, and the server key store supplies
 * this side's own key. getInstance lazily creates a shared instance and returns it, or null if
 * building it failed. The socket methods then create server and client sockets from that shared
 * context, and main runs a small listener thread alongside a client socket.
 */
package com.adventnet.sd.pm.server.device.tcp.ssl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * <code>PMSSLSocketFactory</code> contains methods for creating an SSL Socket both server and client.
 *
 *
 */

public class PMSSLSocketFactory {

    private static final String SERVER_KEY = "pqserver.key";
    private static final String AGENT_CERTIFICATE = "pqagent.cert";
    private static final String SERVER_KEY_STORE_TYPE = "JKS";
    private static final String SERVER_KEY_STORE_PASSWORD = "<keystore-password>";
    private static final String PROTOCOL = "TLS";
    private static final String PROVIDER = "SunX509";

    /**
     * These initializers, like the constructor, can throw checked exceptions, which is why the
     * constructor declares throws Exception.
     */
    private SSLContext sslContext = SSLContext.getInstance(PROTOCOL);
    private KeyStore agentCerts = KeyStore.getInstance(SERVER_KEY_STORE_TYPE);
    private KeyStore serverKeys = KeyStore.getInstance(SERVER_KEY_STORE_TYPE);

    private static PMSSLSocketFactory pmSSLSocketFactory = null;

    PMSSLSocketFactory() throws Exception {
        // Loading with a null password skips the store's integrity check; the password is used
        // only below, to recover the private keys.
        agentCerts.load(new FileInputStream(AGENT_CERTIFICATE),null);
        serverKeys.load(new FileInputStream(SERVER_KEY),null);
        TrustManagerFactory t = TrustManagerFactory.getInstance(PROVIDER);
        t.init(agentCerts);
        KeyManagerFactory k = KeyManagerFactory.getInstance(PROVIDER);
        k.init(serverKeys,SERVER_KEY_STORE_PASSWORD.toCharArray());
        // A null SecureRandom makes the context use the default randomness source.
        sslContext.init(k.getKeyManagers(),t.getTrustManagers(),null);
    }

    /**
     * This method returns an object of PMSSLSocketFactory.
     * @return PMSSLSocketFactory an object of PMSSLSocketFactory
     */
    public static PMSSLSocketFactory getInstance() {
        try {
            // The first successful call stores the instance, and later calls reuse it. After a
            // failure the field stays null, so each later call tries again and may return null.
            if ( pmSSLSocketFactory == null ) {
                pmSSLSocketFactory = new PMSSLSocketFactory();
            }
            return pmSSLSocketFactory;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**   Method to create SSL server socket
    *
    *   @return  the SSL server socket
    *   @param   port the port to listen on
   */
    public ServerSocket createSSLServerSocket(int port) throws Exception {
        SSLServerSocketFactory sf = sslContext.getServerSocketFactory();
        return sf.createServerSocket(port);
    }

    /**
     * blog is passed as the listen backlog, the queue length for pending connections.
     */
    public ServerSocket createSSLServerSocket(int port, int blog) throws Exception {
        SSLServerSocketFactory sf = sslContext.getServerSocketFactory();
        return sf.createServerSocket(port,blog);
    }

    /**   Method to create SSL client socket
    *
    *   @return    the SSL client socket
    *   @param     host the host to connect to
    *   @param     port the port to connect to
   */
    public Socket createSSLClientSocket(String host, int port) throws Exception{
        SSLSocketFactory sf = sslContext.getSocketFactory();
        // The TLS handshake does not run here; it starts on the first read or write on the
        // returned socket.
        return sf.createSocket(host,port);
    }

    public static void main(String[] args) throws Exception {
        final PMSSLSocketFactory sf = PMSSLSocketFactory.getInstance();
        new Thread(new Runnable() {

            public void run() {
                try {
                    ServerSocket ss = sf.createSSLServerSocket(4432);
                    Socket cs = ss.accept();
                    System.out.println("Got connection from "+ss);
                    InputStream ins = cs.getInputStream();
                    // A single read fills at most 1024 bytes, and any unfilled bytes stay zero in
                    // the printed string.
                    byte[] data = new byte[1024];

                    ins.read(data);
                    System.out.println("THE DATA IS : "+new String(data));
                    System.out.println("Writing ..");
                    cs.getOutputStream().write("I got it!!".getBytes());
                    cs.close();
                    ss.close();
                } catch (Exception io) {
                    io.printStackTrace();
                }
            }

        },"ServerSocketThread").start();
        Socket s = PMSSLSocketFactory.getInstance().createSSLClientSocket("localhost",4433);
        String data = "Test Data";
        s.getOutputStream().write(data.getBytes());
        // The endless sleep keeps the JVM running so the listener thread can finish its exchange.
        while (true) {
            Thread.sleep(1000);
        }
    }
}
