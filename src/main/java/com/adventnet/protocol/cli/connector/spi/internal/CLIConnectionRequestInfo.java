/*
 * Wraps the caller's connection spec so that connection requests can be compared: two request
 * infos are equal exactly when their specs are equal, and the hash follows the spec.
 */
package com.adventnet.protocol.cli.connector.spi.internal;

import com.adventnet.protocol.cli.connector.cci.model.CLIConnectionSpec;
import javax.resource.cci.ConnectionSpec;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * Carries the caller's CLIConnectionSpec from the connection factory to the managed connection
 * factory.
 */
public class CLIConnectionRequestInfo implements ConnectionRequestInfo
{
    private final CLIConnectionSpec spec;

    public CLIConnectionRequestInfo(ConnectionSpec spec)
    {
        // The cast happens here, so a spec of any other type fails at construction; a null spec is
        // kept.
        this.spec = (CLIConnectionSpec) spec;
    }

    public CLIConnectionSpec getConnectionSpec()
    {
        return spec;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof CLIConnectionRequestInfo && java.util.Objects.equals(spec, ((CLIConnectionRequestInfo) obj).spec);
    }

    public int hashCode()
    {
        // A null spec hashes to 0, in line with equals treating two null specs as equal.
        return spec == null ? 0 : spec.hashCode();
    }
}
