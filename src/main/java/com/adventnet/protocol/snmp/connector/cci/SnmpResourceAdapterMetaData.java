/*
 * Describes the SNMP resource adapter to CCI clients with fixed values: its name, vendor and
 * version, the connector spec level it targets, the one interaction spec it accepts, and which
 * execute forms and transaction styles it supports.
 */
package com.adventnet.protocol.snmp.connector.cci;

import javax.resource.cci.ResourceAdapterMetaData;

/**
 * What the SNMP resource adapter is and supports.
 */
public class SnmpResourceAdapterMetaData implements ResourceAdapterMetaData
{
    public String getAdapterVersion() { return "1.0"; }
    public String getAdapterVendorName() { return "AdventNet"; }
    public String getAdapterName() { return "SNMP Resource Adapter"; }
    public String getAdapterShortDescription() { return "SNMP v1, v2c and v3 over UDP"; }
    public String getSpecVersion() { return "1.5"; }
    public String[] getInteractionSpecsSupported() { return new String[] {SnmpInteractionSpec.class.getName()}; }
    public boolean supportsExecuteWithInputAndOutputRecord() { return true; }
    public boolean supportsExecuteWithInputRecordOnly() { return true; }
    /**
     * False agrees with SnmpManagedConnection, whose getLocalTransaction and getXAResource both
     * throw NotSupportedException.
     */
    public boolean supportsLocalTransactionDemarcation() { return false; }
}
