/*
 * Stand-in for the in-house CLI API's telnet transport provider, over commons-net's TelnetClient.
 */
package com.adventnet.cli.transport.telnet;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.net.telnet.TelnetClient;

public class TelnetTransportProviderImpl implements CLITransportProvider {
    private final TelnetClient client = new TelnetClient();

    public void open(CLIProtocolOptions options) throws IOException {
        client.setConnectTimeout(10000);
        client.connect(options.getProperty("RemoteHost", "localhost"), Integer.parseInt(options.getProperty("RemotePort", "23")));
    }

    public InputStream getInputStream() {
        return client.getInputStream();
    }

    public OutputStream getOutputStream() {
        return client.getOutputStream();
    }

    public void close() throws IOException {
        if (client.isConnected()) {
            client.disconnect();
        }
    }
}
