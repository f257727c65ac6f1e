package com.adventnet.protocol.ip.ejb;

import java.util.List;

 /**
  * This class list the different Methods Signatures, Which a clients may
  * use to perform various operations using the IP. This class also provide the
  * methods to execute the external command and to perform basic diagnostics network checking
  * using the Java library.
  * <hr>
  * 
  */

public interface IPRemoteAPI extends javax.ejb.EJBObject {
     
 	/**
     *	To execute the External command and return the response .
     *	Method Accepts the options for the external command for the request execution.
     *	@param destIP   The IP address ( destination ) to which request should be made.
     *	@param params   The options for the External command.
     *	@return String   Response received from the external command.
     *	@exception   IPException   User defined error exception class ( Optional )
     *	@exception   RemoteException   Exception
     */
    public java.lang.String executeCommand(java.lang.String destIP, java.lang.String params) throws com.adventnet.protocol.ip.IPException,java.rmi.RemoteException;
    
 
     /**
     *	To execute the External command and return the response in parsed form.
     *	Method Accepts the options for the external command for the request excution.
     *	@param destIP   The IP address ( destination ) to which request should be made.
     *	@param params   The options for the External command.
     *	@return List   Response received from the external command in a parsed form
     * ( Response will be divided into array of rows and each rows contains array of columns )
     *	@exception   IPException   User defined error exception class ( Optional )
     *	@exception   RemoteException   Exception
     */
    
    public java.util.List getParsedResponse(java.lang.String destIP, java.lang.String params) throws com.adventnet.protocol.ip.IPException,java.rmi.RemoteException;
     
     
    /**
     *	To execute the External command and to check the destination IP address for response,
     * ( To ensure the destination device for availability )
     *	Method takes options for the external command for the request execution 
     *
     *	@param destIP   The IP address ( destination ) to which request should be made.
     *	@param params   The options for the External command.
     *	@return boolean  For destination device available - returns true .
     *	@exception   IPException   User defined error exception class ( Optional )
     *	@exception   RemoteException   Exception
     */
    public boolean evaluateResponse(java.lang.String destIP, java.lang.String params) throws com.adventnet.protocol.ip.IPException,java.rmi.RemoteException;
     
     
    /**
     *	To check the destination IP address for response,
     * ( To ensure the destination device for availability )
     *	Method takes timeout value as an parameter .
     *	@param destIP   The IP address ( destination ) to which request should be made.
     *	@param params   The options for the External command.
     *	@param timeout  The timeout value for ping execution
     *	@return boolean  For destination device available - returns true .	
     *	@exception   IPException   User defined error exception class ( Optional )
     *	@exception   RemoteException   Exception
     */
    public boolean evaluateResponse(java.lang.String destIP, java.lang.String params, java.lang.Long timeout) throws com.adventnet.protocol.ip.IPException,java.rmi.RemoteException;
    
    /**
     * Broadcasts on the given network using the given protocol and port.
     * @param networkIp The network address to broadcast on.
     * @param protocol The protocol to use.
     * @param port The port to use.
     * @return List The responses to the broadcast.
     * @exception   RemoteException   Exception
     */
    public List broadcast( String networkIp, String protocol, int port )throws java.rmi.RemoteException;
    
    /**
     * Returns the MAC address for the given host.
     */
    public String getMACAddress( String domainName )throws java.rmi.RemoteException;
    
    /**
     * Returns the devices in the given network that respond on the given port within the timeout.
     */
    public List getAliveDevices( String networkAddress, String port, Long timeOut )throws java.rmi.RemoteException;
}
