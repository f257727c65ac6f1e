package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.CciInteractionSpec;

/**
 * The interaction spec of the CLI resource adapter: the prompt that ends a response, the timeout
 * (ms), whether the device echoes the command and the prompt (both are cut from the response),
 * the answers to give to intermediate prompts (CLIMultiplePromptAction), and the parser that turns
 * the response into the output record (CLIResponseParser). The protocol is "CLI".
 */
public class CLIInteractionSpec extends CciInteractionSpec
{
    private CLIMultiplePromptAction multiplePromptAction;
    private CLIResponseParser cliResponseParser;

    public CLIInteractionSpec()
    {
        setProtocol("CLI");
        setRetries(0);
        put("CommandEcho", "true");
        put("PromptEcho", "true");
    }

    public void setTimeout(Integer timeout) { if (timeout != null) setTimeout(timeout.intValue()); }
    public void setInteractionVerb(Integer verb) { if (verb != null) setInteractionVerb(verb.intValue()); }
    public void setPrompt(String prompt) { put("Prompt", prompt); }
    public String getPrompt() { return (String) get("Prompt"); }
    public void setCommandEcho(Boolean echo) { put("CommandEcho", String.valueOf(echo != null && echo.booleanValue())); }
    public boolean getCommandEcho() { return Boolean.parseBoolean((String) get("CommandEcho")); }
    public void setPromptEcho(Boolean echo) { put("PromptEcho", String.valueOf(echo != null && echo.booleanValue())); }
    public boolean getPromptEcho() { return Boolean.parseBoolean((String) get("PromptEcho")); }
    public void setMultiplePromptActionID(String id) { put("MultiplePromptActionID", id); }
    public String getMultiplePromptActionID() { return (String) get("MultiplePromptActionID"); }
    public void setResponseParserID(String id) { put("ResponseParserID", id); }
    public String getResponseParserID() { return (String) get("ResponseParserID"); }

    public void setMultiplePromptAction(CLIMultiplePromptAction action)
    {
        multiplePromptAction = action;
        if (action != null)
        {
            setMultiplePromptActionID(action.getPromptActionID());
        }
    }

    public CLIMultiplePromptAction getMultiplePromptAction() { return multiplePromptAction; }

    public void setCliResponseParser(CLIResponseParser parser)
    {
        cliResponseParser = parser;
        if (parser != null)
        {
            setResponseParserID(parser.getResponseParserID());
        }
    }

    public CLIResponseParser getCliResponseParser() { return cliResponseParser; }
}
