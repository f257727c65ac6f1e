/*
 * Remote EJB business interface for keeping a resource adapter's configuration, in which
 * connection specs, interaction specs and records can be added, looked up by name and deleted.
 * Every method takes SegmentationParameters first, so each entry is read, stored or removed within
 * that segment. Calls can fail with ResourceException from the adapter side or RemoteException
 * from the EJB remoting layer. Clients obtain an instance through RAConfigurationAPIHome.create().
 */
package com.adventnet.protocol.config;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

/*
 * This is the Configuration interface  used for all the configuration parameters
 * that are set in the ResourceAdapter 
 */

public interface RAConfigurationAPI extends EJBObject 
{

    /** Protocol Connection Specification **/
    public ProtocolConnectionSpec getConnectionSpec(SegmentationParameters segmentationParams,String connSpecName) 
        throws ResourceException, RemoteException;
    public ProtocolInteractionSpec getInteractionSpec(SegmentationParameters segmentationParams,String connSpecName) 
        throws ResourceException, RemoteException;

    public Record getRecord(SegmentationParameters segmentationParams,String recordName) 
        throws ResourceException, RemoteException;

    /**
     * An added connection spec is stored under the given segment, and the same segment must be
     * passed to find or delete it later.
     */
    public void addConnectionSpec(SegmentationParameters segmentationParams,
                                  ProtocolConnectionSpec connSpecification) 
        throws ResourceException, RemoteException;
    public void addInteractionSpec(SegmentationParameters segmentationParams,
                                   ProtocolInteractionSpec interactionSpec) 
        throws ResourceException, RemoteException;


    /**
     * A record added here is stored per segment and is later fetched through getRecord by name.
     */
    public void addRecord(SegmentationParameters segmentationParams,Record record)
        throws ResourceException,RemoteException;

    /**
     * Deletes take the same segment and name pair that the matching get method uses for lookup.
     */
    public void deleteConnectionSpec(SegmentationParameters segmentationParams,String connSpecName)
        throws ResourceException, RemoteException;
    public void deleteInteractionSpec(SegmentationParameters segmentationParams,String interactionSpecName)
        throws ResourceException, RemoteException;
    public void deleteRecord(SegmentationParameters segmentationParams,String recordName)
        throws ResourceException, RemoteException;

}
