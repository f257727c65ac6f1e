package com.adventnet.protocol.config;

import com.adventnet.cis.service.SegmentationParameters;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;

import java.util.Collection;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

/**
 * <p>
 * Has defined methods used to manage (add, get) CCI specific objects.
 * Also these methods accept <code>SegmentationParameters</code> as a mandatory parameter.
 * <code>SegmentaionParamters</code> will be used to segment the data (so that each workgroup/tier
 * gets separate data). For ProtocolConfigurationFactory implementation that doesn't support
 * segmentation, you can simply ignore <code>SegmentationParameters</code>
 * </p>
 * 
 *
 */

public interface NmsProtocolConfigurationFactory extends ProtocolConfigurationFactory
{

    /**
     * Lookups are scoped by sp, so the same id can resolve differently per workgroup or tier.
     * Implementations without segmentation may ignore sp.
     */
    public ProtocolConnectionSpec getConnectionSpec(String connectionSpecId, SegmentationParameters sp) throws ResourceException;

    public ProtocolInteractionSpec getInteractionSpec(String interactionSpecId, SegmentationParameters sp) throws ResourceException;

    public Record getRecord(String recordId, SegmentationParameters sp) throws ResourceException;


    /**
     * Stores the object within the segment given by sp. The Collection variants below take
     * collections of the same object types.
     */
    public void addConnectionSpec(ProtocolConnectionSpec cspec, SegmentationParameters sp) throws ResourceException;

    public void addInteractionSpec(ProtocolInteractionSpec ispec, SegmentationParameters sp) throws ResourceException;

    public void addRecord(Record record, SegmentationParameters sp) throws ResourceException ;

    public void addConnectionSpecs(Collection cspecs, SegmentationParameters sp) throws ResourceException;

    public void addInteractionSpecs(Collection ispecs, SegmentationParameters sp) throws ResourceException;
     
    public void addRecords(Collection records, SegmentationParameters sp) throws ResourceException;
}
