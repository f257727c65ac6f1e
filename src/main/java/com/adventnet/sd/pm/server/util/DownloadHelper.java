/*
 * Downloads a file from an HTTP or FTP URL into a local store directory and reports where it was
 * stored. downloadFile opens the connection and hands it to setProxyAuthForConnection. That method
 * reads the first ProxyConfiguration row and sets proxy system properties, a Proxy-Authorization
 * header and the default Authenticator, all before the stream is read. The saved file is named
 * fileId-lastPathSegment, and checkFileAvailable uses the same rule so callers can check for an
 * existing copy. The proxy settings and Authenticator are JVM-wide, so each call changes them for
 * every later connection in the process.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DownloadHelper {
    /**
     * One logger is shared by all the static methods; the class keeps no other mutable state.
     */
    private static Logger logger = Logger.getLogger(DownloadHelper.class.getName());

    /**
     * Every method is static, so an instance is never needed to use this class.
     */
    public DownloadHelper() {
    }    
    
    /**
     * Status indicating whether the file is available in the given store directory. 
     */
    public static final String STATUS_AVAILABLE = "AVAILABLE";
    
    /**
     * Status indicating that the file is not available in the given store directory.
     */
    public static final String STATUS_NOT_AVAILABLE = "NOT_AVAILABLE";
    
    /**
     * Status indicating that the download is scheduled for the file.
     */
    public static final String STATUS_DLOAD_SCHEDULED = "DLOAD_SCHEDULED";
    
    /**
     * Status indicating that the download failed for the file.
     */
    public static final String STATUS_DLOAD_FAILED = "DLOAD_FAILED";
    
    /**
     * Status indicating that the download is running for the file.
     */
    public static final String STATUS_DLOAD_RUNNING = "DLOAD_RUNNING";

    /**
     * Downloads the file in serialised manner, then closes the streams.<br><br> 
     * 
     * @param fileId the file id of file.
     * @param storeDir the name of the directory where the file needs to be stored.
     * @param webUrl the web url of the store directory.
     * @param path the http or ftp url of the file to be downloaded.
     *  
     * @return Properties pointing the isDownloaded flag, webPathUrl and storeFilePath.
     */
    
    public static Properties downloadFile(String fileId, String storeDir, String webUrl, String path) throws Exception{
        boolean isDownloaded = false;
        Properties prop = new Properties();
        // Properties values are kept as text, so the flag is stored as the string "true" or
        // "false".
        prop.put("isDownloaded", String.valueOf(isDownloaded));
        
        InputStream in = null;
        FileOutputStream out = null;
        
        // The name is whatever follows the last slash, e.g. a path ending in /dir/p.zip gives
        // "p.zip". A path with no slash gives the whole string, because lastIndexOf returns -1 and
        // the substring starts at 0.
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        try {
            URL url = new URL(path);
            URLConnection connection = url.openConnection();
            // This must run before getInputStream, which connects, because request headers cannot
            // be added to a URLConnection after it has connected.
            connection = setProxyAuthForConnection(connection, path);
            
            connection.setDoInput(true);
            
            logger.log(Level.INFO, "Trying Reading and Writing to the file ..." + url);

            in = connection.getInputStream();

            // Polls at most 5 times, 100 ms apart, so it waits about 500 ms for available() to
            // report data.
            int loopCounter = 0;
            try {
                if(in != null) {                    
                    logger.log(Level.INFO, "Reading the stream of the url ..." + url);
                
                    // Wait briefly for the first bytes of the stream to arrive
                    while(in.available() < 1 && loopCounter < 5){
                        loopCounter++;
                        Thread.sleep(100);
                    }
                }
            } catch (InterruptedException iex) {
                System.out.println("The Patch Download thread in sleep exception : " + iex.getMessage());
                // The InterruptedException is wrapped here and then caught by the outer
                // catch(Exception), which logs it and wraps it again.
                throw new Exception(iex.getMessage());
            }

            // Success depends on available() after the short wait, so a server that has sent
            // nothing within about 500 ms is treated as an empty stream.
            if( (in != null) && (in.available() > 0) ){
                // The stored name gets the id as a prefix, e.g. id "42" and "p.zip" give
                // "42-p.zip". Reassigning fileName makes the catch blocks log and delete this
                // prefixed name.
                fileName = fileId+"-" + fileName;
                
                File target = new File(storeDir, fileName);
                // FileOutputStream replaces any existing file of the same name.
                out = new FileOutputStream(target);
    
                int BUFSIZE = 1024;
                byte[] buf = new byte[BUFSIZE];
                int read;
                StringBuffer info = new StringBuffer();
    
                // read may fill less than the 1024-byte buffer, so only the first `read` bytes of
                // each chunk are written.
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                }

                // The web path always joins with "/", while the store path uses the platform
                // separator.
                String webPathUrl = webUrl+"/"+fileName;
                String storeFilePath = storeDir+ File.separator + fileName;
                isDownloaded = true;
                prop.put("isDownloaded", String.valueOf(isDownloaded) );
                            prop.put("webPathUrl", webPathUrl);
                            prop.put("storeFilePath", storeFilePath);
                            
                logger.log(Level.INFO, "Writing completed for the file ..."+fileName);
                
                return prop;
            
            } else {
                // Both exceptions thrown here are inside the outer try, so the general catch below
                // logs them and rethrows them with only their message.
                if(in == null ){
                    logger.log(Level.INFO, "The in stream is null for the url " + url );
                    throw  new Exception("The in stream is null for the url " + url);
                } else {
                    logger.log(Level.INFO, "The in stream is empty for the url " + url);
                    throw  new Exception("The in stream is empty for the url " + url );
                }
            }
            
        } catch(FileNotFoundException fex) {
            // HttpURLConnection signals a missing remote resource with FileNotFoundException, and
            // FileOutputStream throws it when the target cannot be created.
            logger.log(Level.INFO, "\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ START");
            logger.log(Level.INFO, "File is not found in the server : "+fileName + " : "+ fex.getMessage());
            logger.log(Level.INFO, "\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ END");
            fex.printStackTrace();
            throw  new Exception(fex.getMessage());
            
        } catch(Exception ex){
            logger.log(Level.INFO, "\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ START");
            logger.log(Level.INFO, "Error in reading & writing : "+fileName + " : "+ ex.getMessage());
            logger.log(Level.INFO, "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$ END\n");
            // out is non-null only after the prefixed file was opened, so this removes a partly
            // written file and a later checkFileAvailable will not report it as present.
            if(out != null) { out.close(); new File(storeDir, fileName).delete(); }
            throw  new Exception(ex.getMessage());
        
        } finally {
            try {
                // The streams may already be closed by the catch above; closing a FileOutputStream
                // a second time has no effect.
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch(Exception ex) {
                logger.log(Level.INFO, "Error while closing streams " + ex.getMessage());
            }
        }
    }
    
    /**
     * Checks whether file is available or not in the given directory. 
     * 
     * @param fileId The file ID of the given file.
     * @param storeDir The directory in which the presence of file is checked.
     * @param path The URL of the given file. 
     * 
     * @return true if the file is available, false otherwise.
     */
    
    public static boolean checkFileAvailable(String fileId, String storeDir, String path){
        // Uses the same naming rule as downloadFile, so "42" and a path ending in /p.zip look for
        // "42-p.zip".
        String file = path.substring(path.lastIndexOf('/') + 1);
        String fileName = fileId+"-" + file;
        
        File f = new File(storeDir , fileName);
        // Only existence is checked, so a file of any size counts as available.
        if (f.exists()) {
            logger.log(Level.INFO, "The file is already available in the store : "+fileName);
            return true;
        }
        
        return false;
    }

    /**
     * The proxy settings are re-read from the database on every call; the same connection object
     * is returned whether or not it was changed.
     */
    public static URLConnection setProxyAuthForConnection(URLConnection connection, String path) throws UnknownHostException, DataAccessException {
         try {
            // The column name "*" selects every column of the table.
            SelectQuery sq = new SelectQueryImpl(new Table("ProxyConfiguration"));
            Column col2 = new Column("ProxyConfiguration", "*");
            sq.addSelectColumn(col2);
            DataObject dobj = DataAccess.get(sq);

            // With no rows, the connection is returned untouched and no system properties are
            // changed.
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ProxyConfiguration");
                if (row == null) {
                    return connection;
                }

                String proxyHost = null;
                String proxyPort = null;
                String proxyUser = null;
                String proxyPass = null;

                // Proxy Host and Port Setup
                Properties prop = System.getProperties();
                // The prefix check ignores case, so any path that does not start with "ftp" (https
                // included) uses the HTTP columns.
                if (path.toLowerCase().startsWith("ftp")) {
                    proxyHost = row.get("FTPPROXYHOST").toString();
                    proxyPort = row.get("FTPPROXYPORT").toString();
                    
                    proxyUser = row.get("FTPPROXYUSER").toString();
                    proxyPass = row.get("FTPPROXYPASSWORD").toString();
                    proxyPass = PMUtil.getDecodedString(proxyPass);
                    
                    // A blank host turns the proxy off, yet the Proxy-Authorization header and
                    // Authenticator below are still set.
                    if (proxyHost.trim().equals("")) {
                        prop.put("ftp.proxySet", "false");
                    }
                    else {
                        prop.put("ftp.proxySet", "true");
                        prop.put("ftp.proxyHost", proxyHost);
                        prop.put("ftp.proxyPort", proxyPort);
                    }
                }
                else {
                    proxyHost = row.get("HTTPPROXYHOST").toString();
                    proxyPort = row.get("HTTPPROXYPORT").toString();
                    
                    proxyUser = row.get("HTTPPROXYUSER").toString();
                    proxyPass = row.get("HTTPPROXYPASSWORD").toString();
                    proxyPass = PMUtil.getDecodedString(proxyPass);
                    
                    if (proxyHost.trim().equals("")) {
                        prop.put("proxySet", "false");
                    }
                    else {
                        prop.put("proxySet", "true");
                        prop.put("proxyHost", proxyHost);
                        prop.put("proxyPort", proxyPort);
                    }
                }

              // Basic credentials are user and password joined by a colon, then Base64-encoded for
              // the header.
              String login = proxyUser + ":" + proxyPass;
              String encoded = BASE64Encoder.encode(login);
              connection.setRequestProperty("Proxy-Authorization", "Basic " + encoded);
              // Each call replaces the JVM-wide default Authenticator with one built from these
              // credentials.
              Authenticator.setDefault( new MyAuthenticator(proxyUser, proxyPass) ) ;
                             
            }
        } catch (DataAccessException dae) {
            logger.log(Level.INFO,"Excpetion : ",dae);
            // A new exception is thrown carrying only the message; the original is kept in the log
            // entry above.
            throw new DataAccessException(dae.getMessage());
        }
        return connection;
    }
}
