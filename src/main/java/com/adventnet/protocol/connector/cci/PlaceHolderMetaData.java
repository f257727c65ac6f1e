package com.adventnet.protocol.connector.cci;

import java.io.Serializable;

/**
 * What is known of a placeholder being resolved (where it stands); passed to ProtocolContext.get.
 */
public interface PlaceHolderMetaData extends Serializable
{
}
