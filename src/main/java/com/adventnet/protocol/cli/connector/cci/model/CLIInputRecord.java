package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.ProtocolRecord;
import java.io.Serializable;

/**
 * The input record of a CLI interaction: a command given as it is (CLICommand, source COMMAND) or
 * built from a command set and a data set (CLIXMLInputData, source XMLDATA). The message suffix is
 * sent after the command (a line end when none is set).
 */
public abstract class CLIInputRecord implements ProtocolRecord, Serializable
{
    public static final int COMMAND = 1;
    public static final int XMLDATA = 2;

    private String recordID;
    private int inputSourceType;
    private String messageSuffix;
    private String parserCommandName;
    private String description;

    public void setRecordID(String id) { recordID = id; }
    public String getRecordID() { return recordID; }
    public void setInputSourceType(int type) { inputSourceType = type; }
    public int getInputSourceType() { return inputSourceType; }
    public void setMessageSuffix(String suffix) { messageSuffix = suffix; }
    public String getMessageSuffix() { return messageSuffix; }
    public void setParserCommandName(String name) { parserCommandName = name; }
    public String getParserCommandName() { return parserCommandName; }

    /** The command that is sent. */
    public abstract String getCommand();

    /** The record type stored in Record.Type. */
    public Object getRecordType() { return inputSourceType == XMLDATA ? "XMLDATA" : "COMMAND"; }

    public String getProtocol() { return "CLI"; }
    public String getRecordName() { return recordID != null ? recordID : (String) getRecordType(); }
    public void setRecordName(String name) { recordID = name; }
    public String getRecordShortDescription() { return description; }
    public void setRecordShortDescription(String d) { description = d; }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
