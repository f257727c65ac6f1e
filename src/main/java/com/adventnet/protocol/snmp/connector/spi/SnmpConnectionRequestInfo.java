package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.cci.ConnectionSpec;

/**
 * Carries the caller's SnmpConnectionSpec from the connection factory to the managed connection
 * factory; equal specs give equal request infos.
 */
public class SnmpConnectionRequestInfo implements ConnectionRequestInfo
{
    private final SnmpConnectionSpec spec;

    public SnmpConnectionRequestInfo(ConnectionSpec spec)
    {
        this.spec = (SnmpConnectionSpec) spec;
    }

    public SnmpConnectionSpec getConnectionSpec()
    {
        return spec;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof SnmpConnectionRequestInfo
            && java.util.Objects.equals(spec, ((SnmpConnectionRequestInfo) obj).spec);
    }

    public int hashCode()
    {
        return spec == null ? 0 : spec.hashCode();
    }
}
