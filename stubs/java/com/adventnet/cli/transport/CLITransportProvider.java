/*
 * Stand-in for the in-house CLI API's CLITransportProvider: a byte stream to a device.
 */
package com.adventnet.cli.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CLITransportProvider {
    void open(CLIProtocolOptions options) throws IOException;

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close() throws IOException;
}
