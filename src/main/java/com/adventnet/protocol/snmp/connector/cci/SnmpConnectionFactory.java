package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.config.RAXMLConfigurationParser;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;
import com.adventnet.protocol.snmp.connector.spi.SnmpConnectionRequestInfo;
import com.adventnet.protocol.snmp.connector.spi.SnmpManagedConnectionFactory;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.Serializable;
import java.util.Vector;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * The SnmpConnectionFactory provides APIs to create CCI Connections, ProtocolRecords,
 * ProtocolConnectionSpecs and also the loaded MIBs of the given Resource Adapter.
 */
public class SnmpConnectionFactory implements ProtocolConnectionFactory,
Serializable, Referenceable {

	/**
	 * mcf and connManager stay null after the empty constructor, so every method that uses them
	 * needs the two-argument constructor to have been used.
	 */
	private ManagedConnectionFactory mcf;
	private ConnectionManager connManager;
	private Reference reference;

	/**
	 * The empty constructor. For instantiation by a container
	 * for deployment descriptor bound results of a lookup.
	 */
	public SnmpConnectionFactory(){
	}

	/**
	 * This constructor is used by the RA Container.
	 *
	 * @param mcf the ManagedConnectionFactory.
	 * @param connManager the ConnectionManager.
	 */
	public SnmpConnectionFactory(ManagedConnectionFactory mcf,
	ConnectionManager connManager){
		this.mcf = mcf;
		this.connManager = connManager;
	}

	/**
	 * The method returns a RecordFactory instance.
	 *
	 * @return RecordFactory the SnmpRecordFactory instance.
	 */
	public RecordFactory getRecordFactory() throws ResourceException{
		// A new SnmpRecordFactory is returned on every call. No instance is shared between
		// callers.
		return new SnmpRecordFactory();
	}

	/**
	 * The method returns the Vector of MIB names that have been loaded by the ManagedConnectionFactory.
	 *
	 * @return Vector the Vector of loaded MIB names.
	 */
	public Vector getLoadedMibs() throws ResourceException {
		// This cast, like the ones below, fails with ClassCastException unless mcf is an
		// SnmpManagedConnectionFactory.
		return ((SnmpManagedConnectionFactory)mcf).getLoadedMibs();
	}
	
	/**
	 * The method returns the MibOperations of the ManagedConnectionFactory.
	 *
	 * @return MibOperations the loaded MibOperations instance.
	 */
	public MibOperations getMibOperations() {
		return ((SnmpManagedConnectionFactory)mcf).getMibOperations();
	}

	/**
	 * The method returns the Vector of MIB file names that have been loaded by the ManagedConnectionFactory.
	 *
	 * @return the Vector of loaded MIB file names.
	 * @throws Exception if the MIB file names are not available,this exception is thrown.
	 */
	public Vector getLoadedMibFiles() throws Exception {
		return ((SnmpManagedConnectionFactory)mcf).getLoadedMibFiles();
	}

	/**
	 * The method returns a ProtocolRecordFactory instance.
	 *
	 * @return ProtocolRecordFactory the SnmpRecordFactory instance.
	 * @throws ResourceException if some exception occurred.
	 */
	public ProtocolRecordFactory getProtocolRecordFactory()throws ResourceException{
		return new SnmpRecordFactory();
	}

	/**
	 * The method returns a ProtocolConnectionSpecFactory instance.
	 *
	 * @return ProtocolConnectionSpecFactory the SnmpConnectionSpecFactory instance.
	 * @throws ResourceException if some exception occurred.
	 */
	public ProtocolConnectionSpecFactory getProtocolConnectionSpecFactory()throws ResourceException{
		return new SnmpConnectionSpecFactory();
	}

	/**
	 * The method returns the CCI connection.
	 *
	 * @return Connection the SNMP CCI Connection.
	 * @throws ResourceException if some exception occurred.
	 */
	public Connection getConnection() throws ResourceException {
		// Passes no ConnectionRequestInfo. The overload below wraps the caller's spec instead.
		return (Connection)connManager.allocateConnection(mcf, null);
	}

	/**
	 * The method returns the CCI connection for the given connection spec.
	 *
	 * @param properties the connection spec.
	 * @return Connection the SNMP CCI Connection.
	 * @throws ResourceException if some exception occurred.
	 */
	public Connection getConnection(ConnectionSpec properties)
	throws ResourceException {
		//create information object to allocate connection.
		ConnectionRequestInfo info = new SnmpConnectionRequestInfo
		(properties);
		// The spec is wrapped in SnmpConnectionRequestInfo so the connection manager can pass it
		// on to mcf when it matches or creates a managed connection.
		return (Connection) connManager.allocateConnection(mcf, info);
	}

	/**
	 * The method returns the ResourceAdapterMetaData instance for the CCI connection factory.
	 *
	 * @return ResourceAdapterMetaData the SnmpResourceAdapterMetaData instance.
	 * @throws ResourceException if some exception occurred.
	 */
	public ResourceAdapterMetaData getMetaData()
	throws ResourceException {
		return new SnmpResourceAdapterMetaData();
	}


	/**
	 * Set the reference associated with the class
	 * @param reference The reference that needs to be set.
	 */
	public void setReference(Reference reference){
		// getReference returns whatever was last set here, or null if this was never called.
		this.reference = reference;
	}

	/**
	 * Returns the reference that is associated with the object.
	 * @return the reference that is set.
	 */
	public Reference getReference(){
		return this.reference;
	}

	/**
	 * The method returns the RAXMLConfigurationParser instance.
	 *
	 * @return always null.
	 * @throws ResourceException if some exception occurred.
	 */
	public RAXMLConfigurationParser getRAXMLConfigurationParser() throws ResourceException{
		// No configuration parser is provided, so callers have to handle null.
		return null;
	}
        
    /**
     * Neither constructor sets this, so it stays null until setProtocolConfigurationFactory is
     * called.
     */
    private com.adventnet.protocol.config.ProtocolConfigurationFactory protoConfigFactory = null;

    /**
     * The method sets the ProtocolConfigurationFactory instance.
     *
     * @param protoConfigFac the ProtocolConfigurationFactory instance.
     */
    public void setProtocolConfigurationFactory(com.adventnet.protocol.config.ProtocolConfigurationFactory protoConfigFac) {
        protoConfigFactory = protoConfigFac;
    }
    
    /**
     * The method returns the ProtocolConfigurationFactory instance.
     *
     * @return ProtocolConfigurationFactory the ProtocolConfigurationFactory instance.
     */
    public com.adventnet.protocol.config.ProtocolConfigurationFactory getProtocolConfigurationFactory() {
        return protoConfigFactory;
    }
}
