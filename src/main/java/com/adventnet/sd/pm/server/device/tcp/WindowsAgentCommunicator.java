package com.adventnet.sd.pm.server.device.tcp;

import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;
import com.adventnet.sd.pm.server.device.remote.windows.WDCUtils;
import com.adventnet.sd.pm.server.device.tcp.ssl.PMSSLSocketFactory;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides the implementation for the <code> DeviceCommunication </code> interface for the Agent mode.
 *
 *
 */

public class WindowsAgentCommunicator implements DeviceCommunication
{
    private static Logger logger = Logger.getLogger(WindowsAgentCommunicator.class.getName());

    private Properties prop = null;

    /**
     * @param data byte array of data which needs to be processed
     */

    public void processData(byte data[]) {

    }

    /**
     * Implements <code> DeviceCommunication </code>
     * This method is to be used to send a request to the device
     * @param requestType the request type of the request. The data might be required for the request or not.
     * @param requestID a unique id for the request
     * @param dataHandler the instance of the <code> DataHandler </code> which processes the received data
     * @exception IOException returned if the socket is not available
     */

    public int sendRequest(int requestType, byte[] data, DataHandler dataHandler, int requestID) throws Exception {
        // prop is set only by init, so init must be called first.
        if ( prop == null ) {
            throw new Exception("The communicator is not initialised.");
        }
        String host = prop.getProperty("host");
        // In agent mode "port" is set by DeviceCommunicationFactory. A missing or non-numeric
        // value throws NumberFormatException here.
        int port = Integer.parseInt( prop.getProperty("port") );
        logger.log(Level.INFO,"Sending data to the agent "+host);
        // getInstance returns null if the key stores could not be loaded, and this call then
        // throws NullPointerException.
        Socket soc = PMSSLSocketFactory.getInstance().createSSLClientSocket(host,port);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(soc.getOutputStream()));
        // A new WDCUtils is built for each request from the host.
        WDCUtils wdcu=new WDCUtils(host);
        try {
            // The 4-byte big-endian prefix is the length of the constructed message. A null data
            // throws NullPointerException.
            String req=wdcu.constructMessage(requestType,data);
            // getBytes encodes the constructed message with the platform default charset.
            int len = req.getBytes().length;
            out.writeInt(len);
            out.write(req.getBytes());
            out.flush();
            try {
                Thread.sleep(100);   //Short pause before closing the stream.
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // Closing the stream also closes the socket. No reply is read and dataHandler is not
            // used, so 0 means only that the write succeeded.
            out.close();
            return 0;
        } catch (IOException ioex) {
            throw ioex;
        }
    }

    /**
     * @param prop the properties object
     */
    public void init(Properties prop) {
        this.prop = prop;
    }
}
