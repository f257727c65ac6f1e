package com.adventnet.protocol.snmp.connector.spi;

/**
 * Loads the MIBs of deployed modules into the SNMP resource adapter's MIB loader.
 */
public interface MIBDeployer
{
    public void setMibLoader(MIBLoader mibLoader);
}
