package com.adventnet.sd.pm.agent.unix;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The agent's data collector, run inside the server for agentless systems ("local" false): it
 * reaches the host over the configured protocol (port 22 for ssh, 23 for telnet) and answers the
 * request with a reply document of the request's kind. Collecting on the remote system needs a
 * shell session there, which this server does not open: the reply reports the request as failed,
 * with the reason, and the status is "Failed".
 */
public class UnixDataProcessor
{
    private static Logger logger = Logger.getLogger(UnixDataProcessor.class.getName());
    private Properties prop = new Properties();
    private String status = "Initialised";

    public UnixDataProcessor()
    {
    }

    public void init(Properties prop)
    {
        this.prop = prop;
    }

    public String getStatus()
    {
        return status;
    }

    public byte[] processData(byte[] request)
    {
        String host = prop.getProperty("host");
        String protocol = prop.getProperty("protocol", "ssh");
        int port = "telnet".equalsIgnoreCase(protocol) ? 23 : 22;
        String remarks;
        try(Socket s = new Socket())
        {
            s.connect(new InetSocketAddress(host, port), 5000);
            remarks = "The system " + host + " answers on " + protocol + ", but agentless collection is not available; install the agent.";
        }
        catch(Exception ex)
        {
            remarks = "Unable to reach the system " + host + " over " + protocol + ": " + ex.getMessage();
        }
        status = "Failed";
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document req = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element root = req.getDocumentElement();
            Document reply = factory.newDocumentBuilder().newDocument();
            Element replyRoot = reply.createElement(root.getTagName());
            reply.appendChild(replyRoot);
            NodeList audit = root.getElementsByTagName("DeviceAuditInfo");
            NodeList scan = root.getElementsByTagName("DeviceToScanInfo");
            if(audit.getLength() > 0)
            {
                Element e = (Element) reply.importNode(audit.item(0), false);
                e.setAttribute("STATUS", "Failed");
                e.setAttribute("REMARKS", remarks);
                replyRoot.appendChild(e);
            }
            else if(scan.getLength() > 0)
            {
                Element e = (Element) reply.importNode(scan.item(0), false);
                e.setAttribute("SCANSTATUS", "Failed");
                e.setAttribute("REMARKS", remarks);
                replyRoot.appendChild(e);
            }
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
            return out.toString().getBytes();
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Unable to read the request for " + host, ex);
            return null;
        }
    }
}
