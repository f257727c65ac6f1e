package com.adventnet.protocol.cli.connector.spi.internal;

import com.adventnet.protocol.cli.connector.cci.internal.CLITableRecord;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the CLI command sets, data sets and parser files of the deployed modules: the modules'
 * ccs/ folders (command sets, .ccs, and data sets, .dat) and parser/ folders (parser files).
 *
 * A command set: {@code <commandset><command name="showIf">show interface $name</command></commandset>};
 * a data set: {@code <dataset><data name="eth0"><param name="name" value="eth0"/></data></dataset>};
 * the command of a command name and data name is the command's text with each $param replaced by
 * the data's value. A parser file:
 * {@code <parser><rule name="interfaces" pattern="^(\S+) is (\S+)" columns="ifName ifStatus"/></parser>};
 * each response line that the rule's pattern finds gives a row, its groups the columns.
 */
public class XmlLoader
{
    private static final XmlLoader INSTANCE = new XmlLoader();

    private final Map parserDirs = new LinkedHashMap();
    private final List ccsDirs = new ArrayList();
    private final Map commandSets = new HashMap();
    private final Map dataSets = new HashMap();

    public XmlLoader()
    {
    }

    public static XmlLoader getInstance()
    {
        return INSTANCE;
    }

    public synchronized void setParserDirectory(String moduleName, File dir)
    {
        parserDirs.put(moduleName, dir);
    }

    public synchronized void removeParserDir(String moduleName)
    {
        parserDirs.remove(moduleName);
    }

    public synchronized void setCcsDirectory(File dir)
    {
        if (!ccsDirs.contains(dir))
        {
            ccsDirs.add(dir);
        }
    }

    /** Forgets the folder and the command and data sets loaded from it. */
    public synchronized void unloadCCS_N_DAT_Files(File dir)
    {
        ccsDirs.remove(dir);
        for (Map sets : new Map[] {commandSets, dataSets})
        {
            for (Iterator it = sets.keySet().iterator(); it.hasNext();)
            {
                File f = new File((String) it.next());
                if (dir.equals(f.getParentFile()))
                {
                    it.remove();
                }
            }
        }
    }

    /** Loads the command set and the data set (file names, found in the ccs folders). */
    public synchronized void loadCcs_n_dat(String ccsFile, String datFile) throws Exception
    {
        File ccs = find(ccsDirs, ccsFile, ".ccs");
        commandSets.put(ccs.getPath(), read(ccs));
        if (datFile != null)
        {
            File dat = find(ccsDirs, datFile, ".dat");
            dataSets.put(dat.getPath(), read(dat));
        }
    }

    /** The command of that name with the values of the data of that name put in for its $params. */
    public synchronized String getCmdUsingCmdDataName(String cmdName, String dataName, String ccsFile, String datFile,
        String cmdObjPath) throws Exception
    {
        Document ccs = (Document) commandSets.get(find(ccsDirs, ccsFile, ".ccs").getPath());
        if (ccs == null)
        {
            throw new Exception("Command set " + ccsFile + " is not loaded");
        }
        Element command = named(ccs.getDocumentElement(), "command", cmdName);
        if (command == null)
        {
            throw new Exception("No command " + cmdName + " in " + ccsFile);
        }
        String text = command.getTextContent().trim();
        if (datFile != null && dataName != null)
        {
            Document dat = (Document) dataSets.get(find(ccsDirs, datFile, ".dat").getPath());
            Element data = dat == null ? null : named(dat.getDocumentElement(), "data", dataName);
            if (data == null)
            {
                throw new Exception("No data " + dataName + " in " + datFile);
            }
            NodeList params = data.getElementsByTagName("param");
            for (int i = 0; i < params.getLength(); i++)
            {
                Element p = (Element) params.item(i);
                text = text.replace("$" + p.getAttribute("name"), p.getAttribute("value"));
            }
        }
        return text;
    }

    /** The parser file of that name in the parser folders of the deployed modules. */
    public synchronized File getParserFile(String fileName) throws Exception
    {
        return find(new ArrayList(parserDirs.values()), fileName, ".xml");
    }

    /** The rows that the rule of the parser file finds in the response. */
    public CLITableRecord parse(String parserFile, String ruleName, String response) throws Exception
    {
        Document doc = read(getParserFile(parserFile));
        Element rule = named(doc.getDocumentElement(), "rule", ruleName);
        if (rule == null)
        {
            throw new Exception("No rule " + ruleName + " in parser " + parserFile);
        }
        String[] columns = rule.getAttribute("columns").trim().split("\\s+");
        CLITableRecord table = new CLITableRecord(columns);
        Matcher m = Pattern.compile(rule.getAttribute("pattern"), Pattern.MULTILINE).matcher(response);
        while (m.find())
        {
            String[] row = new String[columns.length];
            for (int i = 0; i < row.length && i < m.groupCount(); i++)
            {
                row[i] = m.group(i + 1);
            }
            table.addRow(row);
        }
        return table;
    }

    private static Element named(Element root, String tag, String name)
    {
        NodeList list = root.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            if (e.getAttribute("name").equals(name))
            {
                return e;
            }
        }
        return null;
    }

    private static File find(List dirs, String name, String extension) throws Exception
    {
        File direct = new File(name);
        if (direct.isAbsolute() && direct.isFile())
        {
            return direct;
        }
        for (Iterator it = dirs.iterator(); it.hasNext();)
        {
            File dir = (File) it.next();
            for (String n : new String[] {name, name + extension})
            {
                File f = new File(dir, n);
                if (f.isFile())
                {
                    return f;
                }
            }
        }
        throw new Exception("No file " + name + " in " + dirs);
    }

    private static Document read(File file) throws Exception
    {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return f.newDocumentBuilder().parse(file);
    }
}
