package com.adventnet.sd.pm.server.device.remote;

import com.adventnet.sd.pm.agent.unix.UnixDataProcessor;
import com.adventnet.sd.pm.server.DataHandler;
import com.adventnet.sd.pm.server.device.DeviceCommunication;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides the implementation for the <code> DeviceCommunication </code> interface for the Remote mode.
 *
 *
 */

public class RemoteCommunicator implements DeviceCommunication {

    private Logger logger = Logger.getLogger(RemoteCommunicator.class.getName());

    private Properties prop = null;
    private boolean ipbasedsearch = false;
    private boolean bothos = false;

    /**
     * Implements <code> DeviceCommunication </code>
     * The method processes the data received from the device.
     * @param data the received data.
     */

    public void processData(byte data[]) {

    }

    /**
     * Implements <code> DeviceCommunication </code>
     * This method is to be used to send a request to the device
     * @param requestType the request type of the request. The data might be required for the request or not.
     * @param requestID a unique id for the request
     * @param dataHandler the instance of the <code> DataHandler </code> which processes the received data
     * @exception Exception thrown if the communicator is not initialised
     */

    public int sendRequest(int requestType, byte[] data, DataHandler dataHandler, int requestID) throws Exception {
        // prop is set only by init, so init must be called before sendRequest.
        if ( prop == null ) {
            throw new Exception("The communicator is not initialised.");
        }
        byte[] dataReceived = null;
        // This overwrites "local" in the Properties passed to init, which the caller still holds.
        prop.setProperty("local","false");
        UnixDataProcessor dataProcessor = new UnixDataProcessor();
        dataProcessor.init(prop);
        // The status is read before processData runs.
        String status=dataProcessor.getStatus();
        dataReceived = dataProcessor.processData(data);
	logger.log(Level.INFO,"The data received from Linux "+(dataReceived != null ? new String(dataReceived) : null));
	logger.log(Level.INFO,"The status received from Linux "+status);

	
        // The result is -1 when no data comes back. It is also -1, without calling dataHandler,
        // when ipbasedsearch and bothos are both set and the status is "Failed". Otherwise
        // dataHandler gets the data, and the result is -1 if the status is "Failed", else 0.
        if ( dataReceived != null ) {
	    if( (ipbasedsearch == true) && "Failed".equals(status) && (bothos == true) ){
		return -1;
	    }
            dataHandler.processData(dataReceived);
	    if( "Failed".equals(status)){
		    return -1;
	    }
            return 0;
        }
        return -1;
    }

    
    public void init(Properties prop) {
        this.prop = prop;
	// Each flag becomes true only for the exact value "true". An absent key leaves the current
	// value.
	if( prop.getProperty("ipbasedsearch")!=null)
		ipbasedsearch = ( "true".equals(prop.getProperty("ipbasedsearch")) ) ? true :false;
	if( prop.getProperty("bothos")!=null)
		bothos = ( "true".equals(prop.getProperty("bothos")) ) ? true :false;
    }
}
