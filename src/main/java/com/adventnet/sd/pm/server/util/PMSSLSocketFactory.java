/*
 * Without a proxy, every host-and-port socket comes straight from the platform's default TLS
 * factory. With one, tunnel opens a plain connection to the proxy, asks it with CONNECT for a
 * tunnel to the host and reads its reply, and the default factory then runs TLS over that socket.
 * The overloads taking addresses or local ports all end in createSocket(host, port); the cipher
 * suites are those of the default factory.
 */
package com.adventnet.sd.pm.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Base64;

import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory of the server's outgoing HTTPS connections (update server, store): it
 * reaches the host directly, or through the configured proxy with a CONNECT tunnel (and the
 * proxy's user and password when given).
 */
public class PMSSLSocketFactory extends SSLSocketFactory
{
    private SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private String proxyHost = null;
    private int proxyPort = 0;
    private String proxyUser = null;
    private String proxyPassword = null;

    public PMSSLSocketFactory()
    {
    }

    public PMSSLSocketFactory(String proxyHost, String proxyPort)
    {
        this.proxyHost = proxyHost;
        // A port that is not a number throws NumberFormatException here.
        this.proxyPort = Integer.parseInt(proxyPort);
    }

    public PMSSLSocketFactory(String proxyHost, String proxyPort, String proxyUser, String proxyPassword)
    {
        this(proxyHost, proxyPort);
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    private Socket tunnel(String host, int port) throws IOException
    {
        Socket s = new Socket(proxyHost, proxyPort);
        OutputStream out = s.getOutputStream();
        String req = "CONNECT " + host + ":" + port + " HTTP/1.0\r\n";
        if(proxyUser != null)
        {
            // The header carries the Base64 form of "user:password".
            req += "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString((proxyUser + ":" + proxyPassword).getBytes()) + "\r\n";
        }
        // The extra CRLF is the blank line that ends the request headers.
        out.write((req + "\r\n").getBytes());
        out.flush();
        InputStream in = s.getInputStream();
        StringBuffer reply = new StringBuffer();
        int c;
        // Reads one byte at a time and stops at the blank line after the headers, so no byte that
        // the TLS handshake needs is taken off the stream.
        while((c = in.read()) >= 0)
        {
            reply.append((char) c);
            if(reply.toString().endsWith("\r\n\r\n"))
            {
                break;
            }
        }
        // Any reply holding " 200", e.g. "HTTP/1.0 200 Connection established", counts as granted;
        // otherwise the socket is closed and the reply is reported.
        if(reply.indexOf(" 200") < 0)
        {
            s.close();
            throw new IOException("The proxy refused the tunnel: " + reply.toString().trim());
        }
        return s;
    }

    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        return factory.createSocket(s, host, port, autoClose);
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException
    {
        if(proxyHost == null)
        {
            return factory.createSocket(host, port);
        }
        // With autoClose true, closing the TLS socket also closes the tunnel beneath it.
        return factory.createSocket(tunnel(host, port), host, port, true);
    }

    /** An unconnected socket, as the default factory gives: the connection connects it (through the proxy the JDK's proxy settings name). */
    public Socket createSocket() throws IOException
    {
        return factory.createSocket();
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
    {
        // The local address and port are not used.
        return createSocket(host, port);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException
    {
        return createSocket(host.getHostName(), port);
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return createSocket(address.getHostName(), port);
    }

    public String[] getDefaultCipherSuites()
    {
        return factory.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites()
    {
        return factory.getSupportedCipherSuites();
    }
}
