package com.adventnet.protocol.cli.connector.cci.model;

/**
 * A CLI input record whose command comes from a command set (.ccs) and a data set (.dat): the
 * command name and data name pick them; Command holds the command built from them when the record
 * was populated.
 */
public class CLIXMLInputData extends CLIInputRecord implements Cloneable
{
    private String commandSetName;
    private String dataSetName;
    private String commandName;
    private String dataName;
    private String command;
    private String commandObjectPath;

    public CLIXMLInputData()
    {
        setInputSourceType(XMLDATA);
    }

    public void setCommandSetName(String name) { commandSetName = name; }
    public String getCommandSetName() { return commandSetName; }
    public void setDataSetName(String name) { dataSetName = name; }
    public String getDataSetName() { return dataSetName; }
    public void setCommandName(String name) { commandName = name; }
    public String getCommandName() { return commandName; }
    public void setDataName(String name) { dataName = name; }
    public String getDataName() { return dataName; }
    public void setCommand(String command) { this.command = command; }
    public String getCommand() { return command; }
    public void setCommandObjectPath(String path) { commandObjectPath = path; }
    public String getCommandObjectPath() { return commandObjectPath; }
}
