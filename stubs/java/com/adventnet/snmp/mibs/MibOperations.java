/*
 * Stand-in for MibOperations of the in-house SNMP API (com.adventnet.snmp.mibs): loads MIB files and
 * looks up their modules and nodes. The parsing is jsmiparser's. Every load parses again the whole
 * set of files loaded so far, plus the new file and the files of the modules it imports that are not
 * loaded yet (looked for in the new file's folder, named after the module, with any extension). The
 * SMI base modules (SNMPv2-SMI, -TC, -CONF, RFC1155-SMI, RFC-1212, RFC-1215) are built in. A file
 * that does not parse is not added, and the load throws with the parser's messages.
 * Only the members that the MIB-to-XML converter, the MIB loader and the remote SNMP service call.
 */
package com.adventnet.snmp.mibs;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jsmiparser.parser.SmiDefaultParser;
import org.jsmiparser.phase.xref.RFC1155_SMISymbolDefiner;
import org.jsmiparser.phase.xref.RFC_1212SymbolDefiner;
import org.jsmiparser.phase.xref.RFC_1215SymbolDefiner;
import org.jsmiparser.phase.xref.SNMPv2_CONFSymbolDefiner;
import org.jsmiparser.phase.xref.SNMPv2_SMISymbolDefiner;
import org.jsmiparser.phase.xref.SNMPv2_TCSymbolDefiner;
import org.jsmiparser.smi.SmiImports;
import org.jsmiparser.smi.SmiMib;
import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiOidNode;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.util.pair.StringIntPair;
import org.jsmiparser.util.problem.AbstractProblemEventHandler;
import org.jsmiparser.util.problem.ProblemEvent;
import org.jsmiparser.util.problem.annotations.ProblemSeverity;

public class MibOperations {

    private List<File> files = new ArrayList<File>();
    private SmiMib mib;
    /** jsmiparser's location source of each loaded file ("file://" + URL path), to the file. */
    private Map<String, File> fileBySource = new HashMap<String, File>();
    private final Map<Object, Object> wrappers = new HashMap<Object, Object>();

    public void loadMibModule(String fileName) throws Exception {
        File file = new File(fileName).getAbsoluteFile();
        if (!file.isFile()) {
            throw new java.io.FileNotFoundException(fileName);
        }
        for (File loaded : files) {
            if (loaded.getCanonicalFile().equals(file.getCanonicalFile())) {
                return;
            }
        }
        List<File> candidate = new ArrayList<File>(files);
        candidate.add(file);
        while (true) {
            Errors errors = new Errors();
            Map<String, File> sources = new HashMap<String, File>();
            SmiMib parsed = parse(candidate, errors, sources);
            List<File> imported = findImportedFiles(parsed, sources, candidate);
            if (!imported.isEmpty()) {
                candidate.addAll(imported);
                continue;
            }
            if (!errors.messages.isEmpty()) {
                throw new Exception("Cannot load " + fileName + ": " + String.join("; ", errors.messages));
            }
            files = candidate;
            mib = parsed;
            fileBySource = sources;
            wrappers.clear();
            return;
        }
    }

    public Enumeration getMibModuleNames() {
        Vector names = new Vector();
        for (SmiModule module : fileModules()) {
            names.add(module.getId());
        }
        return names.elements();
    }

    public Enumeration getMibModules() {
        Vector modules = new Vector();
        for (SmiModule module : fileModules()) {
            modules.add(module(module));
        }
        return modules.elements();
    }

    public MibModule getMibModule(String name) {
        for (SmiModule module : fileModules()) {
            if (module.getId().equals(name)) {
                return module(module);
            }
        }
        return null;
    }

    /** The node of that label, looked for in the loaded modules, then in the built-in ones. */
    public MibNode getMibNode(String label) {
        if (mib == null) {
            return null;
        }
        for (SmiModule module : fileModules()) {
            SmiOidValue value = module.findOidValue(label);
            if (value != null) {
                return node(value);
            }
        }
        List<SmiOidValue> values = mib.getOidValues().findAll(label);
        return values.isEmpty() ? null : node(values.get(0));
    }


    /**
     * Loads each file of a "|"-separated list (paths or file: URLs). A file that does not load is
     * reported in the exception thrown at the end; the others stay loaded.
     */
    public void loadMibModules(String fileList) throws Exception {
        if (loadFromDatabase) {
            throw new Exception("Loading MIBs from a database is not supported; MIB files are parsed");
        }
        List<String> failed = new ArrayList<String>();
        for (String name : fileList.split("\\|")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            String path = name.startsWith("file:") ? new File(new java.net.URI(name)).getPath() : name;
            try {
                loadMibModule(path);
            } catch (Exception e) {
                failed.add(e.getMessage());
            }
        }
        if (!failed.isEmpty()) {
            throw new Exception(String.join("; ", failed));
        }
    }

    /** Unloads the module of that name: its file is dropped and the rest parsed again. */
    public void unloadMibModule(String moduleName) throws Exception {
        MibModule module = getMibModule(moduleName);
        File file = module == null ? null : fileOf(((MibModule) module).smi());
        if (file == null) {
            throw new Exception("No loaded module " + moduleName);
        }
        List<File> rest = new ArrayList<File>(files);
        rest.remove(file);
        Errors errors = new Errors();
        Map<String, File> sources = new HashMap<String, File>();
        mib = rest.isEmpty() ? null : parse(rest, errors, sources);
        files = rest;
        fileBySource = sources;
        wrappers.clear();
    }

    /** The name of the module that the MIB file defines (the name before DEFINITIONS ::= BEGIN). */
    public String getModuleNameDefinition(String fileName) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(new File(fileName).toPath()), "ISO-8859-1");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?m)^\\s*([A-Za-z][A-Za-z0-9-]*)\\s+DEFINITIONS\\s*::=\\s*BEGIN")
                .matcher(text.replaceAll("--[^\\n]*", ""));
        if (!m.find()) {
            throw new Exception(fileName + " defines no MIB module");
        }
        return m.group(1);
    }

    // Loading options of the API's MIB loader. MIB files are always parsed here: compiled (.cmi)
    // files and MIBs kept in a database are not read; the options are kept for those who ask.
    private boolean loadFromCompiledMibs, overwriteCMI, readDesc = true, loadFromDatabase, overwriteDatabase;
    private byte databaseName;
    private String[] jdbcParams;

    public void setLoadFromCompiledMibs(boolean b) { loadFromCompiledMibs = b; }
    public void setOverwriteCMI(boolean b) { overwriteCMI = b; }
    public void setReadDesc(boolean b) { readDesc = b; }
    public void setDatabaseName(byte b) { databaseName = b; }
    public void initJdbcParams(String driver, String url, String user, String password) { jdbcParams = new String[] {driver, url, user, password}; }
    public void setLoadFromDatabase(boolean b) { loadFromDatabase = b; }
    public void setOverwriteDatabase(boolean b) { overwriteDatabase = b; }

    // ---- shared by the other classes of this package

    MibModule module(SmiModule module) {
        MibModule wrapper = (MibModule) wrappers.get(module);
        if (wrapper == null) {
            wrapper = new MibModule(this, module);
            wrappers.put(module, wrapper);
        }
        return wrapper;
    }

    MibNode node(SmiOidValue value) {
        MibNode wrapper = (MibNode) wrappers.get(value);
        if (wrapper == null) {
            wrapper = new MibNode(this, value);
            wrappers.put(value, wrapper);
        }
        return wrapper;
    }

    /** The name of an OID node whose value jsmiparser keeps off the node (iso, itu), else its number. */
    String labelOf(SmiOidNode node) {
        for (SmiOidValue value : mib.getOidValues()) {
            if (value.getNode() == node) {
                return value.getId();
            }
        }
        return String.valueOf(node.getValue());
    }

    File fileOf(SmiModule module) {
        if (module.getIdToken() == null || module.getIdToken().getLocation() == null) {
            return null;
        }
        return fileBySource.get(module.getIdToken().getLocation().getSource());
    }

    // ---- parsing

    private List<SmiModule> fileModules() {
        List<SmiModule> result = new ArrayList<SmiModule>();
        if (mib != null) {
            for (SmiModule module : mib.getModules()) {
                if (fileOf(module) != null) {
                    result.add(module);
                }
            }
        }
        return result;
    }

    private static SmiMib parse(List<File> files, Errors errors, Map<String, File> sources) throws Exception {
        List<URL> urls = new ArrayList<URL>();
        for (File file : files) {
            URL url = file.toURI().toURL();
            urls.add(url);
            sources.put("file://" + url.getPath(), file);
        }
        SmiDefaultParser parser = new SmiDefaultParser(errors);
        parser.getFileParserPhase().setInputUrls(urls);
        parser.getXRefPhase().addSymbolDefiners(new SNMPv2_SMISymbolDefiner() {
                    // jsmiparser 0.14 puts org at { 3 } and dod at { 1 }: they are { iso 3 } and { org 6 }
                    @Override
                    public void addOrgOid() {
                        addOid("org", new StringIntPair("iso"), new StringIntPair(3));
                    }

                    @Override
                    public void addDodOid() {
                        addOid("dod", new StringIntPair("org"), new StringIntPair(6));
                    }
                }, new SNMPv2_TCSymbolDefiner(),
                new SNMPv2_CONFSymbolDefiner(), new RFC1155_SMISymbolDefiner(), new RFC_1212SymbolDefiner(),
                new RFC_1215SymbolDefiner());
        return parser.parse();
    }

    /** Files, in the importing file's folder, of imported modules that the parse did not find. */
    private static List<File> findImportedFiles(SmiMib mib, Map<String, File> sources, List<File> loaded) {
        Map<String, File> found = new LinkedHashMap<String, File>();
        for (SmiModule module : mib.getModules()) {
            File importer = module.getIdToken() == null || module.getIdToken().getLocation() == null
                    ? null : sources.get(module.getIdToken().getLocation().getSource());
            if (importer == null) {
                continue;
            }
            for (SmiImports imports : module.getImports()) {
                String name = imports.getModuleToken().getId();
                if (mib.findModule(name) != null || found.containsKey(name)) {
                    continue;
                }
                File[] inFolder = importer.getParentFile().listFiles();
                for (File candidate : inFolder == null ? new File[0] : inFolder) {
                    String base = candidate.getName().replaceFirst("\\.[^.]*$", "");
                    if (candidate.isFile() && base.equalsIgnoreCase(name) && !loaded.contains(candidate)) {
                        found.put(name, candidate);
                        break;
                    }
                }
            }
        }
        return new ArrayList<File>(found.values());
    }

    /** Collects the parser's errors instead of printing them. */
    private static class Errors extends AbstractProblemEventHandler {
        final List<String> messages = new ArrayList<String>();

        @Override
        public void handle(ProblemEvent event) {
            super.handle(event);
            if (event.getSeverity().compareTo(ProblemSeverity.ERROR) >= 0) {
                messages.add(event.getLocation() == null ? event.getLocalizedMessage()
                        : event.getLocation() + ": " + event.getLocalizedMessage());
            }
        }
    }
}
