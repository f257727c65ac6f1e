/*
 * Stand-in for the in-house CLI API's CLIProtocolOptions: the options of a CLI session, by name
 * (RemoteHost, RemotePort, LoginName, Password, LoginPrompt, PasswordPrompt, Prompt, ...). getID
 * tells sessions to the same device and user apart: "host##port##login" (port 23 by default).
 */
package com.adventnet.cli.transport;

import java.util.Properties;

public class CLIProtocolOptions {
    private final Properties properties = new Properties();

    public void setProperty(String name, String value) {
        if (value == null) {
            properties.remove(name);
        } else {
            properties.setProperty(name, value);
        }
    }

    public String getProperty(String name, String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public Object getID() {
        return getProperty("RemoteHost", null) + "##" + getProperty("RemotePort", "23") + "##" + getProperty("LoginName", null);
    }

    public String toString() {
        return String.valueOf(getID());
    }
}
