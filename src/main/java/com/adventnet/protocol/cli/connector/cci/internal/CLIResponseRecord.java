package com.adventnet.protocol.cli.connector.cci.internal;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import java.io.Serializable;

/**
 * The response of a CLI interaction: the device's text (without the echoed command and the
 * prompt, as the interaction spec says) and, when the spec names a parser, the rows it found; a
 * response without parser has one column "Response" and one row holding the text.
 */
public class CLIResponseRecord extends ProtocolResponseRecord implements Serializable
{
    private String response;
    private ProtocolTableRecord table;

    public CLIResponseRecord()
    {
        setRecordName("CLIResponseRecord");
    }

    public void setResponse(String response) { this.response = response; }
    public String getResponse() { return response; }
    public void setTabularData(ProtocolTableRecord table) { this.table = table; }
    public ProtocolTableRecord getTabularData() { return table; }
}
