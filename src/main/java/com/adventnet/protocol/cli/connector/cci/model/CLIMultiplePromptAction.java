package com.adventnet.protocol.cli.connector.cci.model;

import java.util.HashMap;

/**
 * Answers to intermediate prompts: prompt text to the command sent when it appears (for example
 * "--More--" to " ").
 */
public class CLIMultiplePromptAction extends HashMap
{
    private String promptActionID;

    public void setPromptActionID(String id) { promptActionID = id; }
    public String getPromptActionID() { return promptActionID; }
}
