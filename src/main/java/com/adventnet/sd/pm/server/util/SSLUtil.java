/*
 * Builds HTTPS connections, routed through the proxy stored in the database. getHttpsConnection
 * first calls setSSLProxyProp, which reads the first ProxyConfiguration row, writes its host and
 * port into JVM-wide proxy system properties and returns the non-empty host, port and credential
 * values. Those returned values then decide which PMSSLSocketFactory constructor is used. main
 * runs testWebConnection, a standalone check that opens a fixed URL with empty proxy settings and
 * retries once when the failure message reports status 407.
 */
package com.adventnet.sd.pm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSLUtil {

    private static Logger logger = Logger.getLogger(SSLUtil.class.getName());

    /**
     * Returns a connection that is configured but not yet connected; the caller opens streams on
     * it. Because setSSLProxyProp changes system properties, each call affects proxy settings for
     * later connections anywhere in the JVM.
     */
    public static URLConnection getHttpsConnection(String connectionURL) throws Exception{
        Properties proxyProp = setSSLProxyProp();
        // Sets the handler package through a process-wide property before the URL is created,
        // since that property is consulted when URL objects look up protocol handlers.
        java.lang.System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        URL myURL = new URL(connectionURL);
        URLConnection myConnection = myURL.openConnection();
        if(myConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) myConnection;

            // The verifier accepts every host name and only prints the host and session.
            httpsConn.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String rserver, SSLSession server) {
                    System.out.println("rserver : "+rserver);
                    System.out.println("server : "+server);
                    return true;
                }
            });
            // The three branches follow what setSSLProxyProp returned: no proxyHost gives a direct
            // factory, a host without proxyUsername gives a proxy factory, and a host with
            // credentials gives an authenticating proxy factory. proxyHost is present only when
            // both host and port were non-empty, and proxyUsername only when both user and
            // password were non-empty.
            if(proxyProp.getProperty("proxyHost") ==null ){
                 ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory());
            }else if(proxyProp.getProperty("proxyUsername") == null){
                ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory(proxyProp.getProperty("proxyHost"),proxyProp.getProperty("proxyPort")));
            }
            else{
                ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory( proxyProp.getProperty("proxyHost"),proxyProp.getProperty("proxyPort"), proxyProp.getProperty("proxyUsername"), proxyProp.getProperty("proxyPassword")));
                // In this branch both values are non-empty, so the header is always set. For user
                // u and password p, the header value is Basic followed by the Base64 of u:p,
                // encoded with the platform default charset.
                String proxyUsername = proxyProp.getProperty("proxyUsername");
                String proxyPassword = proxyProp.getProperty("proxyPassword");
                if (proxyUsername != null && proxyPassword != null) {
                    java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
                    String encodedPassword = enc
                            .encodeToString(((proxyUsername + ":" + proxyPassword)
                                    .getBytes()));
                    myConnection.setRequestProperty("Proxy-Authorization",
                            "Basic " + encodedPassword);
                }

            }

        }
        // Input and output are enabled whatever the protocol, so a plain http URL is returned with
        // the same flags but without a socket factory or header.
        myConnection.setDoInput(true);
        myConnection.setDoOutput(true);

        return myConnection;
    }

    /**
     * Returns an empty Properties object when the table has no row, or when the query throws
     * DataAccessException, which is logged. Only the first row is used.
     */
    private static Properties setSSLProxyProp(){
        Properties prop = new Properties();

        String proxyPassword = null;
        String proxyUsername = null;
        String proxyHost = null;
        String proxyPort = null;
        try {

            // check HttpProxyHost to tunnel thru the Proxy server
            SelectQuery sq = new SelectQueryImpl(new Table("ProxyConfiguration"));
            Column col2 = new Column("ProxyConfiguration", "*");
            sq.addSelectColumn(col2);
            DataObject dobj = DataAccess.get(sq);
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ProxyConfiguration");
                proxyHost = (String) row.get("HTTPPROXYHOST");
                // A null port column makes toString throw a NullPointerException, and
                // System.setProperty throws one for a null host. Neither is caught here, so the
                // exception reaches the caller of getHttpsConnection.
                proxyPort = (row.get("HTTPPROXYPORT")).toString();
                proxyUsername = (String) row.get("HTTPPROXYUSER");
                proxyPassword = (String) row.get("HTTPPROXYPASSWORD");
                // The stored password is decoded with PMUtil.getDecodedString before use.
                proxyPassword = PMUtil.getDecodedString(proxyPassword);
                // inject the SSL proxy information
                System.setProperty("https.proxyHost", proxyHost);
                System.setProperty("https.proxyPort", proxyPort);
                System.setProperty("proxyHost", proxyHost);
                System.setProperty("proxyPort", proxyPort);

                System.setProperty("proxySet", "true");
                System.setProperty("http.proxyHost", proxyHost);
                System.setProperty("http.proxyPort", proxyPort);
                System.setProperty("http.proxySet", "true");

                if(proxyHost != null && !proxyHost.equals("") && proxyPort != null && !proxyPort.equals("")){
                    prop.put("proxyHost",proxyHost);
                    prop.put("proxyPort",proxyPort);
                }
                if(proxyUsername != null && !proxyUsername.equals("") && proxyPassword != null && !proxyPassword.equals("")){
                    prop.put("proxyUsername",proxyUsername);
                    prop.put("proxyPassword",proxyPassword);
                }
            }
        } catch (DataAccessException dae) {
            logger.log(Level.INFO, "Error : ",dae);

        }
        return prop;
    }

    /**
     * Runs only the web connection check, which needs no database because it sets its own proxy
     * values.
     */
    public static void main(String[] args) throws Exception{
        testWebConnection();
    }
    /**
     * Opens a fixed store URL with the direct socket factory and reads the body byte by byte,
     * discarding each byte. It prints the available count before and after reading.
     */
    private static void testDownloadPatch() throws Exception{
        String connectionURL="https://storehost.example:8443/store/894-Windows2000-KB828741-x86-ENU.EXE";

        java.lang.System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        URL myURL = new URL(connectionURL);
        URLConnection myConnection = myURL.openConnection();
        if(myConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConn = (HttpsURLConnection) myConnection;

            httpsConn.setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String rserver, SSLSession sses) {
                    System.out.println("rserver : "+rserver);
                    System.out.println("sses : "+sses);
                    return true;
                }
            });
            ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory());
        }
        myConnection.setDoInput(true);
        myConnection.setDoOutput(true);
        try{
            BufferedInputStream in1 = new BufferedInputStream(myConnection.getInputStream());
            int read = 0;
            System.out.println("2 : "+in1.available());
            while((read=in1.read())!=-1){
            }
            System.out.println("2 : "+in1.available());
            in1.close();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * All four proxy values are empty strings, so the system properties and the factory receive an
     * empty host and port.
     */
    private static void  testWebConnection() throws Exception{
        String proxyPassword = "";
        String proxyUsername = "";
        String proxyHost = "";
        String proxyPort = "";
        String connectionURL="https://192.168.100.247/crs/updates.do?version=0.0.0.0&ostype=Windows";
         System.setProperty("https.proxyHost", proxyHost);
         System.setProperty("https.proxyPort", proxyPort);
         System.setProperty("proxyHost", proxyHost);
         System.setProperty("proxyPort", proxyPort);

         System.setProperty("proxySet", "true");
         System.setProperty("http.proxyHost", proxyHost);
         System.setProperty("http.proxyPort", proxyPort);
         System.setProperty("http.proxySet", "true");
        java.lang.System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
        URL myURL = new URL(connectionURL);
         URLConnection myConnection = myURL.openConnection();
         if(myConnection instanceof HttpsURLConnection) {
             HttpsURLConnection httpsConn = (HttpsURLConnection) myConnection;

             httpsConn.setHostnameVerifier(new HostnameVerifier() {
                 public boolean verify(String rserver, SSLSession sses) {
                     System.out.println("rserver : "+rserver);
                     System.out.println("sses : "+sses);
                     return true;
                 }
             });
             System.out.println("Here 11");
             ((HttpsURLConnection)myConnection).setSSLSocketFactory(new PMSSLSocketFactory(System.getProperty("proxyHost"),System.getProperty("proxyPort"),proxyUsername,proxyPassword));
         }

         // Both credentials are non-null empty strings, so this header is always added: the
         // encoded text of a single colon is Og==, giving Basic Og==.
         if (proxyUsername != null && proxyPassword != null) {
             java.util.Base64.Encoder enc = java.util.Base64.getEncoder();
             String encodedPassword = enc
                     .encodeToString(((proxyUsername + ":" + proxyPassword).getBytes()));
             myConnection.setRequestProperty("Proxy-Authorization", "Basic "
                     + encodedPassword);
         }


        myConnection.setDoInput(true);
        myConnection.setDoOutput(true);


        try {
            System.err.println( "opening Input stream1" );
            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    myConnection.getInputStream()));
              String s9;
              System.err.println("Input stream is Open1");
              while ((s9 = in.readLine()) != null) {
                System.err.println(s9);
              }
              in.close();
              System.err.println("Input stream is Closed1");

            }catch (Exception e) {
              e.printStackTrace(System.err);

              // A null exception message makes toLowerCase throw a NullPointerException out of
              // this method. The status is found by cutting the message at the first http and
              // skipping eight characters. For example, for a message containing http/1.1 407
              // proxy authentication required, the remainder after trimming starts with 407 and
              // the retry runs.
              String tmp = e.getMessage().toLowerCase().trim();
              System.err.println("tmp *" + tmp + "*");
              if (tmp.indexOf("http") > -1) {
                tmp = tmp.substring(tmp.indexOf("http")).trim();
                System.err.println("tmp *" + tmp + "*");
                tmp = tmp.substring(8).trim();
                System.err.println("tmp *" + tmp + "*");

                if (tmp.startsWith("407")) {
                  // reset the connection object
                    myURL = new URL(connectionURL);
                  myConnection = myURL.openConnection();
                  if (myConnection instanceof HttpsURLConnection) {
                    ( (HttpsURLConnection) myConnection).
                        setSSLSocketFactory(new PMSSLSocketFactory(System.getProperty("proxyHost"), System.getProperty("proxyPort"), proxyUsername, proxyPassword));
                  }
                  myConnection.setDoInput(true);
                  myConnection.setDoOutput(true);
                    // test it again
                    try {
                      System.err.println( "opening Input stream 2" );
                        BufferedReader in = new BufferedReader( new InputStreamReader(myConnection.getInputStream()));
                        String s9;
                        System.err.println( "Input stream is Open 2" );
                        while ((s9 = in.readLine()) != null) {
                          System.out.println(s9);
                        }
                        in.close();
                       System.err.println( "Input stream is closed 2" );
                    }
                    catch (Exception ex) {
                        // A second failure is only printed; there is no further retry.
                        System.err.println(ex.getMessage());
                        ex.printStackTrace(System.err);
                    }

                }

              }
            }

    }
}
