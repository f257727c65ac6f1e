/*
 * Answers an XML request on behalf of a remote Unix host by logging in over telnet, running shell
 * commands, and writing the results back as attributes and elements. processData drives the flow:
 * it parses the request, calls login, then calls collectDeviceInfo and, when the request lists
 * package checks, collectPackages. Both collectors send their commands through run on the shared
 * session. The session and status fields are instance state, so one processor serves one request
 * at a time, and init must supply the host, protocol and credentials first. A collection failure
 * still produces a reply that carries the reason; only parse or serialization errors return null.
 */
package com.adventnet.sd.pm.agent.unix;

import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.telnet.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.telnet.TelnetTransportProviderImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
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
 * The agent's data collector, run inside the server for agentless systems ("local" false): it logs
 * in to the host over the configured protocol with the device's credentials (admin, else guest),
 * runs shell commands there and answers the request with a reply document of the request's kind,
 * as an agent would: DeviceInfo (system details, DeviceToOS and the DeviceAuditInfo of the adding
 * task), Inventory (the scan info done, with the system's DeviceInfo) or Scan (the scan info done,
 * each LinuxCheckDetail with the installed version and release of its package, empty when the
 * package is not installed). Telnet goes through the CLI API (port 23, or -Dpm.telnet.port); no
 * ssh client is served here, so ssh fails with the reason. When the host cannot be reached or
 * logged in, the reply reports the request as failed with the reason and the status is "Failed".
 */
public class UnixDataProcessor
{
    private static Logger logger = Logger.getLogger(UnixDataProcessor.class.getName());
    /**
     * Used both when opening the session and for each command sent.
     */
    private static final int TIMEOUT = 20000;
    private Properties prop = new Properties();
    /**
     * Set to Success or Failed during processData and read afterwards through getStatus.
     */
    private String status = "Initialised";
    private CLISession session;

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
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuses documents that contain a DOCTYPE; such a parse fails and processData returns
            // null.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
            Element root = doc.getDocumentElement();
            String remarks = null;
            Element deviceInfo = null;
            Map<String, String[]> packages = new HashMap<String, String[]>();
            // Only an IOException from login or the commands is turned into a failed reply. Any
            // other exception skips to the outer catch and yields null, though the finally block
            // still closes the session.
            try
            {
                login(host);
                deviceInfo = collectDeviceInfo(doc, host);
                NodeList checks = root.getElementsByTagName("LinuxCheckDetail");
                if(checks.getLength() > 0)
                {
                    packages = collectPackages(checks, deviceInfo);
                }
                status = "Success";
            }
            catch(IOException ex)
            {
                logger.log(Level.INFO, "Collection on " + host + " failed", ex);
                remarks = "Unable to reach the system " + host + " over " + prop.getProperty("protocol", "ssh") + ": " + ex.getMessage();
                status = "Failed";
            }
            finally
            {
                if(session != null)
                {
                    session.close();
                }
            }
            // A DeviceInfo request gets a new document. Inventory and Scan requests are answered
            // by editing the request document in place.
            Document reply = "DeviceInfo".equals(root.getTagName()) ? deviceInfoReply(doc, deviceInfo, host, remarks) : doc;
            NodeList scans = root.getElementsByTagName("DeviceToScanInfo");
            for(int i = 0; i < scans.getLength(); i++)
            {
                Element e = (Element) scans.item(i);
                // Normalises attribute case. For example, taskid="7" becomes TASKID="7" unless
                // TASKID already exists, and the lowercase form is removed either way. With
                // neither form present, the DOM returns an empty string, so TASKID is set empty.
                for(String name : new String[] {"TASKID", "DEVICEID"})
                {
                    if(!e.hasAttribute(name))
                    {
                        e.setAttribute(name, e.getAttribute(name.toLowerCase()));
                    }
                    e.removeAttribute(name.toLowerCase());
                }
                e.removeAttribute("scanstatus");
                e.removeAttribute("remarks");
                // The lowercase status attributes are dropped and the uppercase ones are always
                // written, as Completed or Failed depending on whether a failure reason was set.
                e.setAttribute("SCANSTATUS", remarks == null ? "Completed" : "Failed");
                e.setAttribute("REMARKS", remarks == null ? "Collected over " + prop.getProperty("protocol") : remarks);
            }
            NodeList checks = root.getElementsByTagName("LinuxCheckDetail");
            // Walks backwards because the live NodeList shrinks as elements are removed; walking
            // forwards would skip the element after each removal.
            for(int i = checks.getLength() - 1; i >= 0; i--)
            {
                Element e = (Element) checks.item(i);
                if(remarks != null)
                {
                    // After a failed collection, every check row is removed rather than reported
                    // with empty versions.
                    e.getParentNode().removeChild(e);
                    continue;
                }
                // A package that is absent from the map, because it is not installed or its line
                // was not parsed, gets an empty version and release.
                String[] installed = packages.get(e.getAttribute("APPNAME"));
                e.setAttribute("APPVERSION", installed == null ? "" : installed[0]);
                e.setAttribute("APPRELEASE", installed == null ? "" : installed[1]);
            }
            if("Inventory".equals(root.getTagName()) && deviceInfo != null)
            {
                // deviceInfo was created by this same document, so it can be appended without
                // importing it.
                root.appendChild(deviceInfo);
            }
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(out));
            // The serialized reply is encoded as UTF-8 bytes for the caller.
            return out.toString().getBytes("UTF-8");
        }
        catch(Exception ex)
        {
            logger.log(Level.INFO, "Unable to answer the request for " + host, ex);
            status = "Failed";
            return null;
        }
    }

    private void login(String host) throws IOException
    {
        String protocol = prop.getProperty("protocol", "ssh");
        // The protocol defaults to ssh, so without an explicit telnet setting login always fails
        // with this message, which becomes the reply's remarks.
        if(!"telnet".equalsIgnoreCase(protocol))
        {
            throw new IOException("no " + protocol + " client is available in this server; use telnet or install the agent");
        }
        String user = prop.getProperty("admin_loginname");
        String password = prop.getProperty("admin_password");
        // The guest credentials are used only when the admin login name is missing or empty.
        if(user == null || user.equals(""))
        {
            user = prop.getProperty("guest_loginname");
            password = prop.getProperty("guest_password");
        }
        TelnetProtocolOptionsImpl options = new TelnetProtocolOptionsImpl();
        options.setProperty("RemoteHost", host);
        options.setProperty("RemotePort", System.getProperty("pm.telnet.port", "23"));
        options.setProperty("LoginName", user);
        options.setProperty("Password", password);
        // The prompt is # for root and $ for any other user.
        options.setProperty("Prompt", "root".equals(user) ? "#" : "$");
        CLISession s = new CLISession(options, new TelnetTransportProviderImpl());
        s.setInterruptCmd("exit\r\n");
        s.open(TIMEOUT);
        // The field is assigned only after open succeeds.
        session = s;
    }

    /** The command's output: the lines between the echoed command and the prompt. */
    private String run(String command) throws IOException
    {
        // For example, a reply made of the echoed command, then x86_64, then the prompt, each on
        // its own line, yields x86_64. A reply with fewer than two newlines yields an empty
        // string.
        String text = session.send(command + "\r\n", null, null, TIMEOUT);
        int start = text.indexOf('\n');
        int end = text.lastIndexOf('\n');
        return start < 0 || end <= start ? "" : text.substring(start + 1, end).trim();
    }

    private Element collectDeviceInfo(Document doc, String host) throws IOException
    {
        Map<String, String> release = new HashMap<String, String>();
        for(String line : run("cat /etc/os-release").split("\n"))
        {
            int eq = line.indexOf('=');
            if(eq > 0)
            {
                // Each line is split at its first equals sign, and one pair of surrounding double
                // quotes is stripped from the value, so NAME="Ubuntu" gives Ubuntu. Lines without
                // an equals sign, or that start with one, are skipped.
                release.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            }
        }
        String os = release.get("NAME");
        String version = release.get("VERSION_ID");
        // No NAME key means no usable os-release data, so the redhat-release line is parsed
        // instead.
        if(os == null)
        {
            // Older systems: "Red Hat Enterprise Linux AS release 4 (Nahant)"
            String line = run("cat /etc/redhat-release");
            int at = line.indexOf(" release ");
            os = at < 0 ? line : line.substring(0, at);
            // Nine is the length of " release ", and the version is the first word after it, so
            // the sample gives 4. When the marker is absent, the whole line becomes the OS name
            // and the version is empty.
            version = at < 0 ? "" : line.substring(at + 9).split(" ")[0];
        }
        // The host name is resolved on this side and that address is looked for in the interface
        // listing. The mask is found only when the address is configured on one of the host's
        // interfaces; otherwise it stays empty.
        String ip = InetAddress.getByName(host).getHostAddress();
        String mask = "";
        for(String part : run("ip -o -4 addr show").split("\\s+"))
        {
            if(part.startsWith(ip + "/"))
            {
                int bits = Integer.parseInt(part.substring(ip.length() + 1));
                long m = bits == 0 ? 0 : (0xffffffffL << (32 - bits)) & 0xffffffffL;
                mask = (m >> 24) + "." + ((m >> 16) & 255) + "." + ((m >> 8) & 255) + "." + (m & 255);
            }
        }
        long now = System.currentTimeMillis();
        Element info = doc.createElement("DeviceInfo");
        info.setAttribute("NAME", host);
        info.setAttribute("TYPE", "Linux");
        info.setAttribute("IPADDRESS", ip);
        info.setAttribute("SUBNETMASK", mask);
        info.setAttribute("OSSERVICEPACK", "");
        info.setAttribute("STATUS", "Up");
        info.setAttribute("ARCHITECTURE", run("uname -m"));
        info.setAttribute("MODE", "Remote");
        // Both times are set to the moment of collection, in milliseconds since the epoch.
        info.setAttribute("STATUSUPDATETIME", String.valueOf(now));
        info.setAttribute("INSTALLATIONTIME", String.valueOf(now));
        Element toOS = doc.createElement("DeviceToOS");
        toOS.setAttribute("OPERATINGSYSTEM", os);
        toOS.setAttribute("VERSION", version);
        info.appendChild(toOS);
        return info;
    }

    /** Package name to {version, release} of the installed packages among those checked. */
    private Map<String, String[]> collectPackages(NodeList checks, Element deviceInfo) throws IOException
    {
        StringBuilder names = new StringBuilder();
        for(int i = 0; i < checks.getLength(); i++)
        {
            // Each name is preceded by a space, so bash and curl give " bash curl", which is
            // appended directly to the query command.
            names.append(' ').append(((Element) checks.item(i)).getAttribute("APPNAME"));
        }
        String os = ((Element) deviceInfo.getElementsByTagName("DeviceToOS").item(0)).getAttribute("OPERATINGSYSTEM");
        // The package tool is chosen from the OS name that collectDeviceInfo stored, so that
        // method must run first.
        boolean debian = os.contains("Debian") || os.contains("Ubuntu");
        // the default format, "name<tab>version": a "$" in the command would end its echo at the prompt
        String output = debian ? run("dpkg-query -W" + names)
            : run("rpm -q --qf '%{NAME} %{VERSION} %{RELEASE}\\n'" + names);
        Map<String, String[]> installed = new HashMap<String, String[]>();
        for(String line : output.split("\n"))
        {
            String[] f = line.trim().split("\\s+");
            // Lines with any other number of fields are ignored, so error or notice lines never
            // enter the map.
            if(debian && f.length == 2)
            {
                int dash = f[1].lastIndexOf('-');
                // The Debian version is split at its last dash, so 1.1.1f-1ubuntu2 gives version
                // 1.1.1f and release 1ubuntu2; with no dash, the release is empty.
                installed.put(f[0], dash < 0 ? new String[] {f[1], ""} : new String[] {f[1].substring(0, dash), f[1].substring(dash + 1)});
            }
            else if(!debian && f.length == 3)
            {
                installed.put(f[0], new String[] {f[1], f[2]});
            }
        }
        return installed;
    }

    /** The answer to an add request: the system's details with the adding task's audit row. */
    private Document deviceInfoReply(Document request, Element deviceInfo, String host, String remarks) throws Exception
    {
        Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // The node is imported because deviceInfo belongs to the request document. After a failed
        // collection, an empty DeviceInfo element becomes the root instead.
        Element root = deviceInfo == null ? reply.createElement("DeviceInfo") : (Element) reply.importNode(deviceInfo, true);
        reply.appendChild(root);
        NodeList task = request.getElementsByTagName("TaskInfo");
        if(task.getLength() > 0)
        {
            Element audit = reply.createElement("DeviceAuditInfo");
            // Only the first TaskInfo element is used, and its lowercase taskid attribute supplies
            // the audit row's TASKID.
            audit.setAttribute("TASKID", ((Element) task.item(0)).getAttribute("taskid"));
            audit.setAttribute("DEVICENAME", host);
            audit.setAttribute("STATUS", remarks == null ? "Success" : "Failed");
            audit.setAttribute("REMARKS", remarks == null ? "The system is added" : remarks);
            root.appendChild(audit);
        }
        return reply;
    }
}
