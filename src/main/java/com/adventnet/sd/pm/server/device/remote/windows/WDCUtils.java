package com.adventnet.sd.pm.server.device.remote.windows;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The desktop agent's message form: "#&lt;request code&gt;#&lt;payload&gt;" in both directions.
 * <code>constructMessage</code> wraps a request for the agent; <code>createResponseXML</code>
 * turns the agent's reply back into the reply document the data handler reads.
 */
public class WDCUtils
{
    private static Logger logger = Logger.getLogger(WDCUtils.class.getName());
    private String host = null;

    public WDCUtils(String host)
    {
        this.host = host;
    }

    public String constructMessage(int requestType, byte[] data)
    {
        return "#" + requestType + "#" + new String(data);
    }

    /**
     * The reply document for a desktop agent's message: the payload itself when it is a document
     * (a DeviceInfo reply takes the mode when it names none); any other text is the agent's
     * message for the request, under an AgentMessage root.
     */
    public String createResponseXML(int requestCode, String text, String mode)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = null;
            if(text.trim().startsWith("<"))
            {
                doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(text.trim().getBytes()));
                Element root = doc.getDocumentElement();
                if(root.getTagName().equals("DeviceInfo") && !root.hasAttribute("MODE"))
                {
                    root.setAttribute("MODE", mode);
                }
            }
            else
            {
                doc = factory.newDocumentBuilder().newDocument();
                Element root = doc.createElement("AgentMessage");
                root.setAttribute("CODE", String.valueOf(requestCode));
                root.setAttribute("MODE", mode);
                root.setTextContent(text);
                doc.appendChild(root);
            }
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Unable to read the message of the agent " + host, ex);
            return text;
        }
    }
}
