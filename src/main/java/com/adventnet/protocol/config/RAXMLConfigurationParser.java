package com.adventnet.protocol.config;

/**
 * Reads a resource adapter's configuration (connection specs, interaction specs, records) from
 * XML. Neither adapter has one: their connection factories answer null.
 */
public interface RAXMLConfigurationParser
{
}
