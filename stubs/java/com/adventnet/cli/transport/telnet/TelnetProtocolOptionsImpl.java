/*
 * Stand-in for the in-house CLI API's telnet protocol options: CLIProtocolOptions whose prompts
 * default to "login:", "Password:" and a prompt ending in one of "#>$".
 */
package com.adventnet.cli.transport.telnet;

import com.adventnet.cli.transport.CLIProtocolOptions;

public class TelnetProtocolOptionsImpl extends CLIProtocolOptions {
    public TelnetProtocolOptionsImpl() {
        setProperty("LoginPrompt", "login:");
        setProperty("PasswordPrompt", "Password:");
    }
}
