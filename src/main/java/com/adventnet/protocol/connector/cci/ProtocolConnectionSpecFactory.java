package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

/**
 * Fills the "$name" placeholders of a stored connection spec from the caller's context and returns
 * the customized copy.
 */
public interface ProtocolConnectionSpecFactory
{
    public ProtocolConnectionSpec customizeConnectionSpec(ProtocolConnectionSpec connSpec, ProtocolContext ctx)
        throws ResourceException;
}
