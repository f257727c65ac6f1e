package com.adventnet.protocol.cli.connector.cci.model;

/**
 * A CLI input record that carries its command as it is.
 */
public class CLICommand extends CLIInputRecord implements Cloneable
{
    private String command;

    public CLICommand()
    {
        setInputSourceType(COMMAND);
    }

    public void setCommand(String command) { this.command = command; }
    public String getCommand() { return command; }
}
