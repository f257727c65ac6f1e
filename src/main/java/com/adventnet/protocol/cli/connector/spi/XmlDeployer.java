package com.adventnet.protocol.cli.connector.spi;

import com.adventnet.protocol.cli.connector.spi.internal.XmlLoader;

/**
 * Hands the command sets and parser files of deployed modules to the CLI resource adapter's loader.
 */
public interface XmlDeployer
{
    public void setXmlLoader(XmlLoader loader);
}
