/*
 * Runs one TCP session on its own thread. It reads a length-prefixed frame from a
 * TCPSessionconnection and, when the frame starts with '#', first turns it into response XML
 * through WDCUtils. It then passes the bytes to PMDataHandler. processData calls cleanup after
 * each frame, which clears connected, so run handles at most one processed frame per handler. Any
 * exception also closes the connection and ends run.
 */
package com.adventnet.sd.pm.server.session;

import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;
import com.adventnet.sd.pm.server.util.PMDataHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class does the handling of the incoming tcp connection and the data that need to be
 * handled in the tcp session.
 */
public class TCPSessionHandler implements Runnable
{

    private Logger logger = Logger.getLogger(TCPSessionHandler.class.getName());
    private TCPSessionconnection connection = null;
    /**
     * True from construction until cleanup; it is the only condition of run's loop.
     */
    private boolean connected = false;
    private int  sessionId ;
    private PMDataHandler dataHandler = null;
    public TCPSessionHandler(TCPSessionconnection conn ,int sid )
    {
        connection = conn;
        sessionId = sid;
        // The data handler is built from the same connection and session id as this handler.
        dataHandler = new PMDataHandler( connection ,sid );
        connected = true;
    }



    public void run()
    {
        if( connection != null )
        {
            while(connected)
            {
            try
                {
                    // Blocks until a whole frame has arrived. An empty frame makes charAt(0)
                    // throw, which lands in the catch below and closes the session.
                    byte[] data = connection.read();
                    String d = new String(data);
                    // Data of the form #<request code>#<payload> is converted to a response XML first
                    if(d.charAt(0) == '#')
                    {
                      // Collects the request code between the first and second '#'. Example: for
                      // "#12#payload" the loop stops at index 3, i++ makes it 4, req is "12" and
                      // newData is "payload".
                      String req = "";
                      int i;
                      for(i = 1; d.charAt(i)!='#' && i < d.length(); i++)
                        req += d.charAt(i);
                      i++;
                      String newData = d.substring(i);
                      WDCUtils wdcu = new WDCUtils(null);
                      // A non-numeric code makes parseInt throw NumberFormatException, which
                      // closes the session.
                      String res = wdcu.createResponseXML(Integer.parseInt(req),newData,"Agent");
                      data = null;
                      data = res.getBytes();
                    }

                    if( data != null )
                    {
                        processData( data );
                    }
                    Thread.sleep(200);
                }
                catch (Exception ex )
                {
                    // Any failure in reading, parsing or processing is logged, the connection is
                    // closed, and the thread ends.
                    logger.log(Level.INFO,"Problem in processing data received",ex);
                    // close the tcp connection
                    cleanup();
                    return;
                }
            }
        }
    }
    /**
     * Closing after every frame means each connection carries one request.
     */
    private void processData( byte[] data ) throws java.io.IOException
    {
        dataHandler.processData( data );
        // Close the connection after each processing..
        cleanup();
    }


    /**
     * Public, so another thread can end the session; closing the socket makes a blocked read
     * throw, and run then exits through its catch. An IOException from close is printed, and
     * connected is cleared anyway.
     */
    public void cleanup()
    {
        logger.log(Level.INFO,"Cleanup of connection called ");
        if( connection == null )
        {
            return ;
        }
        try
        {
            connection.close();

        }
        catch (java.io.IOException ioex )
        {
            ioex.printStackTrace();
        }
        connected = false;
    }

}
