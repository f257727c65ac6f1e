/*
 * Executes one command on the CLISession behind a CLIConnection and fills a CLIResponseRecord with
 * the trimmed device text and a table of rows. The two-argument execute builds the response record
 * and hands it to the three-argument form. That form checks the record types, sends the command
 * with the spec's prompt, prompt answers and timeout, strips the echoes and then parses. A timeout
 * or a parse error marks the record ERROR and returns false, while any other I/O error reports the
 * connection broken and throws.
 */
package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.cli.CLISession;
import com.adventnet.protocol.cli.connector.cci.model.CLIInputRecord;
import com.adventnet.protocol.cli.connector.cci.model.CLIInteractionSpec;
import com.adventnet.protocol.cli.connector.cci.model.CLIResponseParser;
import com.adventnet.protocol.cli.connector.spi.internal.XmlLoader;
import com.adventnet.protocol.connector.cci.CciInteraction;
import com.adventnet.protocol.connector.cci.ResponseRecord;
import java.io.IOException;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * Runs the command of a CLI input record on the session and waits for the spec's prompt, answering
 * the spec's intermediate prompts. The echoed command (CommandEcho) and the closing prompt
 * (PromptEcho) are cut from the response; the spec's response parser turns it into rows. A device
 * that does not answer in time gives status ERROR with the reason; a broken session ends in a
 * ResourceException and the session leaves the pool.
 */
public class CLIInteraction extends CciInteraction
{
    /**
     * The handle this interaction was made from; its managed connection supplies the session used
     * by every execute call.
     */
    private final CLIConnection connection;

    CLIInteraction(CLIConnection connection)
    {
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return connection;
    }

    public void close() throws ResourceException
    {
    }

    public Record execute(InteractionSpec ispec, Record input) throws ResourceException
    {
        CLIResponseRecord output = new CLIResponseRecord();
        // The boolean result is dropped here, so callers of this form read a failure from the
        // record's status and short description.
        execute(ispec, input, output);
        return output;
    }

    public boolean execute(InteractionSpec ispec, Record input, Record output) throws ResourceException
    {
        // All three checks run before anything is sent, so a record of the wrong type never
        // reaches the session.
        if (!(ispec instanceof CLIInteractionSpec) || !(input instanceof CLIInputRecord) || !(output instanceof CLIResponseRecord))
        {
            throw new NotSupportedException("A CLIInteractionSpec, a CLIInputRecord and a CLIResponseRecord are needed");
        }
        CLIInteractionSpec spec = (CLIInteractionSpec) ispec;
        CLIInputRecord in = (CLIInputRecord) input;
        CLIResponseRecord out = (CLIResponseRecord) output;
        // Checked before the session is fetched, so a record without a command sends nothing.
        if (in.getCommand() == null)
        {
            throw new ResourceException("The input record " + in.getRecordID() + " has no command");
        }
        CLISession session = connection.getManagedConnection().getCLISession();
        String text;
        try
        {
            // A record with no suffix gets CR LF; an empty suffix is used as it is and sends the
            // bare command.
            String suffix = in.getMessageSuffix() == null ? "\r\n" : in.getMessageSuffix();
            text = session.send(in.getCommand() + suffix, spec.getPrompt(), spec.getMultiplePromptAction(), spec.getTimeout());
        }
        catch (java.net.SocketTimeoutException e)
        {
            // This catch has to stay ahead of the IOException one, since SocketTimeoutException is
            // a subclass of it; a timeout does not report the connection broken and only returns
            // false.
            out.setStatus(ResponseRecord.ERROR);
            out.setRecordShortDescription("Request timed out: " + e.getMessage());
            return false;
        }
        catch (IOException e)
        {
            // The connection is told before the exception is thrown, so the failure is reported
            // through this handle.
            connection.broken(e);
            ResourceException re = new ResourceException("CLI session failed: " + e.getMessage());
            re.setLinkedException(e);
            throw re;
        }
        // For "show ver\r\nVersion 1\r\nrouter#" sent as "show ver", the first line trims to "show
        // ver" and is dropped, leaving "Version 1\r\nrouter#"; a first line that differs from the
        // command is kept.
        if (spec.getCommandEcho() && text.indexOf('\n') >= 0 && text.substring(0, text.indexOf('\n')).trim().equals(in.getCommand().trim()))
        {
            text = text.substring(text.indexOf('\n') + 1);
        }
        // Continuing the example, everything from the last line break is cut, leaving "Version
        // 1\r"; the carriage return stays, and text without any line break is kept whole.
        if (spec.getPromptEcho() && text.lastIndexOf('\n') >= 0)
        {
            text = text.substring(0, text.lastIndexOf('\n'));
        }
        // Set before parsing, so the raw text is still available when the parser fails.
        out.setResponse(text);
        CLIResponseParser parser = spec.getCliResponseParser();
        try
        {
            if (parser != null)
            {
                out.setTabularData(XmlLoader.getInstance().parse(parser.getParserFileName(), parser.getParserRuleName(), text));
            }
            else
            {
                // Without a parser the whole text becomes a single cell under the column
                // "Response".
                CLITableRecord table = new CLITableRecord(new String[] {"Response"});
                table.addRow(new Object[] {text});
                out.setTabularData(table);
            }
        }
        catch (Exception e)
        {
            // Any exception from the loader or the parser, runtime ones included, ends here as
            // status ERROR with a false result.
            out.setStatus(ResponseRecord.ERROR);
            out.setRecordShortDescription("Response not parsed: " + e.getMessage());
            return false;
        }
        out.setStatus(ResponseRecord.SUCCESS);
        return true;
    }

    public void clearWarnings()
    {
    }

    public ResourceWarning getWarnings()
    {
        return null;
    }
}
