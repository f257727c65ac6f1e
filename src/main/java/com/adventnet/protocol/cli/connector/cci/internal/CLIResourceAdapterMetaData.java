/*
 * Fixed answers a client can query before using the adapter: its name, vendor and versions, the
 * single interaction spec class it accepts, and which execute forms it offers.
 */
package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.protocol.cli.connector.cci.model.CLIInteractionSpec;
import javax.resource.cci.ResourceAdapterMetaData;

/**
 * What the CLI resource adapter is and supports.
 */
public class CLIResourceAdapterMetaData implements ResourceAdapterMetaData
{
    public String getAdapterVersion() { return "1.0"; }
    public String getAdapterVendorName() { return "AdventNet"; }
    public String getAdapterName() { return "CLI Resource Adapter"; }
    public String getAdapterShortDescription() { return "Command lines over telnet"; }
    public String getSpecVersion() { return "1.5"; }
    /**
     * Only CLIInteractionSpec is listed, matching the type check in CLIInteraction.execute.
     */
    public String[] getInteractionSpecsSupported() { return new String[] {CLIInteractionSpec.class.getName()}; }
    public boolean supportsExecuteWithInputAndOutputRecord() { return true; }
    public boolean supportsExecuteWithInputRecordOnly() { return true; }
    /**
     * The managed connection refuses both local and XA transactions.
     */
    public boolean supportsLocalTransactionDemarcation() { return false; }
}
