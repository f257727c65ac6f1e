package com.adventnet.protocol.cli.connector.cci.model;

import java.io.Serializable;

/**
 * The parser of a CLI response: its type (RULE_FILE: a rule of a parser file in a deployed
 * module's parser/ folder), the file and the rule.
 */
public class CLIResponseParser implements Serializable
{
    public static final int RULE_FILE = 1;

    private String responseParserID;
    private int parserType = RULE_FILE;
    private String parserFileName;
    private String parserRuleName;

    public void setResponseParserID(String id) { responseParserID = id; }
    public String getResponseParserID() { return responseParserID; }
    public void setParserType(Integer type) { parserType = type == null ? RULE_FILE : type.intValue(); }
    public int getParserType() { return parserType; }
    public void setParserFileName(String name) { parserFileName = name; }
    public String getParserFileName() { return parserFileName; }
    public void setParserRuleName(String name) { parserRuleName = name; }
    public String getParserRuleName() { return parserRuleName; }
}
