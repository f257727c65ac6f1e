package com.adventnet.nms.topo.mapper.ejb;

import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataObject;

import javax.ejb.EJBLocalObject;

/**
 * Mapper API for getting Operation information.
 * 
 */
public interface MapperLocalAPI extends EJBLocalObject {
    /**
     * Returns the operations supported in the specified personality
     *
     * @param personality  the personality whose operations has to be returned
     * @return the operations supported in the specified personality as a 
     *         DataObject which has entries from Operations, ProtocolInformation and RecordInformation
     * @throws MapperException if any problem occurs while retrieving the
     *         data
     */
    public DataObject getOperations( String personality) throws MapperException;

    /**
     * Returns the protocols supported for the specified personality and operation
     *
     * @param personality the personality whose protocols has to be returned
     * @param operation the operation name
     * @return the protocols supported for the specified personality and operation
     *         as a DataObject which has entries from ProtocolInformation and RecordInformation
     * @throws MapperException if any problem occurs during retrieval
     */
    public DataObject getProtocols( String personality, String operation) throws MapperException;
    
    /**
     * Returns the specified personality, operation and protocol information
     * @param personality the personality to be obtained
     * @param operation the operation that is supported by the personality
     * @param protocol the protocol that is supported by the operation
     * @return the information for the specified personality, operation and protocol
     *         as a DataObject which has entries from ProtocolInformation and RecordInformation
     * @throws MapperException if any problem occurs during retrieval
     */
    public DataObject getProtocol( String personality, String operation, String protocol) throws MapperException;
}
